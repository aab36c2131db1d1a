// Stand-in for Starsector's industry spec (the type returned by Industry.getSpec()): id, name and tags.
package com.fs.starfarer.api.campaign.econ;

import java.util.LinkedHashSet;
import java.util.Set;

/** An industry's spec: name and tags (e.g. "spaceport", "station"). */
public class IndustrySpecAPI {

    private final String name;
    private final Set<String> tags = new LinkedHashSet<String>();

    /** A spec with these tags ({@code id} is not kept: nothing reads it). */
    public IndustrySpecAPI(String id, String name, String... tags) {
        this.name = name;
        for (String t : tags) this.tags.add(t);
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** True if the spec carries {@code tag}. */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }
}
