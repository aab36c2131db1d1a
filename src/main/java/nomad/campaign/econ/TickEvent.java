/*
 * Immutable record of one notable thing within a tick: an event type, a commodity that is null for
 * colony-wide events, and an amount whose meaning depends on the type, such as units or residents.
 */
package nomad.campaign.econ;

/** An in-tick event worth journaling. */
public class TickEvent {
    public enum EventType {
        PRODUCTION_HALTED, STARVATION, CAPACITY_ALLOC_CUT, CAPACITY_WORK_DESTROYED, CAPACITY_WORK_SUSPENDED,
        CAPACITY_DEATHS, CAPACITY_SPILL, OVERFLOW_VENTED, MINED,
        PAUSED_START, RESUMED, SHORTAGE_START, SHORTAGE_END
    }
    public final EventType type; public final String commodity; public final float amount;
    public TickEvent(EventType type, String commodity, float amount) {
        this.type = type; this.commodity = commodity; this.amount = amount;
    }
    /**
     * For events with no commodity and a zero amount.
     */
    public TickEvent(EventType type) { this(type, null, 0f); }
}
