package nomad.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.input.InputEventAPI;

import java.awt.Color;
import java.util.List;

/**
 * The Nomad slider, self-contained: every bar owns its own fraction, grab state, and
 * geometry. It reads the LMB-down / LMB-up / RMB-down edges straight from the event
 * stream, and interactivity is gated per bar (locked bars go inert AND their fill falls
 * to grey).
 */
public final class NomadSlider {

    /**
     * What handling the frame's input did to the grab:
     * NONE -- nothing happened; MOVED -- the value changed; SETTLED -- the grab was
     * released: LMB-up commits a fresh pct and RMB-down reverts to the pct at press.
     */
    public enum Change {NONE, MOVED, SETTLED}

    /** The empty track behind the fill. */
    private static final Color TRACK_GROUND = new Color(8, 12, 16);

    private final String axis;

    /**
     * Whole percent in 0..100 only when set through setPct; handle and advance store pctAt's
     * result as given.
     */
    private float pct;

    /** Low-end bound passed to {@link NomadDedicationLayout#pctAt}. */
    private float min;

    private boolean interactive;

    /** Box from the last {@link #place}, used for hit testing and rendering. */
    private float x, y, w, h;

    /** A grab is live (LMB down on the bar / still dragging), kept across frames. */
    private boolean held;

    /** The value at press, restored by a right-click during the grab. */
    private float pctAtPress;

    public NomadSlider(String axis) {
        this.axis = axis;
    }

    public String axis() {
        return axis;
    }

    public float pct() {
        return pct;
    }

    /** Rounds to a whole percent and clamps to 0..100. */
    public void setPct(float pct) {
        // For example, 42.6 becomes 43, -5 becomes 0 and 150.2 becomes 100.
        this.pct = Math.max(0f, Math.min(100f, Math.round(pct)));
    }

    public void setMin(float min) {
        this.min = Math.max(0f, Math.min(100f, min));
    }

    /** A bar that loses interactivity frees its grab. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (!interactive)
            held = false;
    }

    /** {x, y, w, h} of the last {@link #place}. */
    public float[] rect() {
        return new float[]{x, y, w, h};
    }

    public void place(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public boolean contains(float mx, float my) {
        return w > 0 && h > 0 && mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    /** The whole press-drag-release machine; cheap and safe to run every frame. */
    public Change handle(List<InputEventAPI> events) {
        // Zero width means the bar was never placed, so there is nothing to hit.
        if (events == null || w <= 0)
            return Change.NONE;

        Change change = Change.NONE;
        for (InputEventAPI ev : events) {
            // Events another handler already consumed are left alone, so the bar never takes a
            // click twice.
            if (ev.isConsumed() || !ev.isMouseEvent())
                continue;

            // Right-click during a grab cancels it and reverts to the value at press.
            if (held && ev.isRMBDownEvent()) {
                pct = pctAtPress;
                held = false;
                ev.consume();
                return Change.SETTLED;
            }

            final int mx = ev.getX();
            final int my = ev.getY();

            // A release anywhere commits, even off the bar, using the release x.
            if (held && ev.isLMBUpEvent()) {
                held = false;
                pct = NomadDedicationLayout.pctAt(mx, x, w, min);
                ev.consume();
                return Change.SETTLED;
            }

            // Locked bars ignore presses; pctAtPress is saved before the press moves the value, so
            // a right-click restores the value from before the click.
            if (!held && interactive && ev.isLMBDownEvent() && contains(mx, my)) {
                pctAtPress = pct;
                held = true;
                final float np = NomadDedicationLayout.pctAt(mx, x, w, min);
                ev.consume(); // the screen must not also handle the click underneath
                // A press at the current value starts the grab but still reports NONE.
                if (np != pct) {
                    pct = np;
                    change = Change.MOVED;
                }
            }
        }
        return change;
    }

    /**
     * Per-frame drag snap: while a grab is alive, the value tracks the cursor position
     * rather than the last mouse event.
     */
    public Change advance() {
        // Uses the live mouse x, so a drag keeps tracking on frames with no mouse event.
        if (!held || !interactive || w <= 0)
            return Change.NONE;
        final float np = NomadDedicationLayout.pctAt(Global.getSettings().getMouseX(), x, w, min);
        if (np == pct)
            return Change.NONE;
        pct = np;
        return Change.MOVED;
    }

    /** The bar itself: track -> fill -> knob, all opaque. */
    public void render(float alphaMult) {
        if (w <= 0 || h <= 0)
            return;

        final float th = NomadDedicationLayout.TRACK_H;
        // The track is centred vertically; the knob below spans the full bar height.
        final float ty = y + (h - th) / 2f;

        // Track: the dark channel the fill rises out of, always framed.
        NomadGl.opaqueBox(x, ty, w, th, TRACK_GROUND, interactive ? NomadUi.dark() : NomadUi.gray());

        // Fill, flush-left. A non-interactive bar's fill is grey.
        final float fw = NomadDedicationLayout.fillW(pct, w);
        // The 1 px inset on each side needs more than 2 px of fill to leave a positive width; the
        // min keeps the fill inside the track.
        if (fw > 2f)
            NomadGl.opaqueRect(x + 1f, ty + 1f, Math.min(fw, w) - 2f, th - 2f,
                    interactive ? NomadUi.base() : NomadUi.gray());

        // Knob: 11 px wide, full bar height; grey when locked, bright while held.
        final float kw = NomadDedicationLayout.KNOB_W;
        final float kx = NomadDedicationLayout.knobX(pct, x, w, kw);
        final Color knob = !interactive ? NomadUi.gray()
                : held ? NomadUi.bright()
                : NomadUi.base();
        NomadGl.opaqueBox(kx, y, kw, h, NomadUi.dark(), knob);
    }
}
