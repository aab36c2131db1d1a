// Stand-in for Starsector's com.fs.starfarer.api.fleet.RepairTrackerAPI: a member's combat readiness and mothball state.
package com.fs.starfarer.api.fleet;

/** A member's current CR (capped by its max CR stat) and whether it is mothballed. */
public class RepairTrackerAPI {

    private final FleetMemberAPI member;
    private float cr;
    private boolean mothballed;

    /** The tracker of {@code member}; CR starts at the member's max CR. */
    public RepairTrackerAPI(FleetMemberAPI member) {
        this.member = member;
        this.cr = getMaxCR();
    }

    /** Sets the current CR (kept within 0..max CR). */
    public void setCR(float cr) { this.cr = Math.max(0f, Math.min(getMaxCR(), cr)); }

    /** Max CR: the member's max combat readiness stat, within 0..1. */
    public float getMaxCR() {
        if (member == null || member.getStats() == null) return 0f;
        return Math.max(0f, Math.min(1f, member.getStats().getMaxCombatReadiness().getModifiedValue()));
    }

    /** Keeps the current CR within the max CR (after a stats update). */
    public void clampCR() { setCR(cr); }

    /** True when mothballed. */
    public boolean isMothballed() { return mothballed; }

    /** Mothballs or reactivates the member. */
    public void setMothballed(boolean mothballed) { this.mothballed = mothballed; }
}
