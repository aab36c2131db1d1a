package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MonthlyReport;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;
import com.fs.starfarer.api.loading.HullModSpecAPI;

import driver.Game;

import java.io.File;

import lunalib.lunaSettings.LunaSettings;

import org.junit.jupiter.api.Test;

/** Job 20: a LunaLib change re-applies the OP costs and the next tick's yields. */
class LunaSettingsChangeTest {

    @Test
    void changingSettingsReappliesCostsAndYields() throws Exception {
        Game game = Game.load(new File("."), true, false);
        game.newGame("dominator");
        HullModSpecAPI flagship = Global.getSettings().getHullModSpec("nomad_flagship");

        // Doubling gives a cruiser cost of 30, and 1.0 gives 15 again, so each change scales the
        // base cost, not the last result.
        LunaSettings.changeSetting(NomadSettings.MOD_ID, "nomad_op_cost_mult", 2.0);
        assertEquals(30, flagship.getCruiserCost());
        LunaSettings.changeSetting(NomadSettings.MOD_ID, "nomad_op_cost_mult", 1.0);
        assertEquals(15, flagship.getCruiserCost());

        // A founded flotilla with 20 space on the credits line (Overview steppers), from day 31.
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.fit(game.addShip("colossus"), "nomad_member");   // room beyond the opening stores
        game.advanceDays(11f);   // assembled at the first economy tick (day 10)
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");
        game.press("管理 (Y)");
        game.press("概览");
        // Two presses of 10 make the 20 space on the credits line.
        assertTrue(game.press("ov_alloc*nomad_credits*10"));
        assertTrue(game.press("ov_alloc*nomad_credits*10"));
        game.press("管理 (Y)");
        // Day 11 plus 20 is day 31, past the month end at day 30, so the report has started over.
        game.advanceDays(20f);

        // Economy ticks fall every 10 days; the month's report starts empty at day 30.
        float before = creditsLine();
        game.advanceDays(10f);
        float tickAtOne = creditsLine() - before;
        // Changed between the two ticks, so only the second runs at double yield.
        LunaSettings.changeSetting(NomadSettings.MOD_ID, "nomad_yield_mult", 2.0);
        game.advanceDays(10f);
        // The report adds up over the month, so the first tick's income is taken off.
        float tickAtTwo = creditsLine() - before - tickAtOne;

        assertTrue(tickAtOne > 0f, "credits line " + tickAtOne);
        assertEquals(2f * tickAtOne, tickAtTwo, 0.01f);
    }

    /** The flotilla's credits-allocation income in this month's report. */
    private static float creditsLine() {
        MonthlyReport.FDNode nomad = SharedData.getData().getCurrentReport().getRoot().getChild("node_id_nomad_credits");
        // Either node stays missing until credits income is booked, and that reads as 0.
        MonthlyReport.FDNode line = nomad == null ? null : nomad.getChild("node_id_nomad_credits_alloc");
        return line == null ? 0f : line.income;
    }
}
