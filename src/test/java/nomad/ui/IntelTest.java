/*
 * Two tests load a game, set the intel-only management option, start a new game and advance 31
 * days so a flotilla is founded. They then check the printed screen text and the NomadFleetData
 * singleton. With the option on, the flotilla is managed from the intel screen: its entry opens on
 * its own, its list card shows residents and status, and Overview and Works buttons act there,
 * including a confirm step. With the option off, the Manage button is shown and the intel list has
 * no flotilla entry.
 */
package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CoreUITabId;

import driver.Game;

import java.io.File;

import lunalib.lunaSettings.LunaSettings;

import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

import org.junit.jupiter.api.Test;

/** Job 13: the Flotilla intel's list card and large view; with intel-only management its buttons act. */
class IntelTest {

    @Test
    void intelOnlyManagesThroughTheIntelScreen() throws Exception {
        Game game = Game.load(new File("."), true, false);
        // Set before newGame, so the founding during the later advance already runs intel-only.
        LunaSettings.setValue("nomadic_fleet", "nomad_mgmt_intel_only", true);
        game.newGame("dominator");
        // Both fits must return null: the starting fleet's first member is fitted as the flagship,
        // and an added atlas as a member.
        assertNull(game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        assertNull(game.fit(game.addShip("atlas"), "nomad_member"));
        game.advanceDays(31f);
        NomadFleetData fd = NomadFleetData.getInstance();

        // No Manage button: the founding opened the intel screen on the Flotilla entry's Manual.
        String first = game.print();
        assertFalse(first.contains("管理 (Y)"), first);
        assertEquals(CoreUITabId.INTEL, game.ui().getCurrentCoreTab());
        assertTrue(first.contains("[x] [船队]"), first);
        // Every other tab is unchecked, so only the flotilla entry and its Manual are selected.
        for (String tab : new String[] {"概览", "设施", "物品", "锻造炉", "历史"}) {
            assertTrue(first.contains("[ ] [" + tab + "]"), first);
        }
        assertTrue(first.contains("[x] [手册]"), first);

        // Opened again from the intel screen, the list card shows the live residents and the status.
        game.ui().closeCoreTab();
        game.ui().showCoreUITab(CoreUITabId.INTEL, NomadIntel.get());
        String card = game.print();
        // Both counts are rounded as the card prints them, and quoted as printed text.
        assertTrue(card.contains("\"居民 " + Math.round(fd.getResidents()) + " / 舱位 " + Math.round(fd.getCachedBerths()) + "\""), card);
        assertTrue(fd.getResidents() > 0, card);
        assertTrue(card.contains("\"运转正常\""), card);

        // Buttons in the Overview's rows act on the intel screen.
        assertTrue(game.press("概览"));
        assertTrue(fd.isAutoOut("food"));
        // Captured before the step so the expected cap is relative: a cap of 500 would become 400.
        float cap = fd.getStoreMax("food");
        assertTrue(game.press("ov_autoout*food"));
        assertTrue(game.press("ov_smax*food*-100"));
        assertFalse(fd.isAutoOut("food"));
        assertEquals(cap - 100f, fd.getStoreMax("food"), 0.01f);
        assertTrue(game.print().contains("[ ] [出] data=ov_autoout*food"));

        // A row button that asks first goes through the intel screen's confirm: cancel keeps, accept acts.
        assertTrue(game.press("设施"));
        // Building costs 20,000 and cancelling refunds half, so the net change at the end is
        // 10,000.
        double credits = game.player.getCargo().getCredits().get();
        assertTrue(game.press("wk_build*bonded_hold"));
        assertEquals(credits - 20000, game.player.getCargo().getCredits().get(), 0.5);
        assertTrue(game.press("wk_cancel*bonded_hold"));
        String confirm = game.print();
        assertTrue(confirm.contains("[取消] data=intel_cancel"), confirm);
        // Cancelling the confirm leaves the build in progress; only the second request, once
        // accepted, removes it.
        assertTrue(game.press("intel_cancel"));
        assertTrue(fd.getWorksBuildProgress().containsKey("bonded_hold"));
        assertTrue(game.press("wk_cancel*bonded_hold"));
        assertTrue(game.press("intel_confirm"));
        assertFalse(fd.getWorksBuildProgress().containsKey("bonded_hold"));
        assertEquals(credits - 10000, game.player.getCargo().getCredits().get(), 0.5);
    }

    @Test
    void withTheManageButtonTheIntelListLeavesTheFlotillaOut() throws Exception {
        Game game = Game.load(new File("."), true, false);
        LunaSettings.setValue("nomadic_fleet", "nomad_mgmt_intel_only", false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.advanceDays(31f);
        game.ui().closeCoreTab();
        // Opened with no selected entry, unlike the first test.
        game.ui().showCoreUITab(CoreUITabId.INTEL, null);
        String intel = game.print();
        assertTrue(intel.contains("IntelTab") && intel.contains("管理 (Y)"), intel);
        assertFalse(intel.contains("[船队]"), intel);
    }
}
