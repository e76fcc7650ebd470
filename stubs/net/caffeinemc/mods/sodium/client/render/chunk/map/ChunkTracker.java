// Stand-in for Sodium's ChunkTracker: keeps the chunks it was told of with their status flags.
package net.caffeinemc.mods.sodium.client.render.chunk.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkTracker {
    public final Map<Long, Integer> status = new ConcurrentHashMap<>();

    public void onChunkStatusAdded(int x, int z, int flags) {
        // The key puts x in the high half and z in the low half, the reverse of Minecraft's
        // ChunkPos.toLong.
        status.merge(((long) x << 32) | (z & 0xFFFFFFFFL), flags, (a, b) -> a | b);
    }
}
