// Stand-in for Minecraft's WorldRenderer (class_761): clears to a sky colour, fires the world render events in the game's order and hands players to the entity dispatcher; it draws no terrain.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class class_761 {
    public static final float[] SKY = {0.47f, 0.65f, 1.0f};
    private final class_310 client;
    private final class_4597.class_4598 immediate = class_4597.method_22991(new class_9799(256));
    private class_638 world;

    public class_761(class_310 client) { this.client = client; }

    /** setWorld. */
    public void method_3244(class_638 world) { this.world = world; }

    /** render(tickCounter, renderBlockOutline, camera, gameRenderer, lightmap, positionMatrix, projectionMatrix). */
    public void method_22710(class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer,
                             class_765 lightmap, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        class_761 self = this;
        class_638 w = world;
        WorldRenderContext ctx = new WorldRenderContext() {
            @Override public class_761 worldRenderer() { return self; }
            @Override public class_9779 tickCounter() { return tickCounter; }
            @Override public class_4184 camera() { return camera; }
            @Override public class_757 gameRenderer() { return gameRenderer; }
            @Override public Matrix4f positionMatrix() { return positionMatrix; }
            @Override public Matrix4f projectionMatrix() { return projectionMatrix; }
            @Override public class_638 world() { return w; }
        };
        WorldRenderEvents.START.invoker().onStart(ctx);
        GL11.glDepthMask(true);
        GL11.glClearColor(SKY[0], SKY[1], SKY[2], 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        if (w == null) return;
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(ctx);
        float tickDelta = tickCounter.method_60637(true);
        class_243 cam = camera.method_19326();
        class_898 disp = client.method_1561();
        for (class_742 p : w.method_18456()) {
            if (p == client.field_1724 && !camera.method_19333()) continue;
            double x = class_3532.method_16436(tickDelta, p.field_6038, p.method_23317()) - cam.field_1352;
            double y = class_3532.method_16436(tickDelta, p.field_5971, p.method_23318()) - cam.field_1351;
            double z = class_3532.method_16436(tickDelta, p.field_5989, p.method_23321()) - cam.field_1350;
            // Yaw is passed unblended, where Minecraft interpolates it with tickDelta like the
            // position.
            disp.method_3954(p, x, y, z, p.method_36454(), tickDelta, new class_4587(), immediate, disp.method_23839(p, tickDelta));
        }
        immediate.method_22993();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(ctx);
        // Of Fabric's world render events only START, BEFORE_ENTITIES, AFTER_ENTITIES and LAST
        // fire here; AFTER_SETUP, BEFORE_DEBUG_RENDER, AFTER_TRANSLUCENT, the block-outline events
        // and END do not.
        WorldRenderEvents.LAST.invoker().onLast(ctx);
    }
}
