/*
 * Builds Works through the Works tab of a founded flotilla and follows them until they run. The
 * shared setup fits the flagship on the starting Dominator and the member mod on an Atlas,
 * advances eleven days and opens the tab. One test builds two Works, waits out the build, checks
 * detection range and flagship max CR, then scraps one for a partial refund. The other adds
 * credits, builds five Works and checks each campaign hook: colony stability, slipstream reveals,
 * CR recovery and repair, a purchase rebate and crew returned after an encounter.
 */
package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.velfield.SlipstreamVisibilityManager;

import driver.Game;

import java.io.File;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 7: Works built from the Works tab come online after the build days and their effects land. */
class WorksTest {

    /** A founded flotilla (flagship Dominator, member Atlas) with the Works tab open. */
    private static Game worksTab() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        // A non-null result would be a refusal message, so the setup fails at once if the flagship
        // or member mod is refused.
        assertNull(game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        assertNull(game.fit(game.addShip("atlas"), "nomad_member"));
        game.advanceDays(11f);
        // The management screen is opened only when no tab is current, because pressing the button
        // while it is open would toggle it.
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");
        assertTrue(game.press("nomad_tab*works"));
        return game;
    }

    private static float credits(Game game) {
        return game.player.getCargo().getCredits().get();
    }

    @Test
    void buildComesOnlineWithItsStatsAndScrapRefundsHalf() throws Exception {
        Game game = worksTab();
        NomadFleetData data = NomadFleetData.getInstance();
        FleetMemberAPI flagship = game.player.getFleetData().getMembersListCopy().get(0);
        float before = credits(game);
        assertTrue(game.press("wk_build*quiet_running"));
        assertTrue(game.press("wk_build*pride_of_home"));
        // Both builds are paid in full when ordered, 50000 credits together.
        assertEquals(before - 50000f, credits(game), 0.5f);
        game.press("管理 (Y)");

        game.advanceDays(20f);
        // Twenty days is short of the 30 build days, so neither Work is online yet.
        assertTrue(data.getWorks().isEmpty());
        game.advanceDays(21f);   // 30 build days done, then one more economy tick applies the effects
        assertTrue(data.getWorks().contains("quiet_running") && data.getWorks().contains("pride_of_home"));
        assertTrue(data.getHistory().contains("静默航行 建成投用。"), data.getHistory().toString());
        assertEquals(0.75f, game.player.getStats().getDetectedRangeMod().getMult(), 0.001f);
        float maxCr = flagship.getStats().getMaxCombatReadiness().getModifiedValue();
        // Max CR is read before the stats update, so the comparison shows the +0.05 from the
        // running Work appearing only when stats are recomputed.
        flagship.updateStats();
        assertEquals(maxCr + 0.05f, flagship.getStats().getMaxCombatReadiness().getModifiedValue(), 0.001f);

        // Scrap, after the confirm: half the cost back, the history line, and the stat off next tick.
        game.press("管理 (Y)");
        assertTrue(game.press("nomad_tab*works"));
        before = credits(game);
        assertTrue(game.press("wk_scrap*quiet_running"));
        // Pressing scrap alone only asks for confirmation and pays nothing.
        assertEquals(before, credits(game), 0.5f);
        assertTrue(game.press("nomad_confirm_ok"));
        // The refund is half the cost, so Quiet Running cost 25000; with the 50000 total, the
        // other Work also cost 25000.
        assertEquals(before + 12500f, credits(game), 0.5f);
        assertFalse(data.getWorks().contains("quiet_running"));
        assertEquals("拆解了 静默航行。", data.getHistory().get(0));
        game.press("管理 (Y)");
        game.advanceDays(10f);
        // One economy tick after scrapping, detected range returns to an unmodified multiplier of
        // 1.
        assertEquals(1f, game.player.getStats().getDetectedRangeMod().getMult(), 0.001f);
    }

    @Test
    void campaignHooksOfRunningWorks() throws Exception {
        Game game = worksTab();
        NomadFleetData data = NomadFleetData.getInstance();
        // The extra credits make all five builds affordable.
        game.player.getCargo().getCredits().add(100000f);
        for (String w : new String[] {"pursers_kickbacks", "long_ward", "harbor_days", "wayfinding_loft",
                "round_the_clock_yards"}) {
            assertTrue(game.press("wk_build*" + w));
        }
        game.press("管理 (Y)");
        // The number of reveals before the builds is recorded, so the index equal to it is the
        // first reveal added later.
        int reveals = SlipstreamVisibilityManager.getReveals().size();
        game.advanceDays(41f);
        assertEquals(5, data.getWorks().size());

        // Harbor Days: the colony beside the flagship gets +2 stability.
        assertEquals(2f, game.colony.getStability().getFlatMods().get("nomad_harbor_days"), 0.001f);
        // Wayfinding Loft: slipstreams revealed 8 ly around the flagship.
        assertTrue(SlipstreamVisibilityManager.getReveals().size() > reveals);
        assertEquals(8f, SlipstreamVisibilityManager.getReveals().get(reveals).radiusLy, 0.001f);
        // Round-the-Clock Yards: members' CR recovery and repair rate +25%, kept through a stats update.
        FleetMemberAPI flagship = game.player.getFleetData().getMembersListCopy().get(0);
        flagship.updateStats();
        // A short advance after the stats update lets the campaign tick apply the Works' bonuses
        // to the recomputed stats again.
        game.advanceDays(0.2f);
        assertEquals(25f, flagship.getStats().getBaseCRRecoveryRatePercentPerDay().getPercentMods()
                .get("round_the_clock_yards").getValue(), 0.001f);
        assertEquals(25f, flagship.getStats().getRepairRatePercentPerDay().getPercentMods()
                .get("round_the_clock_yards").getValue(), 0.001f);

        // Purser's Kickbacks: 2% of a purchase comes back.
        float before = credits(game);
        // Worked example: if 100 food costs 1000, credits fall by 980 and the history line names a
        // 20-credit rebate.
        float cost = 100f * game.settings.getCommoditySpec("food").getBasePrice();
        game.buy("food", 100f);
        assertEquals(before - cost * 0.98f, credits(game), 0.5f);
        assertEquals("贸易返利：收回 " + Math.round(cost * 0.02f) + " 星币。", data.getHistory().get(0));

        // Long Ward: a quarter of the crew lost in an encounter returns as residents.
        FleetEncounterContextPlugin encounter = new FleetEncounterContextPlugin();
        CrewCompositionAPI lost = new CrewCompositionAPI();
        lost.setCrew(40f);
        encounter.addSide(game.player).setCrewLossesDuringLastEngagement(lost);
        float residents = data.getResidents();
        game.reportEncounterLoot(encounter, new CargoAPI());
        // A quarter of the 40 crew lost is 10, which come back as residents.
        assertEquals(residents + 10f, data.getResidents(), 0.01f);
        assertEquals("远航轮班：10 名船员伤愈归队。", data.getHistory().get(0));
    }
}
