package nomad.campaign.econ;

/** Provisions loaded on departure. */
public final class NomadPickup {
    private NomadPickup() {}

    /** Clamped so it can't exceed the free berths. */
    public static float compute(int exponent, float residents, float freeBerths, EconConstants k) {
        float port = Math.max(k.pickupBase, k.pickupSizeCoef * (float) Math.pow(10, exponent));
        float pop = k.pickupPopFrac * residents;
        return Math.max(0f, Math.min(Math.max(k.pickupMin, Math.min(port, pop)), Math.max(0f, freeBerths)));
    }
}
