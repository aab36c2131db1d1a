// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.Industry: an industry on a market.
package com.fs.starfarer.api.campaign.econ;

/** An industry on a market, built from its spec. */
public class Industry {

    private final IndustrySpecAPI spec;
    private final MarketAPI market;

    /** An industry of {@code spec} on {@code market}. */
    public Industry(IndustrySpecAPI spec, MarketAPI market) {
        this.spec = spec;
        this.market = market;
    }

    /** The industry id. */
    public String getId() {
        return spec.getId();
    }

    /** The industry's spec. */
    public IndustrySpecAPI getSpec() {
        return spec;
    }

    /** The market it is on. */
    public MarketAPI getMarket() {
        return market;
    }
}
