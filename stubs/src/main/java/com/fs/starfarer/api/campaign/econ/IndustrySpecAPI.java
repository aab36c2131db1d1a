// Stand-in for Starsector's industry spec (the type returned by Industry.getSpec()): id, name and tags.
package com.fs.starfarer.api.campaign.econ;

import java.util.LinkedHashSet;
import java.util.Set;

/** An industry's spec: id, name and tags (e.g. "spaceport", "station"). */
public class IndustrySpecAPI {

    private final String id;
    private final String name;
    private final Set<String> tags = new LinkedHashSet<String>();

    /** A spec with these tags. */
    public IndustrySpecAPI(String id, String name, String... tags) {
        this.id = id;
        this.name = name;
        for (String t : tags) this.tags.add(t);
    }

    /** The industry id. */
    public String getId() {
        return id;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    /** True if the spec carries {@code tag}. */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /** The spec's tags (the live set). */
    public Set<String> getTags() {
        return tags;
    }
}
