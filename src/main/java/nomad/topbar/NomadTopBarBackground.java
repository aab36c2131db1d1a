package nomad.topbar;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * The Flotilla top bar's background: a dark rectangle with an outline in the
 * player's dark colour, and a two-line grip on the left edge. A left-drag on the
 * drag band moves the bar, a right-click during a drag cancels it, and a
 * right-click on the grip puts the bar back at its default spot.
 */
public class NomadTopBarBackground extends BaseCustomUIPanelPlugin {

    /** Fill colour of the background. */
    private static final Color GROUND = new Color(6, 9, 12);

    /** The grip's alpha when idle, hovered and held. */
    private static final int GRIP_ALPHA       = 130;
    private static final int GRIP_ALPHA_HOVER = 200;
    private static final int GRIP_ALPHA_HELD  = 255;

    /** Set by {@link #positionChanged}. */
    private PositionAPI pos;

    /** Written by the owner. */
    boolean visible;
    /**
     * Drawn width of the bar. Nothing is drawn while it is zero or less, and it also centres the
     * default spot.
     */
    float   usedWidth;
    /** Width of the left strip a drag can start on; written by the owner. */
    float   dragWidth;

    // ---- drag state ----
    private boolean latched;
    /**
     * grabX is measured from the panel's left edge, and grabY from its top in top-down space.
     */
    private float   grabX, grabY;       // cursor minus panel corner, at LMB-down
    /**
     * The spot a right-click cancel restores.
     */
    private float   leftAtPress, topAtPress;
    /**
     * Last spot given to inTL, measured from the screen's top-left.
     */
    private float   appliedLeft, appliedTop;
    private boolean commitPending;      // a dropped spot waiting for consumeCommit
    private float   committedLeft, committedTop;
    private boolean resetPending;       // a reset waiting for consumeReset

    @Override
    public void positionChanged(PositionAPI position) {
        pos = position;
    }

    boolean isDragging() { return latched; }

    /** Where the panel was last put. */
    float appliedTop() { return appliedTop; }

    /** End the drag, keeping the new spot as a pending commit. */
    void settleDrag() {
        // A no-op when no drag is held, so an earlier pending commit is not overwritten.
        if (!latched) return;
        latched = false;
        commitPending = true;
        // Each pending flag clears the other when set, so at most one of commit and reset is
        // pending at a time.
        resetPending  = false;
        committedLeft = appliedLeft;
        committedTop  = appliedTop;
    }

    /** End the drag with the new spot forgotten, not committed. */
    void dropDrag() { latched = false; commitPending = false; resetPending = false; }

    /** Read once: whether a dropped spot is waiting to be saved. */
    boolean consumeCommit() {
        // Read-and-clear, so each drop is reported once.
        boolean c = commitPending;
        commitPending = false;
        return c;
    }

    float committedLeft() { return committedLeft; }
    float committedTop()  { return committedTop;  }

    /** Read once: whether the bar was reset to its default spot. */
    boolean consumeReset() {
        boolean r = resetPending;
        resetPending = false;
        return r;
    }

    /** A drag, a drop, or a reset. */
    @Override
    public void processInput(List<InputEventAPI> events) {
        if (events == null || pos == null || !visible) return;
        if (dragWidth <= 0) return;      // no drag band, nothing to grab
        // A failure leaves the bar where it was last put, with no commit.
        try { handle(events); }
        catch (Throwable t) { latched = false; } // abandon the drag on any failure
    }

    private void handle(List<InputEventAPI> events) {
        for (InputEventAPI ev : events) {
            // Events already taken by other UI are left alone.
            if (ev.isConsumed() || !ev.isMouseEvent()) continue;
            float mx = ev.getX(), my = ev.getY();

            // While latched, only a right-press and a left-release are acted on. Moves pass
            // through unconsumed because advance does the following, and no new drag can start.
            if (latched) {
                // While dragging: right-press cancels, left release drops.
                if (ev.isRMBDownEvent()) {
                    // A cancel sets no commit, so the last saved spot stands.
                    moveTo(leftAtPress, topAtPress);
                    latched = false;
                    ev.consume();
                } else if (ev.isLMBUpEvent()) {
                    latched = false;
                    dragTo(mx, my);    // final position from the release itself
                    commitPending = true;
                    resetPending  = false;
                    committedLeft = appliedLeft;
                    committedTop  = appliedTop;
                    ev.consume();
                }
                continue;
            }

            // Left-press on the drag band starts a drag; right-press on the grip resets.
            if (ev.isLMBDownEvent() && onDragBand(mx, my)) {
                // The press-time corner is read back from the position, with the top converted to
                // top-down space.
                float sh = Global.getSettings().getScreenHeight();
                leftAtPress = liveLeft();
                topAtPress  = liveTop();
                appliedLeft = leftAtPress;
                appliedTop  = topAtPress;
                // The cursor stays on the same point of the bar as it moves. For example, a press
                // at x 110 on a bar at left 100 gives grabX 10, so a cursor at 300 puts the left
                // edge at 290.
                grabX = NomadTopBarLayout.grabOffsetX(mx, leftAtPress);
                grabY = NomadTopBarLayout.grabOffsetY(my, topAtPress, sh);
                latched = true;
                ev.consume();
            } else if (ev.isRMBDownEvent() && onGrip(mx, my)) {
                // Put it back at the default spot.
                moveTo(NomadTopBarLayout.defaultLeft(
                        Global.getSettings().getScreenWidth(), usedWidth, NomadTopBarScript.MARGIN),
                        NomadTopBarScript.DEFAULT_TOP);
                // The owner reads this once via consumeReset.
                resetPending = true;
                commitPending = false;      // the reset replaces any pending drop
                ev.consume();
            }
        }
    }

    private boolean onDragBand(float mx, float my) { return inLeftBand(mx, my, dragWidth); }
    private boolean onGrip(float mx, float my)     { return inLeftBand(mx, my, NomadTopBarLayout.GRIP_W); }

    /** The leftmost {@code width} px of the panel, full height. */
    private boolean inLeftBand(float mx, float my, float width) {
        float left = pos.getX(), top = pos.getY();
        // A width of zero or less never matches. The mouse y and pos.getY() are both bottom-up, so
        // they compare directly.
        return width  > 0    && mx >= left && mx <= left + width
            && my >= top     && my <= top + pos.getHeight();
    }

    /** Follow the mouse while dragging. */
    @Override
    public void advance(float amount) {
        if (!latched || pos == null) return;
        // A failure ends the drag without a commit.
        try { dragTo(Global.getSettings().getMouseX(), Global.getSettings().getMouseY()); }
        catch (Throwable t) { latched = false; }
    }

    private void dragTo(float mx, float my) {
        float sh = Global.getSettings().getScreenHeight();
        // dragTop converts the bottom-up mouse y back to the top-down space moveTo takes.
        moveTo(NomadTopBarLayout.dragLeft(mx, grabX),
               NomadTopBarLayout.dragTop(my, grabY, sh));
    }

    private void moveTo(float left, float top) {
        float sw = Global.getSettings().getScreenWidth();
        float sh = Global.getSettings().getScreenHeight();
        // Clamped against at least the flyout's width, so room for it is kept whether or not it is
        // open.
        appliedLeft = NomadTopBarLayout.clampLeft(left, NomadTopBarLayout.clampWidth(usedWidth), sw, NomadTopBarScript.MARGIN);
        // Only the bar's height is kept on screen, not the flyout's.
        appliedTop  = NomadTopBarLayout.clampTop(top, pos.getHeight(), sh, NomadTopBarScript.MARGIN);
        pos.inTL(appliedLeft, appliedTop);
    }

    // ---- read back out of the position ----

    private float liveLeft() {
        return pos.getX();
    }

    private float liveTop() {
        return NomadTopBarLayout.topFromBottom(pos.getY(), pos.getHeight(), Global.getSettings().getScreenHeight());
    }

    // ---- render ----

    /**
     * Draws the fill, the outline and the grip. Coords are absolute screen pixels
     * with a bottom-left origin.
     */
    @Override
    public void renderBelow(float alpha) {
        if (!visible || pos == null || usedWidth <= 0) return;

        float x = pos.getX();
        float y = pos.getY();
        float w = usedWidth;
        float h = pos.getHeight();
        Color c = Misc.getDarkPlayerColor();

        // Saves the enable flags, line width and current colour; glPopAttrib restores them for
        // later drawing.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_LINE_BIT | GL11.GL_CURRENT_BIT);

        // Texturing off, so the quads and lines draw as flat colour.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // The fill first, the outline over it, both scaled by the panel alpha.
        GL11.glColor4ub((byte) GROUND.getRed(), (byte) GROUND.getGreen(),
                        (byte) GROUND.getBlue(), (byte) (200 * alpha));
        // The byte cast wraps values above 127 to negative, which glColor4ub reads as unsigned, so
        // 200 arrives as 200 of 255.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x,     y + h);
        GL11.glVertex2f(x + w, y + h);
        GL11.glVertex2f(x + w, y);
        GL11.glEnd();

        GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(),
                        (byte) (160 * alpha));
        GL11.glLineWidth(1f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        // Half-pixel offsets put the 1 px lines on pixel centres, inside the fill's edge pixels.
        GL11.glVertex2f(x + 0.5f,     y + 0.5f);
        GL11.glVertex2f(x + 0.5f,     y + h - 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + h - 0.5f);
        GL11.glVertex2f(x + w - 0.5f, y + 0.5f);
        GL11.glEnd();

        // The grip: two lines in the outline's colour, brighter when the cursor
        // is on it and again while it is held.
        if (dragWidth > 0) {
            // Drawn only when there is a drag band, matching the guard in processInput.
            GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(),
                            (byte) (gripAlpha() * alpha));
            GL11.glBegin(GL11.GL_LINES);
            // inset from top and bottom
            gripLine(x + NomadTopBarLayout.GRIP_LINE_1, y, h);
            gripLine(x + NomadTopBarLayout.GRIP_LINE_2, y, h);
            GL11.glEnd();
        }

        GL11.glPopAttrib();
    }

    private static void gripLine(float gx, float y, float height) {
        // With H 30 and an inset of 8, each line runs 14 px, at x + 4.5 and x + 8.5 inside the 12
        // px grip.
        GL11.glVertex2f(gx + 0.5f, y + NomadTopBarLayout.GRIP_INSET_V);
        GL11.glVertex2f(gx + 0.5f, y + height - NomadTopBarLayout.GRIP_INSET_V);
    }

    private int gripAlpha() {
        // Held takes precedence over hovered.
        if (latched) return GRIP_ALPHA_HELD;
        return onGrip(Global.getSettings().getMouseX(), Global.getSettings().getMouseY())
                ? GRIP_ALPHA_HOVER : GRIP_ALPHA;
    }
}
