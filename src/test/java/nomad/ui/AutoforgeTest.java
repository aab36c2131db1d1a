/*
 * Writes a small weapons mod with 35 guns into a temporary directory, loads it into a game with a
 * founded flotilla, and drives the Autoforge tab through the Manage screen. The test pages the
 * weapon blueprints, filters and searches the ship list, and clears the queue through its confirm
 * dialog. It then pauses and resumes the line and waits for a queued Hound to be delivered once
 * metals are in cargo. Buttons are pressed by their data strings. Results are checked both on the
 * printed screen and in NomadFleetData's queue, history and head progress.
 */
package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.ui.UiHost;

import driver.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: the Autoforge tab browsed, searched, paged and queued, and a queued hull delivered. */
class AutoforgeTest {

    /**
     * JUnit gives each test a fresh directory and removes it afterwards; the mod files must be
     * written into it before the game loads.
     */
    @TempDir
    Path weaponsMod;

    @Test
    void browseQueueAndDeliverAHull() throws Exception {
        // A weapons mod whose 35 guns the player knows: more than one page of blueprints.
        Files.writeString(weaponsMod.resolve("mod_info.json"), "{\"id\":\"forge_guns\",\"name\":\"Guns\"}");
        // Header of weapon_data.csv; each row appended below follows this column order field for
        // field.
        StringBuilder csv = new StringBuilder("name,id,tier,base value,OPs,type,size,damage type,hints,tags,"
                + "tech/manufacturer,turret sprite,hardpoint sprite\n");
        // Ids forge_gun_10 to forge_gun_44 make 35 entries, which is 30 on page one and 5 on page
        // two.
        for (int i = 10; i < 45; i++) {
            // Each row is tier 0, base value 500, 5 OPs, a small ballistic kinetic gun, with
            // hints, tags and sprites left empty.
            csv.append("Forge Gun ").append(i).append(",forge_gun_").append(i)
                    .append(",0,500,5,BALLISTIC,SMALL,KINETIC,,,Low Tech,,\n");
        }
        Path weapons = weaponsMod.resolve("data/weapons/weapon_data.csv");
        Files.createDirectories(weapons.getParent());
        Files.writeString(weapons, csv, StandardCharsets.UTF_8);

        Game game = Game.load(new File("."), true, false);
        // The mod is registered after load but before newGame builds the sector.
        game.settings.addMod("forge_guns", weaponsMod.toFile(), true);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.fit(game.addShip("atlas"), "nomad_member");
        FactionAPI player = game.sector.getPlayerFaction();
        // The size filter is expected to drop eagle, and the typed search is expected to keep
        // hound while dropping lasher.
        player.getKnownShips().addAll(List.of("hound", "lasher", "eagle"));
        // These ids must match the csv ids written above, or the guns would not appear as known
        // blueprints.
        for (int i = 10; i < 45; i++) player.getKnownWeapons().add("forge_gun_" + i);
        game.advanceDays(31f);
        NomadFleetData fd = NomadFleetData.getInstance();
        // Advancing the days can leave a core tab open; it is closed so the next press opens
        // Manage.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");

        // The line gets its space on the Overview.
        assertTrue(game.press("管理 (Y)"));
        game.press("nomad_tab*overview");
        // The forge works only with allocated space; MAX assigns what the stepper allows, and
        // autoforgeSpace confirms it is above zero.
        assertTrue(game.press("ov_alloc*nomad_autoforge*MAX"));
        assertTrue(NomadAutoforge.autoforgeSpace(fd) > 0f);

        // Weapons: 35 known guns over two pages of 30.
        game.press("nomad_tab*autoforge");
        assertTrue(game.press("af_weapons"));
        String page1 = game.print();
        assertTrue(page1.contains("\"第 1 / 2 页\""), page1);
        // Counts the queue buttons for forge guns on the page: 30 here and 5 on page two.
        assertEquals(30, count(page1, "data=af_queue*weapon*forge_gun_"));
        assertTrue(page1.contains("[< 上一页] disabled"), page1);
        assertTrue(game.press("af_nextpage"));
        String page2 = game.print();
        assertTrue(page2.contains("\"第 2 / 2 页\""), page2);
        assertEquals(5, count(page2, "data=af_queue*weapon*forge_gun_"));
        assertTrue(page2.contains("[下一页 >] disabled"), page2);

        // Ships, filtered by size, then searched by typing.
        assertTrue(game.press("af_ships"));
        assertTrue(game.print().contains("data=af_queue*ship*eagle"));
        assertTrue(game.press("af_size*FRIGATE"));
        String frigates = game.print();
        assertFalse(frigates.contains("data=af_queue*ship*eagle"), frigates);
        assertTrue(frigates.contains("data=af_queue*ship*lasher"), frigates);
        // Types into the first text field on the screen, the search box; the empty frame below
        // lets the list rebuild before it is printed.
        UiHost.type(UiHost.textFields(game.screen()).get(0), "hou");
        game.frame(new ArrayList<>());
        String searched = game.print();
        assertTrue(searched.contains("<field \"hou\""), searched);
        assertTrue(searched.contains("data=af_queue*ship*hound"), searched);
        assertFalse(searched.contains("data=af_queue*ship*lasher"), searched);

        // Clear asks first; cancel keeps the queue, accept empties it.
        assertTrue(game.press("af_queue*ship*hound"));
        // One item queued against a cap of 100.
        assertTrue(game.print().contains("== 队列：第 1 / 100 项 =="), game.print());
        assertEquals("锻造炉队列加入：Hound。", fd.getHistory().get(0));
        assertTrue(game.press("af_clear"));
        assertTrue(game.print().contains("\"清空锻造炉队列？已投入的进度将丢失。\""), game.print());
        // Cancelling the dialog leaves the single Hound in the queue.
        assertTrue(game.press("nomad_confirm_cancel"));
        assertEquals(1, fd.getAutoforgeQueue().size());
        // A second press of clear reopens the dialog, this time accepted.
        game.press("af_clear");
        assertTrue(game.press("nomad_confirm_ok"));
        assertTrue(fd.getAutoforgeQueue().isEmpty());
        assertTrue(game.print().contains("== 队列：第 0 / 100 项 =="), game.print());

        // Paused, the line does not move.
        game.press("af_queue*ship*hound");
        // The pause button toggles and then reads as resume.
        assertTrue(game.press("af_pause"));
        assertTrue(game.print().contains("[恢复] data=af_pause"), game.print());
        game.press("管理 (Y)");
        game.advanceDays(5f);
        // Five paused days leave the head item with zero progress points.
        assertEquals(0f, NomadAutoforge.headPoints(fd));

        // Resumed, with metals to draw, the hull comes after its days, d-modded and mothballed.
        game.press("管理 (Y)");
        game.press("nomad_tab*autoforge");
        // Pressing the same button again resumes the line.
        assertTrue(game.press("af_pause"));
        assertTrue(game.print().contains("== 建造中 =="), game.print());
        game.press("管理 (Y)");
        // The forge draws these commodities to progress, so they are added only once the line is
        // running.
        game.player.getCargo().addCommodity("metals", 150f);
        game.player.getCargo().addCommodity("rare_metals", 20f);
        game.player.getCargo().addCommodity("heavy_machinery", 20f);
        int ships = game.player.getFleetData().getMembersListCopy().size();
        game.advanceDays(10f);
        // Ten days are not enough for the build, so the fleet size is unchanged.
        assertEquals(ships, game.player.getFleetData().getMembersListCopy().size());
        // Fifty days in total after adding the metals cover the build, and the queue empties.
        game.advanceDays(40f);
        assertTrue(fd.getAutoforgeQueue().isEmpty());
        List<FleetMemberAPI> members = game.player.getFleetData().getMembersListCopy();
        assertEquals(ships + 1, members.size());
        // The delivered hull is taken as the last member of the fleet.
        FleetMemberAPI hound = members.get(members.size() - 1);
        assertEquals("Hound", hound.getHullSpec().getHullName());
        // The hull mod count must equal the d-mod count for this fleet data, so the new hull
        // carries no other hull mods.
        assertEquals(NomadAutoforge.dModsFor(fd), hound.getVariant().getHullMods().size(),
                hound.getVariant().getHullMods().toString());
        assertTrue(hound.getRepairTracker().isMothballed());
        assertTrue(fd.getHistory().contains("锻造炉交付了 a Hound。"), fd.getHistory().toString());
        assertTrue(game.ui().getMessages().toString().contains("锻造炉交付了 a Hound"),
                game.ui().getMessages().toString());
    }

    /**
     * Counts occurrences by restarting the search one character past each match, so overlapping
     * matches are counted too.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }
}
