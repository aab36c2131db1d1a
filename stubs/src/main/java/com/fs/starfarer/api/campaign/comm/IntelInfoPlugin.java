// Stand-in for Starsector's com.fs.starfarer.api.campaign.comm.IntelInfoPlugin: an entry of the intel screen.
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.Set;

/** An intel entry: its list card, its large view, its buttons, tags and sorting. */
public interface IntelInfoPlugin {

    /** Where a list card is shown. */
    enum ListInfoMode {
        /** In the intel screen's list. */
        INTEL
    }

    /** Sorting group in the intel list. */
    enum IntelSortTier {
        /** The middle group. */
        TIER_2
    }

    /** Fills the list card. */
    void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode);

    /** True if the entry has a large (full panel) view. */
    boolean hasLargeDescription();

    /** True if the entry has a small (side panel) view. */
    boolean hasSmallDescription();

    /** Fills the large view, a panel of {@code width} x {@code height}. */
    void createLargeDescription(CustomPanelAPI panel, float width, float height);

    /** A button of the entry was pressed (and confirmed when it asks for it). */
    void buttonPressConfirmed(Object buttonId, IntelUIAPI ui);

    /** True if pressing this button first asks for confirmation. */
    boolean doesButtonHaveConfirmDialog(Object buttonId);

    /** Fills the confirmation prompt of a button. */
    void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt);

    /** The confirm label of a button's prompt. */
    String getConfirmText(Object buttonId);

    /** True if the entry is left out of the intel list. */
    boolean isHidden();

    /** The entry's icon sprite. */
    String getIcon();

    /** The title of the small view. */
    String getSmallDescriptionTitle();

    /** The entry's tags (the intel screen's filters). */
    Set<String> getIntelTags(SectorMapAPI map);

    /** The sort key within its tier. */
    String getSortString();

    /** The sorting group. */
    IntelSortTier getSortTier();

    /** True once the entry should be removed. */
    boolean shouldRemoveIntel();
}
