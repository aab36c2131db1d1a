package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import driver.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import nomad.campaign.econ.EconConstants;
import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 3: EconConstants.build takes another mod's table rows and settings through the mod's reading path. */
class EconConstantsTest {

    @TempDir
    Path otherMod;

    @Test
    void anotherModsRowsAndSettingsReachTheConstants() throws Exception {
        Files.writeString(otherMod.resolve("mod_info.json"), "{\"id\":\"nomad_addon\",\"name\":\"Addon\"}");
        Files.createDirectories(otherMod.resolve("data/config/nomad"));
        // The food yield read by yield100 below must become this 45, not the default 30.
        Files.writeString(otherMod.resolve("data/config/settings.json"), "{\"nomad_yield_food\": 45}");
        Files.writeString(otherMod.resolve("data/config/nomad/nomad_works.csv"),
                "id,name,category,scope,cost,space,staff,pctOfTotal,illustration,effect,plugin\n"
                        + "addon_kelp_farm,海藻农场,Economy,,20000,10,3,12,,,\n");
        Files.writeString(otherMod.resolve("data/config/nomad/nomad_allocations.csv"),
                "id,name,effect,staffPerSpace,icon,plugin\n"
                        + "addon_salvage,打捞,,0.4,,nomad.api.BaseNomadAllocationEffect\n");

        // The extra directory loads as a further mod beside Nomad, so its settings and CSV rows
        // take the same reading path.
        Game game = Game.load(new File("."), false, false, otherMod.toFile());
        game.newGame("dominator");
        EconConstants c = NomadEcon.constants();

        EconConstants.WorkSpec kelp = c.works.get("addon_kelp_farm");
        assertEquals(20000f, kelp.cost);
        assertEquals(3f, kelp.staff);
        assertEquals(0.12f, kelp.pctOfTotal, 1e-6f);   // the CSV's percent, as a fraction
        // The addon's row comes after every row of Nomad's own table, so it is last in the roster.
        assertEquals("addon_kelp_farm", c.roster.get(c.roster.size() - 1));
        assertTrue(c.allocRows.containsKey("addon_salvage"));
        assertEquals(0.4f, c.staff("addon_salvage"));
        assertEquals(45f, c.yield100("food"));          // settings value over the default 30
        assertEquals(10f, c.yield100("domestic_goods")); // untouched default

        // The row's allocation survives the tick's heal; one whose row is gone is dropped.
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.fit(game.addShip("colossus"), "nomad_member");   // room beyond the opening stores
        game.advanceDays(11f);   // assembled at the first economy tick (day 10)
        // Y toggles the management tab: close any open tab, then open it fresh.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");
        game.press("管理 (Y)");
        game.press("概览");
        // Buttons are named ov_alloc*<row>*<amount>; the press must find the addon's row on the
        // Overview.
        assertTrue(game.press("ov_alloc*addon_salvage*10"));
        game.press("管理 (Y)");
        NomadFleetData data = NomadFleetData.getInstance();
        // Put straight into the saved map to stand for a row that no loaded table defines.
        data.getAlloc().put("removed_mod_row", 5f);   // saved by a mod no longer installed
        // Day 11 to 21 crosses the economy tick at day 20, where the allocations are healed.
        game.advanceDays(10f);

        Map<String, Float> alloc = data.getAlloc();
        assertEquals(10f, alloc.get("addon_salvage"));
        assertFalse(alloc.containsKey("removed_mod_row"), alloc.toString());
    }
}
