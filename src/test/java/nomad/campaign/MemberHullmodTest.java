/*
 * Measures a Colossus before and after the member hull mod is fitted in a founded flotilla. Cargo
 * and crew drop by the default 30% dedication, supplies rise by 10% and speed is unchanged. The
 * test then checks that an old hold variant has no cargo left. It turns on three LunaLib nerfs and
 * checks speed, rate of fire and max CR after a stats update, and finally reads the tooltip text.
 */
package nomad.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import driver.Game;

import java.io.File;

import lunalib.lunaSettings.LunaSettings;

import org.junit.jupiter.api.Test;

/** Job 4: member hull mods change cargo, crew and supplies by the dedication; the nerfs; the tooltip. */
class MemberHullmodTest {

    @Test
    void memberStatsFollowTheDedicationAndTheNerfs() throws Exception {
        Game game = Game.load(new File("."), true, false);
        game.newGame("dominator");
        game.fit(game.player.getFleetData().getMembersListCopy().get(0), "nomad_flagship");
        game.advanceDays(1f);
        FleetMemberAPI ship = game.addShip("colossus");
        // These baselines are taken before the mod is fitted, so the checks below are ratios
        // against the bare hull; for example, 1000 cargo must become 700.
        float cargo = ship.getCargoCapacity();
        float crew = ship.getMaxCrew();
        float supplies = ship.getSuppliesPerMonth();
        float speed = ship.getStats().getMaxSpeed().getModifiedValue();

        // Default dedication: 30% of cargo and of crew berths; supplies +10%.
        assertNull(game.fit(ship, "nomad_member"));
        assertEquals(cargo * 0.7f, ship.getCargoCapacity(), 0.01f);
        assertEquals(crew * 0.7f, ship.getMaxCrew(), 0.5f);
        assertEquals(supplies * 1.1f, ship.getSuppliesPerMonth(), 0.01f);
        // Speed is unchanged here because the nerfs are still off.
        assertEquals(speed, ship.getStats().getMaxSpeed().getModifiedValue());

        // An older save's hold member gives all its cargo to the flotilla.
        FleetMemberAPI hold = game.addShip("colossus");
        hold.getVariant().addMod("nomad_member_hold");
        // The stats update is needed for the added mod to reach the cargo capacity.
        hold.updateStats();
        assertEquals(0f, hold.getCargoCapacity(), 0.01f);

        // The LunaLib nerfs take on the next stats update.
        LunaSettings.setValue(NomadSettings.MOD_ID, "nomad_nerf_speed", true);
        LunaSettings.setValue(NomadSettings.MOD_ID, "nomad_nerf_rof", true);
        LunaSettings.setValue(NomadSettings.MOD_ID, "nomad_nerf_cr", true);
        // The nerf flags are read when stats are recomputed, so without this call the three
        // settings would show no effect.
        ship.updateStats();
        MutableShipStatsAPI stats = ship.getStats();
        assertEquals(speed * 0.85f, stats.getMaxSpeed().getModifiedValue(), 0.01f);
        // The rate-of-fire multipliers start at 1, so a 15% nerf leaves exactly 0.85.
        assertEquals(0.85f, stats.getBallisticRoFMult().getModifiedValue(), 0.001f);
        assertEquals(0.85f, stats.getEnergyRoFMult().getModifiedValue(), 0.001f);
        assertEquals(0.85f, stats.getMissileRoFMult().getModifiedValue(), 0.001f);
        // Max CR is only checked to be below its full value of 1, not against an exact figure.
        assertTrue(stats.getMaxCombatReadiness().getModifiedValue() < 1f);

        String tooltip = game.hullModTooltip(ship, "nomad_member");
        System.out.println(tooltip);
        assertTrue(tooltip.contains("货舱默认 30%"), tooltip);
        // No unfilled format placeholder may remain in the rendered tooltip.
        assertFalse(tooltip.contains("%s"), tooltip);
        assertTrue(tooltip.contains("不利条件"), tooltip);
        assertTrue(tooltip.contains("最高航速 -15%"), tooltip);
        assertTrue(tooltip.contains("武器射速 -15%"), tooltip);
        assertTrue(tooltip.contains("最大战备值 -15%"), tooltip);
    }
}
