package nomad.ui;

import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.ScrollPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;

/**
 * A tab strip drawn as area checkboxes with the native checked-state look, plus helpers
 * to read and restore a content panel's scroll offset across a re-render.
 */
public final class NomadTabbedPanels {

    private NomadTabbedPanels() {
    }

    /** Prefix on every tab button's userData, so the caller knows which tab was clicked. */
    public static final String TAB_PREFIX = "nomad_tab*";

    public static final float BAR_HEIGHT = 26f;
    private static final float TAB_PAD = 4f;

    /**
     * Build a row of equal-width checkbox tabs across {@code width}, {@code selectedId}
     * painted checked.
     */
    public static void buildTabBar(CustomPanelAPI panel, float width, List<String> tabIds, List<String> tabNames, String selectedId) {
        final int n = tabIds.size();
        // An empty id list builds nothing; tabNames must hold at least as many entries as tabIds.
        if (n <= 0)
            return;
        // For example, width 400 with 3 tabs gives (400 - 8) / 3 = 130.67 px per tab.
        final float buttonWidth = (width - TAB_PAD * (n - 1)) / n;

        TooltipMakerAPI previous = null;
        for (int i = 0; i < n; ++i) {
            final TooltipMakerAPI cell = panel.createUIElement(buttonWidth, BAR_HEIGHT, false);
            final ButtonAPI button = cell.addAreaCheckbox(tabNames.get(i), TAB_PREFIX + tabIds.get(i),
                    NomadUi.base(), NomadUi.dark(), NomadUi.bright(), buttonWidth, BAR_HEIGHT, 0f);
            // A null or unknown selectedId leaves every tab unchecked.
            button.setChecked(tabIds.get(i).equals(selectedId));
            if (previous == null)
                panel.addUIElement(cell).inTL(0f, 0f);
            else
                panel.addUIElement(cell).rightOfTop(previous, TAB_PAD);
            previous = cell;
        }
    }

    /** True if the button's {@code userData} carries the tab prefix. */
    public static boolean isTabButton(Object buttonId) {
        return buttonId instanceof String && ((String) buttonId).startsWith(TAB_PREFIX);
    }

    public static String tabIdOf(Object buttonId) {
        // Only valid once isTabButton is true; any other id throws or returns a wrong id.
        return ((String) buttonId).substring(TAB_PREFIX.length());
    }


    /** The content panel's scroll offset; 0 when there is no content or no scroller. */
    public static float scrollOf(TooltipMakerAPI content) {
        if (content == null)
            return 0f;
        final ScrollPanelAPI scroller = content.getExternalScroller();
        return scroller == null ? 0f : scroller.getYOffset();
    }

    /** Restore a saved scroll offset; nothing happens for a non-positive offset or no scroller. */
    public static void applyScroll(TooltipMakerAPI content, float offset) {
        // An offset of 0 is the scroller's default, so skipping it changes nothing.
        if (content == null || offset <= 0f)
            return;
        final ScrollPanelAPI scroller = content.getExternalScroller();
        if (scroller != null)
            scroller.setYOffset(offset);
    }
}
