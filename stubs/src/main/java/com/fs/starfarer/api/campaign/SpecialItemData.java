// Stand-in for Starsector's com.fs.starfarer.api.campaign.SpecialItemData: a special item's id and data.
package com.fs.starfarer.api.campaign;

import java.util.Objects;

/** A special item: its spec id plus an optional data string. Equal when both match. */
public class SpecialItemData {

    private final String id;
    private final String data;

    /** An item of spec {@code id} with {@code data} (may be null). */
    public SpecialItemData(String id, String data) {
        this.id = id;
        this.data = data;
    }

    /** The item's spec id. */
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpecialItemData)) return false;
        SpecialItemData other = (SpecialItemData) o;
        return Objects.equals(id, other.id) && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }

    @Override
    public String toString() {
        return data == null ? id : id + ":" + data;
    }
}
