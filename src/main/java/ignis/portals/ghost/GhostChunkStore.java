package ignis.portals.ghost;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Decoded ghost chunks by dimension and chunk position; written from worker threads, read on the client thread. */
public final class GhostChunkStore {
    private static final GhostChunkStore INSTANCE = new GhostChunkStore();

    public static GhostChunkStore get() { return INSTANCE; }

    private final Map<String, Map<Long, GhostChunk>> byDim = new ConcurrentHashMap<>();

    private GhostChunkStore() {}

    /**
     * cx fills the high 32 bits and cz the low 32. The mask stops a negative cz from
     * sign-extending over cx: cx 1, cz -1 gives 0x00000001FFFFFFFF.
     */
    private static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }

    /** A chunk sent again replaces the earlier one. */
    public void put(GhostChunk c) {
        // computeIfAbsent makes the inner map at most once per dimension, even when workers race.
        byDim.computeIfAbsent(c.dimId, d -> new ConcurrentHashMap<>()).put(key(c.cx, c.cz), c);
    }

    public int countDim(String dimId) {
        Map<Long, GhostChunk> m = byDim.get(dimId);
        return m == null ? 0 : m.size();
    }

    public void clearDim(String dimId) { byDim.remove(dimId); }

    public void clearAll() { byDim.clear(); }
}
