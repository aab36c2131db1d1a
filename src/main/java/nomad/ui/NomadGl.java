package nomad.ui;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Raw-GL solid rectangles and outlines for the carrier UI. Every method
 * pops the GL attributes it pushes, so painters can compose around it.
 */
public final class NomadGl {
    private NomadGl() {}

    /** Alpha-blended fill at {@code alphaScale} of {@code alpha}. */
    public static void fillRect(float x, float y, float w, float h,
                         Color c, int alpha, float alphaScale) {
        begin();
        quad(x, y, w, h, c, alpha, alphaScale);
        end();
    }

    /** Alpha fill with a 1px outline. Fill first, outline on top. */
    public static void box(float x, float y, float w, float h,
                    Color fill, int fillAlpha, Color line, int lineAlpha,
                    float alphaScale) {
        begin();
        quad(x, y, w, h, fill, fillAlpha, alphaScale);
        color(line, lineAlpha, alphaScale);
        GL11.glLineWidth(1f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        // The half-pixel inset puts the 1px line on pixel centers inside the rectangle.
        GL11.glVertex2f(x + 0.5f, y + 0.5f);
        GL11.glVertex2f(x + 0.5f, y + h - 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + h - 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + 0.5f);
        GL11.glEnd();
        end();
    }

    /** Optional alpha fill, then a 1px alpha-blended line along the
     *  {@code y} edge. A null fill draws only the line. */
    public static void rule(float x, float y, float w, float h,
                     Color fill, int fillAlpha, Color line, int lineAlpha,
                     float alphaScale) {
        begin();
        if (fill != null) quad(x, y, w, h, fill, fillAlpha, alphaScale);
        color(line, lineAlpha, alphaScale);
        GL11.glLineWidth(1f);
        GL11.glBegin(GL11.GL_LINES);
        // Only the y edge is drawn, as a single horizontal line.
        GL11.glVertex2f(x + 0.5f, y + 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + 0.5f);
        GL11.glEnd();
        end();
    }

    /** Opaque fill drawn with blending disabled. */
    public static void opaqueRect(float x, float y, float w, float h, Color c) {
        // Only enable and current-color state are saved. Blending is disabled, so the blend
        // function is left alone.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) 255);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x, y + h);
        GL11.glVertex2f(x + w, y + h);
        GL11.glVertex2f(x + w, y);
        GL11.glEnd();
        GL11.glPopAttrib();
    }

    /** Opaque fill with a 1px opaque outline. Fill first, outline on top. */
    public static void opaqueBox(float x, float y, float w, float h,
                          Color fill, Color outline) {
        // opaqueRect restores its own state before the outline pushes again, so the two pushes
        // never nest.
        opaqueRect(x, y, w, h, fill);
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_LINE_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4ub((byte) outline.getRed(), (byte) outline.getGreen(),
                (byte) outline.getBlue(), (byte) 255);
        GL11.glLineWidth(1f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex2f(x + 0.5f, y + 0.5f);
        GL11.glVertex2f(x + 0.5f, y + h - 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + h - 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + 0.5f);
        GL11.glEnd();
        GL11.glPopAttrib();
    }

    private static void begin() {
        // The color-buffer bit saves the blend function, so callers get their blend mode back on
        // end().
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_LINE_BIT | GL11.GL_CURRENT_BIT
                | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void end() {
        GL11.glPopAttrib();
    }

    private static void quad(float x, float y, float w, float h,
                      Color c, int alpha, float alphaScale) {
        // Called only between begin() and end(), which provide blending and an untextured state.
        color(c, alpha, alphaScale);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x, y + h);
        GL11.glVertex2f(x + w, y + h);
        GL11.glVertex2f(x + w, y);
        GL11.glEnd();
    }

    private static void color(Color c, int alpha, float alphaScale) {
        // Keep alpha × alphaScale within 0–255, because the byte cast keeps only the low 8 bits.
        // Example: 200 × 0.5 gives 100.
        GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(),
                (byte) (alpha * alphaScale));
    }
}
