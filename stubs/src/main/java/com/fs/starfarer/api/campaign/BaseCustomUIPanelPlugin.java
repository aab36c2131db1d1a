// Stand-in for Starsector's com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin: only what the mod uses.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.PositionAPI;

import java.util.List;

/** A panel plugin that does nothing; subclasses override what they need. */
public class BaseCustomUIPanelPlugin implements CustomUIPanelPlugin {
    @Override
    public void positionChanged(PositionAPI position) {
    }

    @Override
    public void renderBelow(float alphaMult) {
    }

    @Override
    public void render(float alphaMult) {
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public void processInput(List<InputEventAPI> events) {
    }

    @Override
    public void buttonPressed(Object buttonId) {
    }
}
