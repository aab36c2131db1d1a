/*
 * Adds the tally board furnishing id to a list of items only when the player owns that furnishing
 * in an enabled Captain's Quarters, and sets a one-time founded flag in sector memory. Ownership
 * is checked in order: the mod must be enabled, NomadCqSeam must have bound the API, then the
 * board must be owned.
 */
package nomad.crossmod;

import com.fs.starfarer.api.Global;

import java.util.ArrayList;
import java.util.List;

public final class NomadCqFurnishing {

	private static final String CQ_MOD_ID = "captains_quarters";
	public static final String FOUNDED_FLAG = "$nomad_founded";

	/**
	 * Static, so the mismatch warning is logged once per class load.
	 */
	private static boolean warned;

	private NomadCqFurnishing() {}

	/**
	 * Returns the caller's list itself when the board isn't owned; otherwise returns a copy with
	 * the id appended, e.g. ["a","b"] becomes ["a","b","nomad_tally_board"].
	 */
	public static List<String> withBonus(List<String> items) {
		if (!isOwned()) return items;
		List<String> out = new ArrayList<>(items.size() + 1);
		out.addAll(items);
		out.add("nomad_tally_board");
		return out;
	}

	public static boolean isOwned() {
		// A disabled mod answers false without logging any warning.
		if (!isCqEnabled()) return false;
		if (NomadCqSeam.isBroken()) {
			warnOnce();
			return false;
		}
		return NomadCqSeam.isOwned("nomad_tally_board");
	}

	/**
	 * Sets the founded flag in sector memory the first time it is called and never clears it.
	 * Does nothing without a sector.
	 */
	public static void markFounded() {
		try {
			if (Global.getSector() == null) return;
			if (Global.getSector().getMemoryWithoutUpdate().getBoolean(FOUNDED_FLAG)) return;
			Global.getSector().getMemoryWithoutUpdate().set(FOUNDED_FLAG, true);
		} catch (Throwable ignored) {
		}
	}

	private static boolean isCqEnabled() {
		try {
			return Global.getSettings().getModManager().isModEnabled(CQ_MOD_ID);
		} catch (Throwable t) {
			return false;
		}
	}

	private static void warnOnce() {
		if (warned) return;
		warned = true;
		Global.getLogger(NomadCqFurnishing.class).warn(
				"Nomad Flotilla: Captain's Quarters is installed but cq.api.CaptainsQuartersAPI is not the shape this mod "
				+ "expects, most likely a version mismatch between the two. The Flotilla Tally Board's efficiency bonus is "
				+ "off for this session; nothing else is affected.");
	}
}
