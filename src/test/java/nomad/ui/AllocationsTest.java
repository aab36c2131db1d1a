package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.econ.MonthlyReport;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;
import com.fs.starfarer.ui.UiHost;

import driver.Game;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 9: the Overview's allocation steppers, Balance, Balance all, Revert, mining and the credits line. */
class AllocationsTest {

    @Test
    void allocationsAreBoughtBalancedRevertedAndSell() throws Exception {
        Game game = openOverview();
        NomadFleetData fd = NomadFleetData.getInstance();
        String open = game.print();
        assertTrue(open.contains("每条配给的成本 100¢"), open);
        assertTrue(open.contains("== 配给：0 / 645 空间 =="), open);
        int idle = idleResidents(open);

        // A stepper buys allocation at 100 credits a unit.
        assertTrue(game.press("ov_alloc*food*10"));
        assertEquals(10f, fd.getAlloc().get("food"));
        // The game opens with 100000 credits (Revert restores that figure below), so 10 units at
        // 100¢ leave 100000 − 1000 = 99000.
        assertEquals(99000f, credits(game));
        assertTrue(game.print().contains("== 配给：10 / 645 空间 =="), game.print());

        // Mining beside Jangala (ore_moderate) runs there and yields ore.
        assertTrue(game.press("ov_alloc*nomad_mining*10"));
        String mining = row(game.print(), "采矿", "nomad_mining");
        assertTrue(mining.contains("采矿   运行中 · Jangala"), mining);
        assertTrue(mining.contains("\"+5\""), mining);
        // Ten more units at 100¢ each: 99000 − 1000 = 98000.
        assertEquals(98000f, credits(game));

        // Balance grows a row the idle residents can staff; its tooltip previews the purchase.
        String preview = UiHost.print(UiHost.hover(UiHost.findButton(game.screen(), "ov_balance*domestic_goods")));
        assertTrue(preview.contains("将增加 13 条配给，花费 1,300¢。"), preview);
        int idleBefore = idleResidents(game.print());
        assertTrue(game.press("ov_balance*domestic_goods"));
        // The allocation is a float, so the tolerance lets any amount that rounds to the previewed
        // 13 pass.
        assertEquals(13f, fd.getAlloc().get("domestic_goods"), 0.5f);
        // 13 units × 100¢ = 1300¢, the amount the tooltip previewed: 98000 − 1300 = 96700.
        assertEquals(96700f, credits(game));
        assertTrue(idleResidents(game.print()) < idleBefore, game.print());

        // Balance all grows the rest in passes.
        assertTrue(game.press("ov_balanceall"));
        assertTrue(fd.getAlloc().get("supplies") > 0f, fd.getAlloc().toString());
        assertTrue(fd.getAlloc().get("luxury_goods") > 0f, fd.getAlloc().toString());
        assertTrue(credits(game) < 96700f);

        // Revert restores the allocation of the screen's opening and refunds every credit.
        assertTrue(game.press("ov_revert"));
        assertTrue(fd.getAlloc().isEmpty(), fd.getAlloc().toString());
        // Back at the opening 100000, so every stepper, Balance and Balance all purchase was
        // refunded.
        assertEquals(100000f, credits(game));
        assertEquals(idle, idleResidents(game.print()));
        // With nothing left to undo, the Revert button prints as disabled.
        assertTrue(game.print().contains("[还原] disabled data=ov_revert"), game.print());

        // The credits line sells a full store marked for sale: ore held to a cap of 10.
        assertTrue(game.press("ov_alloc*nomad_credits*10"));
        // Each press lowers the ore cap by 100; five presses bring it down to the cap of 10 that
        // the tooltip reports.
        for (int i = 0; i < 5; i++) game.press("ov_smax*ore*-100");
        String tip = hoverLabel(game, "星币");
        // 10 units for 50¢ is 5¢ a unit.
        assertTrue(tip.contains("正在出售 矿石：每月 10 单位，收入 50¢。"), tip);
        // Closing the screen and unpausing lets the ten days run, so the sale reaches the month's
        // report.
        game.press("管理 (Y)");
        game.paused = false;
        game.advanceDays(10f);
        List<String> names = new ArrayList<>();
        // The report is a tree, so every depth is walked to find the rows.
        collect(SharedData.getData().getCurrentReport().getRoot(), names);
        assertTrue(names.contains("星币配给"), names.toString());
        // The ore row is matched by prefix because its name carries a suffix in parentheses.
        assertTrue(names.stream().anyMatch(n -> n.startsWith("矿石（")), names.toString());
    }

    @Test
    void increasesStopAtCreditsAndMiningIdlesOutOfReach() throws Exception {
        Game game = openOverview();
        NomadFleetData fd = NomadFleetData.getInstance();

        // 250 credits buy two units of a +10 step.
        game.player.getCargo().getCredits().set(250f);
        assertTrue(game.press("ov_alloc*food*10"));
        // The +10 step is cut to what 250 credits pay for, not refused: two units cost 200,
        // leaving 50.
        assertEquals(2f, fd.getAlloc().get("food"));
        assertEquals(50f, credits(game));
        // With 50 left, even a +1 step costs more than the credits on hand, so it is disabled.
        assertTrue(game.print().contains("[+] disabled data=ov_alloc*food*1"), game.print());

        // Far from any planet the mining allocation stands idle: no body in reach.
        game.player.getCargo().getCredits().set(10000f);
        game.player.setLocation(20000f, 20000f);
        // Reopening the tab rebuilds the rows for the fleet's new location.
        game.press("nomad_tab*overview");
        assertTrue(game.press("ov_alloc*nomad_mining*10"));
        // The allocation is bought even though it has nothing to mine.
        assertEquals(10f, fd.getAlloc().get("nomad_mining"));
        String mining = row(game.print(), "采矿", "nomad_mining");
        assertTrue(mining.contains("采矿   空闲"), mining);
        assertTrue(mining.contains("附近没有可开采的天体"), mining);
    }

    /** A founded flotilla with a cargo member, a month on, the game paused on the Manage screen's Overview. */
    static Game openOverview() throws Exception {
        Game game = Game.load(new File("."), true, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.fit(game.addShip("atlas"), "nomad_member");
        game.advanceDays(31f);
        // The founding may leave a core tab open. This press closes it, so the press below opens a
        // fresh screen.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");
        game.paused = true;   // the campaign stands still while a core screen is open
        assertTrue(game.press("管理 (Y)"));
        assertTrue(game.press("nomad_tab*overview"));
        return game;
    }

    static float credits(Game game) {
        return game.player.getCargo().getCredits().get();
    }

    /** The hover tooltip of the first label with this text that has one, printed. */
    static String hoverLabel(Game game, String text) {
        for (var l : UiHost.labels(game.screen())) {
            if (text.equals(l.getText()) && l.getTooltipCreator() != null) return UiHost.print(UiHost.hover(l));
        }
        return "";
    }

    /** The allocation row printed from its name up to its stepper. */
    private static String row(String screen, String name, String key) {
        // The row ends at the key's ZERO stepper. Searching backwards from there takes the nearest
        // quoted name, not an earlier one. If either text is missing, the -1 index makes substring
        // throw.
        int end = screen.indexOf("data=ov_alloc*" + key + "*ZERO");
        return screen.substring(screen.lastIndexOf("\"" + name, end), end);
    }

    private static int idleResidents(String screen) {
        Matcher m = Pattern.compile("空闲居民 (\\d+)").matcher(screen);
        assertTrue(m.find(), screen);
        return Integer.parseInt(m.group(1));
    }

    private static void collect(MonthlyReport.FDNode node, List<String> names) {
        // Only named nodes are collected; a node without a name is still walked for its children.
        if (node.name != null) names.add(node.name);
        for (MonthlyReport.FDNode c : node.children.values()) collect(c, names);
    }
}
