package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.ui.UiHost;

import driver.Game;

import java.io.File;
import java.util.ArrayList;

import nomad.data.NomadFleetData;
import nomad.topbar.NomadMgmtInjector;

import org.junit.jupiter.api.Test;

/** Job 14: the Manage button opens and closes the management screen, on the campaign and docked; tenant tabs. */
class ManageScreenTest {

    /** Another mod's console, built through the seam's static factory. */
    public static class OtherConsole {
        /**
         * Builds minus releases: 1 while the tab is shown, 0 once the seam has released it.
         * Static, so it carries over between tests in the same JVM.
         */
        static int live;

        /** Builds the console, as the seam calls it. */
        public static CustomPanelAPI buildMgmtConsole(float w, float h) {
            CustomPanelAPI p = Global.getSettings().createCustom(w, h, null);
            TooltipMakerAPI tt = p.createUIElement(w, h, false);
            tt.addPara("其他模组的控制台", 0f);
            // The text placed here is what the tab check below looks for.
            p.addUIElement(tt).inTL(0f, 0f);
            live++;
            return p;
        }

        /** Releases the console. */
        public static void releaseMgmtConsole() {
            live--;
        }
    }

    private static Game founded() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        // fit must return null here.
        assertNull(game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        game.advanceDays(31f);
        return game;
    }

    @Test
    void manageButtonOpensAndClosesTheScreen() throws Exception {
        Game game = founded();
        NomadFleetData fd = NomadFleetData.getInstance();

        // The founding opened the screen by itself, on the Manual.
        String first = game.print();
        assertTrue(first.contains("[管理 (Y)] checked data=nomad_mgmt_button"), first);
        assertTrue(first.contains("NomadMgmtTabShell"), first);
        assertTrue(first.contains("[[1] Flotilla] checked"), first);
        assertTrue(first.contains("[x] [手册] data=nomad_tab*manual"), first);
        assertTrue(game.press("概览"));
        assertTrue(game.print().contains("[x] [概览] data=nomad_tab*overview"));

        // A second press closes it and releases the console: its buttons no longer act.
        ButtonAPI stale = UiHost.findButton(game.screen(), "ov_autoout*food");
        assertTrue(game.press("管理 (Y)"));
        String closed = game.print();
        assertNull(game.ui().getCore().getCurrentTab());
        assertTrue(closed.contains("[管理 (Y)] data=nomad_mgmt_button"), closed);
        assertFalse(closed.contains("NomadMgmtTabShell"), closed);
        UiHost.press(stale);
        // Food auto-out starts on, so its still being on shows the stale press did nothing.
        assertTrue(fd.isAutoOut("food"));

        // Opened again, on the tab last shown, its buttons act.
        assertTrue(game.press("管理 (Y)"));
        // Reopened on Overview, the tab last shown, not on the Manual.
        assertTrue(game.print().contains("[x] [概览] data=nomad_tab*overview"));
        assertTrue(game.press("ov_autoout*food"));
        assertFalse(fd.isAutoOut("food"));
        assertTrue(game.press("管理 (Y)"));

        // Docked at the colony, the dialog's own core carries the button and the screen.
        game.openMarket(game.colony);
        game.frame(new ArrayList<>());
        // Docked, the UI core is the dialog's, not the campaign screen.
        assertNotSame(game.ui().getCore(), game.screen());
        assertTrue(game.press("管理 (Y)"), game.print());
        String docked = game.print();
        assertTrue(docked.contains("NomadMgmtTabShell") && docked.contains("[x] [概览]"), docked);
        // Even while it is shown docked, the screen is not the core's current tab.
        assertNull(game.ui().getCore().getCurrentTab());
        assertTrue(game.press("管理 (Y)"));
        assertFalse(game.print().contains("NomadMgmtTabShell"));
        // Undocked before the tenant is registered, so its tab is tried on the campaign screen.
        game.closeMarket(game.colony);

        // Another mod registers through the seam and gets its own tab; switching tabs swaps the consoles.
        NomadMgmtInjector.registerTenant("other_mod", "Other", OtherConsole.class.getName(), null, 200, 100, 50);
        assertTrue(game.press("管理 (Y)"));
        assertTrue(game.press("mgmt_tab_other_mod"));
        String other = game.print();
        assertTrue(other.contains("[[1] Flotilla] data=mgmt_tab_nomadic_fleet"), other);
        // Tabs are numbered in the order shown: [1] Flotilla, [2] Other.
        assertTrue(other.contains("[[2] Other] checked"), other);
        assertTrue(other.contains("其他模组的控制台") && !other.contains("NomadConsolePanel"), other);
        assertEquals(1, OtherConsole.live);
        assertTrue(game.press("mgmt_tab_nomadic_fleet"));
        // Switching away releases the other console exactly once.
        assertEquals(0, OtherConsole.live);
        assertTrue(game.print().contains("[x] [概览] data=nomad_tab*overview"));
    }
}
