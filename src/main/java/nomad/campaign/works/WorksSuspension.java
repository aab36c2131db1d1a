package nomad.campaign.works;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;

import java.util.ArrayList;
import java.util.List;

import nomad.campaign.NomadCapacityUtil;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadManager;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.data.NomadFleetData;

/**
 * The works capacity-suspension seam: splits the built works into running
 * and suspended ones against the fleet's available space.
 *
 * <p>The split itself lives in {@link NomadProduction#worksSplit}; this class
 * feeds it the live state.</p>
 */
public final class WorksSuspension {

    private WorksSuspension() {}

    /** The {@code [running, suspended]} split for this savegame. */
    public static NomadProduction.WorksSplit split(NomadFleetData d) {
        // With no fleet data there are no works, no space and fresh constants, so both lists come
        // back empty.
        if (d == null) return NomadProduction.worksSplit(new ArrayList<String>(), 0f, 0f, new EconConstants());
        EconConstants ec = NomadEcon.constants();
        return NomadProduction.worksSplit(d.getWorks(), space(d), underConstructionSpace(d, ec), ec);
    }

    // Thin views over {@link #split(NomadFleetData)}.

    /** The works currently running. */
    public static List<String> active(NomadFleetData d) { return split(d).running; }

    /** The works suspended for lack of space. */
    public static List<String> suspended(NomadFleetData d) { return split(d).suspended; }

    /**
     * Is {@code workId} running — built AND not suspended — for this savegame?
     */
    public static boolean isActive(NomadFleetData d, String workId) {
        // The built check runs first, so the split is only computed for works that are actually
        // built.
        return d != null && workId != null && d.getWorks().contains(workId) && active(d).contains(workId);
    }

    /** The space the suspension walk fills: the frozen space while capacity
     *  is frozen, else the cached space if positive, else the space computed
     *  from the manager's flagship fleet (0 without one). */
    public static float space(NomadFleetData d) {
        if (d == null) return 0f;
        // Frozen capacity takes precedence over both the cache and the live fleet.
        if (d.isCapacityFrozen()) return d.getFrozenSpace();
        // A cached 0 counts as no cache and falls through to the live computation.
        if (d.getCachedSpace() > 0f) return d.getCachedSpace();
        NomadManager nom = NomadManager.getInstance();
        CampaignFleetAPI fleet = nom == null ? null : nom.getFlagshipFleet();
        return fleet == null ? 0f : NomadCapacityUtil.forFleetData(fleet.getFleetData()).space;     // no cache + no live fleet = no capacity
    }

    /** The space taken by the works still under construction (those with
     *  build progress). */
    public static float underConstructionSpace(NomadFleetData d) {
        return d == null ? 0f : underConstructionSpace(d, NomadEcon.constants());
    }

    private static float underConstructionSpace(NomadFleetData d, EconConstants ec) {
        // Only works with a build-progress entry count. The keys are copied into a new list before
        // sizing.
        return NomadProduction.worksSpace(new ArrayList<String>(d.getWorksBuildProgress().keySet()),
                space(d), ec);
    }
}
