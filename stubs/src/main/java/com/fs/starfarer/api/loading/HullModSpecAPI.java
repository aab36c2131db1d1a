// Stand-in for Starsector's com.fs.starfarer.api.loading.HullModSpecAPI: a hull mod's spec, a row of hull_mods.csv, with its script instance.
package com.fs.starfarer.api.loading;

import java.util.LinkedHashSet;
import java.util.Set;

import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

/** A hull mod spec: id, name, OP cost per hull size, script, description, flags and tags. */
public class HullModSpecAPI {

    /**
     * Starsector's HullModSpecAPI is an interface that the game's loader fills. In this stub,
     * plain fields and public setters stand in, so SpecRegistry can fill them from hull_mods.csv
     * rows.
     */
    private final String id;
    private String displayName;
    private boolean hidden;
    private boolean hiddenEverywhere;
    private int frigateCost;
    private int destroyerCost;
    private int cruiserCost;
    private int capitalCost;
    private String description;
    private HullModEffect effect;
    private final Set<String> tags = new LinkedHashSet<>();
    private final Set<String> uiTags = new LinkedHashSet<>();

    /** A spec with this id; the rest is set through the setters. */
    public HullModSpecAPI(String id) { this.id = id; }

    /** The hull mod id. */
    public String getId() { return id; }

    /** The display name. */
    public String getDisplayName() { return displayName; }

    /** Sets the display name. */
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    /** True when the mod is hidden from the refit screen's picker. */
    public boolean isHidden() { return hidden; }

    /** Sets the hidden flag. */
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    /** True when the mod is hidden everywhere (also in ship tooltips). */
    public boolean isHiddenEverywhere() { return hiddenEverywhere; }

    /** Sets the hidden-everywhere flag. */
    public void setHiddenEverywhere(boolean hiddenEverywhere) { this.hiddenEverywhere = hiddenEverywhere; }

    /** OP cost on a frigate. */
    public int getFrigateCost() { return frigateCost; }

    /** OP cost on a destroyer. */
    public int getDestroyerCost() { return destroyerCost; }

    /** OP cost on a cruiser. */
    public int getCruiserCost() { return cruiserCost; }

    /** OP cost on a capital ship. */
    public int getCapitalCost() { return capitalCost; }

    /** Sets the OP cost on a frigate. */
    public void setFrigateCost(int cost) { this.frigateCost = cost; }

    /** Sets the OP cost on a destroyer. */
    public void setDestroyerCost(int cost) { this.destroyerCost = cost; }

    /** Sets the OP cost on a cruiser. */
    public void setCruiserCost(int cost) { this.cruiserCost = cost; }

    /** Sets the OP cost on a capital ship. */
    public void setCapitalCost(int cost) { this.capitalCost = cost; }

    /** The OP cost for a hull size (fighters and default size cost as a frigate). */
    public int getCostFor(HullSize size) {
        if (size == null) return frigateCost;
        switch (size) {
            case DESTROYER: return destroyerCost;
            case CRUISER: return cruiserCost;
            case CAPITAL_SHIP: return capitalCost;
            default: return frigateCost;
        }
    }

    /** Sets the raw description. */
    public void setDescription(String description) { this.description = description; }

    /**
     * The description with each %s replaced, in order, by the script's
     * {@code getDescriptionParam(index, size)} (an empty string when it returns null).
     */
    public String formatDescription(HullSize size) {
        if (description == null) return null;
        StringBuilder out = new StringBuilder();
        int index = 0;
        int from = 0;
        int at;
        while ((at = description.indexOf("%s", from)) >= 0) {
            out.append(description, from, at);
            String p = effect == null ? null : effect.getDescriptionParam(index, size);
            out.append(p == null ? "" : p);
            index++;
            from = at + 2;
        }
        out.append(description.substring(from));
        return out.toString();
    }

    /** The script instance, or null when the row names none. */
    public HullModEffect getEffect() { return effect; }

    /** Sets the script instance and calls its {@code init(this)}. */
    public void setEffect(HullModEffect effect) {
        this.effect = effect;
        if (effect != null) effect.init(this);
    }

    /** The tags (live set). */
    public Set<String> getTags() { return tags; }

    /** The UI tags (live set). */
    public Set<String> getUITags() { return uiTags; }

    /** True when the spec carries this tag. */
    public boolean hasTag(String tag) { return tags.contains(tag); }
}
