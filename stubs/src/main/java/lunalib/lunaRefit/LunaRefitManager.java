// Stand-in for LunaLib's lunalib.lunaRefit.LunaRefitManager: the list of buttons LunaLib adds to the refit screen.
package lunalib.lunaRefit;

import java.util.ArrayList;
import java.util.List;

/**
 * The refit-screen buttons mods register. The host reads them with {@link #getRefitButtons()}.
 */
public final class LunaRefitManager {

    private static final List<BaseRefitButton> BUTTONS = new ArrayList<>();

    private LunaRefitManager() {
    }

    /** Adds a button to the refit screen's list. */
    public static void addRefitButton(BaseRefitButton button) {
        BUTTONS.add(button);
    }

    /** True if a button of exactly this class is registered. */
    public static boolean hasButtonOfClass(Class<?> clazz) {
        for (BaseRefitButton b : BUTTONS) {
            if (b.getClass() == clazz) return true;
        }
        return false;
    }

    /** Host hook: the registered buttons, in order. */
    public static List<BaseRefitButton> getRefitButtons() {
        return new ArrayList<>(BUTTONS);
    }

    /** Host hook: removes every button. */
    public static void clearRefitButtons() {
        BUTTONS.clear();
    }
}
