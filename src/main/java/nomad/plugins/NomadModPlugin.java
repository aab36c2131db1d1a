/*
 * Hooks the mod into application start, dev-mode reload and game load, and reapplies the
 * operating-cost settings at all three. On game load it resets static state in several UI and
 * listener classes, reloads the tables and economy, and migrates saved fleet data. It then
 * attaches transient scripts, listeners and the campaign plugin, checking for an existing instance
 * first in most cases so a repeated load does not add copies. Optional UI integrations are each
 * wrapped so that any failure, including a missing class, is swallowed instead of aborting the
 * load.
 */
package nomad.plugins;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

import java.util.List;

import nomad.campaign.NomadEconomyScript;
import nomad.campaign.NomadPickupListener;
import nomad.campaign.NomadUniquenessScript;
import nomad.campaign.works.WorksAssertScript;
import nomad.campaign.works.WorksCampaignEventListener;

public class NomadModPlugin extends BaseModPlugin {

    @Override
    public void onNewGame() {
    }

    @Override
    public void onApplicationLoad() {
        // Catching Throwable rather than Exception also covers linkage errors such as
        // NoClassDefFoundError, so a failing optional registration never stops application
        // start-up.
        try { nomad.topbar.NomadRefitLunaButton.registerIfLunaPresent(); } catch (Throwable ignored) {}
        try { nomad.campaign.NomadOpCostLunaListener.registerIfLunaPresent(); } catch (Throwable ignored) {}
        nomad.campaign.NomadOpCost.apply();
    }

    @Override
    public void onDevModeF8Reload() {
        nomad.campaign.NomadOpCost.apply();
    }

    @Override
    public void onGameLoad(boolean newGame) {
        nomad.campaign.NomadOpCost.apply();

        SectorAPI sector = Global.getSector();
        // Everything below needs a sector, so a null sector ends the hook here, after the cost
        // settings have already been applied.
        if (sector == null) return;

        // Static state in these classes is reset on every load, before any of the scripts or
        // listeners below are attached.
        nomad.ui.NomadConsolePanel.resetStaticsForLoad();
        nomad.topbar.NomadMgmtInjector.resetStaticsForLoad();
        nomad.ui.NomadMgmtScreen.resetStaticsForLoad();
        nomad.campaign.NomadPickupListener.resetStaticsForLoad();
        nomad.ui.NomadShipHover.resetStaticsForLoad();

        // Table problems come back as strings rather than exceptions; each one is logged as a
        // warning and the load carries on.
        List<String> tableLoadErrors = nomad.campaign.tables.TableEffects.onGameLoad();
        for (String s : tableLoadErrors) {
            Global.getLogger(NomadModPlugin.class).warn("Nomad Flotilla: " + s);
        }

        nomad.campaign.works.WorkTable.onGameLoad();
        nomad.campaign.tables.ItemTable.onGameLoad();
        nomad.campaign.tables.AllocTable.onGameLoad();
        nomad.campaign.NomadEcon.onGameLoad();

        // Migration runs only when fleet data already exists, so a save without it is left
        // untouched here.
        if (nomad.data.NomadFleetData.exists()) {
            nomad.data.NomadFleetData.getInstance().migrateStoreMaxDefaultsIfNeeded();
        }

        // Transient scripts are not saved, so they are added on each load; the class check
        // prevents a second copy if the hook runs again in the same session.
        if (!sector.hasTransientScript(NomadUniquenessScript.class)) {
            sector.addTransientScript(new NomadUniquenessScript());
        }

        if (!sector.hasTransientScript(WorksAssertScript.class)) {
            sector.addTransientScript(new WorksAssertScript());
        }

        ListenerManagerAPI lm = sector.getListenerManager();

        // Added without the transient flag, this listener is stored with the save, so the class
        // check keeps a reloaded game from gaining a duplicate.
        if (!lm.hasListenerOfClass(NomadEconomyScript.class)) {
            lm.addListener(new NomadEconomyScript());
        }
        // Passing true adds these two as transient listeners, so they are dropped from the save
        // and re-added by this check on each load.
        if (!lm.hasListenerOfClass(NomadPickupListener.class)) {
            lm.addListener(new NomadPickupListener(), true);
        }
        if (!lm.hasListenerOfClass(nomad.campaign.NomadDedicationHeal.class)) {
            lm.addListener(new nomad.campaign.NomadDedicationHeal(), true);
        }

        // Campaign event listeners are found by scanning the full listener list for a
        // WorksCampaignEventListener before a transient one is added.
        boolean hasWorksListener = false;
        for (CampaignEventListener l : sector.getAllListeners()) {
            if (l instanceof WorksCampaignEventListener) {
                hasWorksListener = true;
                break;
            }
        }
        if (!hasWorksListener) {
            sector.addTransientListener(new WorksCampaignEventListener());
        }

        // The campaign plugin is transient, so it must be registered on each load for nomad fleet
        // dialogs to be routed to their own interaction.
        sector.registerPlugin(new NomadCampaignPlugin());

        nomad.campaign.split.NomadSplitter.onGameLoad();
        nomad.campaign.NomadDedicationHeal.reconcileOnLoad();

        // Each top-bar script has its own try block, so a failure in one does not keep the others
        // from being attached.
        try {
            if (!sector.hasTransientScript(nomad.topbar.NomadTopBarScript.class)) {
                sector.addTransientScript(new nomad.topbar.NomadTopBarScript());
            }
        } catch (Throwable ignored) {}

        // The management injector is skipped only when nomad_mgmt_intel_only is true; the default
        // of false attaches it.
        if (!nomad.campaign.NomadSettings.tunableBool(
                "nomad_mgmt_intel_only", false)) {
            try {
                if (!sector.hasTransientScript(nomad.topbar.NomadMgmtInjector.class)) {
                    sector.addTransientScript(new nomad.topbar.NomadMgmtInjector());
                }
            } catch (Throwable ignored) {}
        }

        try {
            if (!sector.hasTransientScript(nomad.topbar.NomadRefitInjector.class)) {
                sector.addTransientScript(new nomad.topbar.NomadRefitInjector());
            }
        } catch (Throwable ignored) {}
    }
}
