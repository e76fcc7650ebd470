// Stand-in for Minecraft's Framebuffer (class_276): a real GL framebuffer with a colour and a depth texture.
package net.minecraft;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class class_276 {
    public int field_1482, field_1481, field_1476 = -1;
    protected int field_1475 = -1, field_1474 = -1;
    public final boolean field_1478;

    protected class_276(boolean useDepth) { field_1478 = useDepth; }

    /** resize: (re)allocates the attachments. */
    public void method_1234(int width, int height, boolean getError) {
        // getError is ignored and the new attachments are never cleared, whereas Minecraft's
        // resize clears them, using getError, after allocating them.
        method_1238();
        field_1482 = width; field_1481 = height;
        field_1476 = GL30.glGenFramebuffers();
        field_1475 = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, field_1475, 0);
        if (field_1478) {
            field_1474 = texture(GL11.GL_DEPTH_COMPONENT, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, field_1474, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("framebuffer incomplete: " + status);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    private int texture(int internal, int format, int type) {
        int t = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, t);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, field_1482, field_1481, 0, format, type, (ByteBuffer) null);
        // Linear filtering here, where Minecraft sets nearest filtering on the colour attachment
        // when it allocates it.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return t;
    }

    /** beginWrite: binds it as the draw target. */
    public void method_1235(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
        if (setViewport) GL11.glViewport(0, 0, field_1482, field_1481);
    }

    /** delete. */
    public void method_1238() {
        if (field_1475 > 0) GL11.glDeleteTextures(field_1475);
        if (field_1474 > 0) GL11.glDeleteTextures(field_1474);
        if (field_1476 > 0) GL30.glDeleteFramebuffers(field_1476);
        field_1475 = field_1474 = field_1476 = -1;
    }

    public int method_30277() { return field_1475; }
    public int method_30278() { return field_1474; }
}
