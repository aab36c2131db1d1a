package nomad.campaign.econ;

import java.util.Arrays;
import java.util.List;

/**
 * Shared commodity-id constants and the lists the economy works over.
 */
public final class Commod {
    /**
     * Holds constants only and is never instantiated.
     */
    private Commod() {}

    // Commodity ids.
    public static final String FOOD = "food";
    public static final String ORGANICS = "organics";
    public static final String DOMESTIC_GOODS = "domestic_goods";
    public static final String LUXURY_GOODS = "luxury_goods";
    public static final String SUPPLIES = "supplies";
    public static final String FUEL = "fuel";
    public static final String METALS = "metals";
    public static final String RARE_METALS = "rare_metals";
    public static final String ORE = "ore";
    public static final String RARE_ORE = "rare_ore";
    public static final String VOLATILES = "volatiles";
    public static final String HEAVY_MACHINERY = "heavy_machinery";

    // Allocation pools that are not commodities.
    public static final String MINING = "nomad_mining";
    public static final String AUTOFORGE = "nomad_autoforge";
    public static final String CREDITS = "nomad_credits";

    // What the residents need.
    public static final List<String> NEEDS = Arrays.asList(FOOD, DOMESTIC_GOODS, SUPPLIES);
    /**
     * Luxury goods are not part of NEEDS. They stand apart as the optional need.
     */
    public static final String OPTIONAL_NEED = LUXURY_GOODS;
    /**
     * Includes every NEEDS entry plus luxury goods.
     */
    public static final List<String> PRODUCIBLE = Arrays.asList(
            FOOD, DOMESTIC_GOODS, SUPPLIES, LUXURY_GOODS, FUEL, METALS, RARE_METALS, HEAVY_MACHINERY);
    // Everything space can be allocated to, in display order.
    public static final List<String> ALLOCATABLE = Arrays.asList(
            FOOD, DOMESTIC_GOODS, SUPPLIES, LUXURY_GOODS, FUEL, METALS, RARE_METALS, HEAVY_MACHINERY,
            MINING, AUTOFORGE, CREDITS);
    // Gathered by mining.
    public static final List<String> MINEABLE = Arrays.asList(ORGANICS, ORE, RARE_ORE, VOLATILES);
    // Every commodity kept in storage: NEEDS, PRODUCIBLE and MINEABLE together, in a stable order.
    public static final List<String> TRACKED = Arrays.asList(
            FOOD, ORGANICS, DOMESTIC_GOODS, LUXURY_GOODS, SUPPLIES, FUEL, METALS, RARE_METALS,
            ORE, RARE_ORE, VOLATILES, HEAVY_MACHINERY);
}
