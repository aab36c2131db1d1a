package nomad.ui;

import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.ui.PositionAPI;

import java.awt.Color;

/**
 * The optional chrome behind a Nomad row, painted with NomadGl: nothing, a
 * rule with a wash, or a box.
 */
public final class NomadRowChrome extends BaseCustomUIPanelPlugin {

    /** No chrome, a rule with a wash, or a box. */
    public enum Style { NONE, RULE, BOX }

    /** Dark ground colour of the BOX style. */
    private static final Color BOX_GROUND = new Color(8, 12, 16);
    /** Alpha of the BOX ground. */
    private static final int BOX_GROUND_ALPHA = 110;
    /** Alpha of the RULE style's wash. */
    private static final int RULE_WASH_ALPHA = 18;

    /** Alpha of the BOX border. */
    private static final int BOX_BORDER_ALPHA = 170;

    /** The no-op default: renders nothing. */
    public static final NomadRowChrome NONE = new NomadRowChrome(Style.NONE, null, null, 0);

    /**
     * BOX ignores fill and uses the fixed ground colour and alphas. RULE uses fill for its wash
     * and lineAlpha for its line.
     */
    private final Style style;
    private final Color fill;       // RULE wash tint
    private final Color line;       // RULE line / BOX border
    private final int lineAlpha;
    /**
     * Stays null until the first positionChanged, and nothing is drawn before then.
     */
    private PositionAPI pos;

    private NomadRowChrome(Style style, Color fill, Color line, int lineAlpha) {
        this.style = style;
        this.fill = fill;
        this.line = line;
        this.lineAlpha = lineAlpha;
    }

    /** A rule with a wash in the given colours. */
    public static NomadRowChrome rule(Color fill, Color line, int lineAlpha) {
        return new NomadRowChrome(Style.RULE, fill, line, lineAlpha);
    }

    /** A box with the given border colour at the default alphas. */
    public static NomadRowChrome box(Color line) {
        // lineAlpha is fixed at BOX_BORDER_ALPHA, because the BOX branch of renderBelow never
        // reads it.
        return new NomadRowChrome(Style.BOX, null, line, BOX_BORDER_ALPHA);
    }

    @Override
    public void positionChanged(PositionAPI position) {
        this.pos = position;
    }

    /** Pass button presses inside the chromed panel on to the console panel. */
    @Override
    public void buttonPressed(Object buttonId) {
        // Every button in a chromed panel is forwarded, whatever its id.
        NomadConsolePanel.routeButton(buttonId);
    }

    @Override
    public void renderBelow(float alpha) {
        // NONE draws nothing, and no chrome is drawn before the panel has a position.
        if (pos == null || style == Style.NONE) return;
        float x = pos.getX(), y = pos.getY(), w = pos.getWidth(), h = pos.getHeight();
        if (style == Style.BOX) {
            NomadGl.box(x, y, w, h, BOX_GROUND, BOX_GROUND_ALPHA,
                    line, BOX_BORDER_ALPHA, alpha);
        } else {
            NomadGl.rule(x, y, w, h, fill, RULE_WASH_ALPHA, line, lineAlpha, alpha);
        }
    }
}
