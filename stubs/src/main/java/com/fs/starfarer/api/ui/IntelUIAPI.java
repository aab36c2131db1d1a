// Stand-in for Starsector's com.fs.starfarer.api.ui.IntelUIAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.impl.campaign.intel.misc.MapMarkerIntel;

import java.util.List;

/** The intel screen as an intel plugin sees it (the mod implements it for its own console). */
public interface IntelUIAPI {
    /** Rebuilds the description of {@code item}. */
    void updateUIForItem(IntelInfoPlugin item);

    /** Rebuilds the whole intel screen. */
    void recreateIntelUI();

    /** Opens a dialog for an entity. */
    void showDialog(SectorEntityToken dialogFor, String selectionText);

    /** Opens a dialog for an entity with a plugin. */
    void showDialog(SectorEntityToken dialogFor, InteractionDialogPlugin plugin);

    /** Opens the edit dialog of a map marker. */
    void showEditIntelMarkerDialog(MapMarkerIntel markerIntel);

    /** Refreshes the intel list. */
    void updateIntelList();

    /** Refreshes the intel list. */
    void updateIntelList(boolean refresh);

    /** Refreshes the intel list after the given items. */
    void updateIntelList(boolean refresh, List<IntelInfoPlugin> afterThis);

    /** Selects an item in the list. */
    void selectItem(IntelInfoPlugin item);

    /** Whether a custom subset of intel is shown. */
    boolean isShowingCustomIntelSubset();

    /** Shows an entity on the map. */
    void showOnMap(SectorEntityToken entity);

    /** Saves the small description's scroll. */
    void saveSmallDescScrollState();

    /** Restores the small description's scroll. */
    void restoreSmallDescScrollState();
}
