package nomad.campaign.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.IndustrySpecAPI;
import com.fs.starfarer.api.campaign.econ.MonthlyReport;
import com.fs.starfarer.api.impl.campaign.shared.SharedData;

import driver.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import nomad.campaign.tables.othermod.OtherAllocEffect;
import nomad.campaign.tables.othermod.OtherItemEffect;
import nomad.campaign.tables.othermod.OtherWorkEffect;
import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 18: a second mod's Works, items and allocations rows name effect classes of its own; each
 * is applied, ticked and cleared, and what it asks for lands in the flotilla, the report and the fleet.
 */
class TablePluginsTest {

    /**
     * The plugin column takes fully qualified class names.
     */
    private static final String PKG = "nomad.campaign.tables.othermod.";

    /**
     * A new temporary folder for each test, so the other mod is written fresh every time.
     */
    @TempDir
    Path mods;

    private static void write(Path file, String text) throws Exception {
        // The table paths are nested, so their folders are made first.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** The other mod's folder: its mod_info.json, one row in each Nomad table, and its item's spec. */
    private File otherMod() throws Exception {
        Path mod = mods.resolve("other_mod");
        write(mod.resolve("mod_info.json"), "{\"id\":\"other_mod\",\"name\":\"Other Mod\",\"version\":\"1.0\"}");
        // The effect column is empty, so the row's behaviour comes only from its plugin class.
        write(mod.resolve("data/config/nomad/nomad_works.csv"),
                "id,name,category,scope,cost,space,staff,pctOfTotal,illustration,effect,plugin\n"
                        + "other_still,蒸馏塔,Economy,,10000,5,2,0,,," + PKG + "OtherWorkEffect\n");
        write(mod.resolve("data/config/nomad/nomad_items.csv"),
                "id,effect,efficiency,plugin\nother_idol,,0," + PKG + "OtherItemEffect\n");
        write(mod.resolve("data/config/nomad/nomad_allocations.csv"),
                "id,name,effect,staffPerSpace,icon,plugin\nother_dredge,疏浚,,0.1,,"
                        + PKG + "OtherAllocEffect\n");
        // The item needs its own special-item spec before it can be added to cargo; it is tagged
        // as a colony item.
        write(mod.resolve("data/campaign/special_items.csv"),
                "id,name,base_price,plugin,tags,icon,desc\nother_idol,神像,1000,,colony_item,,一尊神像。\n");
        return mod.toFile();
    }

    /**
     * Income of one row under the flotilla's credits node in the current monthly report.
     */
    private static float income(String rowNode) {
        MonthlyReport report = SharedData.getData().getCurrentReport();
        return report.getNode("node_id_nomad_credits", rowNode).income;
    }

    /** Opens the Manage screen docked at the colony, on the Items tab. */
    private static void dockOnItems(Game game) {
        game.openMarket(game.colony);
        // One frame lets the market dialog settle before Manage is opened over it.
        game.frame(new ArrayList<>());
        assertTrue(game.press("管理 (Y)"));
        assertTrue(game.press("物品"));
    }

    @Test
    void otherModsEffectClassesRunAndTheirPayloadLands() throws Exception {
        // The other mod's folder is loaded beside this one.
        Game game = Game.load(new File("."), false, false, otherMod());
        game.newGame("dominator");
        assertEquals(null, game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship"));
        assertEquals(null, game.fit(game.addShip("atlas"), "nomad_member"));
        game.advanceDays(10f);   // assembled; economy ticks fall on days 10, 20, 30 of each month
        NomadFleetData data = NomadFleetData.getInstance();
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");

        // Allocation: the stepper buys 10 space of the other mod's row; the Work is built; the item
        // is installed while docked at a port.
        assertTrue(game.press("概览"));
        // The stepper adds 10 space to the other mod's allocation row.
        assertTrue(game.press("ov_alloc*other_dredge*10"));
        assertTrue(game.press("设施"));
        // The Work's row shows its name and the Economy category under its localized label.
        assertTrue(Pattern.compile("# 蒸馏塔\\s+\"[^\"]*\"\\s+Tooltip\\s+\"经济类\"").matcher(game.print()).find());
        assertTrue(game.press("wk_build*other_still"));
        // A spaceport makes the colony a port, so items can be installed while docked.
        game.colony.addIndustry(new IndustrySpecAPI("spaceport", "太空港", "spaceport"));
        game.player.getCargo().addSpecial(new SpecialItemData("other_idol", null), 1f);
        dockOnItems(game);
        assertTrue(game.press("it_install*other_idol"));
        assertEquals(List.of("other_idol"), data.getInstalledItems());
        game.closeMarket(game.colony);
        float ore = data.getFlotillaCargo().getCommodityQuantity("ore");
        float rareOre = data.getFlotillaCargo().getCommodityQuantity("rare_ore");

        game.advanceDays(30f);   // day 40: three ticks, the last one this month; the Work comes online
        // Ticks fall on days 20, 30 and 40: three.
        assertEquals(3, OtherAllocEffect.ticks);
        assertEquals(ore + OtherAllocEffect.oreAsked, data.getFlotillaCargo().getCommodityQuantity("ore"), 0.01f);
        // Only the day-40 tick falls in this month's report, so one tick's 100 credits show.
        assertEquals(100f, income("node_id_nomad_alloc_other_dredge"), 0.01f);
        assertEquals(1, OtherItemEffect.applied);
        assertEquals(3, OtherItemEffect.ticks);
        assertEquals(rareOre + OtherItemEffect.rareOreAsked,
                data.getFlotillaCargo().getCommodityQuantity("rare_ore"), 0.01f);
        assertEquals(200f, income("node_id_nomad_row_other_idol"), 0.01f);
        assertEquals(List.of("other_still"), data.getWorks());
        // The Work is online but not yet applied; its first tick comes next.
        assertEquals(0, OtherWorkEffect.applied);

        float volatiles = data.getFlotillaCargo().getCommodityQuantity("volatiles");
        game.advanceDays(10f);   // day 50: the Work's first tick
        assertEquals(1, OtherWorkEffect.applied);
        assertEquals(1, OtherWorkEffect.ticks);
        assertEquals(volatiles + OtherWorkEffect.volatilesAsked,
                data.getFlotillaCargo().getCommodityQuantity("volatiles"), 0.01f);
        assertEquals(500f, income("node_id_nomad_row_other_still"), 0.01f);
        // +20% sensor range: 100 becomes 120.
        assertEquals(120f, game.player.getStats().getSensorRangeMod().computeEffective(100f), 0.01f);

        // Uninstalling the item and scrapping the Work (with its confirm) clear both on the next tick.
        dockOnItems(game);
        assertTrue(game.press("it_uninstall*other_idol"));
        game.closeMarket(game.colony);
        assertTrue(game.press("管理 (Y)"));
        assertTrue(game.press("设施"));
        assertTrue(game.press("wk_scrap*other_still"));
        // The scrap needs the confirm before it takes effect.
        assertTrue(game.press("nomad_confirm_ok"));
        game.advanceDays(10f);
        assertEquals(1, OtherWorkEffect.cleared);
        assertEquals(1, OtherItemEffect.cleared);
        // Once the Work is cleared, the sensor percent is gone: 100 stays 100.
        assertEquals(100f, game.player.getStats().getSensorRangeMod().computeEffective(100f), 0.01f);
    }
}
