// Stand-in for Sodium's SodiumWorldRenderer: setupTerrain takes the camera it is given; there is one only while Sodium is switched on.
package net.caffeinemc.mods.sodium.client.render;

import net.caffeinemc.mods.sodium.client.gl.device.RenderDevice;
import net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;

/**
 * No overview here: this file imitates Sodium, so its code proves nothing about the real
 * SodiumWorldRenderer.
 */
public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;

    private final RenderSectionManager renderSectionManager = new RenderSectionManager();
    /** Where the last terrain setup was made from. */
    public class_243 lastCameraPos;

    public static SodiumWorldRenderer instanceNullable() {
        if (instance == null && FabricLoader.getInstance().isModLoaded("sodium")) instance = new SodiumWorldRenderer();
        return instance;
    }

    public void setupTerrain(class_4184 camera, Viewport viewport, boolean spectator, boolean updateChunksImmediately) {
        RenderDevice.requireManaged();
        lastCameraPos = camera.method_19326();
        renderSectionManager.graphDirty = false;
    }

    /**
     * Always 0 in this stub, whereas Sodium's renderer reports how many chunk sections are
     * currently visible.
     */
    public int getVisibleChunkCount() { return 0; }

    /**
     * Only checks that managed code was entered and draws nothing, unlike Sodium, which renders
     * the layer's visible chunk sections.
     */
    public void drawChunkLayer(class_1921 layer, ChunkRenderMatrices matrices, double x, double y, double z) {
        RenderDevice.requireManaged();
    }
}
