// Stand-in for Architectury's EventResult: the result a listener returns; every listener here passes.
package dev.architectury.event;

/**
 * Only pass exists in this stub; Architectury's EventResult also has interrupting results.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {
    }

    public static EventResult pass() {
        return PASS;
    }
}
