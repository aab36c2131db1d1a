/*
 * Adds a LunaLib refit-screen button that, once the flotilla is founded, opens the dedication
 * panel for the selected ship and shows a tooltip with its dedication split and capacity.
 * registerIfLunaPresent puts one instance into LunaLib's list. From then on, the overridden hooks
 * decide visibility and clickability per ship, build the panel in initPanel, poll it in advance
 * and clear it in onPanelClose. Clickability, the panel and most of the tooltip all depend on
 * NomadDedication.of returning non-null for the ship.
 */
package nomad.topbar;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import lunalib.lunaRefit.BaseRefitButton;
import lunalib.lunaRefit.LunaRefitManager;

import nomad.NomadStrings;
import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadDedication;
import nomad.campaign.econ.NomadCapacity;
import nomad.data.NomadFleetData;
import nomad.ui.NomadDedicationPanel;
import nomad.ui.NomadUi;

/**
 * A button in LunaLib's refit-screen list that opens the
 * {@link NomadDedicationPanel} for the selected ship. The refit screen's own
 * Flotilla button remains available either way.
 */
public class NomadRefitLunaButton extends BaseRefitButton {

    /**
     * The panel built by the latest initPanel. advance polls it for a close request, and
     * onPanelClose sets it back to null.
     */
    private CustomPanelAPI screen;

    /**
     * Registers this button with LunaLib's refit-button list when LunaLib is
     * enabled. Does nothing if a button of this class is already registered,
     * and logs a warning rather than throwing if registration fails.
     */
    public static void registerIfLunaPresent() {
        // Either lookup can be null, and returning here avoids dereferencing it on the next line.
        if (Global.getSettings() == null || Global.getSettings().getModManager() == null) return;
        if (!Global.getSettings().getModManager().isModEnabled("lunalib")) return;
        try {
            // Repeated calls return here, so the list never gets a second button of this class.
            if (LunaRefitManager.hasButtonOfClass(NomadRefitLunaButton.class)) return;
            LunaRefitManager.addRefitButton(new NomadRefitLunaButton());
        } catch (Throwable t) {
            Global.getLogger(NomadRefitLunaButton.class).warn(
                    "Nomad Flotilla: could not register the dedication panel with LunaLib's refit list "
                            + "(its refit API has changed). Use the refit screen's own Flotilla button instead.", t);
        }
    }

    @Override
    public String getButtonName(FleetMemberAPI member, ShipVariantAPI variant) {
        return NomadStrings.get("nomad_dedication", "ded_button");
    }

    /**
     * The refit-list row icon - the Nomad member sprite. Falls back to the base
     * icon if the sprite is missing.
     */
    @Override
    public String getIconName(FleetMemberAPI member, ShipVariantAPI variant) {
        String sprite = null;
        // Any exception from the lookup leaves sprite null, which falls through to the base icon,
        // as an empty name does.
        try { sprite = Global.getSettings().getSpriteName("nomad", "nomad_member"); } catch (Exception ignored) { }
        return (sprite == null || sprite.isEmpty()) ? super.getIconName(member, variant) : sprite;
    }

    @Override
    public boolean shouldShow(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        // The member null check comes last, so the flotilla checks run even for a null member.
        return NomadFleetData.exists() && NomadFleetData.getInstance().isFounded() && member != null;
    }

    @Override
    public boolean isClickable(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        // This uses the same test as hasPanel, so a ship with no dedication still gets its row
        // listed but cannot open a panel.
        return NomadDedication.of(member, variant) != null;
    }

    @Override
    public boolean hasPanel(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        return NomadDedication.of(member, variant) != null;
    }

    @Override
    public float getPanelWidth(FleetMemberAPI member, ShipVariantAPI variant) {
        return NomadDedicationPanel.WIDTH;
    }

    @Override
    public float getPanelHeight(FleetMemberAPI member, ShipVariantAPI variant) {
        return NomadDedicationPanel.HEIGHT;
    }

    @Override
    public void initPanel(CustomPanelAPI panel, FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        // Without a panel or member, screen stays null and advance does nothing.
        if (panel == null || member == null) return;
        screen = NomadDedicationPanel.create(member);
        panel.addComponent(screen).inTL(0, 0);
    }

    @Override
    public void advance(FleetMemberAPI member, ShipVariantAPI variant, Float amount, MarketAPI market) {
        // A close asked for from inside the panel is read once here each frame and handed to
        // closePanel.
        if (screen != null && NomadDedicationPanel.consumeCloseRequest(screen)) closePanel();
    }

    @Override
    public void onPanelClose(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        screen = null;
    }

    // ---- tooltip -----------------------------------------------------------

    @Override
    public boolean hasTooltip(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        return true;
    }

    @Override
    public void addTooltip(TooltipMakerAPI tt, FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        tt.addPara(NomadStrings.get("nomad_dedication", "ded_button"), NomadUi.base(), 0f);
        // p[0] and p[1] are the two dedication percentages, later fed to forShip. When p is null,
        // the tooltip ends after the needs-mod line.
        float[] p = NomadDedication.of(member, variant);
        if (p == null) {
            tt.addPara(NomadStrings.get("nomad_dedication", "ded_needs_mod"), NomadUi.gray(), 3f);
            return;
        }
        // c is what the ship contributes at its current split, and full is what the fitted ship
        // holds in total.
        NomadCapacity.Capacity c = NomadCapacityUtil.forShip(member.getStats(), variant, p[0], p[1]);
        NomadCapacity.Capacity full = NomadCapacityUtil.fittedCapacity(member.getStats(), variant);
        // The int casts truncate, so 33.7 shows as "33%".
        tt.addPara(NomadStrings.get("nomad_hullmods", "hm_dedication"), 3f, NomadUi.hl(),
                (int) p[0] + "%", (int) p[1] + "%");
        tt.addPara(NomadStrings.get("nomad_hullmods", "hm_contribution"), 3f, NomadUi.hl(),
                NomadUi.i(c.space), NomadUi.i(c.berths));
        // Kept is full minus contributed, floored at zero: full space 100 with 40 contributed
        // shows 60, and a contribution above full shows 0 rather than a negative.
        tt.addPara(NomadStrings.get("nomad_dedication", "ded_row_keeps"), 3f, NomadUi.hl(),
                NomadUi.i(Math.max(0f, full.space  - c.space)),
                NomadUi.i(Math.max(0f, full.berths - c.berths)));
        // The dock warning is appended after the figures, and only when the player is not docked.
        if (!NomadUi.playerIsDocked())
            tt.addPara(NomadStrings.get("nomad_dedication", "ded_needs_dock"), NomadUi.warn(), 3f);
    }
}
