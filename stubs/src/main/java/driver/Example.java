// The example README runs: loads the mod through the driver, founds the flotilla, runs a month
// and prints the flotilla and the Manage screen.
package driver;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import nomad.data.NomadFleetData;

import java.io.File;

/** README's example. */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Game game = Game.load(new File("."), false, false);
        game.newGame("dominator");
        FleetMemberAPI flagship = game.player.getFleetData().getMembersListCopy().get(0);
        String refused = game.fit(flagship, "nomad_flagship");
        System.out.println("fit nomad_flagship on " + flagship.getHullSpec().getHullName() + ": "
                + (refused == null ? "fitted" : refused));
        game.advanceDays(31f);

        NomadFleetData data = NomadFleetData.getInstance();
        System.out.println("== Flotilla on " + game.sector.getClock().getDateString() + " ==");
        System.out.println("residents " + data.getResidents() + ", berths " + data.getCachedBerths()
                + ", space " + data.getCachedSpace());
        CargoAPI stores = data.getFlotillaCargo();
        System.out.println("stores " + stores.getCommodities());
        System.out.println("== Manage screen ==");
        if (game.ui().getCore().getCurrentTab() != null) {
            // The founding opened it on the Manual: the button closes it, and opens it again.
            game.press("管理 (Y)");
        }
        game.press("管理 (Y)");
        System.out.println(game.print());
    }
}
