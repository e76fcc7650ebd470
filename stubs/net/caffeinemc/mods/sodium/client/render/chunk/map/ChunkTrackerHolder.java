// Stand-in for Sodium's ChunkTrackerHolder, which Sodium's mixin adds to the client world.
package net.caffeinemc.mods.sodium.client.render.chunk.map;

public interface ChunkTrackerHolder {
    ChunkTracker sodium$getTracker();
}
