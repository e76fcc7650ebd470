package ignis.portals.ghost;

import ignis.portals.VotivePortalsMod;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_638;

/**
 * Tells Sodium's chunk tracker that portal terrain prepared outside its own status flow is ready, so it does not
 * stay "not ready" until something else updates the chunk.
 */
public final class GhostRenderCompat {
    /**
     * Both stay null when Sodium is absent or lookup fails; a null tracker turns every call into a
     * no-op.
     */
    private static Method tracker;
    private static Method ready;

    static {
        if (FabricLoader.getInstance().isModLoaded("sodium")) {
            Method resolvedTracker = null;
            Method resolvedReady = null;
            try {
                resolvedTracker = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder")
                    .getMethod("sodium$getTracker");
                resolvedReady = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTracker")
                    .getMethod("onChunkStatusAdded", int.class, int.class, int.class);
            } catch (ReflectiveOperationException e) {
                // Only the tracker is cleared here, since lightingReady checks just that field
                // before using both.
                resolvedTracker = null;
                VotivePortalsMod.LOGGER.warn("Cannot initialize portal chunk readiness for Sodium", e);
            }
            tracker = resolvedTracker;
            ready = resolvedReady;
        }
    }

    private GhostRenderCompat() {
    }

    /**
     * The world, x and z are passed to Sodium unchanged; x and z are forwarded as its two int
     * coordinates.
     */
    public static void lightingReady(class_638 world, int x, int z) {
        if (tracker == null) {
            return;
        }
        try {
            // 3: status flags reported to Sodium's chunk tracker for this chunk.
            ready.invoke(tracker.invoke(world), x, z, 3);
        } catch (ReflectiveOperationException e) {
            // After one failed call the bridge disables itself, so the warning is logged at most
            // once per failure mode.
            tracker = null;
            VotivePortalsMod.LOGGER.warn("Cannot notify Sodium about prepared portal terrain", e);
        }
    }
}
