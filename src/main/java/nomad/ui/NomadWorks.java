package nomad.ui;

import java.util.ArrayList;
import java.util.List;

import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.campaign.works.WorkInfo;

/** UI facade over the work catalog. */
public final class NomadWorks {
	private NomadWorks() {}

	public static String illustrationKey(String workId) {
		return WorkInfo.illustrationKey(workId);
	}

	public static String displayName(String workId) {
		return WorkInfo.name(workId);
	}

	public static String effectLine(String workId, EconConstants econ) {
		return WorkInfo.effectLine(workId, econ);
	}

	public static String category(String workId) {
		return WorkInfo.category(workId);
	}

	/** Cost of the work, rounded; 0 for an unknown work. */
	public static int cost(String workId, EconConstants econ) {
		// Both values are 0 for an id with no WorkSpec. Math.round rounds half up, so 2.5 gives 3.
		EconConstants.WorkSpec w = econ.works.get(workId);
		return w == null ? 0 : Math.round(w.cost);
	}

	public static int fixedSpace(String workId, EconConstants econ) {
		EconConstants.WorkSpec w = econ.works.get(workId);
		return w == null ? 0 : Math.round(w.space);
	}

	public static float pctOfTotal(String workId, EconConstants econ) {
		EconConstants.WorkSpec w = econ.works.get(workId);
		return w == null ? 0f : w.pctOfTotal;
	}

	/** Staff occupation. */
	public static int staff(String workId, EconConstants econ) {
		EconConstants.WorkSpec w = econ.works.get(workId);
		return w == null ? 0 : Math.round(w.staff);
	}

	/**
	 * Space a work adds: (worksSpace WITH the work) - (worksSpace of the given
	 * list), never negative. Zero when the work is already in the list.
	 */
	public static float marginalSpace(String workId, List<String> works, float pctBase,
			EconConstants econ) {
		float before = NomadProduction.worksSpace(works, pctBase, econ);
		// The work is added to a copy, so the caller's list is never modified.
		List<String> withW = new ArrayList<>(works);
		// The work is added only if absent, so a work already listed is not counted twice and adds
		// 0.
		if (!withW.contains(workId)) withW.add(workId);
		float after = NomadProduction.worksSpace(withW, pctBase, econ);
		// This clamps to zero in case adding the work lowers the computed space.
		return Math.max(0f, after - before);
	}
}
