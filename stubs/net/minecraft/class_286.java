// Stand-in for Minecraft's BufferRenderer (class_286): only the members this mod calls.
package net.minecraft;

import org.lwjgl.opengl.GL30;

public final class class_286 {
    private class_286() {}

    /** reset: forgets the bound vertex buffer. */
    public static void method_43436() { GL30.glBindVertexArray(0); }
}
