// Stand-in for Starsector's com.fs.starfarer.api.ui.UIPanelAPI: only what the mod uses.
package com.fs.starfarer.api.ui;

import java.util.ArrayList;
import java.util.List;

/** A component holding children, drawn in list order (the last child is on top). */
public class UIPanelAPI extends UIComponentAPI {
    private final List<UIComponentAPI> children = new ArrayList<>();

    /** An empty panel of the given size. */
    public UIPanelAPI(float width, float height) {
        super(width, height);
    }

    /**
     * Adds {@code c} as the last (topmost) child, taking it from its previous panel; it sits at
     * the panel's top left until placed.
     */
    public PositionAPI addComponent(UIComponentAPI c) {
        if (c.parent != null) c.parent.removeComponent(c);
        children.add(c);
        c.parent = this;
        c.getPosition().placed();
        return c.getPosition();
    }

    /** Removes {@code c} if it is a child (compared by identity). */
    public void removeComponent(UIComponentAPI c) {
        if (c == null) return;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == c) {
                children.remove(i);
                c.parent = null;
                return;
            }
        }
    }

    /** The live list of children, in render order. */
    public List<UIComponentAPI> getChildrenNonCopy() {
        return children;
    }

    /** Moves {@code comp} to render right above {@code other}. */
    public void ensureCompRendersAbove(UIComponentAPI comp, UIComponentAPI other) {
        int ic = indexOf(comp);
        int io = indexOf(other);
        if (ic < 0 || io < 0 || ic > io) return;
        children.remove(ic);
        children.add(indexOf(other) + 1, comp);
    }

    /** Would mark the child list as changed during a frame; no effect here. */
    public void setNeedToCopy(boolean needToCopy) {
    }

    private int indexOf(UIComponentAPI c) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == c) return i;
        }
        return -1;
    }
}
