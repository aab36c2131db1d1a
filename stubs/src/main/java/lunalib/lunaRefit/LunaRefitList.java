// Stand-in for LunaLib's own refit-screen list (classes inside LunaLib): the registered refit buttons on a refit screen.
package lunalib.lunaRefit;

import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.ui.CoreUI;

import java.awt.Color;

/**
 * LunaLib's part of a refit screen: one button for each registered {@link BaseRefitButton} that
 * shows for the ship (enabled when clickable). A press calls {@code onClick} and, when the button
 * has a panel, opens it over the refit screen; each frame the open panel advances, and it leaves
 * the screen once its button closes it.
 */
public final class LunaRefitList extends BaseCustomUIPanelPlugin {

    private static final float W = 200f;
    private static final float ROW_H = 24f;

    private final UIPanelAPI refit;
    private final FleetMemberAPI member;
    private final ShipVariantAPI variant;
    private final MarketAPI market;
    private BaseRefitButton open;
    private CustomPanelAPI openPanel;

    private LunaRefitList(UIPanelAPI refit, FleetMemberAPI member, MarketAPI market) {
        this.refit = refit;
        this.member = member;
        this.variant = member == null ? null : member.getVariant();
        this.market = market;
    }

    /** Host hook: adds the list of refit buttons for {@code member} to a refit panel shown in {@code core}. */
    public static CustomPanelAPI addTo(UIPanelAPI refit, CoreUI core, FleetMemberAPI member) {
        InteractionDialogAPI d = core == null ? null : core.getDialog();
        MarketAPI market = d == null || d.getInteractionTarget() == null ? null : d.getInteractionTarget().getMarket();
        LunaRefitList plugin = new LunaRefitList(refit, member, market);
        CustomPanelAPI list = new CustomPanelAPI(W, ROW_H, plugin);
        TooltipMakerAPI tt = list.createUIElement(W, ROW_H, false);
        int n = 0;
        for (BaseRefitButton b : LunaRefitManager.getRefitButtons()) {
            if (!b.shouldShow(member, plugin.variant, market)) continue;
            ButtonAPI btn = tt.addButton(b.getButtonName(member, plugin.variant), b, Color.WHITE, Color.BLACK,
                    W, ROW_H, n == 0 ? 0f : 4f);
            btn.setEnabled(b.isClickable(member, plugin.variant, market));
            n++;
        }
        list.getPosition().setSize(W, Math.max(ROW_H, n * (ROW_H + 4f)));
        list.addUIElement(tt).inTL(0f, 0f);
        refit.addComponent(list).inTR(10f, 60f);
        return list;
    }

    @Override
    public void buttonPressed(Object buttonId) {
        if (!(buttonId instanceof BaseRefitButton)) return;
        BaseRefitButton b = (BaseRefitButton) buttonId;
        b.onClick(member, variant, null, market);
        if (!b.hasPanel(member, variant, market)) return;
        close();
        openPanel = new CustomPanelAPI(b.getPanelWidth(member, variant), b.getPanelHeight(member, variant), null);
        refit.addComponent(openPanel).inMid();
        open = b;
        b.openPanel(openPanel, member, variant, market);
    }

    @Override
    public void advance(float amount) {
        if (open == null) return;
        open.advanceOpenPanel(amount);
        if (!open.isPanelOpen()) close();
    }

    private void close() {
        if (open != null) open.closePanel();
        if (openPanel != null) refit.removeComponent(openPanel);
        open = null;
        openPanel = null;
    }
}
