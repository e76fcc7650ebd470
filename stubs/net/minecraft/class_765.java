// Stand-in for Minecraft's LightmapTextureManager (class_765): a 16x16 light texture rebuilt on update when dirty.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_765 {
    private boolean field_4135 = true;
    private int texture = 0;

    /** update: rebuilds the texture only when dirty, as the game does. */
    public void method_3313(float delta) {
        if (!field_4135) return;
        field_4135 = false;
        if (texture == 0) texture = GL11.glGenTextures();
        int[] px = new int[16 * 16];
        for (int sky = 0; sky < 16; sky++)
            for (int block = 0; block < 16; block++) {
                // A fixed grey ramp, not the game's world-dependent colours: level 15 gives 255.
                int v = Math.min(255, Math.max(sky, block) * 17);
                px[sky * 16 + block] = 0xFF000000 | v << 16 | v << 8 | v;
            }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 16, 16, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }
}
