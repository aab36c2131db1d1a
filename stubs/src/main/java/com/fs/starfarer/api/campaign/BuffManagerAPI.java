// Stand-in for Starsector's com.fs.starfarer.api.campaign.BuffManagerAPI: timed buffs on a fleet member.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

/** A fleet member's buffs: each is applied to the member's stats until it expires. */
public class BuffManagerAPI {

    /** A buff on a fleet member's stats. */
    public interface Buff {
        /** Applies the buff's modifiers to the member's stats. */
        void apply(FleetMemberAPI member);

        /** The buff id; one buff per id. */
        String getId();

        /** True once the buff has run out. */
        boolean isExpired();

        /** Advances the buff by {@code amount} days. */
        void advance(float amount);
    }

    private final FleetMemberAPI member;
    private final List<Buff> buffs = new ArrayList<Buff>();

    /** The buffs of {@code member}. */
    public BuffManagerAPI(FleetMemberAPI member) {
        this.member = member;
    }

    /** Adds a buff (replacing one with the same id) and applies it. */
    public void addBuff(Buff buff) {
        if (buff == null) return;
        removeBuff(buff.getId());
        buffs.add(buff);
        buff.apply(member);
    }

    /** The buff with this id, or null. */
    public Buff getBuff(String id) {
        for (Buff b : buffs) if (b.getId() != null && b.getId().equals(id)) return b;
        return null;
    }

    /** Removes the buff with this id. */
    public void removeBuff(String id) {
        buffs.removeIf(b -> b.getId() != null && b.getId().equals(id));
    }

    /** Re-applies every buff to the member's stats (after the stats were rebuilt). */
    public void applyAll() {
        for (Buff b : buffs) b.apply(member);
    }

    /** Host hook: advances every buff by {@code days}, drops the expired ones and re-applies the rest. */
    public void advance(float days) {
        for (Buff b : new ArrayList<Buff>(buffs)) b.advance(days);
        buffs.removeIf(Buff::isExpired);
        applyAll();
    }
}
