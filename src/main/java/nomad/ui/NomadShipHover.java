package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.HashMap;
import java.util.Map;

import nomad.topbar.NomadCoreReflect;

/**
 * Drives the base game's own ship, wing and weapon hover cards for the autoforge rows.
 *
 * <p>The card is built by the engine's own {@code StandardTooltipV2} factory methods and
 * then attached through the tooltip's {@code setTooltip(float, card)}.
 *
 * <p>Fails silent: anything unexpected kills the affected helper for the session and the
 * caller falls back to the mod's own stat block.
 */
public final class NomadShipHover {

    private NomadShipHover() {
    }

    private static final String FACTORY_CLASS = "com.fs.starfarer.ui.impl.StandardTooltipV2";
    private static final String FACTORY_METHOD = "createFleetMemberTooltipPreDeploy";
    private static final String WEAPON_METHOD = "createWeaponTooltip";

    /**
     * Kills both ship and wing cards, since both share the factory and setTooltip lookups. None of
     * the three kill flags is cleared by resetStaticsForLoad, so a failure lasts for the rest of
     * the session.
     */
    private static boolean dead = false;

    /** Wings get their OWN kill switch: a wing failure leaves ship cards working. */
    private static boolean wingsDead = false;

    /** Weapons get their OWN kill switch too, independent of ships and wings. */
    private static boolean weaponsDead = false;

    /**
     * Reflective handles found once and reused; a failed lookup leaves them null, but the kill
     * switch it trips stops any retry.
     */
    private static Object factoryMethod;
    private static Object weaponFactoryMethod;

    /** Display members keyed by member type and id, built once and reused. */
    private static final Map<String, FleetMemberAPI> DISPLAY_MEMBERS = new HashMap<>();

    private static MutableCharacterStatsAPI displayStats;

    /** Drop the cached display members and display stats. */
    public static void resetStaticsForLoad() {
        // Members and stats built for an earlier load must not be reused after a new one.
        DISPLAY_MEMBERS.clear();
        displayStats = null;
    }

    /**
     * Attach the stock ship hover to {@code tooltip} for {@code hullId}.
     *
     * @return true if the native card is attached; false means the caller must draw its own.
     */
    static boolean attach(TooltipMakerAPI tooltip, String hullId) {
        return attach(tooltip, FleetMemberType.SHIP, hullId);
    }

    /**
     * Attach the stock WING hover to {@code tooltip} for the fighter wing {@code wingId}.
     *
     * @return true if the native card is attached; false means the caller must draw its own.
     */
    static boolean attachWing(TooltipMakerAPI tooltip, String wingId) {
        return attach(tooltip, FleetMemberType.FIGHTER_WING, wingId);
    }

    /**
     * Attach the stock WEAPON hover to {@code tooltip} for the weapon {@code weaponId}.
     * The weapon card is built from the weapon spec, not from a fleet member.
     *
     * @return true if the native card is attached; false means the caller must draw its own.
     */
    static boolean attachWeapon(TooltipMakerAPI tooltip, String weaponId) {
        if (weaponsDead || tooltip == null || weaponId == null)
            return false;

        final WeaponSpecAPI spec;
        try {
            // An unknown or rejected weapon id only skips this card; it does not trip the weapon
            // kill switch.
            spec = Global.getSettings().getWeaponSpec(weaponId);
        } catch (Throwable t) {
            return false;
        }
        if (spec == null)
            return false;

        final Object factory;
        final Object setTooltip;
        try {
            factory = weaponFactoryMethod();
            // Looked up by name and arity on the tooltip's runtime class on every call.
            setTooltip = NomadCoreReflect.methodNamed(tooltip.getClass(), "setTooltip", 2);
            if (setTooltip == null)
                throw new NoSuchMethodException("no setTooltip(float, card) on " + tooltip.getClass().getName());
        } catch (Throwable t) {
            dieWeapons(t);
            return false;
        }

        try {
            // createWeaponTooltip(spec, stats, null)
            final Class[] params = NomadCoreReflect.paramTypes(factory);
            final MutableCharacterStatsAPI stats = displayStats();
            // Checking the shape first turns a signature mismatch into a readable message instead
            // of a bare invoke failure.
            if (params.length != 3 || !params[0].isInstance(spec) || !params[1].isInstance(stats))
                throw new NoSuchMethodException(FACTORY_CLASS + "." + WEAPON_METHOD
                        + " does not take (" + spec.getClass().getName() + ", "
                        + stats.getClass().getName() + ", null)");

            // Static factory, so the receiver is null; the third argument is always passed as
            // null.
            final Object card = NomadCoreReflect.invokeMethod(factory, null, new Object[]{spec, stats, null});
            if (!accepts(setTooltip, card))
                throw new NoSuchMethodException("setTooltip(float, card) does not take " + cardName(card));

            NomadCoreReflect.invokeMethod(setTooltip, tooltip, new Object[]{0f, card});
            return true;
        } catch (Throwable t) {
            dieWeapons(t);
            return false;
        }
    }

    private static boolean attach(TooltipMakerAPI tooltip, FleetMemberType type, String key) {
        final boolean wing = type == FleetMemberType.FIGHTER_WING;
        // Reads as dead || (wing && wingsDead): a ship-level failure also stops wing cards, but a
        // wing failure never stops ship cards.
        if (dead || wing && wingsDead || tooltip == null || key == null)
            return false;

        final FleetMemberAPI display = displayMember(type, key);
        // A missing hull or wing only skips this card; no kill switch is tripped.
        if (display == null)
            return false;

        return attachCard(tooltip, display, wing);
    }

    private static boolean attachCard(TooltipMakerAPI tooltip, FleetMemberAPI display, boolean wing) {
        final Object factory;
        final Object setTooltip;
        try {
            factory = factoryMethod();
            setTooltip = NomadCoreReflect.methodNamed(tooltip.getClass(), "setTooltip", 2);
            if (setTooltip == null)
                throw new NoSuchMethodException("no setTooltip(float, card) on " + tooltip.getClass().getName());
        } catch (Throwable t) {
            // Factory or setTooltip lookup failures hit ships and wings alike, so even a wing
            // request trips the shared switch.
            die(t);
            return false;
        }

        try {
            // createFleetMemberTooltipPreDeploy(member, stats)
            final Object card = NomadCoreReflect.invokeMethod(factory, null, new Object[]{display, stats(display)});
            if (!accepts(setTooltip, card))
                throw new NoSuchMethodException("setTooltip(float, card) does not take " + cardName(card));

            NomadCoreReflect.invokeMethod(setTooltip, tooltip, new Object[]{0f, card});
            return true;
        } catch (Throwable t) {
            // Only failures while building or attaching the card are split by type.
            if (wing)
                dieWings(t); // only the wing card is disabled; ships keep theirs
            else
                die(t);
            return false;
        }
    }

    private static Object factoryMethod() throws Exception {
        if (factoryMethod == null) {
            // Matched by name and parameter count only; the argument types are checked by accepts.
            final Object found = NomadCoreReflect.methodNamed(Class.forName(FACTORY_CLASS), FACTORY_METHOD, 2);
            if (found == null)
                throw new NoSuchMethodException(FACTORY_CLASS + "." + FACTORY_METHOD + "(member, stats) not found");
            factoryMethod = found;
        }
        return factoryMethod;
    }

    private static Object weaponFactoryMethod() throws Exception {
        if (weaponFactoryMethod == null) {
            final Object found = NomadCoreReflect.methodNamed(Class.forName(FACTORY_CLASS), WEAPON_METHOD, 3);
            if (found == null)
                throw new NoSuchMethodException(FACTORY_CLASS + "." + WEAPON_METHOD
                        + "(spec, stats, mounted) not found");
            weaponFactoryMethod = found;
        }
        return weaponFactoryMethod;
    }

    /** True if {@code method} has the shape {@code setTooltip(float, card)} for this card. */
    private static boolean accepts(Object method, Object card) throws Exception {
        final Class[] p = NomadCoreReflect.paramTypes(method);
        // The first parameter must be the primitive float exactly; a boxed Float parameter is
        // rejected.
        return p.length == 2 && p[0] == float.class && p[1].isInstance(card);
    }

    /**
     * The stand-in member for the card, cached per type and key. For SHIPS it is built from
     * the stock (or an empty) variant of the hull; for WINGS it is the wing member itself.
     */
    public static FleetMemberAPI displayMember(FleetMemberType type, String key) {
        // The type prefix keeps a ship and a wing with the same id from sharing one cache entry.
        final String memoKey = type.name() + "|" + key;
        final FleetMemberAPI cached = DISPLAY_MEMBERS.get(memoKey);
        if (cached != null)
            return cached;

        try {
            final FleetMemberAPI member;
            if (type == FleetMemberType.FIGHTER_WING) {
                member = Global.getFactory().createFleetMember(FleetMemberType.FIGHTER_WING, key);
            } else {
                final ShipHullSpecAPI hull = Global.getSettings().getHullSpec(key);
                // Null results are not cached, so an unknown hull is looked up again on every
                // hover.
                if (hull == null)
                    return null;
                final ShipVariantAPI variant = NomadAutoforge.stockOrEmpty(key, hull,
                        "nomad_af_display_" + key);
                member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variant);
            }
            if (member == null)
                return null;
            DISPLAY_MEMBERS.put(memoKey, member);
            return member;
        } catch (Throwable t) {
            // Any failure here yields null, so the caller falls back without tripping a kill
            // switch.
            return null;
        }
    }

    /** The member's captain's stats when it has one, otherwise a blank person's. */
    private static MutableCharacterStatsAPI stats(FleetMemberAPI display) {
        if (display.getCaptain() != null)
            return display.getCaptain().getStats();
        return displayStats();
    }

    private static MutableCharacterStatsAPI displayStats() {
        // One blank person is built lazily and shared by every card until resetStaticsForLoad.
        if (displayStats == null)
            displayStats = Global.getFactory().createPerson().getStats();
        return displayStats;
    }

    private static String cardName(Object card) {
        return card == null ? "null" : card.getClass().getName();
    }

    private static void die(Throwable t) {
        // Each switch logs at most once, on the failure that trips it.
        if (dead)
            return;
        dead = true;
        Global.getLogger(NomadShipHover.class).warn("Nomad Flotilla: the native ship hover could not attach ("
                + t.getClass().getSimpleName() + ": " + t.getMessage()
                + "); autoforge ship and wing rows fall back to the mod's own stat block,"
                + " weapon rows are unaffected.");
    }

    private static void dieWeapons(Throwable t) {
        if (weaponsDead)
            return;
        weaponsDead = true;
        Global.getLogger(NomadShipHover.class).warn("Nomad Flotilla: the native weapon hover could not attach ("
                + t.getClass().getSimpleName() + ": " + t.getMessage()
                + "); autoforge weapon rows fall back to the mod's own stat block,"
                + " ship and wing rows are unaffected.");
    }

    private static void dieWings(Throwable t) {
        if (wingsDead)
            return;
        wingsDead = true;
        Global.getLogger(NomadShipHover.class).warn("Nomad Flotilla: the native hover would not take a fighter wing ("
                + t.getClass().getSimpleName() + ": " + t.getMessage()
                + "); autoforge wing rows fall back to the mod's own stat block,"
                + " ship rows are unaffected.");
    }
}
