package nomad.hullmods;

/**
 * Nomad Member - Quarters tier.
 * Cargo takes the percentage penalty; crew to the hull's minimum.
 */
public class NomadMemberQuartersHullmod extends NomadMemberVariantHullmod {
    @Override protected String hullmodId() { return "nomad_member_quarters"; }
    /**
     * Cargo takes the percentage penalty. Only crew drops to the hull's minimum.
     */
    @Override protected boolean cargoToZero() { return false; }
    @Override protected boolean crewToMin() { return true; }
}
