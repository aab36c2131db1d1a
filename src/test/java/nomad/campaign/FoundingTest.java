/*
 * Drives a headless game through founding a flotilla. The flagship hull mod is fitted on the
 * starting cruiser, one day is advanced so the campaign tick can found the flotilla, and the
 * assembly countdown is watched until it runs out. The same mod is then refused on a frigate and
 * on a second ship, and neither variant keeps it.
 */
package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;

import driver.Game;

import java.io.File;
import java.util.List;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 3: fitting the flagship hull mod founds the flotilla; a frigate or a second flagship is refused. */
class FoundingTest {

    @Test
    void flagshipOnCruiserFoundsTheFlotillaAndRefusesOthers() throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        FleetMemberAPI cruiser = game.player.getFleetData().getMembersListCopy().get(0);

        // fit returns null when the mod is accepted and returns the refusal text otherwise, as the
        // frigate and second-ship checks below show.
        assertNull(game.fit(cruiser, "nomad_flagship"));
        assertFalse(NomadFleetData.getInstance().isFounded());   // founding waits for the campaign tick
        game.advanceDays(1f);

        NomadFleetData data = NomadFleetData.getInstance();
        assertTrue(data.isFounded());
        assertEquals(List.of("船队成立。"), data.getHistory());
        assertEquals("船队成立，集结需要 4 天", ((MessageIntel) game.ui().getMessages().get(0)).getText());
        assertTrue(data.isAssembling());
        // The founding message announces a four-day assembly and one day has passed, so about 3
        // days should remain; the 0.2 tolerance allows for tick timing.
        assertEquals(3f, data.assemblyDaysLeft(), 0.2f);
        // 3.5 days outlasts the roughly 3 days left, so assembly must have finished.
        game.advanceDays(3.5f);
        assertFalse(data.isAssembling());

        FleetMemberAPI frigate = game.addShip("hound");
        assertEquals("旗舰需要驱逐舰或更大的船体。", game.fit(frigate, "nomad_flagship"));
        FleetMemberAPI second = game.addShip("eagle");
        assertEquals("船队已有旗舰。", game.fit(second, "nomad_flagship"));
        assertFalse(frigate.getVariant().hasHullMod("nomad_flagship"));
        assertFalse(second.getVariant().hasHullMod("nomad_flagship"));
    }
}
