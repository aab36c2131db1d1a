/*
 * Checks that reloading a game leaves the mod's campaign state as it was. One test founds a
 * flotilla, runs eleven days and snapshots the sorted class names of everything registered with
 * the sector. It then reloads twice and compares the registrations, the flotilla data instance,
 * the residents and the history. The other test fakes an older save by clearing the store caps
 * and, through reflection, the migration flag. It checks that one reload fills in missing caps and
 * that a cap changed afterwards survives the next reload.
 */
package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.SectorAPI;

import driver.Game;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nomad.data.NomadFleetData;
import nomad.plugins.NomadCampaignPlugin;

import org.junit.jupiter.api.Test;

/** Job 2: game load and reload register each script, listener and plugin once and keep the flotilla. */
class GameLoadTest {

    @Test
    void reloadRegistersEverythingOnceAndKeepsTheFlotilla() throws Exception {
        Game game = Game.load(new File("."), true, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        // Eleven days passes the day-10 economy tick, so the flotilla has residents when it is
        // snapshotted; the check below that residents are above zero depends on this.
        game.advanceDays(11f);
        NomadFleetData data = NomadFleetData.getInstance();
        float residents = data.getResidents();
        // The history is copied so that later changes to the live list cannot also change the
        // expected value.
        List<String> history = new ArrayList<>(data.getHistory());
        List<String> registered = registered(game.sector);

        game.reload();
        game.reload();

        // An unchanged list after two reloads means no reload added a second copy of any script,
        // listener or plugin.
        assertEquals(registered, registered(game.sector));
        assertEquals(registered.stream().distinct().count(), registered.size(), registered.toString());
        assertTrue(registered.contains(NomadEconomyScript.class.getName()), registered.toString());
        assertTrue(registered.contains(NomadCampaignPlugin.class.getName()), registered.toString());
        // The same instance must survive the reloads, which is why the residents and history
        // checks can read the old reference.
        assertSame(data, NomadFleetData.getInstance());
        assertTrue(residents > 0f);
        assertEquals(residents, data.getResidents());
        assertEquals(history, data.getHistory());
    }

    @Test
    void saveFromBeforeStoreCapsMigratesOnce() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.advanceDays(1f);
        NomadFleetData data = NomadFleetData.getInstance();
        // An older save: a cap set for food only, and no migration flag (it loads as false).
        data.getStoreMaxMap().clear();
        data.setStoreMax("food", 200f);
        // The migration flag is a private field, so the test clears it through reflection to mimic
        // a save written before it existed.
        Field migrated = NomadFleetData.class.getDeclaredField("storeMaxMigrated");
        migrated.setAccessible(true);
        migrated.setBoolean(data, false);

        game.reload();
        assertEquals(200f, data.getStoreMax("food"));
        // Migration keeps the existing food cap of 200 and fills the missing metals cap with 1000.
        assertEquals(1000f, data.getStoreMax("metals"));

        // Once migrated, a cap the player lowers stays lowered over the next load.
        data.setStoreMax("metals", 50f);
        game.reload();
        // The first reload set the flag, so this reload does not migrate again and the lowered cap
        // of 50 stays.
        assertEquals(50f, data.getStoreMax("metals"));
    }

    /** Class names, sorted, of every registered script, listener and campaign plugin. */
    private static List<String> registered(SectorAPI sector) {
        List<String> out = new ArrayList<>();
        sector.getAllScripts().forEach(s -> out.add(s.getClass().getName()));
        sector.getAllListeners().forEach(l -> out.add(l.getClass().getName()));
        // Listener-manager listeners are collected separately from the sector's own listener list,
        // so both kinds are counted.
        sector.getListenerManager().getListeners(Object.class).forEach(l -> out.add(l.getClass().getName()));
        sector.getPlugins().forEach(p -> out.add(p.getClass().getName()));
        // Sorting in natural order makes the comparison independent of registration order.
        out.sort(null);
        return out;
    }
}
