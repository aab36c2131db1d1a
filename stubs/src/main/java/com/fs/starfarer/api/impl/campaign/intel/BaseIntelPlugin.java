// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin: an intel entry's defaults.
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Set;

/** An intel entry with the game's defaults; subclasses override what they show and do. */
public class BaseIntelPlugin implements IntelInfoPlugin {

    private static final Color TITLE_COLOR = new Color(170, 222, 255);

    /** The entry's name (used for its title). */
    public String getName() {
        return getClass().getSimpleName();
    }

    /** The title colour of a list card. */
    public Color getTitleColor(ListInfoMode mode) {
        return TITLE_COLOR;
    }

    /** A card with the name as its title. */
    @Override
    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        info.addPara(getName(), getTitleColor(mode), 0f);
    }

    @Override
    public boolean hasLargeDescription() {
        return false;
    }

    @Override
    public boolean hasSmallDescription() {
        return true;
    }

    @Override
    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
    }

    @Override
    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
    }

    @Override
    public boolean doesButtonHaveConfirmDialog(Object buttonId) {
        return false;
    }

    @Override
    public void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt) {
    }

    /** "确认" by default. */
    @Override
    public String getConfirmText(Object buttonId) {
        return "确认";
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getSmallDescriptionTitle() {
        return getName();
    }

    /** A new, empty, modifiable tag set. */
    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        return new LinkedHashSet<String>();
    }

    @Override
    public String getSortString() {
        return getName();
    }

    @Override
    public IntelSortTier getSortTier() {
        return IntelSortTier.TIER_2;
    }

    @Override
    public boolean shouldRemoveIntel() {
        return false;
    }
}
