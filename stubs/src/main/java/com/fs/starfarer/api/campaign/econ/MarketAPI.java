// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.MarketAPI: a market (colony or planet conditions).
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A market: a colony (size above 0) or just a planet's conditions. Holds its conditions,
 * submarkets, industries, stability, survey level, memory and whether the player owns it.
 */
public class MarketAPI {

    /** How much of the planet has been surveyed. */
    public enum SurveyLevel {
        /** Nothing known. */
        NONE,
        /** Fully surveyed. */
        FULL
    }

    /** A stat's flat modifiers by source id. */
    public static class StabilityStat {
        private final Map<String, Float> flat = new LinkedHashMap<String, Float>();

        /** Adds (or replaces) a flat modifier under {@code id}. */
        public void modifyFlat(String id, float value, String desc) {
            flat.put(id, value);
        }

        /** Removes the modifier under {@code id}. */
        public void unmodify(String id) {
            flat.remove(id);
        }

        /** The flat modifiers, id to value (a copy). */
        public Map<String, Float> getFlatMods() {
            return new LinkedHashMap<String, Float>(flat);
        }
    }

    private final String id;
    private final String name;
    private final int size;
    private final boolean planetConditionMarketOnly;
    private boolean playerOwned;
    private SurveyLevel surveyLevel = SurveyLevel.NONE;
    private SectorEntityToken primaryEntity;
    private final MemoryAPI memory = new MemoryAPI();
    private final List<String> conditions = new ArrayList<String>();
    private final List<SubmarketAPI> submarkets = new ArrayList<SubmarketAPI>();
    private final List<Industry> industries = new ArrayList<Industry>();
    private final StabilityStat stability = new StabilityStat();

    /** A market of {@code size} (0 for a conditions-only market). */
    public MarketAPI(String id, String name, int size) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.planetConditionMarketOnly = size <= 0;
    }

    /** The market id. */
    public String getId() {
        return id;
    }

    /** The market's name. */
    public String getName() {
        return name;
    }

    /** The colony size (0 for a conditions-only market). */
    public int getSize() {
        return size;
    }

    /** True if the market only holds a planet's conditions (not a colony). */
    public boolean isPlanetConditionMarketOnly() {
        return planetConditionMarketOnly;
    }

    /** True if the player owns the colony. */
    public boolean isPlayerOwned() {
        return playerOwned;
    }

    /** Sets whether the player owns the colony. */
    public void setPlayerOwned(boolean playerOwned) {
        this.playerOwned = playerOwned;
    }

    /** The survey level. */
    public SurveyLevel getSurveyLevel() {
        return surveyLevel;
    }

    /** Sets the survey level. */
    public void setSurveyLevel(SurveyLevel surveyLevel) {
        this.surveyLevel = surveyLevel;
    }

    /** The entity (planet or station) the market is on, or null. */
    public SectorEntityToken getPrimaryEntity() {
        return primaryEntity;
    }

    /** Puts the market on {@code entity}. */
    public void setPrimaryEntity(SectorEntityToken entity) {
        this.primaryEntity = entity;
        if (entity != null && entity.getMarket() != this) entity.setMarket(this);
    }

    /** The market's memory, without refreshing it first. */
    public MemoryAPI getMemoryWithoutUpdate() {
        return memory;
    }

    // ---- conditions ----

    /** True if the market has the condition. */
    public boolean hasCondition(String conditionId) {
        return conditions.contains(conditionId);
    }

    /** Adds a condition. */
    public void addCondition(String conditionId) {
        if (!conditions.contains(conditionId)) conditions.add(conditionId);
    }

    // ---- submarkets ----

    /** Adds a submarket of {@code specId} (e.g. "storage") with an empty cargo; returns it. */
    public SubmarketAPI addSubmarket(String specId) {
        SubmarketAPI s = getSubmarket(specId);
        if (s == null) {
            s = new SubmarketAPI(specId, specId);
            submarkets.add(s);
        }
        return s;
    }

    /** The submarket of {@code specId}, or null. */
    public SubmarketAPI getSubmarket(String specId) {
        for (SubmarketAPI s : submarkets) if (s.getSpecId().equals(specId)) return s;
        return null;
    }

    /** A copy of the submarkets list. */
    public List<SubmarketAPI> getSubmarketsCopy() {
        return new ArrayList<SubmarketAPI>(submarkets);
    }

    // ---- industries ----

    /** Adds an industry of this spec; returns it. */
    public Industry addIndustry(IndustrySpecAPI spec) {
        Industry ind = new Industry(spec);
        industries.add(ind);
        return ind;
    }

    /** The market's industries (the live list). */
    public List<Industry> getIndustries() {
        return industries;
    }

    // ---- stability ----

    /** The stability stat (base plus modifiers). */
    public StabilityStat getStability() {
        return stability;
    }
}
