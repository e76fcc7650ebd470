package ignis.portals.ghost;

import ignis.portals.mixin.BiomeSeedAccessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7924;

/** One ghost client world per dimension id, filled from stored ghost chunks; the portal renderer draws it. */
public final class GhostWorldManager {
    private GhostWorldManager() {}

    private static final Map<String, class_638> worlds = new ConcurrentHashMap<>();
    /** setBlockState flags: notify listeners only. */
    private static final int FLAGS = 2;

    /** Puts the chunk's block states into its dimension's ghost world, then tells Sodium the chunk is ready. */
    public static void onChunkStored(GhostChunk c) {
        class_638 world = worldFor(c.dimId);
        if (world == null) return;
        // Section s starts at bottom + 16 * s. With bottom -64, section 4 covers Y 0 to 15.
        int bottom = world.method_40134().comp_349().comp_651();
        for (int s = 0; s < c.sections.length; s++) {
            int[] sec = c.sections[s];
            if (sec == null) continue;
            for (int i = 0; i < sec.length; i++) {
                // Unpacks (y * 16 + z) * 16 + x. For example, i 4369 gives x 1, z 1, y 1.
                int x = i & 15, z = (i >> 4) & 15, y = i >> 8;
                world.method_8652(new class_2338((c.cx << 4) + x, bottom + (s << 4) + y, (c.cz << 4) + z),
                        class_2248.method_9531(sec[i]), FLAGS);
            }
        }
        GhostRenderCompat.lightingReady(world, c.cx, c.cz);
    }

    /** The ghost world of a dimension, or null while none has been made. */
    public static class_638 world(String dimId) { return worlds.get(dimId); }

    /** Made on first use with the game's client-world constructor; the biome seed is the player's world's. */
    private static class_638 worldFor(String dimId) {
        class_638 w = worlds.get(dimId);
        if (w != null) return w;
        class_310 mc = class_310.method_1551();
        class_638 cur = mc.field_1687;
        // With no player world there is nothing to build from, so the chunk's blocks are not
        // applied.
        if (cur == null) return null;
        long seed = ((BiomeSeedAccessor) cur.method_22385()).votive$seed();
        // An id without a colon gets the "minecraft" namespace. The limit of 2 keeps any later
        // colons in the path.
        String[] id = dimId.split(":", 2);
        class_2960 dim = id.length == 2 ? class_2960.method_60655(id[0], id[1]) : class_2960.method_60655("minecraft", dimId);
        w = new class_638(mc.method_1562(), cur.method_28104(), class_5321.method_29179(class_7924.field_41223, dim),
                cur.method_40134(), 8, 8, () -> null, mc.field_1769, false, seed);
        worlds.put(dimId, w);
        return w;
    }

    public static void clearDim(String dimId) { worlds.remove(dimId); }

    public static void clearAll() { worlds.clear(); }
}
