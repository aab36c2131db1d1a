// Stand-in for Starsector's com.fs.starfarer.api.campaign.CustomUIPanelPlugin: only what the mod uses.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.PositionAPI;

import java.util.List;

/** The behaviour behind a custom panel: placement, drawing, frames, input and its buttons. */
public interface CustomUIPanelPlugin {
    /** The panel was placed; {@code position} stays live. */
    void positionChanged(PositionAPI position);

    /** Draws below the panel's children (never called here: nothing is drawn). */
    void renderBelow(float alphaMult);

    /** Draws above the panel's children (never called here: nothing is drawn). */
    void render(float alphaMult);

    /** One frame. */
    void advance(float amount);

    /** This frame's input events, topmost panels first. */
    void processInput(List<InputEventAPI> events);

    /** A button held by this panel (or its tooltips) was pressed. */
    void buttonPressed(Object buttonId);
}
