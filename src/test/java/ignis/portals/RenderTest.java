/*
 * Renders scenes and checks pixels read back from the main framebuffer. A LAST listener registered
 * once fills the first portal pass with magenta and records that pass's camera, so a magenta pixel
 * shows where the live view appears. The tests check that an unlinked gate shows the red scene and
 * has correctly wound spike faces, and that a linked gate shows the live view from the carried
 * camera while nearby gates do not. They also check the full-screen view from inside the slab, the
 * close animation and a rejoin without GL errors.
 */
package ignis.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.portals.emerge.StraddleState;
import ignis.portals.portal.ClientPortal;
import ignis.portals.render.DemonicGeometry;
import ignis.portals.render.PortalRenderer;
import ignis.portals.render.PortalShaders;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import standin.GameServer;

class RenderTest {
    /**
     * near() compares pixels against these colours with a tolerance of 3 per channel.
     */
    static final int SKY = 0x78A6FF, MAGENTA = 0xFF00FF;
    /** Eye at the gate's centre height (66), 6 in front of pair#A, facing it. */
    static final String PLAYER = "player 0 64.38 6 180 0";
    /**
     * pair#A's destination is turned to yaw 90, matching pair#B, which stands at yaw 90.
     */
    static final String A90 = "pair#A minecraft:overworld 0 64 0 0 3 4 0 1 0 minecraft:overworld 20 64 0 90";
    static final String B90 = "pair#B minecraft:overworld 20 64 0 90 3 4 0 1 0 minecraft:overworld 0 64 0 0";

    /** Linked and nearer than pair#A, the player on its front side, but 83 degrees off to the side. */
    static final String SIDE = "side#A minecraft:overworld -4 64 5.5 0 3 4 0 1 0 minecraft:overworld 50 64 0 0";
    /** Linked, nearer and in view, but no ghost world of its destination has arrived. */
    static final String HOT = "hot#A minecraft:overworld 3 64 3 0 3 4 0 1 0 minecraft:the_nether 0 64 0 0";

    /**
     * Reset to null before ticking, so a non-null value shows that a pass ran in that tick.
     */
    static volatile class_243 passCamera;
    static volatile float passYaw;

    @BeforeAll
    static void markPasses() {
        Host.client();
        // The live-view pass is filled with magenta, so the membrane is seen to show it.
        WorldRenderEvents.LAST.register(ctx -> {
            // Only depth 1, the first portal pass, is painted; the player's own pass at depth 0 is
            // left alone.
            if (PortalRenderer.passDepth != 1) return;
            passCamera = ctx.camera().method_19326();
            passYaw = ctx.camera().method_19330();
            GL11.glClearColor(1f, 0f, 1f, 1f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        });
    }

    static boolean near(int rgb, int expected) {
        // The shifts 0, 8 and 16 pick out blue, green and red.
        for (int s = 0; s < 24; s += 8) if (Math.abs((rgb >> s & 255) - (expected >> s & 255)) > 3) return false;
        return true;
    }

    @Test
    void unlinkedGateShowsTheHellSceneInFrontOfTheSky() {
        Host.join("solo#A minecraft:overworld 0 64 0 0 3 4 0 1 0", PLAYER);
        Host.ticks(2, false);
        assertNotNull(PortalShaders.getOrCreate());
        // The screen centre is where pair#A, straight ahead, is drawn.
        int centre = Host.pixel(427, 240);
        int r = centre >> 16 & 255, g = centre >> 8 & 255, b = centre & 255;
        // Red must be the strongest channel, which is how the test tells the scene from the sky.
        assertTrue(r > g && r > b && !near(centre, SKY), Integer.toHexString(centre));
        // A point near the left edge, off the gate, must still show plain sky.
        assertTrue(near(Host.pixel(30, 240), SKY));
        // Each spike face winds counter-clockwise seen from outside, and its normal points out and up.
        DemonicGeometry.Mesh cone = DemonicGeometry.get().cone;
        GL30.glBindVertexArray(cone.vao);
        // The buffer bound to attribute 0 is looked up while the VAO is bound, then bound as the
        // array buffer so its data can be read back.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, GL20.glGetVertexAttribi(0, GL15.GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING));
        GL30.glBindVertexArray(0);
        // Each vertex has 8 floats, with the position at 0 to 2 and the normal at 3 to 5, so a
        // triangle spans 24 floats.
        float[] f = new float[cone.count * 8];
        GL15.glGetBufferSubData(GL15.GL_ARRAY_BUFFER, 0, f);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        for (int t = 0; t < f.length; t += 24) {
            Vector3f a = new Vector3f(f[t], f[t + 1], f[t + 2]), n = new Vector3f(f[t + 3], f[t + 4], f[t + 5]);
            // (b - a) x (c - a) points along the face's normal when the corners run
            // counter-clockwise seen from that side.
            Vector3f wind = new Vector3f(f[t + 8], f[t + 9], f[t + 10]).sub(a).cross(new Vector3f(f[t + 16], f[t + 17], f[t + 18]).sub(a));
            // The first test is the horizontal normal dotted with twice the midpoint of a and b,
            // which is positive when the face points away from the spike's axis.
            assertTrue(n.x * (a.x + f[t + 8]) + n.z * (a.z + f[t + 10]) > 0 && n.y > 0 && wind.dot(n) > 0, "face " + t / 24 + ": " + n);
        }
        assertEquals(0, GL11.glGetError());
    }

    @Test
    void linkedGateShowsItsLiveViewFromTheCameraCarriedThroughIt() {
        Host.join(A90, B90, SIDE, HOT, PLAYER);
        passCamera = null;
        Host.ticks(1, false);
        assertNotNull(passCamera);
        ClientPortal a = VotivePortalsMod.getInstance().registry().get("pair#A");
        class_243 eye = new class_243(0, 66, 6);
        class_243 expected = PortalTransform.transformPoint(a, eye);
        // The squared distance between the pass camera and the carried eye must be near zero.
        assertEquals(0, passCamera.method_1020(expected).method_1026(passCamera.method_1020(expected)), 1e-6);
        assertEquals(PortalTransform.transformYaw(a, 180f), passYaw, 1e-3);
        assertTrue(near(Host.pixel(427, 240), MAGENTA), Integer.toHexString(Host.pixel(427, 240)));
        // hot#A appears to the right of the centre. Its destination world is missing, so it must
        // show neither the live view nor the sky.
        int hot = Host.pixel(770, 240);
        assertTrue(!near(hot, MAGENTA) && !near(hot, SKY), "hot#A shows the hell scene: " + Integer.toHexString(hot));
        // camPos[1] is cleared once the portal pass ends.
        assertEquals(null, PortalRenderer.camPos[1], "the pass is over");
        class_243 back = Host.client().mc.field_1773.method_19418().method_19326().method_1020(eye);
        assertEquals(0, back.method_1026(back), 1e-9, "the player's camera is put back");
    }

    @Test
    void cameraInsideTheSlabSeesTheLiveViewFullScreen() {
        // At z = 0.03 the eye is inside pair#A's slab.
        Host.join(A90, B90, "player 0 64.38 0.03 180 0");
        Host.ticks(1, false);
        assertTrue(StraddleState.active);
        assertSame(VotivePortalsMod.getInstance().registry().get("pair#A"), StraddleState.gate);
        // Both the top-left and bottom-right corners are magenta, so the live view covers the
        // whole screen.
        assertTrue(near(Host.pixel(5, 5), MAGENTA) && near(Host.pixel(848, 470), MAGENTA));
        // Rejoining six blocks in front must clear the straddle state.
        Host.join(A90, B90, PLAYER);
        Host.ticks(1, false);
        assertFalse(StraddleState.active);
    }

    @Test
    void closingGateIsGoneAfterTheCloseAnimation() throws Exception {
        GameServer s = Host.join("solo#A minecraft:overworld 0 64 0 0 3 4 0 1 0", PLAYER);
        long now = System.currentTimeMillis();
        // A state of 0 with a start time 1100 ms ago gives a gate partway through closing.
        NetworkTest.send(s, "state_change", NetworkTest.bytes(o -> { o.writeUTF("solo"); o.writeByte(0); o.writeFloat(0); o.writeLong(now - 1100); }));
        Host.ticks(1, false);
        assertFalse(near(Host.pixel(427, 240), SKY), "half closed");
        // With the start time 2250 ms ago the close animation has finished and the sky shows
        // through.
        NetworkTest.send(s, "state_change", NetworkTest.bytes(o -> { o.writeUTF("solo"); o.writeByte(0); o.writeFloat(0); o.writeLong(now - 2250); }));
        Host.ticks(1, false);
        assertTrue(near(Host.pixel(427, 240), SKY), "gone");
    }

    @Test
    void disconnectAndRejoinRenderAgainWithoutGlError() {
        Host.join("solo#A minecraft:overworld 0 64 0 0 3 4 0 1 0", PLAYER);
        Host.ticks(1, false);
        Host.client().disconnect();
        // One frame is drawn with no connection, between the disconnect and the rejoin.
        Host.client().frame(0f);
        Host.join("solo#A minecraft:overworld 0 64 0 0 3 4 0 1 0", PLAYER);
        Host.ticks(1, false);
        assertFalse(near(Host.pixel(427, 240), SKY));
        assertEquals(0, GL11.glGetError());
    }
}
