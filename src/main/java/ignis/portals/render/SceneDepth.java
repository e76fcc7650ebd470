/*
 * Copies the depth of whatever framebuffer is currently bound for drawing into a private
 * single-channel float texture that other passes can sample. capture looks up the depth texture
 * attached to that framebuffer, falling back to the main game framebuffer's depth texture, then
 * draws a fullscreen quad with the depth_copy program into its own framebuffer sized to the
 * current viewport, and finally restores the original draw binding and viewport. texId, width and
 * height report the result of the last successful capture.
 */
package ignis.portals.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.class_286;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Снимок глубины основной сцены: depth-attachment текущего FBO копируется depth_copy-шейдером
 * в собственную R32F-текстуру.
 */
public final class SceneDepth {
    /**
     * tex and fbo are 0 when not allocated; w and h track the size they were built for.
     */
    private int tex = 0, fbo = 0, w = 0, h = 0;
    private ShaderProgram shader;
    private final int[] viewportBuf = new int[4];

    public int texId(){ return tex; }
    public int width(){ return w; }
    public int height(){ return h; }

    /** Скопировать depth-attachment текущего draw-FBO в наш depth_copy FBO. */
    public boolean capture(){
        int mainFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewportBuf);
        int vw = viewportBuf[2], vh = viewportBuf[3];
        // A zero-sized viewport leaves nothing to copy, so the call returns false before touching
        // any GL binding.
        if(vw <= 0 || vh <= 0) return false;

        // находим depth-attachment текущего FBO
        int depthTex = findDepthTexture(mainFbo);
        if(depthTex == 0){
            // fallback: depth-текстура основного фреймбуфера Minecraft
            depthTex = class_310.method_1551().method_1522().method_30278();
        }
        if(depthTex == 0) return false;

        if(shader == null){
            shader = ShaderProgram.load("assets/votiveportals/shaders/fullscreen.vsh",
                    "assets/votiveportals/shaders/depth_copy.fsh", "in_vertex");
            if(shader == null) return false;
        }
        ensureResources(vw, vh);

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
        RenderSystem.viewport(0, 0, vw, vh);
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();

        shader.use();
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTex);
        // без режима сравнения: сэмплим саму глубину
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
        shader.setInt("u_depth", 0);
        FullscreenQuad.draw();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL20.glUseProgram(0);

        // восстановить исходный FBO и viewport
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mainFbo);
        RenderSystem.viewport(viewportBuf[0], viewportBuf[1], viewportBuf[2], viewportBuf[3]);
        class_286.method_43436();
        w = vw; h = vh;
        return true;
    }

    /** Depth-текстура, привязанная к FBO как DEPTH- или DEPTH_STENCIL-attachment (или 0). */
    private static int findDepthTexture(int mainFbo){
        // Framebuffer 0 is the default framebuffer, whose buffers are not texture attachments, so
        // there is nothing to find.
        if(mainFbo == 0) return 0;
        int prevReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        // The query works on the read target, so the framebuffer is bound there temporarily and
        // the previous read binding is restored at the end, leaving the draw binding untouched.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFbo);
        int found = 0;
        // A plain depth attachment is checked first, a depth-stencil one only if that gave no
        // texture; attachments that are not textures, such as renderbuffers, are skipped.
        for(int att : new int[]{ GL30.GL_DEPTH_ATTACHMENT, GL30.GL_DEPTH_STENCIL_ATTACHMENT }){
            try {
                int type = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_READ_FRAMEBUFFER, att,
                        GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
                if(type == GL11.GL_TEXTURE){
                    found = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_READ_FRAMEBUFFER, att,
                            GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
                    if(found != 0) break;
                }
            } catch(Throwable ignore){}
        }
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevReadFbo);
        return found;
    }

    private void ensureResources(int width, int height){
        if(tex != 0 && w == width && h == height) return;
        if(tex != 0){
            GL11.glDeleteTextures(tex);
            GL30.glDeleteFramebuffers(fbo);
        }
        tex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, width, height, 0,
                GL11.GL_RED, GL11.GL_FLOAT, (FloatBuffer) null);
        // Nearest filtering keeps each sampled value an exact stored depth, never a blend of
        // neighbouring depths.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, tex, 0);
        // Leaves the draw binding at 0; capture rebinds its own target right after and later
        // restores the original.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        w = width; h = height;
    }

    public void destroy(){
        if(tex != 0){ GL11.glDeleteTextures(tex); tex = 0; }
        if(fbo != 0){ GL30.glDeleteFramebuffers(fbo); fbo = 0; }
        if(shader != null){ shader.destroy(); shader = null; }
        w = 0; h = 0;
    }
}
