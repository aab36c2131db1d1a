/*
 * Runs the dialog opened with a split-off fleet. init stores the dialog and the target fleet,
 * writes an opening line plus either a holding count or a flagship-missing line, and then offers
 * rejoin and leave. Choosing rejoin calls NomadSplitter.rejoin and cuts the options down to leave;
 * choosing leave dismisses the dialog. optionSelected depends on init having set dialog and fleet
 * first.
 */
package nomad.campaign.split;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.HashMap;
import java.util.Map;

import nomad.NomadStrings;

public class NomadFleetInteraction implements InteractionDialogPlugin {

    private static final String OPT_REJOIN = "nomad_rejoin";
    private static final String OPT_LEAVE  = "nomad_leave";

    private InteractionDialogAPI dialog;
    private CampaignFleetAPI fleet;

    @Override
    public void init(InteractionDialogAPI d) {
        dialog = d;
        SectorEntityToken t = d.getInteractionTarget();
        // A target that is not a fleet leaves fleet null; init then counts 0 members and takes the
        // flagship-missing branch.
        fleet = (t instanceof CampaignFleetAPI) ? (CampaignFleetAPI) t : null;

        TextPanelAPI tp = dialog.getTextPanel();
        tp.addPara(NomadStrings.get("nomad_split", "dlg_comm_open"));
        int count = fleet != null ? fleet.getFleetData().getMembersListCopy().size() : 0;
        if (hasFlagshipAboard()) {
            tp.addPara(NomadStrings.get("nomad_split",
                    count == 1 ? "dlg_holding_one" : "dlg_holding_many", count));
        } else {
            tp.addPara(NomadStrings.get("nomad_split", "dlg_flagship_gone"));
        }
        buildOptions();
    }

    private void buildOptions() {
        OptionPanelAPI opt = dialog.getOptionPanel();
        opt.clearOptions();
        opt.addOption("归队", OPT_REJOIN);
        opt.addOption("离开", OPT_LEAVE);
        // Escape maps to the leave option, so pressing it goes through optionSelected's dismiss
        // path.
        dialog.setOptionOnEscape("离开", OPT_LEAVE);
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        if (OPT_REJOIN.equals(optionData)) {
            dialog.addOptionSelectedText(optionData);
            NomadSplitter.rejoin(fleet);
            dialog.getTextPanel().addPara(NomadStrings.get("nomad_split", "dlg_rejoined"));
            OptionPanelAPI opt = dialog.getOptionPanel();
            // After rejoining only leave remains, so rejoin cannot be chosen twice in the same
            // dialog.
            opt.clearOptions();
            opt.addOption("离开", OPT_LEAVE);
            dialog.setOptionOnEscape("离开", OPT_LEAVE);
        } else if (OPT_LEAVE.equals(optionData)) {
            dialog.dismiss();
        }
    }

    /** 编队里是否有装着旗舰船插的舰船。 */
    private boolean hasFlagshipAboard() {
        if (fleet == null) return false;
        for (FleetMemberAPI m : fleet.getFleetData().getMembersListCopy()) {
            // Members with a null variant are skipped, and the first member carrying the
            // "nomad_flagship" hull mod ends the scan with true.
            if (m.getVariant() != null && m.getVariant().hasHullMod("nomad_flagship")) return true;
        }
        return false;
    }

    @Override
    public void optionMousedOver(String optionText, Object optionData) { /* no-op */ }
    @Override
    public void advance(float amount) { /* no-op */ }
    @Override
    public void backFromEngagement(EngagementResultAPI battleResult) { /* no-op */ }
    @Override
    public Object getContext() { return null; }
    /**
     * Returns a new, empty map on every call.
     */
    @Override
    public Map<String, MemoryAPI> getMemoryMap() { return new HashMap<String, MemoryAPI>(); }
}
