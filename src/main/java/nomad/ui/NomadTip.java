package nomad.ui;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

/**
 * A non-expandable tooltip creator with a fixed width; subclasses supply
 * {@link #createTooltip}.
 */
public abstract class NomadTip implements TooltipMakerAPI.TooltipCreator {

    private final float width;

    /** Default width tip. */
    public NomadTip() {
        // 320 px.
        this(320f);
    }

    /** A tip that carries its own width. */
    public NomadTip(float width) {
        this.width = width;
    }

    @Override
    public boolean isTooltipExpandable(Object tooltipParam) {
        // No parameter ever makes this tip expandable.
        return false;
    }

    @Override
    public float getTooltipWidth(Object tooltipParam) {
        return width;
    }

    @Override
    public abstract void createTooltip(TooltipMakerAPI tooltip, boolean expanded, Object tooltipParam);
}
