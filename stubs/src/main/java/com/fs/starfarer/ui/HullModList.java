// Stand-in for Starsector's refit hull mod list (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

import java.util.ArrayList;
import java.util.List;

/** One row per hull mod of the variant, top-down. */
public class HullModList extends UIPanelAPI {
    private static final float ROW_H = 24f;
    private final List<HullModRow> items = new ArrayList<>();

    /** Rows for {@code variant}'s hull mods (ids without a spec are skipped). */
    public HullModList(float width, float height, ShipVariantAPI variant) {
        super(width, height);
        float y = getFirstItemYPad();
        for (String id : variant.getHullMods()) {
            HullModSpecAPI spec = Global.getSettings().getHullModSpec(id);
            if (spec == null) continue;
            HullModRow row = new HullModRow(spec, width, ROW_H);
            addComponent(row).inTL(0f, y);
            items.add(row);
            y += ROW_H;
        }
    }

    /** Pad above the first row. */
    public float getFirstItemYPad() {
        return 2f;
    }

    /** The rows, in order. */
    public List<HullModRow> getItems() {
        return items;
    }
}
