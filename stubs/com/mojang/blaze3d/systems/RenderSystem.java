// Stand-in for Blaze3D's RenderSystem: only the members this mod calls, each passed straight to GL.
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private RenderSystem() {}

    /**
     * Goes straight to GL, without Blaze3D's render-thread check.
     */
    public static void viewport(int x, int y, int w, int h) { GL11.glViewport(x, y, w, h); }
    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }
}
