/*
 * Tests the dedication panel on the refit screen. The panel is opened either from the "+" on the
 * flotilla row or from LunaLib's refit button. Dragging its Cargo knob writes the split to
 * NomadFleetData and to a variant tag and shrinks the ship's cargo capacity, but only when docked
 * at a colony with a spaceport. The stored split is written back to a variant that lost it on
 * saveVariant and when a core tab opens, and a reload drops the records of ships that have left
 * the fleet. founded builds the docked game, panel searches the UI tree, and click and frame feed
 * mouse and key events one frame at a time.
 */
package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.econ.IndustrySpecAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.ui.RefitTab;
import com.fs.starfarer.ui.UiHost;

import driver.Game;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 16: the dedication panel from the refit screen's "+" and LunaLib's refit button. */
class DedicationTest {

    /** The Dominator's cargo hold in the hull data. */
    private static final float HOLD = 150f;

    @Test
    void plusOnFlotillaRowOpensPanelAndCargoSliderSavesTheSplit() throws Exception {
        // No LunaLib, spaceport present.
        Game game = founded(false, true);
        FleetMemberAPI ship = flagship(game);
        game.ui().showCoreUITab(CoreUITabId.REFIT, ship);
        frame(game);
        String refit = game.print();
        assertTrue(refit.contains("\"船队旗舰\""), refit);
        assertTrue(refit.contains("[+] data=nomad_refit_ded_open"), refit);

        click(game, UiHost.findButton(game.screen(), "+"));
        CustomPanelAPI panel = panel(game.screen());
        assertNotNull(panel, game.print());
        String before = UiHost.print(panel);
        System.out.println(before);
        assertTrue(before.contains("# 船队献用"), before);
        assertTrue(before.contains("\"30%\""), before);
        // The default dedicates 30% of the hold, so capacity is 0.7 × 150 = 105.
        assertEquals(HOLD * 0.7f, ship.getCargoCapacity(), 0.01f);

        // Drag the Cargo knob to 60% of its track.
        float[] knob = NomadDedicationPanel.knobRectOf(panel, NomadDedicationPanel.CARGO);
        float[] track = NomadDedicationPanel.trackRectOf(panel, NomadDedicationPanel.CARGO);
        // Vertical centre of the knob, kept for all three events so the drag is purely horizontal.
        int y = (int) (knob[1] + knob[3] / 2f);
        // Target x at 60% of the track's width from its left edge.
        int to = (int) (track[0] + track[2] * 0.6f);
        // Press, move and release go in separate frames so the panel sees a grab, a drag and then
        // a drop.
        frame(game, InputEventAPI.mouseDown((int) (knob[0] + knob[2] / 2f), y, 0));
        frame(game, InputEventAPI.mouseMove(to, y));
        frame(game, InputEventAPI.mouseUp(to, y, 0));
        // An empty frame lets the panel rebuild before it is printed.
        frame(game);
        String after = UiHost.print(panel(game.screen()));
        System.out.println(after);
        assertTrue(after.contains("\"60%\""), after);
        // 60% of the 150 hold is 90.
        assertTrue(after.contains("\"90 / 150 空间\""), after);
        // Stored per member id as the same text that the variant tag carries after its prefix.
        assertEquals("60:30", NomadFleetData.getInstance().getDedication().get(ship.getId()));
        assertTrue(ship.getVariant().getTags().contains("nomad_dedication:60:30"), ship.getVariant().getTags().toString());
        // With 60% dedicated, capacity falls to 0.4 × 150 = 60.
        assertEquals(HOLD * 0.4f, ship.getCargoCapacity(), 0.01f);
    }

    @Test
    void lunaRefitButtonOpensTheSamePanel() throws Exception {
        // LunaLib present, so its refit button is offered.
        Game game = founded(true, true);
        game.ui().showCoreUITab(CoreUITabId.REFIT, flagship(game));
        frame(game);
        ButtonAPI luna = UiHost.findButton(game.screen(), "船队献用");
        assertNotNull(luna, game.print());
        click(game, luna);
        String open = game.print();
        System.out.println(open);
        CustomPanelAPI panel = panel(game.screen());
        assertNotNull(panel, open);
        // 45 of 150 is the default 30% share.
        assertTrue(UiHost.print(panel).contains("\"45 / 150 空间\""), open);

        // Esc closes it and LunaLib takes its panel off the refit screen.
        frame(game, InputEventAPI.keyDown(1, '\0'));
        frame(game);
        assertNull(panel(game.screen()), game.print());
    }

    @Test
    void splitNeedsASpaceportAndIsKeptInStep() throws Exception {
        // Docked where there is no spaceport: the slider does not move the split.
        Game game = founded(false, false);
        FleetMemberAPI ship = flagship(game);
        game.ui().showCoreUITab(CoreUITabId.REFIT, ship);
        frame(game);
        click(game, UiHost.findButton(game.screen(), "+"));
        CustomPanelAPI panel = panel(game.screen());
        float[] knob = NomadDedicationPanel.knobRectOf(panel, NomadDedicationPanel.CARGO);
        float[] track = NomadDedicationPanel.trackRectOf(panel, NomadDedicationPanel.CARGO);
        int y = (int) (knob[1] + knob[3] / 2f);
        int to = (int) (track[0] + track[2] * 0.6f);
        frame(game, InputEventAPI.mouseDown((int) (knob[0] + knob[2] / 2f), y, 0));
        // No move event: only the release lands at the 60% point.
        frame(game, InputEventAPI.mouseUp(to, y, 0));
        frame(game);
        // The panel still shows 30%, nothing is stored, and capacity stays at 105.
        assertTrue(UiHost.print(panel(game.screen())).contains("\"30%\""));
        assertNull(NomadFleetData.getInstance().getDedication().get(ship.getId()));
        assertEquals(HOLD * 0.7f, ship.getCargoCapacity(), 0.01f);

        // A stored split the variant lost is written back when the refit screen saves the variant.
        NomadFleetData.getInstance().getDedication().put(ship.getId(), "50:30");
        ship.getVariant().getTags().removeIf(t -> t.startsWith("nomad_dedication:"));
        // Casting the current tab to RefitTab requires that the refit screen is still the open
        // tab.
        refitTab(game).getRefitPanel().saveVariant();
        assertTrue(flagship(game).getVariant().getTags().contains("nomad_dedication:50:30"));

        // And when a core tab opens.
        flagship(game).getVariant().getTags().removeIf(t -> t.startsWith("nomad_dedication:"));
        // The market is closed before the Fleet tab is shown on its own.
        game.closeMarket(game.colony);
        game.ui().showCoreUITab(CoreUITabId.FLEET, null);
        assertTrue(flagship(game).getVariant().getTags().contains("nomad_dedication:50:30"));
        // A restored 50% share leaves 0.5 × 150 = 75.
        assertEquals(HOLD * 0.5f, flagship(game).getCargoCapacity(), 0.01f);

        // On load, the record of a ship that is gone is dropped; the flagship keeps its own.
        FleetMemberAPI sold = game.addShip("colossus");
        assertNull(game.fit(sold, "nomad_member"));
        NomadFleetData.getInstance().getDedication().put(sold.getId(), "40:40");
        game.player.getFleetData().removeFleetMember(sold);
        // The reload is where stale records are pruned.
        game.reload();
        assertFalse(NomadFleetData.getInstance().getDedication().containsKey(sold.getId()));
        assertEquals("50:30", NomadFleetData.getInstance().getDedication().get(ship.getId()));
    }

    /** A founded flotilla, docked at the colony (with a spaceport or not), the founding's Manage screen closed. */
    private static Game founded(boolean lunaLib, boolean spaceport) throws Exception {
        // The second load flag turns LunaLib on or off.
        Game game = Game.load(new File("."), lunaLib, false);
        game.newGame("dominator");
        assertNull(game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        game.advanceDays(31f);
        // The founding left the Manage screen open; it is closed before docking.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");
        // The spaceport is added before docking so the market opens with it.
        if (spaceport) game.colony.addIndustry(new IndustrySpecAPI("spaceport", "Spaceport", "spaceport"));
        game.openMarket(game.colony);
        frame(game);
        return game;
    }

    /**
     * The flagship is taken to be the first fleet member, as it was fitted in founded.
     */
    private static FleetMemberAPI flagship(Game game) {
        return game.player.getFleetData().getMembersListCopy().get(0);
    }

    private static RefitTab refitTab(Game game) {
        // Valid only while the refit tab is the current core tab.
        return (RefitTab) game.ui().activeCore().getCurrentTab();
    }

    private static void frame(Game game, InputEventAPI... events) {
        game.frame(new ArrayList<>(Arrays.asList(events)));
    }

    /** A left click on the middle of {@code b}, as one frame. */
    private static void click(Game game, ButtonAPI b) {
        // Aims at the button's centre.
        int x = (int) b.getPosition().getCenterX(), y = (int) b.getPosition().getCenterY();
        frame(game, InputEventAPI.mouseDown(x, y, 0), InputEventAPI.mouseUp(x, y, 0));
        // A trailing empty frame lets the click take effect before the caller reads the screen.
        frame(game);
    }

    /** The dedication panel anywhere on the screen, or null. */
    private static CustomPanelAPI panel(UIComponentAPI c) {
        // Depth-first search through the tree; the first dedication panel found is returned.
        if (c instanceof CustomPanelAPI && ((CustomPanelAPI) c).getPlugin() instanceof NomadDedicationPanel) {
            return (CustomPanelAPI) c;
        }
        if (c instanceof UIPanelAPI) {
            for (UIComponentAPI child : ((UIPanelAPI) c).getChildrenNonCopy()) {
                CustomPanelAPI p = panel(child);
                if (p != null) return p;
            }
        }
        return null;
    }
}
