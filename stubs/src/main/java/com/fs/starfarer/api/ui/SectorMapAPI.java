// Stand-in for Starsector's com.fs.starfarer.api.ui.SectorMapAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

/** The intel screen's sector map; passed to intel plugins when they list their tags. */
public class SectorMapAPI {
}
