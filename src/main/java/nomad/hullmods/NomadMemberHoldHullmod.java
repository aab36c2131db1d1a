package nomad.hullmods;

/**
 * Nomad Member - Hold tier.
 * Cargo to 0; max crew takes the percentage penalty.
 */
public class NomadMemberHoldHullmod extends NomadMemberVariantHullmod {
    @Override protected String hullmodId() { return "nomad_member_hold"; }
    /**
     * Cargo goes to zero. Crew is scaled by the max-crew percentage penalty instead.
     */
    @Override protected boolean cargoToZero() { return true; }
    @Override protected boolean crewToMin() { return false; }
}
