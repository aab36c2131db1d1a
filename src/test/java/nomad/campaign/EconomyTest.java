package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;

import driver.Game;

import java.io.File;

import nomad.campaign.econ.Commod;
import nomad.campaign.econ.EconState;
import nomad.campaign.econ.NomadEconomy;
import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 5: the flotilla's economy as the game's economy ticks and month ends run it. */
class EconomyTest {

    @Test
    void residentsProduceConsumeGrowStarveRefillAndPause() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        FleetMemberAPI flagship = game.player.getFleetData().getMembersListCopy().get(0);
        assertNull(game.fit(flagship, "nomad_flagship"));
        assertNull(game.fit(game.addShip("atlas"), "nomad_member"));
        game.advanceDays(11f);   // the 4-day assembly ends on the next economy tick

        // After assembly: the founding residents and a stock of every tracked good.
        NomadFleetData data = NomadFleetData.getInstance();
        CargoAPI stores = data.getFlotillaCargo();
        assertEquals(25f, data.getResidents(), 0.001f);
        assertEquals("船队集结完成，25 名居民登船。", data.getHistory().get(0));
        // Each good is named in its own failure message.
        for (String c : Commod.TRACKED) assertTrue(stores.getCommodityQuantity(c) > 0f, c);

        // A food allocation bought on the Overview: food grows while it runs, falls without it.
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");
        assertTrue(game.press("nomad_tab*overview"));
        // Credits before the purchase, to show the allocation was paid for.
        float credits = game.player.getCargo().getCredits().get();
        assertTrue(game.press("ov_alloc*food*10"));
        assertEquals(10f, data.getAlloc().get("food"), 0.001f);
        assertTrue(game.player.getCargo().getCredits().get() < credits);
        float food = stores.getCommodityQuantity("food");
        float domestic = stores.getCommodityQuantity("domestic_goods");
        // Thirty days span three economy ticks, each run with the allocation.
        game.advanceDays(30f);
        float withAlloc = stores.getCommodityQuantity("food") - food;
        // ZERO clears the allocation, and the tab is closed before time runs.
        assertTrue(game.press("ov_alloc*food*ZERO"));
        game.press("管理 (Y)");
        food = stores.getCommodityQuantity("food");
        game.advanceDays(30f);
        float withoutAlloc = stores.getCommodityQuantity("food") - food;
        // Food must rise with the allocation and fall without it; both deltas print on failure.
        assertTrue(withAlloc > 0f && withoutAlloc < 0f, withAlloc + " / " + withoutAlloc);
        // With only food allocated, domestic goods are used up over the two months.
        assertTrue(stores.getCommodityQuantity("domestic_goods") < domestic);

        // Needs met: residents grew, and a month end wrote the census.
        assertTrue(data.getResidents() > 25f);
        assertTrue(data.getHistory().stream().anyMatch(h -> h.startsWith("周期") && h.contains("出生")));

        // No food left: a shortage starts, residents fall and a message names the food.
        for (int i = 0; i < 12 && stores.getCommodityQuantity("food") > 0f; i++) game.advanceDays(30f);
        assertEquals(0f, stores.getCommodityQuantity("food"), 0.001f);
        float residents = data.getResidents();
        // A full month at zero food, so the shortage costs residents.
        game.advanceDays(30f);
        assertTrue(data.getResidents() < residents);
        assertTrue(data.getHistory().contains("短缺开始。"));
        assertTrue(messages(game).contains("船队短缺：食品"), messages(game));

        // Food bought into the player's cargo is pulled into the flotilla on the next tick.
        game.buy("food", 100f);
        game.advanceDays(10f);
        float pulled = stores.getCommodityQuantity("food");
        assertTrue(pulled > 0f);
        assertEquals(100f - pulled, game.player.getCargo().getCommodityQuantity("food"), 0.01f);

        // The flagship left in storage: no flagship in reach, so the flotilla pauses, dwindles and says so.
        assertFalse(data.isPaused());
        // Storing the flagship puts it out of the flotilla's reach.
        game.storeShip(flagship);
        residents = data.getResidents();
        game.advanceDays(30f);
        assertTrue(data.isPaused());
        assertTrue(data.getResidents() < residents);
        assertTrue(messages(game).contains("船队经济暂停：旗舰不在附近"), messages(game));
    }

    /**
     * The game is loaded for the constants NomadEcon.constants() returns; the tick itself runs on
     * a hand-built state.
     */
    @Test
    void machineryUpkeepIsMadeWhenTheStoresAreFull() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        EconState s = new EconState();
        s.residents = 20f; s.berths = 100f; s.space = 500f; s.elapsedDays = 30f;
        s.alloc.put("heavy_machinery", 10f);   // output not collected: the line makes only what is needed
        for (String c : new String[] {"food", "domestic_goods", "supplies", "luxury_goods", "metals", "rare_metals"}) {
            s.storage.put(c, 50f);
        }
        // Six goods at 50 plus 190 ore make 490 of the 500 space.
        s.storage.put("ore", 190f);   // the rest of the space, no machinery in store
        NomadEconomy.TickResult r = NomadEconomy.tick(s, NomadEcon.constants());
        // Machinery upkeep must count as met: no short needs and no starvation deaths.
        assertTrue(r.shortNeeds.isEmpty(), r.shortNeeds.toString());
        assertEquals(0f, r.residentsLostStarvation);
    }

    /**
     * Texts of the plain message intel, one per line; other intel is skipped.
     */
    private static String messages(Game game) {
        StringBuilder sb = new StringBuilder();
        for (IntelInfoPlugin m : game.ui().getMessages()) {
            if (m instanceof MessageIntel) sb.append(((MessageIntel) m).getText()).append('\n');
        }
        return sb.toString();
    }
}
