/*
 * Supplies the tally board's effect text and highlight to Captain's Quarters, both built from one
 * percentage read from settings.
 */
package nomad.crossmod;

import cq.api.BaseCqFurnishingEffect;
import cq.items.CqCatalog;

import java.util.Collections;
import java.util.List;

import nomad.NomadStrings;
import nomad.campaign.NomadSettings;

public class NomadFurnishingEffect extends BaseCqFurnishingEffect {

	public List<String> effectLines(CqCatalog.Furnishing furnishing) {
		return Collections.singletonList(NomadStrings.get("nomad_crossmod", "cq_effect", pct()));
	}

	public String[] effectHighlights(CqCatalog.Furnishing furnishing) {
		return new String[]{"+" + pct() + "%"};
	}

	/**
	 * Falls back to 0.01 when the setting is absent; e.g. 0.025 gives Math.round(2.5) = 3, shown
	 * as "+3%".
	 */
	private static String pct() {
		float per = NomadSettings.getFloat("nomad_cq_tally_board_efficiency", 0.01f);
		return String.valueOf(Math.round(per * 100f));
	}
}
