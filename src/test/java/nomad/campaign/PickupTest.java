package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;

import driver.Game;

import java.io.File;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 6: migrants board at a colony market, up to the free berths, once per cooldown. */
class PickupTest {

    @Test
    void migrantsBoardOnClosingTheMarketOncePerCooldownWithinTheBerths() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        // Eleven days is enough for the flotilla to be founded; it starts with 25 residents.
        game.advanceDays(11f);
        NomadFleetData data = NomadFleetData.getInstance();
        assertEquals(25f, data.getResidents(), 0.001f);

        // First visit: the size-5 colony offers 5 (pickup base, = 20% of 25 residents); berths are ample.
        game.openMarket(game.colony);
        assertTrue(messages(game).contains("此地有移民愿意加入船队"), messages(game));
        game.closeMarket(game.colony);
        assertEquals(30f, data.getResidents(), 0.001f);
        assertEquals("5 名移民在 Jangala 登船。", data.getHistory().get(0));

        // A second visit inside the cooldown takes none.
        game.openMarket(game.colony);
        game.closeMarket(game.colony);
        assertEquals(30f, data.getResidents(), 0.001f);

        // After the cooldown, crew moved in leave two free berths: the colony's offer is cut to them.
        game.advanceDays(61f);
        // The Manage key toggles the screen, so press it only when no tab is up.
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");
        assertTrue(game.press("nomad_tab*overview"));
        while (data.getCachedBerths() - data.getResidents() >= 12f) assertTrue(game.press("ov_crew*10"));
        while (data.getCachedBerths() - data.getResidents() >= 3f) assertTrue(game.press("ov_crew*1"));
        game.press("管理 (Y)");
        float residents = data.getResidents();
        // A part berth holds nobody: 2.6 free berths take 2 migrants.
        int free = (int) Math.floor(data.getCachedBerths() - residents);
        assertEquals(2, free);
        game.openMarket(game.colony);
        game.closeMarket(game.colony);
        // The offer of 6 (20% of 30 residents) is cut to the 2 free berths.
        assertEquals(residents + free, data.getResidents(), 0.001f);
        assertTrue(messages(game).contains("2 名移民在 Jangala 加入船队"), messages(game));
    }

    private static String messages(Game game) {
        StringBuilder sb = new StringBuilder();
        for (IntelInfoPlugin m : game.ui().getMessages()) {
            if (m instanceof MessageIntel) sb.append(((MessageIntel) m).getText()).append('\n');
        }
        return sb.toString();
    }
}
