package nomad.topbar;

/**
 * Layout math for the Flotilla top bar, free of the game types.
 */
public final class NomadTopBarLayout {

    private NomadTopBarLayout() {}

    /** The bar's height. */
    public static final float H = 30f;

    // ---- the drag handle on the panel's own left edge ----

    /** Width of the grip strip at the bar's left end. */
    public static final float GRIP_W = 12f;

    /** The grip's two lines, as offsets from the panel's own left edge. */
    public static final float GRIP_LINE_1 = 4f;
    public static final float GRIP_LINE_2 = 8f;

    /** How far the grip's lines stay inset from the top and bottom of the bar. */
    public static final float GRIP_INSET_V = 8f;

    // ---- the flyout, when one is open ----
    public static final float EXP_TOP_GAP      = 4f;
    public static final float EXP_PAD          = 12f;
    public static final float EXP_ICON_W       = 28f;
    public static final float EXP_NAME_W       = 92f;
    public static final float EXP_BAR_W        = 62f;
    public static final float EXP_TIME_W       = 64f;
    public static final float EXP_CELL_GAP     = 6f;
    public static final float EXP_COL_W        = EXP_ICON_W + EXP_CELL_GAP + EXP_NAME_W + EXP_CELL_GAP + EXP_BAR_W + EXP_CELL_GAP + EXP_TIME_W; // 264
    /**
     * Two columns, one gap and EXP_PAD on each side: 2 × 264 + 24 + 2 × 12 = 576, the EXPANDED_W
     * below.
     */
    public static final float EXP_COL_GAP      = 24f;
    /** The flyout's width. */
    public static final float EXPANDED_W       = 576f;

    // ---- moving it ----

    /**
     * Where the bar starts on its own: centred on the screen, but no closer than
     * {@code margin} to the left edge.
     */
    public static float defaultLeft(float screenWidth, float usedWidth, float margin) {
        // For example, screen 1920 and used 500 give 710. A bar wider than the screen gets margin.
        return Math.max(margin, (screenWidth - usedWidth) / 2f);
    }

    /** The bar's width for the drag clamp: at least the flyout's width. */
    public static float clampWidth(float usedWidth) {
        return Math.max(usedWidth, EXPANDED_W);
    }

    /**
     * Keep a panel drawn inside the screen, leaving {@code margin} free at each
     * edge. Returns {@code margin} when the panel is wider than the room there is.
     */
    public static float clampLeft(float left, float panelWidth, float screenWidth, float margin) {
        // For example, screen 1920, panel 576 and margin 10 give max 1334. A left of 1500 becomes
        // 1334, and a left of -5 becomes 10.
        float max = screenWidth - panelWidth - margin;
        // With no room, the left edge is pinned to the margin and the right edge may overflow.
        if (max <= margin) return margin;
        return Math.max(margin, Math.min(left, max));
    }

    public static float clampTop(float top, float panelHeight, float screenHeight, float margin) {
        // The same rule as clampLeft, in top-down space.
        float max = screenHeight - panelHeight - margin;
        if (max <= margin) return margin;
        return Math.max(margin, Math.min(top, max));
    }

    /**
     * The panel's top as a distance from the screen's top - the space
     * {@link com.fs.starfarer.api.ui.PositionAPI#inTL} takes - from its bottom-up
     * y as {@code getY()} reports it.
     */
    public static float topFromBottom(float yFromBottom, float height, float screenHeight) {
        // For example, screen 1080, y 1000 and height 30 give a top of 50.
        return screenHeight - yFromBottom - height;
    }

    /** The cursor's distance from the screen's top. */
    public static float cursorTop(float mouseY, float screenHeight) {
        return screenHeight - mouseY;
    }

    /** Where inside the panel the cursor grabbed it, measured from the panel's top. */
    public static float grabOffsetY(float mouseY, float top, float screenHeight) {
        return cursorTop(mouseY, screenHeight) - top;
    }

    public static float grabOffsetX(float mouseX, float left) {
        return mouseX - left;
    }

    public static float dragLeft(float mouseX, float grabX) {
        return mouseX - grabX;
    }

    public static float dragTop(float mouseY, float grabY, float screenHeight) {
        return cursorTop(mouseY, screenHeight) - grabY;
    }

    /**
     * Whether the flyout opens above its bar or below it: below by default,
     * above only when below would leave the screen and above fits.
     */
    public static boolean expandedAbove(float top, float height, float expandedHeight,
                                        float liftPx, float screenHeight, float margin) {
        // Below is also returned when neither side fits.
        if (top + height + liftPx + expandedHeight <= screenHeight - margin) return false;
        return top - liftPx - expandedHeight >= margin;
    }

    public static float expandedOffsetY(boolean above, float height, float expandedHeight,
                                        float liftPx) {
        // Offset from the bar's top, positive downward. For example, above with a flyout 200 tall
        // and lift 4 gives -204; below with height 30 gives 34.
        return above ? -(expandedHeight + liftPx) : height + liftPx;
    }
}
