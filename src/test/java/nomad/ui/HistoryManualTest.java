/*
 * Runs two checks on the Manage screen's tabs after a flotilla is founded. The History tab must
 * list log lines newest first. The Manual must fill its placeholders with setting values, some of
 * them overridden by another mod's settings.json. founded takes a game that is already loaded, so
 * the second test can register the mod between load and newGame.
 */
package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import driver.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: the History tab lists the fleet log newest first; the Manual renders with the live numbers. */
class HistoryManualTest {

    @TempDir
    Path otherMod;

    /**
     * Takes a loaded game instead of loading one, so callers can add mods first.
     */
    private static Game founded(Game game) {
        game.newGame("dominator");
        assertNull(game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        assertNull(game.fit(game.addShip("atlas"), "nomad_member"));
        game.advanceDays(31f);
        return game;
    }

    @Test
    void historyListsNewestFirst() throws Exception {
        // The Works tab is pressed by its label, as is the History tab below.
        Game game = founded(Game.load(new File("."), false, false));
        // A work is started and cancelled from the Works tab: the newest line of the log.
        assertTrue(game.press("设施"));
        assertTrue(game.press("wk_build*bonded_hold"));
        assertTrue(game.press("wk_cancel*bonded_hold"));
        assertTrue(game.press("nomad_confirm_ok"));
        assertTrue(game.press("历史"));
        String history = game.print();
        // These are positions in the printed screen, where the newest line has the smallest index;
        // cancelled > 0 also fails if a line is missing (-1).
        int cancelled = history.indexOf("\"取消建造：契约货舱。\"");
        int assembled = history.indexOf("\"船队集结完成，");
        int founded = history.indexOf("\"船队成立。\"");
        assertTrue(history.contains("== 船队日志 =="), history);
        assertTrue(cancelled > 0 && cancelled < assembled && assembled < founded, history);
    }

    @Test
    void manualRendersTheLiveNumbers() throws Exception {
        // Another mod retunes the shortage costs and the credits sale through settings.json.
        Files.writeString(otherMod.resolve("mod_info.json"), "{\"id\":\"retune\",\"name\":\"Retune\"}");
        Path settings = otherMod.resolve("data/config/settings.json");
        Files.createDirectories(settings.getParent());
        // Overrides three keys: the food efficiency penalty to 0.4, luxury attrition to 0.03, and
        // credits sale units per allocation to 3.
        Files.writeString(settings, "{\"nomad_eff_penalty_food\": 0.4, \"nomad_attrition_luxury_goods\": 0.03,"
                + " \"nomad_credits_sale_units_per_alloc\": 3}", StandardCharsets.UTF_8);
        Game game = Game.load(new File("."), false, false);
        game.settings.addMod("retune", otherMod.toFile(), true);
        founded(game);

        // The founding opened the Manual: its blocks in order, the figures filled, the shortage table built.
        String manual = game.print();
        // The founding left the Manual tab selected, which is shown by the [x].
        assertTrue(manual.contains("[x] [手册] data=nomad_tab*manual"), manual);
        int first = manual.indexOf("== 成立船队 ==");
        int shortage = manual.indexOf("== 短缺 ==");
        int last = manual.indexOf("== 暂停 ==");
        assertTrue(first > 0 && first < shortage && shortage < last, manual);
        assertTrue(manual.contains("货舱默认 30%"), manual);
        // The 3 here comes from the overriding mod.
        assertTrue(manual.contains("至多出售 3 单位标为出售、且存量高于上限 50% 的最贵商品，按基础价值的 50% 计价"), manual);
        assertTrue(manual.contains("存量低于上限的 50% 时"), manual);
        // A 0.4 penalty appears as the multiplier 0.6, that is 1 − 0.4.
        assertTrue(manual.contains("食品 x0.6，且每月损失 10% 的居民 /"), manual);
        // The 0.03 attrition appears as 3%.
        assertTrue(manual.contains("奢侈品 x0.9，且每月损失 3% 的居民 /"), manual);
        assertTrue(manual.contains("重型机械 x0.8，且每月损失 2% 的居民\""), manual);
        // No {lower_case} placeholder is left unfilled anywhere; (?s) lets the dot cross line
        // breaks.
        assertFalse(manual.matches("(?s).*\\{[a-z_]+\\}.*"), manual);
    }
}
