// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.Industry: an industry on a market.
package com.fs.starfarer.api.campaign.econ;

/** An industry on a market, built from its spec. */
public class Industry {

    private final IndustrySpecAPI spec;

    /** An industry of {@code spec}. */
    public Industry(IndustrySpecAPI spec) {
        this.spec = spec;
    }

    /** The industry's spec. */
    public IndustrySpecAPI getSpec() {
        return spec;
    }
}
