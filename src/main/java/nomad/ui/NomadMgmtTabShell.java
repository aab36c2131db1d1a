package nomad.ui;

import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.ui.interfacenew;
import com.fs.starfarer.ui.newui.Y;

/**
 * The panel shell for the management screen's tab. It stages the screen's root as
 * its only child at construction and releases the screen statics when the tab closes.
 */
public class NomadMgmtTabShell extends interfacenew implements Y {

    public NomadMgmtTabShell(float width, float height) {
        super(width, height);
        // The screen is staged here and promoted once construction has finished.
        CustomPanelAPI root = NomadMgmtScreen.stageForShell(this, width, height);
        addComponent(root).inTL(0f, 0f);
    }

    @Override
    public void tabClosed() {
        // Passing itself means only this shell's screen is released.
        NomadMgmtScreen.onTabClosed(this);
    }
}
