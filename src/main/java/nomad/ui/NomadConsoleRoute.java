package nomad.ui;

import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;

/** Button fan-in that forwards presses to the live console panel. */
final class NomadConsoleRoute extends BaseCustomUIPanelPlugin {

    /**
     * A single shared instance. Each press goes to whichever panel is live at press time, or to
     * the intel host if none is.
     */
    static final NomadConsoleRoute INSTANCE = new NomadConsoleRoute();

    private NomadConsoleRoute() {}

    @Override
    public void buttonPressed(Object buttonId) {
        NomadConsolePanel.routeButton(buttonId);
    }
}
