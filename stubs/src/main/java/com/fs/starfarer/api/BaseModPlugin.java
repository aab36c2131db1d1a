// Stand-in for Starsector's com.fs.starfarer.api.BaseModPlugin: the lifecycle hooks the game calls on a mod's plugin.
package com.fs.starfarer.api;

/**
 * Base class of a mod's plugin (named by {@code modPlugin} in mod_info.json). The host calls
 * these at application load, new game, game load and dev-mode reload. All do nothing here.
 */
public class BaseModPlugin {

    /** Called once, after every mod's data is loaded. */
    public void onApplicationLoad() throws Exception {
    }

    /** Called when a new game is created, before {@link #onGameLoad(boolean)}. */
    public void onNewGame() {
    }

    /** Called every time a game is loaded, and after a new game with {@code newGame} true. */
    public void onGameLoad(boolean newGame) {
    }

    /** Called when the player reloads data with F8 in dev mode. */
    public void onDevModeF8Reload() {
    }
}
