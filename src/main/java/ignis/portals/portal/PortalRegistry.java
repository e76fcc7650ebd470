package ignis.portals.portal;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side registry of gates by gateId. Thread-safe by ConcurrentHashMap. */
public final class PortalRegistry {
    private final Map<String, ClientPortal> gates = new ConcurrentHashMap<String, ClientPortal>();

    /**
     * The entry is keyed by the gate's own gateId, so a second upsert with the same id replaces
     * the first object.
     */
    public void upsert(ClientPortal g) { gates.put(g.gateId, g); }

    public ClientPortal get(String id) { return gates.get(id); }

    public void remove(String id) { gates.remove(id); }

    /** Removes both gates of a pair. */
    public void removePair(String pairId) {
        // A pair's keys come from pairId plus "#A" or "#B"; removing an id that is absent changes
        // nothing.
        gates.remove(pairId + "#A");
        gates.remove(pairId + "#B");
    }

    /** Sets the animation state and start time of both gates of a pair. */
    public void setPairState(String pairId, int state, long startedAtMs) {
        final ClientPortal a = gates.get(pairId + "#A");
        // A missing gate is skipped, so the pair can be partly registered. Both gates get the same
        // start time and animate in step.
        if (a != null) { a.state = state; a.startedAtMs = startedAtMs; }
        final ClientPortal b = gates.get(pairId + "#B");
        if (b != null) { b.state = state; b.startedAtMs = startedAtMs; }
    }

    /**
     * This is a live view of the map, not a snapshot. It shows changes made while a caller
     * iterates over it.
     */
    public Collection<ClientPortal> all() { return gates.values(); }

    public int size() { return gates.size(); }

    public void clear() { gates.clear(); }
}
