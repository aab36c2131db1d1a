package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.ui.UiHost;

import driver.Game;

import java.io.File;
import java.util.List;
import java.util.Map;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 7, the screen part: the Works tab's Build (and why it is refused), Cancel and Scrap. */
class WorksTabTest {

    /**
     * Held as a field so row and tip can print the current screen.
     */
    private Game game;

    @Test
    void buildCancelAndScrapFromTheWorksTab() throws Exception {
        game = Game.load(new File("."), true, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.advanceDays(31f);
        NomadFleetData fd = NomadFleetData.getInstance();
        CargoAPI cargo = game.player.getCargo();
        // Closes the screen the founding may have opened.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");

        // The flagship alone: its stores fill its space, so nothing fits.
        assertTrue(game.press("管理 (Y)"));
        assertTrue(game.press("nomad_tab*works"));
        String noSpace = row("wk_build*bonded_berths");
        // Space is short by 20, shown both in the row and in the tooltip.
        assertTrue(noSpace.contains("\"无空间：超出 20\"") && noSpace.contains("[建造] disabled"), noSpace);
        assertTrue(tip("wk_build*bonded_berths").contains("空间不足，还差 20。"));
        game.press("管理 (Y)");

        // A freighter joins: room enough, but too few credits for the dearer Works.
        game.fit(game.addShip("atlas"), "nomad_member");
        game.advanceDays(1f);
        // Leaves exactly 30,000 credits: from 50,000 it subtracts 20,000.
        cargo.getCredits().subtract(cargo.getCredits().get() - 30000f);
        game.press("管理 (Y)");
        // The screen reopens on Works, the tab last shown, so no tab press is needed.
        String poor = row("wk_build*guild_hall");
        // Short by 30,000 with 30,000 held, so the guild hall costs 60,000.
        assertTrue(poor.contains("\"短缺 30,000¢\"") && poor.contains("[建造] disabled"), poor);
        assertTrue(tip("wk_build*guild_hall").contains("星币不足，还差 30,000¢。"));
        // Pressed while disabled: nothing may start.
        game.press("wk_build*guild_hall");
        assertTrue(fd.getWorksBuildProgress().isEmpty());

        // Build: paid, listed as building with its days.
        assertTrue(row("wk_build*bonded_berths").contains("[建造] data=wk_build*bonded_berths"));
        assertTrue(game.press("wk_build*bonded_berths"));
        // The berths cost 20,000: 30,000 goes down to 10,000.
        assertEquals(10000f, cargo.getCredits().get());
        assertEquals(Map.of("bonded_berths", 0f), fd.getWorksBuildProgress());
        String building = row("wk_cancel*bonded_berths");
        assertTrue(building.contains("\"建造 0%，30 天剩余\""), building);

        // Cancel asks first; declined it keeps building, accepted it refunds half.
        assertTrue(game.press("wk_cancel*bonded_berths"));
        // The refund is half of the 20,000 cost.
        assertTrue(game.print().contains("\"取消建造 契约舱位？退还 10,000¢（成本的 50%）。\""), game.print());
        assertTrue(game.press("nomad_confirm_cancel"));
        assertTrue(fd.getWorksBuildProgress().containsKey("bonded_berths"));
        game.press("wk_cancel*bonded_berths");
        assertTrue(game.press("nomad_confirm_ok"));
        assertTrue(fd.getWorksBuildProgress().isEmpty());
        // 10,000 left plus the 10,000 refund.
        assertEquals(20000f, cargo.getCredits().get());
        assertEquals("取消建造：契约舱位。", fd.getHistory().get(0));

        // A Work built to the end runs; Scrap asks, then removes it and refunds half.
        assertTrue(game.press("wk_build*bonded_hold"));
        game.press("管理 (Y)");
        // 31 days is past the 30 days the build takes.
        game.advanceDays(31f);
        assertEquals(List.of("bonded_hold"), fd.getWorks());
        game.press("管理 (Y)");
        game.press("nomad_tab*works");
        assertTrue(row("wk_scrap*bonded_hold").contains("\"运行中\""), row("wk_scrap*bonded_hold"));
        float credits = cargo.getCredits().get();
        assertTrue(game.press("wk_scrap*bonded_hold"));
        assertTrue(game.print().contains("\"拆解 契约货舱？退还 10,000¢（成本的 50%）。\""), game.print());
        assertTrue(game.press("nomad_confirm_ok"));
        assertTrue(fd.getWorks().isEmpty());
        // Half of the hold's 20,000 cost.
        assertEquals(credits + 10000f, cargo.getCredits().get());
        assertEquals("拆解了 契约货舱。", fd.getHistory().get(0));
    }

    /** The printed Works row holding the button with this data. */
    private String row(String data) {
        String s = game.print();
        int i = s.indexOf("data=" + data);
        // Ends just past the button's data: 5 is the length of "data=". Starts at the last row
        // chrome before it; with none, lastIndexOf gives -1 and substring throws.
        return i < 0 ? "" : s.substring(s.lastIndexOf("Panel (NomadRowChrome)", i), i + data.length() + 5);
    }

    /** The hover tooltip of the button with this data, printed. */
    private String tip(String data) {
        return UiHost.print(UiHost.hover(UiHost.findButton(game.screen(), data)));
    }
}
