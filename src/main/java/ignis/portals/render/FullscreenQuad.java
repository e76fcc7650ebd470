/*
 * Draws two triangles that cover all of clip space from -1 to 1, building a vertex array and
 * buffer on the first call and reusing them for every later draw; callers bind their shader and
 * textures first.
 */
package ignis.portals.render;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** A screen-covering quad in clip space, fed to attribute 0 (in_vertex) as vec2. */
public final class FullscreenQuad {
    private FullscreenQuad() {}

    private static int vao = 0;

    public static void draw() {
        // A vao of zero means nothing has been built yet, so the first call needs a current GL
        // context.
        if (vao == 0) {
            vao = GL30.glGenVertexArrays();
            GL30.glBindVertexArray(vao);
            int vbo = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            // Corners in strip order (bottom-left, bottom-right, top-left, top-right), so
            // GL_TRIANGLE_STRIP yields two triangles covering the screen.
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, new float[]{-1, -1, 1, -1, -1, 1, 1, 1}, GL15.GL_STATIC_DRAW);
            GL20.glEnableVertexAttribArray(0);
            // Two floats per vertex, a stride of 8 bytes and no offset.
            GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 8, 0L);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        GL30.glBindVertexArray(vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        GL30.glBindVertexArray(0);
    }
}
