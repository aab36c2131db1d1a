// Stand-in for Starsector's refit hull mod row (an obfuscated class in the game).
package com.fs.starfarer.ui;

import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.UIPanelAPI;

/** A hull mod row: the spec and its name, right-aligned. */
public class HullModRow extends UIPanelAPI {
    /** Read by the mod through reflection (the row's field of this type). */
    private final HullModSpecAPI spec;

    /** A row for {@code spec}. */
    public HullModRow(HullModSpecAPI spec, float width, float height) {
        super(width, height);
        this.spec = spec;
        LabelAPI name = new LabelAPI("para", spec.getDisplayName(), width - 10f);
        addComponent(name).inTR(5f, 4f);
    }
}
