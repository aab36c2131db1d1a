// Stand-in for LunaLib's lunalib.lunaRefit.BaseRefitButton: a button in LunaLib's refit-screen list, optionally opening a panel.
package lunalib.lunaRefit;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/**
 * A refit-screen button registered with {@link LunaRefitManager}. Subclasses override what to
 * show; the host opens the panel with {@link #openPanel}, advances it with
 * {@link #advanceOpenPanel} and the button (or the host) closes it with {@link #closePanel()}.
 */
public class BaseRefitButton {

    /** Icon shown when a button names none of its own. */
    public static final String DEFAULT_ICON = "graphics/icons/luna_refit_button.png";

    private boolean panelOpen;
    private FleetMemberAPI openMember;
    private ShipVariantAPI openVariant;
    private MarketAPI openMarket;

    /** The label of the button for this ship. */
    public String getButtonName(FleetMemberAPI member, ShipVariantAPI variant) {
        return "";
    }

    /** The icon path of the button for this ship. */
    public String getIconName(FleetMemberAPI member, ShipVariantAPI variant) {
        return DEFAULT_ICON;
    }

    /** Whether the button is listed for this ship. */
    public boolean shouldShow(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        return true;
    }

    /** Whether the button can be pressed. */
    public boolean isClickable(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        return true;
    }

    /** Whether pressing opens a panel. */
    public boolean hasPanel(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        return false;
    }

    /** Width of the panel. */
    public float getPanelWidth(FleetMemberAPI member, ShipVariantAPI variant) {
        return 400f;
    }

    /** Height of the panel. */
    public float getPanelHeight(FleetMemberAPI member, ShipVariantAPI variant) {
        return 400f;
    }

    /** Fills a newly opened panel. */
    public void initPanel(CustomPanelAPI backgroundPanel, FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
    }

    /** Called every frame while the panel is open. */
    public void advance(FleetMemberAPI member, ShipVariantAPI variant, Float amount, MarketAPI market) {
    }

    /** Called when the panel closes. */
    public void onPanelClose(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
    }

    /** Called when the button is pressed without a panel. */
    public void onClick(FleetMemberAPI member, ShipVariantAPI variant, Object event, MarketAPI market) {
    }

    /** Whether hovering shows a tooltip. */
    public boolean hasTooltip(FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        return false;
    }

    /** Fills the tooltip. */
    public void addTooltip(TooltipMakerAPI tooltip, FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
    }

    /** Closes the open panel, if any, and calls {@link #onPanelClose}. */
    public void closePanel() {
        if (!panelOpen) return;
        panelOpen = false;
        FleetMemberAPI m = openMember;
        ShipVariantAPI v = openVariant;
        MarketAPI mk = openMarket;
        openMember = null;
        openVariant = null;
        openMarket = null;
        onPanelClose(m, v, mk);
    }

    // ---- host hooks ---------------------------------------------------------------------------

    /** Host hook: opens the panel for a ship: remembers it and calls {@link #initPanel}. */
    public void openPanel(CustomPanelAPI panel, FleetMemberAPI member, ShipVariantAPI variant, MarketAPI market) {
        if (panelOpen) closePanel();
        panelOpen = true;
        openMember = member;
        openVariant = variant;
        openMarket = market;
        initPanel(panel, member, variant, market);
    }

    /** Host hook: one frame while the panel is open. */
    public void advanceOpenPanel(float amount) {
        if (panelOpen) advance(openMember, openVariant, amount, openMarket);
    }

    /** Host hook: true while the panel is open. */
    public boolean isPanelOpen() {
        return panelOpen;
    }
}
