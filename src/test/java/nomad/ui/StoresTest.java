/*
 * Two tests press Overview buttons whose data strings name an action, a commodity and an amount.
 * They compare the flotilla's cargo, the player's cargo, credits and residents before and after.
 * The first starts from the shared AllocationsTest setup and covers toggles, transfers, store caps
 * and crew moves. The second founds a flotilla of the flagship alone, so the shared store pool is
 * nearly full. It checks that transfers stop at that pool and that crew out keeps a reserve, then
 * adds a cargo member and runs two ten-day advances to show auto in obeying its toggle.
 */
package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI;

import driver.Game;

import java.io.File;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 10: the Overview's stores: auto toggles, transfers from the fleet, store caps, crew in and out. */
class StoresTest {

    @Test
    void storesAreSteeredFromTheOverview() throws Exception {
        Game game = AllocationsTest.openOverview();
        NomadFleetData fd = NomadFleetData.getInstance();
        CargoAPI player = game.player.getCargo();
        CargoAPI stores = fd.getFlotillaCargo();

        // The three auto toggles flip and show.
        assertTrue(game.press("ov_autoout*supplies"));
        // Each press flips one toggle of supplies; all three start on, since one press each turns
        // them off.
        assertTrue(game.press("ov_autoin*supplies"));
        assertTrue(game.press("ov_autosell*supplies"));
        assertFalse(fd.isAutoOut("supplies"));
        assertFalse(fd.isAutoIn("supplies"));
        assertFalse(fd.isAutoSell("supplies"));
        String toggled = game.print();
        assertTrue(toggled.contains("[ ] [出] data=ov_autoout*supplies"), toggled);
        assertTrue(toggled.contains("[ ] [入] data=ov_autoin*supplies"), toggled);
        assertTrue(toggled.contains("[ ] [出售] data=ov_autosell*supplies"), toggled);
        // Toggles are per commodity: food's auto out stays on.
        assertTrue(toggled.contains("[x] [出] data=ov_autoout*food"), toggled);

        // Transfers from the fleet: +1, +10, then all of it.
        float fleet = player.getSupplies();
        float held = stores.getCommodityQuantity("supplies");
        // +1 then +10 move 11 in total from the player's supplies into the stores.
        assertTrue(game.press("ov_xfer*supplies*in1"));
        assertTrue(game.press("ov_xfer*supplies*in10"));
        assertEquals(held + 11f, stores.getCommodityQuantity("supplies"), 0.01f);
        assertEquals(fleet - 11f, player.getSupplies(), 0.01f);
        assertTrue(game.press("ov_xfer*supplies*inall"));
        assertEquals(0f, player.getSupplies(), 0.01f);
        // All of the fleet's supplies are now held: with 40 held and 200 in the fleet, the stores
        // hold 240.
        assertEquals(held + fleet, stores.getCommodityQuantity("supplies"), 0.01f);
        String moved = game.print();
        // Shown as rounded stock over a cap of 500; +ALL is disabled because the fleet has none
        // left.
        assertTrue(moved.contains("\"" + Math.round(held + fleet) + "/500\""), moved);
        assertTrue(moved.contains("[+ALL] disabled data=ov_xfer*supplies*inall"), moved);

        // Store cap steps; lowering it below the stock throws the excess away.
        assertTrue(game.press("ov_smax*supplies*-100"));
        assertEquals(400f, fd.getStoreMax("supplies"));
        // The cap steps run 400, 300, 200, 100, then stop at 10 rather than 0, and the stock is
        // cut to match the cap.
        for (int i = 0; i < 4; i++) game.press("ov_smax*supplies*-100");
        assertEquals(10f, fd.getStoreMax("supplies"));
        assertEquals(10f, stores.getCommodityQuantity("supplies"), 0.01f);
        String lowered = game.print();
        assertTrue(lowered.contains("\"10/10\""), lowered);
        // At the floor of 10, even the -1 step is disabled.
        assertTrue(lowered.contains("[-] disabled data=ov_smax*supplies*-1"), lowered);
        assertTrue(game.press("ov_smax*supplies*10"));
        assertEquals(20f, fd.getStoreMax("supplies"));

        // Crew in is free; crew out costs the crew price each.
        float residents = fd.getResidents();
        int crew = player.getCrew();
        float credits = player.getCredits().get();
        assertTrue(game.press("ov_crew*10"));
        assertEquals(residents + 10f, fd.getResidents(), 0.01f);
        assertEquals(crew - 10, player.getCrew());
        assertEquals(credits, player.getCredits().get());
        assertTrue(game.press("ov_crew*-1"));
        assertEquals(residents + 9f, fd.getResidents(), 0.01f);
        assertEquals(crew - 9, player.getCrew());
        // One crew out at 50 each: credits fall by 50 while the crew count rises from crew - 10 to
        // crew - 9.
        assertEquals(credits - 50f, player.getCredits().get());
        assertTrue(game.print().contains("\"" + Math.round(residents + 9f) + "/"), game.print());
        // The newest history entry is at index 0.
        assertEquals("1 名居民转为舰队船员。", fd.getHistory().get(0));
    }

    @Test
    void transfersStopAtTheFullPoolAutoInObeysItsToggleAndCrewOutKeepsTheReserve() throws Exception {
        // Only the flagship: the stores' shared pool is nearly full.
        Game game = Game.load(new File("."), true, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.advanceDays(31f);
        NomadFleetData fd = NomadFleetData.getInstance();
        CargoAPI stores = fd.getFlotillaCargo();
        // Closes whatever screen the founding left open before the paused reopen.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");
        // Paused while the screen is used; unpaused around each ten-day advance below.
        game.paused = true;
        game.press("管理 (Y)");
        game.press("nomad_tab*overview");

        // +10 moves only what the pool still holds; then the transfer buttons go dark.
        float held = stores.getCommodityQuantity("supplies");
        float fleet = game.player.getCargo().getSupplies();
        assertTrue(game.press("ov_xfer*supplies*in10"));
        float moved = stores.getCommodityQuantity("supplies") - held;
        // Strictly between 0 and 10: some supplies moved, but the pool stopped the rest.
        assertTrue(moved > 0f && moved < 10f, "moved " + moved);
        assertEquals(fleet - moved, game.player.getCargo().getSupplies(), 0.01f);
        String full = game.print();
        assertTrue(full.contains("[+ALL] disabled data=ov_xfer*supplies*inall"), full);
        assertTrue(full.contains("[+] disabled data=ov_xfer*supplies*in1"), full);

        // Crew out: all but the reserve of 10, paid 50 each.
        float credits = game.player.getCargo().getCredits().get();
        int residents = Math.round(fd.getResidents());
        // Leaves 10 residents: with 40, 30 leave and 1,500 credits are paid.
        assertTrue(game.press("ov_crew*-all"));
        assertEquals(10, Math.round(fd.getResidents()));
        assertEquals(credits - 50f * (residents - 10), game.player.getCargo().getCredits().get(), 0.01f);
        assertEquals((residents - 10) + " 名居民转为舰队船员。", fd.getHistory().get(0));

        // With a cargo member the pool has room. Auto in off: the stores take nothing from the
        // fleet; back on, they pull supplies in.
        game.press("ov_autoin*supplies");
        game.press("管理 (Y)");
        game.fit(game.addShip("atlas"), "nomad_member");
        game.paused = false;
        fleet = game.player.getCargo().getSupplies();
        game.advanceDays(10f);
        // With auto in off, the fleet's supplies are unchanged across ten days.
        assertEquals(fleet, game.player.getCargo().getSupplies(), 0.01f);
        game.paused = true;
        game.press("管理 (Y)");
        game.press("nomad_tab*overview");
        // The second press turns auto in back on.
        game.press("ov_autoin*supplies");
        game.press("管理 (Y)");
        game.paused = false;
        float before = stores.getCommodityQuantity("supplies");
        game.advanceDays(10f);
        assertTrue(game.player.getCargo().getSupplies() < fleet, "fleet " + game.player.getCargo().getSupplies());
        assertTrue(stores.getCommodityQuantity("supplies") > before, "stores " + stores.getCommodityQuantity("supplies"));
    }
}
