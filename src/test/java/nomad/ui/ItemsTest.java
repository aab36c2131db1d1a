package nomad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.IndustrySpecAPI;
import com.fs.starfarer.api.campaign.econ.MonthlyReport;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;

import driver.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import nomad.api.BaseNomadItemEffect;
import nomad.api.NomadItemTick;
import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: colony items listed, installed and uninstalled through the Manage screen's Items tab. */
class ItemsTest {

    /** An item effect another mod names in its items row: pays credits each tick. */
    public static class Rebate extends BaseNomadItemEffect {
        /** Built by the mod from the row's class name. */
        public Rebate() {
        }

        @Override
        public void applyTick(NomadItemTick t) {
            // Pays 100 credits on every tick while installed; the income report check at the end
            // looks for the row this payment makes.
            t.addCredits(100f);
        }
    }

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; here it is the other
     * mod's folder.
     */
    @TempDir
    Path otherMod;

    @Test
    void itemsAreListedInstalledAndGivenBack() throws Exception {
        // Another mod gives the coronal tap an effect class that pays credits.
        Files.writeString(otherMod.resolve("mod_info.json"), "{\"id\":\"forge_items\",\"name\":\"Items\"}");
        Path table = otherMod.resolve("data/config/nomad/nomad_items.csv");
        Files.createDirectories(table.getParent());
        // getName gives the binary name of the nested class, with its $
        // (nomad.ui.ItemsTest$Rebate), the form reflection loads; getCanonicalName would give a
        // dot there. The effect column is left empty.
        Files.writeString(table, "id,effect,efficiency,plugin\ncoronal_portal,,0.1," + Rebate.class.getName() + "\n",
                StandardCharsets.UTF_8);

        Game game = Game.load(new File("."), true, false);
        // Registered and enabled before newGame, so its items table is there when the game starts.
        game.settings.addMod("forge_items", otherMod.toFile(), true);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.fit(game.addShip("atlas"), "nomad_member");
        game.advanceDays(31f);
        NomadFleetData fd = NomadFleetData.getInstance();
        // The 31 days found the flotilla, which can open the screen by itself; closing it here
        // makes the next Manage press open it.
        if (game.ui().getCore().getCurrentTab() != null) game.press("管理 (Y)");

        // Kept so the same item can be looked up in the fleet cargo later.
        SpecialItemData nanites = new SpecialItemData("soil_nanites", null);
        game.player.getCargo().addSpecial(nanites, 1f);
        game.player.getCargo().addSpecial(new SpecialItemData("coronal_portal", null), 1f);
        game.colony.getSubmarket("storage").getCargo().addSpecial(new SpecialItemData("mantle_bore", null), 1f);

        // Undocked: listed with where each is held, Install disabled.
        assertTrue(game.press("管理 (Y)"));
        game.press("nomad_tab*overview");
        // The food yield checks below read this row.
        assertTrue(game.press("ov_alloc*food*10"));
        assertTrue(game.press("nomad_tab*items"));
        String undocked = game.print();
        assertTrue(undocked.contains("# 土壤纳米机器"), undocked);
        assertTrue(undocked.contains("在你的舰队货舱中"), undocked);
        assertTrue(undocked.contains("# 地幔钻机"), undocked);
        assertTrue(undocked.contains("在 Jangala 的仓库中"), undocked);
        assertTrue(undocked.contains("[Install] disabled data=it_install*soil_nanites"), undocked);
        // Pressed while disabled: nothing may be installed.
        game.press("it_install*soil_nanites");
        assertTrue(fd.getInstalledItems().isEmpty());
        game.press("管理 (Y)");

        // Docked at the colony (it has a spaceport): Install takes one into the flotilla.
        game.colony.addIndustry(new IndustrySpecAPI("spaceport", "Spaceport", "spaceport"));
        game.openMarket(game.colony);
        // One frame with no input after opening the market, before the docked Manage button is
        // pressed.
        game.frame(new ArrayList<>());
        assertTrue(game.press("管理 (Y)"));
        game.press("nomad_tab*overview");
        // Baseline before any install, to compare with the 150% below.
        assertTrue(foodRow(game.print()).contains("\"100%\""), foodRow(game.print()));
        game.press("nomad_tab*items");
        assertTrue(game.press("it_install*soil_nanites"));
        String installed = game.print();
        assertTrue(installed.contains("== Installed =="), installed);
        assertTrue(installed.contains("[Uninstall] data=it_uninstall*soil_nanites"), installed);
        assertEquals(List.of("soil_nanites"), fd.getInstalledItems());
        // The installed item came out of the fleet cargo, which held the only one.
        assertEquals(0f, game.player.getCargo().getQuantity(CargoAPI.CargoItemType.SPECIAL, nanites));
        // History is newest first.
        assertEquals("安装了 土壤纳米机器。", fd.getHistory().get(0));

        // Production follows: food yields +50%.
        game.press("nomad_tab*overview");
        assertTrue(foodRow(game.print()).contains("\"150%\""), foodRow(game.print()));

        // Uninstall gives it back to the player's cargo.
        game.press("nomad_tab*items");
        assertTrue(game.press("it_uninstall*soil_nanites"));
        assertTrue(fd.getInstalledItems().isEmpty());
        // Uninstall returns it to the fleet cargo, not to the colony storage.
        assertEquals(1f, game.player.getCargo().getQuantity(CargoAPI.CargoItemType.SPECIAL, nanites));
        assertEquals("拆下了 土壤纳米机器。", fd.getHistory().get(0));
        // Install is enabled again: the line carries no disabled flag.
        assertTrue(game.print().contains("[Install] data=it_install*soil_nanites"), game.print());

        // An installed item that pays credits has its own row in the income report, under its name.
        assertTrue(game.press("it_install*coronal_portal"));
        game.advanceDays(11f);
        List<String> names = new ArrayList<>();
        // The whole report tree is searched, at every depth, since only the row's display name is
        // known.
        collect(SharedData.getData().getCurrentReport().getRoot(), names);
        assertTrue(names.contains("日冕超空间分接器"), names.toString());
    }

    /** The Overview's food allocation row as printed, up to its steppers. */
    private static String foodRow(String screen) {
        // If the row is missing, end and start are both -1 and substring throws, failing with an
        // exception instead of an assertion message.
        int end = screen.indexOf("data=ov_alloc*food*ZERO");
        int start = screen.lastIndexOf("\"食品\"", end);
        return screen.substring(start, end);
    }

    /**
     * Depth-first; nodes without a name are skipped, but their children are still visited.
     */
    private static void collect(MonthlyReport.FDNode node, List<String> names) {
        if (node.name != null) names.add(node.name);
        for (MonthlyReport.FDNode c : node.children.values()) collect(c, names);
    }
}
