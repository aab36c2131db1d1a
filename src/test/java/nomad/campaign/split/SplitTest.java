package nomad.campaign.split;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;

import driver.Game;

import java.io.File;
import java.util.List;

import nomad.data.NomadFleetData;

import org.junit.jupiter.api.Test;

/** Job 12: Detach, the refusals, talking to the detached fleet to rejoin, and its losses. */
class SplitTest {

    private Game game;
    private FleetMemberAPI flagship;
    private FleetMemberAPI hauler;

    /** A founded flotilla of a Dominator flagship and an Atlas member, beside an Eagle that stays. */
    private NomadFleetData found() throws Exception {
        game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        flagship = game.player.getFleetData().getMembersListCopy().get(0);
        assertNull(game.fit(flagship, "nomad_flagship"));
        hauler = game.addShip("atlas");
        assertNull(game.fit(hauler, "nomad_member"));
        // The Eagle is not fitted as a member, so it stays with the player after a detach.
        game.addShip("eagle");
        // Ten days is enough for the founding.
        game.advanceDays(10f);
        return NomadFleetData.getInstance();
    }

    /** Detaches through the Overview's button and its confirm. */
    private CampaignFleetAPI detach() {
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");
        assertTrue(game.press("概览"));
        assertTrue(game.press("ov_split"));
        // The confirm states the monthly upkeep while stationed before anything is detached.
        assertTrue(game.print().contains("驻留期间每月消耗"));
        assertTrue(game.press("脱离"));
        return NomadSplitter.findDetachedFleet();
    }

    private String lastMessage() {
        List<?> msgs = game.ui().getMessages();
        return ((MessageIntel) msgs.get(msgs.size() - 1)).getText();
    }

    @Test
    void detachHoldsStationAndTalkingToItRejoins() throws Exception {
        NomadFleetData data = found();
        CampaignFleetAPI det = detach();

        assertNotNull(det);
        assertEquals(game.system, det.getContainingLocation());
        // Only the flagship and the member leave, in fleet order. The player keeps the Eagle.
        assertEquals(List.of(flagship, hauler), det.getFleetData().getMembersListCopy());
        assertEquals(1, game.player.getFleetData().getMembersListCopy().size());
        // The detached fleet holds station in a passive orbit around the planet.
        assertEquals(FleetAssignment.ORBIT_PASSIVE, det.getCurrentAssignment().assignment);
        assertEquals(game.planet, det.getCurrentAssignment().target);
        assertTrue(data.isDetached());
        assertEquals("船队在 Corvus 脱离，2 艘舰船驻留。", data.getHistory().get(0));
        // canSplit gives a refusal reason, or null when a split is allowed.
        assertEquals("船队已经脱离。", NomadSplitter.canSplit());
        game.advanceDays(3f);

        InteractionDialogAPI dialog = game.talkTo(det);
        assertTrue(dialog.getPlugin() instanceof NomadFleetInteraction);
        assertTrue(dialog.print().contains("船队驻留中，2 艘舰船待命。"));
        assertTrue(dialog.selectOption("归队"));
        assertTrue(dialog.print().contains("船队重新编入你的舰队。"));
        // After a rejoin the option is gone, so a second select fails.
        assertFalse(dialog.selectOption("归队"));
        assertTrue(dialog.selectOption("离开"));

        assertEquals(3, game.player.getFleetData().getMembersListCopy().size());
        assertTrue(det.isDespawned());
        assertFalse(data.isDetached());
        assertNull(NomadSplitter.findDetachedFleet());
        assertEquals("脱离的船队已归队。", data.getHistory().get(0));
        // A rejoin counts as no loss, so no cargo pods are spawned.
        assertTrue(game.system.getCustomEntities().isEmpty());   // a rejoin is no loss: no pods
        assertNull(NomadSplitter.canSplit());
    }

    @Test
    void eachRefusalGivesItsReason() throws Exception {
        game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        // Before any founding the first refusal applies.
        assertEquals("尚无船队。", NomadSplitter.canSplit());

        // found() loads a fresh game, replacing the one above.
        found();
        game.system.removeEntity(game.player);
        // The player is moved into hyperspace to reach that refusal.
        game.sector.getHyperspace().addEntity(game.player);
        assertEquals("无法在超空间中脱离。", NomadSplitter.canSplit());
        if (game.ui().getCore().getCurrentTab() == null) game.press("管理 (Y)");
        game.press("概览");
        assertTrue(game.print().contains("[脱离船队] disabled"));
        // The press still returns true. Only the unchanged detached state shows it did nothing.
        assertTrue(game.press("ov_split"));   // a disabled button's press does nothing
        assertFalse(NomadFleetData.getInstance().isDetached());
        game.sector.getHyperspace().removeEntity(game.player);
        // Put the player back so the next refusals are reachable.
        game.system.addEntity(game.player);

        PersonAPI captain = flagship.getCaptain();
        PersonAPI me = new PersonAPI();
        me.setPlayer(true);
        // A captain flagged as the player means the player is flying the flagship.
        flagship.setCaptain(me);
        assertEquals("你正在驾驶旗舰，无法让它脱离。", NomadSplitter.canSplit());
        // Restore the captain so only the next condition can refuse.
        flagship.setCaptain(captain);

        game.player.getFleetData().removeFleetMember(flagship);
        assertEquals("旗舰不在你的舰队中。", NomadSplitter.canSplit());
    }

    @Test
    void battleLossIsReportedAndDestructionSpillsPods() throws Exception {
        NomadFleetData data = found();
        float food = data.getFlotillaCargo().getCommodityQuantity("food");
        // There must be some food, or the pod check below proves nothing.
        assertTrue(food > 0f);
        CampaignFleetAPI det = detach();
        CampaignFleetAPI pirates = new CampaignFleetAPI("pirates", "Pirates", null);

        // Losing one of two ships keeps the fleet: it stays detached and keeps orbiting.
        game.battle(det, pirates, List.of(hauler));
        assertEquals("脱离的船队损失了 1 艘舰船（Corvus）", lastMessage());
        assertEquals(List.of(flagship), det.getFleetData().getMembersListCopy());
        assertTrue(data.isDetached());
        assertEquals(FleetAssignment.ORBIT_PASSIVE, det.getCurrentAssignment().assignment);

        // Losing the last ship destroys the detached fleet.
        game.battle(det, pirates, List.of(flagship));
        assertTrue(det.isDespawned());
        assertEquals("脱离的船队在 Corvus 被摧毁，货物散落在残骸中", lastMessage());
        assertEquals("脱离的船队被摧毁，货物散落在残骸中。", data.getHistory().get(0));
        assertFalse(data.isDetached());
        // Destruction leaves no residents.
        assertEquals(0f, data.getResidents());
        List<CustomCampaignEntityAPI> pods = game.system.getCustomEntities();
        assertEquals(1, pods.size());
        // All the flotilla's food goes into the single pod, and the flotilla cargo is left with
        // none.
        assertEquals(food, pods.get(0).getCargo().getCommodityQuantity("food"), 0.01f);
        assertEquals(0f, data.getFlotillaCargo().getCommodityQuantity("food"));
    }
}
