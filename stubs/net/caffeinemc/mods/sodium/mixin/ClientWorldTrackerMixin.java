// Stand-in for Sodium's mixin that gives the game's client world (class_638) a chunk tracker.
package net.caffeinemc.mods.sodium.mixin;

import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTracker;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_638.class)
public class ClientWorldTrackerMixin implements ChunkTrackerHolder {
    @Unique private final ChunkTracker sodium$tracker = new ChunkTracker();

    @Override public ChunkTracker sodium$getTracker() { return sodium$tracker; }
}
