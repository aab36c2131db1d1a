package nomad.hullmods;

/**
 * Nomad Member - Full tier.
 * Cargo to 0 AND crew to the hull's minimum.
 */
public class NomadMemberFullHullmod extends NomadMemberVariantHullmod {
    @Override protected String hullmodId() { return "nomad_member_full"; }
    /**
     * Both hooks are true: cargo goes to zero and crew is floored at the hull minimum.
     */
    @Override protected boolean cargoToZero() { return true; }
    @Override protected boolean crewToMin() { return true; }
}
