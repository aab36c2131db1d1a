/*
 * Checks that right-clicking a Tally Board in cargo consumes one board and raises the Overview's
 * global efficiency by a configured bonus, but only when the game is loaded with the
 * captainsQuarters flag. The flotilla helper builds the game and opens the Overview, efficiency
 * reads the percentage off the printed screen, and boards counts the item left in cargo. A second
 * right-click on an owned furnishing keeps the board and shows a message, and without the flag the
 * right-click returns false and nothing changes.
 */
package nomad.crossmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;

import driver.Game;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 19: the Tally Board's right-click grants the furnishing, and owning it raises the flotilla's efficiency. */
class CaptainsQuartersTest {

    /**
     * Special item id used both to add the boards and to count them; both sides build the
     * SpecialItemData with null data.
     */
    private static final String BOARD = "nomad_tally_board";

    /** A founded flotilla with two Tally Boards in the player's cargo, the Overview open. */
    private static Game flotilla(boolean captainsQuarters) throws Exception {
        // The third load flag is the one the two tests vary.
        Game game = Game.load(new File("."), false, captainsQuarters);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.advanceDays(10f);
        // Two boards, so that the second right-click in the first test still has one to act on.
        game.player.getCargo().addSpecial(new SpecialItemData(BOARD, null), 2f);
        // Opens the Manage screen only if no core tab is showing, because pressing it while open
        // would close it.
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");
        assertTrue(game.press("概览"));
        return game;
    }

    /** The Overview's global efficiency, in percent, after a frame. */
    private static int efficiency(Game game) {
        assertTrue(game.press("概览"));
        // Captures the digits of the quoted percentage after the quoted label, so a printed pair
        // like "全局效率" "112%" yields 112.
        Matcher m = Pattern.compile("\"全局效率\"\\s+\"(\\d+)%\"").matcher(game.print());
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static float boards(Game game) {
        return game.player.getCargo().getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData(BOARD, null));
    }

    @Test
    void rightClickGrantsTheTallyBoardAndEfficiencyRises() throws Exception {
        Game game = flotilla(true);
        assertEquals(100, efficiency(game));

        assertTrue(game.rightClick(BOARD));
        assertEquals(1f, boards(game));
        // The setting is a fraction of 100%, so a value of 0.12 would give a bonus of 12 and an
        // expected efficiency of 112.
        int bonus = Math.round(100f * game.settings.getFloat("nomad_cq_tally_board_efficiency"));
        assertEquals(100 + bonus, efficiency(game));

        assertTrue(game.rightClick(BOARD));   // already owned: kept, and said so
        // Still one board: the second right-click did not consume it.
        assertEquals(1f, boards(game));
        assertEquals(List.of("你已拥有这件家具。"), game.ui().getMessageDisplay().getMessages());
        assertEquals(100 + bonus, efficiency(game));
    }

    @Test
    void withoutCaptainsQuartersNothingChanges() throws Exception {
        Game game = flotilla(false);
        // False means the right-click had no action, so both boards stay and efficiency stays at
        // 100.
        assertFalse(game.rightClick(BOARD));
        assertEquals(2f, boards(game));
        assertEquals(100, efficiency(game));
    }
}
