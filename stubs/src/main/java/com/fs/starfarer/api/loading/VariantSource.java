// Stand-in for Starsector's com.fs.starfarer.api.loading.VariantSource: where a variant came from.
package com.fs.starfarer.api.loading;

/** Where a variant came from: the bare hull, or a refit (owned by its member). */
public enum VariantSource { HULL, REFIT }
