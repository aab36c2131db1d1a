/*
 * Special item plugin that turns a right-click into a grant of the item's id through NomadCqSeam,
 * falling back to a message when the grant fails.
 */
package nomad.crossmod;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.util.Misc;

import nomad.NomadStrings;

public class NomadFurnishingItem extends BaseSpecialItemPlugin {

	public boolean hasRightClickAction() {
		return NomadCqSeam.isKnownFurnishing(getId());
	}

	/**
	 * The item leaves cargo only when CQ is available, recognises the id and doesn't own it yet.
	 */
	public boolean shouldRemoveOnRightClickAction() {
		return NomadCqSeam.isAvailable()
				&& NomadCqSeam.isKnownFurnishing(getId())
				&& !NomadCqSeam.isOwned(getId());
	}

	public void performRightClickAction() {
		if (NomadCqSeam.grant(getId())) return;

		// A failed grant shows the gray cq_click_owned text when CQ is installed, or the red
		// cq_click_absent warning when it isn't.
		say(NomadCqSeam.isInstalled() ? "cq_click_owned" : "cq_click_absent", !NomadCqSeam.isInstalled());
	}

	private void say(String key, boolean warning) {
		try {
			Global.getSector().getCampaignUI().getMessageDisplay()
					.addMessage(NomadStrings.get("nomad_crossmod", key),
							warning ? Misc.getNegativeHighlightColor() : Misc.getGrayColor());
		} catch (Throwable ignored) {}
	}
}
