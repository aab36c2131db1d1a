package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.loading.HullModSpecAPI;

import driver.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import lunalib.lunaRefit.LunaRefitManager;
import lunalib.lunaSettings.LunaSettings;
import nomad.topbar.NomadRefitLunaButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the mod load scales the five hull mods' OP costs and registers the LunaLib hooks once. */
class ModLoadTest {

    /** hull_mods.csv costs (frigate, destroyer, cruiser, capital) x 1.5, rounded. */
    private static final int[] FLAGSHIP_X15 = {8, 15, 23, 38};
    /**
     * Costs for every hull mod but the flagship one. The cruiser cost of 15 times 1.5 is 22.5 and
     * is kept as 23 in the flagship row, so halves round up.
     */
    private static final int[] MEMBER_X15 = {3, 6, 9, 15};

    @TempDir
    Path otherMod;

    /**
     * LunaLib's values, listeners and refit buttons are shared across tests; clearing them keeps
     * one test's hooks out of the next test's counts.
     */
    @BeforeEach
    void freshLunaLib() {
        LunaSettings.resetValues();
        LunaSettings.clearListeners();
        LunaRefitManager.clearRefitButtons();
    }

    @Test
    void settingsValueScalesCostsWithoutLunaLib() throws Exception {
        // A mod loaded after Nomad overrides the multiplier in settings.json.
        Files.writeString(otherMod.resolve("mod_info.json"), "{\"id\":\"op_tweak\",\"name\":\"OP\"}");
        Files.createDirectories(otherMod.resolve("data/config"));
        Files.writeString(otherMod.resolve("data/config/settings.json"), "{\"nomad_op_cost_mult\": 1.5}");

        // With the second flag false, no LunaLib listener or refit button is registered.
        Game.load(new File("."), false, false, otherMod.toFile());

        assertCosts();
        assertEquals(0, LunaSettings.getSettingsListeners().size());
        assertEquals(0, LunaRefitManager.getRefitButtons().size());
    }

    @Test
    void lunaLibValueWinsAndHooksRegisterOnce() throws Exception {
        // The player's saved LunaLib value (settings.json keeps 1.0).
        LunaSettings.setValue(NomadSettings.MOD_ID, "nomad_op_cost_mult", 1.5);

        Game game = Game.load(new File("."), true, false);
        assertCosts();

        // F8 re-applies from the CSV costs (no compounding) and adds no second hook.
        game.plugin.onDevModeF8Reload();
        game.newGame("dominator");
        assertCosts();
        // Exactly one cost listener and one refit button after the load, F8 and a new game.
        assertEquals(1, LunaSettings.getSettingsListeners().stream()
                .filter(l -> l instanceof NomadOpCostLunaListener).count());
        assertEquals(1, LunaRefitManager.getRefitButtons().stream()
                .filter(b -> b instanceof NomadRefitLunaButton).count());
    }

    private static void assertCosts() {
        for (String id : NomadManager.ALL_HULLMOD_IDS) {
            HullModSpecAPI s = Global.getSettings().getHullModSpec(id);
            int[] got = {s.getFrigateCost(), s.getDestroyerCost(), s.getCruiserCost(), s.getCapitalCost()};
            // The flagship mod checks against its own row; every other id checks against the
            // member row.
            assertArrayEquals(id.equals("nomad_flagship") ? FLAGSHIP_X15 : MEMBER_X15, got, id);
        }
    }
}
