/*
 * Tracks a fleet's members between engine callbacks so that losses can be found by difference. The
 * constructor or refreshRoster saves a copy of the member list as the baseline.
 * reportBattleOccurred compares the current list against that baseline, and
 * reportFleetDespawnedToListener hands the whole baseline to NomadSplitter. The baseline is
 * refreshed after each battle the fleet survives and cleared once the fleet despawns.
 */
package nomad.campaign.split;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 舰队事件监听器（fleet-event listener）。
 *
 * 引擎在战斗或 despawn 时回调这里；本类把掉船结果交给 {@link NomadSplitter} 处理。
 */
public class NomadFleetEventListener implements FleetEventListener {

    /** 编队最近一次记录的舰队名册（差分基线）。 */
    private final List<FleetMemberAPI> roster = new ArrayList<FleetMemberAPI>();

    public NomadFleetEventListener() {}

    /** 以编队的当前名册作为基线。 */
    public NomadFleetEventListener(CampaignFleetAPI fleet) {
        refreshRoster(fleet);
    }

    public void refreshRoster(CampaignFleetAPI fleet) {
        roster.clear();
        if (fleet != null) roster.addAll(fleet.getFleetData().getMembersListCopy());
    }

    /** 战斗后回调：把基线中已不在舰队里的舰船作为部分损失上报。 */
    public void reportBattleOccurred(CampaignFleetAPI fleet, CampaignFleetAPI primaryWinner, BattleAPI battle) {
        if (fleet == null) return;
        List<FleetMemberAPI> now = fleet.getFleetData().getMembersListCopy();
        // Returning here leaves the baseline unchanged, so the despawn callback still has every
        // remembered ship.
        if (now.isEmpty()) return; // 全灭由 despawn 回调收尾
        List<FleetMemberAPI> lost = new ArrayList<FleetMemberAPI>();
        // Membership is tested with List.contains, which uses equals on FleetMemberAPI; ships
        // added since the baseline was taken are never reported.
        for (FleetMemberAPI m : roster) if (!now.contains(m)) lost.add(m);
        if (!lost.isEmpty()) NomadSplitter.handlePartialLoss(fleet, lost);
        // 更新基线后让编队原地待命
        refreshRoster(fleet);
        NomadSplitter.holdStation(fleet);
    }

    /** 舰队消失时回调。 */
    public void reportFleetDespawnedToListener(CampaignFleetAPI fleet, CampaignEventListener.FleetDespawnReason reason, Object param) {
        // 带有 $nomad_rejoining 标记的舰队是归队而消失，不算损失。
        if (fleet != null && fleet.getMemoryWithoutUpdate().getBoolean("$nomad_rejoining")) {
            roster.clear();
            return;
        }
        // The baseline passed here is the last one recorded, which may predate a wipe-out battle.
        NomadSplitter.handleTotalLoss(fleet, roster);
        roster.clear();
    }

}
