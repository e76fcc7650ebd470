/*
 * Renders an animated hell scene into an off-screen 1024×1024 color texture that other code
 * samples through texId(). The first render call runs ensure, which creates the framebuffer,
 * texture and depth buffer and precomputes the camera, the spike matrices and the ember parameters
 * from fixed random seeds. Each render then saves the bound framebuffer and viewport, draws sky,
 * lava floor, spikes and embers in that order, and restores both. Meshes come from DemonicGeometry
 * and programs from PortalShaders, both passed in on every call. destroy frees the GL objects and
 * clears init, so the next render builds everything again.
 */
package ignis.portals.render;

import java.nio.ByteBuffer;
import java.util.Random;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;

/**
 * Off-screen Hell scene: sky dome, lava floor, dark spikes and rising embers rendered into a
 * 1024×1024 texture ({@link #texId()}).
 * <p>
 * Fixed camera: perspective(60°, 1, 0.1, 200), eye (0,6,26) looking at (0,5,0).
 * </p>
 */
public final class HellScene {

    /**
     * The texture, the depth renderbuffer and the render viewport all use this size, so they must
     * stay equal for the framebuffer to be complete and fully covered.
     */
    private static final int SIZE = 1024;        // texture resolution
    private static final double TAU = Math.PI * 2.0;

    // ---- Off-screen FBO --------------------------------
    private int fbo = 0, colorTex = 0, depthRb = 0;
    /**
     * Set at the end of ensure and cleared by destroy; it is the only guard against allocating the
     * GL objects twice.
     */
    private boolean init = false;

    /** View-projection of the fixed hell camera (used for the sky, the floor and the spike MVPs). */
    private final Matrix4f hellVP = new Matrix4f();

    /**
     * Returns 0 before the first render and after destroy.
     */
    public int texId() { return colorTex; }

    // ---- Embers --------------------------
    private DemonicGeometry.Stream embers;
    /**
     * Sizes the per-ember arrays and the stream, which holds N_EMBER × 7 floats.
     */
    private static final int N_EMBER = 900;
    private final float[] eX = new float[N_EMBER], eBaseY = new float[N_EMBER], eZ = new float[N_EMBER],
            eSp = new float[N_EMBER], eSeed = new float[N_EMBER];
    /**
     * Each entry is one of two palette colors picked per ember; only its first three components
     * are read.
     */
    private final float[][] eCol = new float[N_EMBER][];

    // ---- Spike instances: MVP = hellVP · model --
    private static final int N_SPIKE = 18;
    /**
     * Precomputed once, which works because hellVP never changes after ensure; render only uploads
     * these matrices.
     */
    private final Matrix4f[] spikeMvp = new Matrix4f[N_SPIKE];
    private final Matrix3f[] spikeNmat = new Matrix3f[N_SPIKE];

    // ---- Scene colors ------------------------------------------------
    private final float[] CLEAR = Palette.hex("#130611");
    private final float[] SKY_HOR = Palette.hex("#a8480c"), SKY_TOP = Palette.hex("#0c0614"), SKY_SUN = Palette.hex("#ffd89a");
    private final float[] LAVA_HOT = Palette.HOT, LAVA_FIRE = Palette.hex("#ff7a18"),
            LAVA_LAVA = Palette.hex("#c4500a"), LAVA_DARK = Palette.hex("#0c0610");
    // Spike material and lighting.
    private final float[] SP_ALB = Palette.hex("#0a0202");
    private final float[] SP_EMIS = Palette.mul(Palette.DEEP, 0.40f);
    private final float[] SP_AMB = Palette.mul(Palette.hex("#551005"), 1.1f);
    private final float[] SP_KEY = Palette.mul(Palette.hex("#ff6a1a"), 1.6f);
    private final float[] SP_FOG = Palette.hex("#2a0c0e");

    /** Allocates the FBO/textures + static data (ensure, lazy). */
    private void ensure(DemonicGeometry geom) {
        // Everything below allocates GL objects, so it must run once per init cycle.
        if (init) return;

        // Color texture 1024² RGBA8 + depth renderbuffer.
        colorTex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTex);
        // Passing null allocates storage without contents; the texture only has defined pixels
        // after the first render clears it.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, SIZE, SIZE, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        depthRb = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthRb);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL14.GL_DEPTH_COMPONENT16, SIZE, SIZE);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);

        fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTex, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depthRb);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);

        // Fixed camera, computed once (static scene).
        Matrix4f proj = new Matrix4f().perspective((float) Math.toRadians(60), 1f, 0.1f, 200f);
        Matrix4f view = new Matrix4f().setLookAt(0, 6, 26, 0, 5, 0, 0, 1, 0);
        // proj × view, so points go through the view first and then the projection.
        hellVP.set(proj).mul(view);

        // Spikes in a ring around the scene; fixed seed keeps the layout stable.
        Random rnd = new Random(195936478L);
        for (int i = 0; i < N_SPIKE; i++) {
            double ang = i / (double) N_SPIKE * TAU;
            // Distance lies in [18, 40); for example, a draw of 0.5 gives 29.
            float dist = 18f + rnd.nextFloat() * 22f;
            float hgt = 6f + rnd.nextFloat() * 16f;
            float rB = 1.2f + rnd.nextFloat() * 2.4f;
            // JOML post-multiplies, so a vertex is scaled first, then rotated, then translated.
            // The unit cone becomes a spike of radius rB and height hgt standing on y = 0, on a
            // ring shifted by -6 in z.
            Matrix4f m = new Matrix4f()
                    .translate((float) Math.cos(ang) * dist, 0, (float) Math.sin(ang) * dist - 6f)
                    .rotateY(rnd.nextFloat() * (float) Math.PI)
                    .scale(rB, hgt, rB);
            spikeMvp[i] = new Matrix4f(hellVP).mul(m);
            // Matrix4f.normal gives the inverse-transpose of the upper 3×3. This is needed because
            // the scale is non-uniform (rB against hgt), and plain model rotation would tilt the
            // normals wrongly.
            spikeNmat[i] = m.normal(new Matrix3f()); // model normal (rotation+scale, no translation)
        }

        // Embers: 900 sparks, colored fire or ember.
        Random er = new Random(1511702255L);
        for (int i = 0; i < N_EMBER; i++) {
            // x lies in [-30, 30) and z in [-36, 24), centered on the same -6 z shift as the
            // spikes.
            eX[i] = (er.nextFloat() - 0.5f) * 60f;
            eBaseY[i] = er.nextFloat() * 30f;
            eZ[i] = (er.nextFloat() - 0.5f) * 60f - 6f;
            // Rise speed is 1.5 to 5.5 units per second.
            eSp[i] = 1.5f + er.nextFloat() * 4f;
            eSeed[i] = er.nextFloat() * (float) TAU;
            eCol[i] = er.nextFloat() < 0.5f ? Palette.FIRE : Palette.EMBER;
        }
        embers = DemonicGeometry.newStream(N_EMBER);

        init = true;
    }

    /**
     * Renders the demonic scene (sky + lava + spikes + embers) into {@link #colorTex}. {@code now} = animation time
     * in seconds.
     */
    public void render(float now, DemonicGeometry geom, PortalShaders sh) {
        // ensure must run before the framebuffer and matrices are used.
        ensure(geom);

        // Save the context (FBO + viewport) — restored right after.
        int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int[] vp = new int[4]; GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);

        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GL11.glViewport(0, 0, SIZE, SIZE);
        GL11.glClearColor(CLEAR[0], CLEAR[1], CLEAR[2], 1f);
        GL11.glEnable(GL11.GL_DEPTH_TEST); GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        // ---- SKY : dome viewed from inside (cull front, depth OFF) ----
        GL11.glDisable(GL11.GL_BLEND);
        // The dome is drawn first with depth off, so it never hides the floor or spikes drawn
        // after it.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_CULL_FACE); GL11.glCullFace(GL11.GL_FRONT);
        ShaderProgram sky = sh.hellSky; sky.use();
        sky.setMatrix4("u_mvp", hellVP);
        sky.setFloat("uTime", now);
        sky.setVec3("uHorizon", SKY_HOR[0], SKY_HOR[1], SKY_HOR[2]);
        sky.setVec3("uTop", SKY_TOP[0], SKY_TOP[1], SKY_TOP[2]);
        sky.setVec3("uSun", SKY_SUN[0], SKY_SUN[1], SKY_SUN[2]);
        geom.hellSky.draw();

        // ---- FLOOR : lava (depth ON, cull back) ----
        GL11.glEnable(GL11.GL_DEPTH_TEST); GL11.glDepthMask(true);
        // The floor and the outward-wound cones are both drawn with back-face culling.
        GL11.glCullFace(GL11.GL_BACK);
        ShaderProgram lava = sh.hellLava; lava.use();
        lava.setMatrix4("u_mvp", hellVP);
        // The floor mesh is used untransformed, so its model matrix is identity and hellVP alone
        // is its MVP.
        lava.setMatrix4("u_model", IDENT);
        lava.setFloat("uTime", now);
        lava.setVec3("uHot", LAVA_HOT[0], LAVA_HOT[1], LAVA_HOT[2]);
        lava.setVec3("uFire", LAVA_FIRE[0], LAVA_FIRE[1], LAVA_FIRE[2]);
        lava.setVec3("uLava", LAVA_LAVA[0], LAVA_LAVA[1], LAVA_LAVA[2]);
        lava.setVec3("uDark", LAVA_DARK[0], LAVA_DARK[1], LAVA_DARK[2]);
        geom.hellFloor.draw();

        // ---- Dark spikes ----
        ShaderProgram spike = sh.hellSpike; spike.use();
        spike.setVec3("uAlbedo", SP_ALB[0], SP_ALB[1], SP_ALB[2]);
        spike.setVec3("uEmis", SP_EMIS[0], SP_EMIS[1], SP_EMIS[2]);
        spike.setVec3("uAmb", SP_AMB[0], SP_AMB[1], SP_AMB[2]);
        spike.setVec3("uKey", SP_KEY[0], SP_KEY[1], SP_KEY[2]);
        // Passed unnormalized; any normalizing is left to the shader.
        spike.setVec3("uKeyDir", 0f, 12f, -20f);           // key light direction
        spike.setVec3("uFog", SP_FOG[0], SP_FOG[1], SP_FOG[2]);
        spike.setFloat("uFogD", 0.045f);                    // fog density
        spike.setVec3("uCam", 0f, 6f, 26f);                 // camera position
        // Shared material uniforms are set once; only the matrices change per spike.
        for (int i = 0; i < N_SPIKE; i++) {
            spike.setMatrix4("u_mvp", spikeMvp[i]);
            spike.setMatrix3("u_nmat", spikeNmat[i]);
            geom.cone.draw();
        }

        // ---- Embers (bufferSubData each frame + drawArrays) ----
        int o = 0;
        for (int i = 0; i < N_EMBER; i++) {
            // Ember height wraps in [0, 30). With eBaseY = 20, eSp = 2.5 and now = 10, the offset
            // is 25 % 30 = 25, y = 45, and the subtraction gives 15. Both terms are below 30, so
            // one subtraction is enough.
            float y = eBaseY[i] + ((now * eSp[i]) % 30f);
            if (y > 30f) y -= 30f;
            // x sways by ±0.6 around its base at half speed; y and z come from the wrap above.
            embers.data[o++] = eX[i] + (float) Math.sin(now * 0.5 + eSeed[i]) * 0.6f; embers.data[o++] = y; embers.data[o++] = eZ[i];
            embers.data[o++] = eCol[i][0]; embers.data[o++] = eCol[i][1]; embers.data[o++] = eCol[i][2]; embers.data[o++] = 0.95f;
        }
        // Remembered so that the point-size state can be put back after the ember draw.
        boolean prevPS = GL11.glIsEnabled(GL32.GL_PROGRAM_POINT_SIZE);
        // Depth is tested but not written, so spikes hide embers while embers never hide each
        // other.
        GL11.glEnable(GL11.GL_DEPTH_TEST); GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        // additive blending
        GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ONE);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL32.GL_PROGRAM_POINT_SIZE);
        ShaderProgram spk = sh.spark; spk.use();
        spk.setMatrix4("u_vp", hellVP);
        spk.setFloat("u_size_px", 520f);
        // Binds the stream's VAO and buffer before copying, so the draw below reads this frame's
        // data; it must follow the fill loop.
        embers.upload();
        GL11.glDrawArrays(GL11.GL_POINTS, 0, N_EMBER);
        // Unbinds so that later buffer calls cannot change the ember stream.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0); GL30.glBindVertexArray(0);
        if (!prevPS) GL11.glDisable(GL32.GL_PROGRAM_POINT_SIZE);

        // ---- Restore the context ----
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        // Restores the framebuffer that was bound on entry.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo);
        GL11.glViewport(vp[0], vp[1], vp[2], vp[3]);
    }

    /**
     * Identity matrix shared by all instances and never modified here.
     */
    private static final Matrix4f IDENT = new Matrix4f();

    /**
     * After this, texId() returns 0 until the next render rebuilds the scene.
     */
    public void destroy() {
        if (colorTex != 0) { GL11.glDeleteTextures(colorTex); colorTex = 0; }
        if (depthRb != 0) { GL30.glDeleteRenderbuffers(depthRb); depthRb = 0; }
        if (fbo != 0) { GL30.glDeleteFramebuffers(fbo); fbo = 0; }
        if (embers != null) { embers.destroy(); embers = null; }
        init = false;
    }
}
