package nomad.topbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.ui.UiHost;

import driver.Game;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import nomad.data.NomadFleetData;
import nomad.ui.NomadProgress;
import nomad.ui.NomadUi;

import org.junit.jupiter.api.Test;

/** Job 15: the Flotilla top bar on the campaign screen: its text, drag, saved spot, reset and flyout. */
class TopBarTest {

    /**
     * Positions have their origin at the bottom, while the saved Y is measured from the top. This
     * height converts one to the other.
     */
    private static final float SCREEN_H = 1080f;

    @Test
    void barIsDraggedSavedResetAndOpensItsFlyout() throws Exception {
        Game game = founded();
        NomadFleetData data = NomadFleetData.getInstance();

        // On the campaign core with the flotilla at a glance; gone while the Manage screen is up.
        CustomPanelAPI bar = bar(game);
        String screen = game.print();
        assertTrue(screen.contains("\"居民 " + NomadUi.i(data.getResidents()) + " / 舱位 "
                + NomadUi.i(data.getCachedBerths()) + "\""), screen);
        assertTrue(screen.contains("[进行中 0] data=nomad_topbar_toggle"), screen);
        game.press("管理 (Y)");
        // The bar is removed while the Manage screen is up.
        assertFalse(game.print().contains("NomadTopBarBackground"), game.print());
        game.press("管理 (Y)");
        // Closing Manage brings the bar back.
        assertNotNull(bar(game));
        float homeX = bar.getPosition().getX(), homeY = bar.getPosition().getY();

        // A left-drag on the grip moves the bar; the drop is saved.
        int gx = (int) homeX + 6, gy = (int) bar.getPosition().getCenterY();
        frame(game, InputEventAPI.mouseDown(gx, gy, 0));
        frame(game, InputEventAPI.mouseMove(600, 700));
        // The drop point decides where the bar lands. The extra frame lets the move take effect.
        frame(game, InputEventAPI.mouseUp(400, 500, 0));
        frame(game);
        System.out.println(game.print());
        PositionAPI p = bar.getPosition();
        // The grip offset is kept: a drop at x 400 puts the left edge at 394.
        assertEquals(394f, p.getX(), 1f);
        assertEquals(p.getX(), data.getTopBarX(), 0.5f);
        // For example, a bar at y 1000 with height 40 is saved as 40 from the top.
        assertEquals(SCREEN_H - p.getY() - p.getHeight(), data.getTopBarY(), 0.5f);

        // After a reload the new bar takes the saved spot; a right-click on its grip puts it back.
        game.reload();
        frame(game);
        bar = bar(game);
        assertEquals(data.getTopBarX(), bar.getPosition().getX(), 0.5f);
        int rx = (int) bar.getPosition().getX() + 6, ry = (int) bar.getPosition().getCenterY();
        // A right-click on the grip clears the saved spot and returns the bar home.
        frame(game, InputEventAPI.mouseDown(rx, ry, 1), InputEventAPI.mouseUp(rx, ry, 1));
        frame(game);
        assertNull(data.getTopBarX());
        assertNull(data.getTopBarY());
        assertEquals(homeX, bar.getPosition().getX(), 0.5f);
        assertEquals(homeY, bar.getPosition().getY(), 0.5f);

        // A freighter joins, a Work goes under construction, and the bar's button opens the flyout.
        assertNull(game.fit(game.addShip("colossus"), "nomad_member"));
        // A day passes so the new member is counted.
        game.advanceDays(1f);
        assertTrue(game.press("管理 (Y)"));
        assertTrue(game.press("nomad_tab*works"));
        assertTrue(game.press("wk_build*hydroponics_ring"));
        game.press("管理 (Y)");
        // A day passes so the bar picks up the new build.
        game.advanceDays(1f);
        ButtonAPI toggle = UiHost.findButton(bar(game), "nomad_topbar_toggle");
        // The button counts the builds in progress.
        assertEquals("进行中 1", toggle.getText());
        frame(game, InputEventAPI.mouseDown((int) toggle.getPosition().getCenterX(),
                        (int) toggle.getPosition().getCenterY(), 0),
                InputEventAPI.mouseUp((int) toggle.getPosition().getCenterX(),
                        (int) toggle.getPosition().getCenterY(), 0));
        String flyout = UiHost.print(bar(game));
        System.out.println(flyout);
        assertTrue(flyout.contains("nomad_work_illus_hydroponics_ring"), flyout);
        assertTrue(flyout.contains("\"水培农场\""), flyout);
        assertTrue(flyout.contains("\"" + NomadUi.days(NomadProgress.buildDaysLeft(data, "hydroponics_ring")) + "\""), flyout);
    }

    @Test
    void dragIsKeptOnScreenAndARightClickCancelsIt() throws Exception {
        Game game = founded();
        NomadFleetData data = NomadFleetData.getInstance();
        CustomPanelAPI bar = bar(game);
        float homeX = bar.getPosition().getX();
        int gx = (int) homeX + 6, gy = (int) bar.getPosition().getCenterY();

        // Dropped past the top-left corner: kept 10 px inside the screen.
        frame(game, InputEventAPI.mouseDown(gx, gy, 0));
        // The drop falls off the left edge and above the top. Both saved offsets are clamped to
        // 10.
        frame(game, InputEventAPI.mouseUp(-300, 2000, 0));
        frame(game);
        assertEquals(10f, data.getTopBarX(), 0.5f);
        assertEquals(10f, data.getTopBarY(), 0.5f);

        // A right-click during a drag puts the bar back where the drag began and saves nothing new.
        int sx = (int) bar.getPosition().getX() + 6, sy = (int) bar.getPosition().getCenterY();
        frame(game, InputEventAPI.mouseDown(sx, sy, 0));
        frame(game, InputEventAPI.mouseMove(900, 400));
        // The right button, pressed mid-drag, cancels it. The left release afterwards saves
        // nothing.
        frame(game, InputEventAPI.mouseDown(900, 400, 1));
        frame(game, InputEventAPI.mouseUp(900, 400, 0));
        frame(game);
        assertEquals(10f, data.getTopBarX(), 0.5f);
        assertEquals(10f, bar.getPosition().getX(), 0.5f);
    }

    /** A game whose flotilla was founded a month ago, with the Manage screen the founding opened closed. */
    private static Game founded() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        assertNull(game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        // 31 days: founded and a month on.
        game.advanceDays(31f);
        // The founding opens Manage, which would hide the bar.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");
        frame(game);
        return game;
    }

    private static void frame(Game game, InputEventAPI... events) {
        game.frame(new ArrayList<>(Arrays.asList(events)));
    }

    /** The top bar on the campaign core: the last one added (the live script's). */
    private static CustomPanelAPI bar(Game game) {
        CustomPanelAPI found = null;
        for (UIComponentAPI c : game.ui().getCore().getChildrenNonCopy()) {
            if (c instanceof CustomPanelAPI && ((CustomPanelAPI) c).getPlugin() instanceof NomadTopBarBackground) {
                found = (CustomPanelAPI) c;
            }
        }
        return found;
    }
}
