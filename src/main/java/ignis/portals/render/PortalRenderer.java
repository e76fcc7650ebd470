/*
 * Draws every visible gate after the world each frame, and for one chosen linked gate renders the
 * destination a second time, from a camera carried through the gate, into an offscreen texture
 * that the gate's membrane then samples. onStart stores the view and projection matrices per pass
 * depth; onLast updates straddling, picks the live gate, runs the nested render at depth 1 (which
 * re-enters onStart and onLast), restores framebuffer and viewport, then draws gates, edge glows
 * and the straddle overlay. The static fields are shared with other classes during that pass, so
 * renderLiveView sets them before the nested render and resets them in its finally block.
 */
package ignis.portals.render;

import ignis.portals.PortalTransform;
import ignis.portals.VotivePortalsMod;
import ignis.portals.crossing.CrossingManager;
import ignis.portals.emerge.StraddleState;
import ignis.portals.ghost.GhostWorldManager;
import ignis.portals.mixin.CameraInvoker;
import ignis.portals.portal.ClientPortal;
import ignis.portals.portal.PortalRegistry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * Draws the gates after the world: membrane (hell scene or the live view of the destination),
 * arch, shards, floor cracks, seal with runes, sparks and the vortex edge. A linked gate's live
 * view is a nested world render at pass depth 1 into {@link RealViewFbo}.
 */
public final class PortalRenderer {
    /** 0 is the player's world render; 1 is a portal pass. Indexes camPos/camYaw/camPitch and the captured matrices. */
    public static volatile int passDepth = 0;
    /**
     * Only index 1 is written here: it is set just before a portal pass, and camPos[1] is cleared
     * again right after it.
     */
    public static final class_243[] camPos = new class_243[3];
    public static final float[] camYaw = new float[3];
    public static final float[] camPitch = new float[3];
    /** The world a portal pass draws; null outside a pass. Read by the lightmap mixin. */
    public static volatile String sceneWorld = null;
    /** Set by CrossingManager after a crossing. */
    public static volatile long lastCrossNanos = 0;
    /**
     * Consumed and reset by the next live view, which then marks Sodium's terrain dirty once.
     */
    public static volatile boolean forceBviewRebuild = false;

    /** Opening needed before a linked gate shows its destination (as for crossing). */
    private static final float LIVE_MIN_OPEN = 0.45f;
    /** Half-thickness of a gate's plane slab in which the camera counts as straddling it. */
    private static final double STRADDLE_SLAB = 0.07;
    /** After a crossing the destination's terrain is rebuilt again for this long. */
    private static final long CROSS_SETTLE_NS = 150_000_000L;
    /**
     * Shards and sparks per gate; N_SPARK also sizes the spark stream, which drawGate fills with 7
     * floats per spark.
     */
    private static final int N_SHARD = 7, N_SPARK = 96;

    private final PortalRegistry registry;
    private final HellScene hell = new HellScene();
    private final RealViewFbo realView = new RealViewFbo();
    private final SceneDepth depth = new SceneDepth();
    /**
     * Made lazily by the first onLast that gets as far as drawing, and nulled by destroy so a
     * fresh stream is made after it.
     */
    private DemonicGeometry.Stream sparks;
    /**
     * Origin of the animation clock, which drawGate reads as seconds since this renderer was made.
     */
    private final long t0 = System.nanoTime();

    public PortalRenderer(PortalRegistry registry) { this.registry = registry; }

    public void register() {
        WorldRenderEvents.START.register(this::onStart);
        WorldRenderEvents.LAST.register(this::onLast);
    }

    private void onStart(WorldRenderContext ctx) {
        // Crossing logic runs once per real frame and is not run again inside the nested pass.
        if (passDepth == 0) CrossingManager.onFrame(ctx.tickCounter().method_60637(true));
        // Stored per depth, so the nested pass leaves the player's matrices at index 0 untouched.
        VotivePortalsMod.capturedView[passDepth].set(ctx.positionMatrix());
        VotivePortalsMod.capturedProj[passDepth].set(ctx.projectionMatrix());
    }

    private void onLast(WorldRenderContext ctx) {
        // Wall-clock milliseconds for gate timing (isVisible, liveT), separate from the nanoTime
        // clock used for animation.
        long now = System.currentTimeMillis();
        class_243 cam = ctx.camera().method_19326();
        // Straddling is judged from the player's camera only; inside a pass the carried camera
        // would give a different answer.
        if (passDepth == 0) updateStraddle(cam, now);
        List<ClientPortal> visible = new ArrayList<>();
        for (ClientPortal g : registry.all()) {
            // A pass does not draw the gate pair it looks out of.
            if (passDepth > 0 && liveGate != null && pairOf(g).equals(pairOf(liveGate))) continue;
            if (g.isVisible(now)) visible.add(g);
        }
        // With no gate visible and no straddle there is nothing to draw, so GL state and shaders
        // are not touched at all.
        if (visible.isEmpty() && !StraddleState.active) return;
        PortalShaders sh = PortalShaders.getOrCreate();
        // When getOrCreate gives null, no gate is drawn this frame.
        if (sh == null) return;
        DemonicGeometry geom = DemonicGeometry.get();
        geom.ensure();
        if (sparks == null) sparks = DemonicGeometry.newStream(N_SPARK);
        float time = (System.nanoTime() - t0) / 1e9f;

        // Saved because the depth capture and the live view bind other framebuffers and viewports;
        // both are put back right after the live view.
        int mainFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] vp = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
        boolean live = false;
        // Maps camera-relative offsets to clip space, since pose and floor subtract the camera
        // position before building their matrices.
        Matrix4f vpm = new Matrix4f(ctx.projectionMatrix()).mul(ctx.positionMatrix());
        if (passDepth == 0) {
            // Taken before any gate is drawn, so the vortex edge and straddle overlay test against
            // the world's depth alone.
            depth.capture();
            // Rendered at depth 0 only; its texture is also what every gate drawn inside the
            // portal pass shows.
            hell.render(time, geom, sh);
            liveGate = pickLiveGate(visible, cam, now, vpm);
            live = liveGate != null && renderLiveView(ctx, liveGate);
            // Clearing liveGate on failure keeps the pass skip rule and the straddle overlay from
            // treating that gate as live.
            if (!live) liveGate = null;
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainFbo);
            GL11.glViewport(vp[0], vp[1], vp[2], vp[3]);
        }
        // Culling is off so gate meshes show from both sides.
        GL11.glDisable(GL11.GL_CULL_FACE);
        // Only the depth-0 call can draw a live membrane; inside the pass live stays false, so
        // every gate drawn there shows the hell scene.
        for (ClientPortal g : visible) drawGate(g, g == liveGate && live, vpm, cam, now, time, vp, sh, geom);
        if (passDepth == 0) {
            // Edge glows and the straddle overlay are drawn for the player's view only, after all
            // gates so they lie on top.
            for (ClientPortal g : visible) drawVortexEdge(g, vpm, cam, now, time, sh);
            if (StraddleState.active) drawStraddle(live && StraddleState.gate == liveGate, sh);
        }
        // Resets the state gate drawing changed: blending off, depth writes and test on, no vertex
        // array or program bound.
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL30.glBindVertexArray(0);
        GL30.glUseProgram(0);
    }

    /**
     * The gate whose live view this frame draws: the straddled one, else the nearest linked gate open enough
     * whose destination world can be drawn and whose centre is in view.
     */
    private ClientPortal liveGate;

    private ClientPortal pickLiveGate(List<ClientPortal> visible, class_243 cam, long now, Matrix4f vpm) {
        ClientPortal s = StraddleState.gate;
        // A straddled gate is taken even when its centre is off screen or the camera is behind its
        // plane.
        if (StraddleState.active && s != null && s.hasDest && s.liveT(now) >= LIVE_MIN_OPEN) return s;
        ClientPortal best = null;
        double bestD = Double.MAX_VALUE;
        for (ClientPortal g : visible) {
            if (!g.hasDest || g.liveT(now) < LIVE_MIN_OPEN) continue;
            // Only from the front: the back of a gate shows the hell scene.
            if (PortalTransform.planeDist(g, cam) <= 0) continue;
            if (destWorld(g) == null) continue;
            class_243 off = new class_243(g.x, PortalTransform.centerY(g), g.z).method_1020(cam);
            Vector4f c = vpm.transform(new Vector4f((float) off.field_1352, (float) off.field_1351, (float) off.field_1350, 1f));
            // Clip-space test of the centre only: w <= 0 is behind the camera, |x| or |y| above w
            // is off screen, so a gate whose centre is just outside the view is not picked.
            if (c.w <= 0 || Math.abs(c.x) > c.w || Math.abs(c.y) > c.w) continue;
            // Squared distance is enough for choosing the nearest.
            double d = off.method_1026(off);
            if (d < bestD) { bestD = d; best = g; }
        }
        return best;
    }

    /** The world a gate's live view draws: the player's own, else its destination's ghost world; null while there is none. */
    private static class_638 destWorld(ClientPortal g) {
        class_638 own = class_310.method_1551().field_1687;
        // Compared against the dimension id as a string, so a gate leading into the player's
        // current dimension draws the loaded world rather than a ghost one.
        if (own != null && own.method_27983().method_29177().toString().equals(g.destWorld)) return own;
        return GhostWorldManager.world(g.destWorld);
    }

    /** Nested world render from the camera carried through the gate; false when there is no world to draw. */
    private boolean renderLiveView(WorldRenderContext ctx, ClientPortal g) {
        class_310 mc = class_310.method_1551();
        class_638 own = mc.field_1687;
        if (own == null || mc.field_1724 == null) return false;
        class_638 target = destWorld(g);
        if (target == null) return false;
        class_4184 camera = ctx.camera();
        class_243 pos = camera.method_19326();
        float yaw = camera.method_19330(), pitch = camera.method_19329();
        float tickDelta = ctx.tickCounter().method_60637(true);
        class_276 main = mc.method_1522();
        realView.ensure(main.field_1482, main.field_1481);
        class_765 lightmap = ctx.gameRenderer().method_22974();

        // Position and yaw are carried through the gate transform; pitch is kept as it is.
        camPos[1] = PortalTransform.transformPoint(g, pos);
        camYaw[1] = PortalTransform.transformYaw(g, yaw);
        camPitch[1] = pitch;
        // Iris is disabled for the nested render; the returned handle is given back to restore in
        // finally.
        Object iris = IrisCompat.disable(ctx.worldRenderer());
        // passDepth and sceneWorld are set before anything is rendered so hooks see a pass;
        // finally resets them even if the render throws.
        passDepth = 1;
        sceneWorld = g.destWorld;
        try {
            // method_3244 is given the target only when it differs from the player's world, and
            // own is given back in finally.
            if (target != own) ctx.worldRenderer().method_3244(target);
            // The nested render lands in the offscreen texture; the main framebuffer is bound
            // again in finally.
            realView.fb().method_1235(true);
            // The woven camera mixin places the camera at camPos[1] at the end of update.
            camera.method_19321(target, mc.field_1724, false, false, tickDelta);
            // Built from the angles update has just set, so it follows the carried yaw; the
            // projection is the player's frame's own.
            Matrix4f view = new Matrix4f().rotationXYZ((float) Math.toRadians(camera.method_19329()),
                    (float) Math.toRadians(camera.method_19330() + 180f), 0f);
            Matrix4f proj = new Matrix4f(ctx.projectionMatrix());
            // For 150 ms after a crossing every pass marks terrain dirty: a pass 100 ms after
            // crossing rebuilds, one at 200 ms does not unless forceBviewRebuild is set.
            if (forceBviewRebuild || System.nanoTime() - lastCrossNanos < CROSS_SETTLE_NS) {
                SodiumCompat.markDirty();
                forceBviewRebuild = false;
            }
            SodiumCompat.prepare(camera, view, proj);
            // Called with the target world in place, and again in finally after switching back, so
            // each render uses its own world's light.
            lightmap.method_3313(tickDelta);
            ctx.worldRenderer().method_22710(ctx.tickCounter(), false, camera, ctx.gameRenderer(), lightmap, view, proj);
        } finally {
            // Static pass state is reset first, then world, lightmap, Sodium, Iris, camera pose
            // and main framebuffer, so the rest of onLast draws in the player's view.
            passDepth = 0;
            sceneWorld = null;
            camPos[1] = null;
            if (target != own) ctx.worldRenderer().method_3244(own);
            lightmap.method_3313(tickDelta);
            SodiumCompat.finish();
            IrisCompat.restore(ctx.worldRenderer(), iris);
            ((CameraInvoker) camera).votive_setPos(pos.field_1352, pos.field_1351, pos.field_1350);
            ((CameraInvoker) camera).votive_setRotation(yaw, pitch);
            // onLast also rebinds the draw framebuffer and viewport it saved, which may differ
            // from this one.
            main.method_1235(true);
        }
        return true;
    }

    /** The camera inside a gate's slab and bounds straddles it; otherwise the state is cleared. */
    private void updateStraddle(class_243 cam, long now) {
        // The first visible gate that matches wins, so with overlapping slabs the order of
        // registry.all decides.
        for (ClientPortal g : registry.all()) {
            if (!g.isVisible(now)) continue;
            double d = PortalTransform.planeDist(g, cam);
            // For example d = 0.03 is inside the slab (|0.03| < 0.07), while d = -0.08 is outside.
            if (Math.abs(d) >= STRADDLE_SLAB || !PortalTransform.inBounds(g, cam)) continue;
            // The entry normal points toward the side the camera is on.
            class_243 entry = PortalTransform.normal(g).method_1021(d >= 0 ? 1 : -1);
            StraddleState.gate = g;
            StraddleState.entryNrm = entry;
            StraddleState.entryCenter = new class_243(g.x, PortalTransform.centerY(g), g.z);
            // The exit normal is the entry flipped, carried to the destination and normalised;
            // both exit fields are null without a destination.
            StraddleState.exitNrm = g.hasDest ? PortalTransform.transformVec(g, entry.method_1021(-1)).method_1029() : null;
            StraddleState.exitCenter = g.hasDest ? new class_243(g.dx, PortalTransform.destCenterY(g), g.dz) : null;
            // 0 at the slab's edge rising to 0.07 at the plane; d = 0.03 gives 0.04.
            StraddleState.emergeDepth = (float) (STRADDLE_SLAB - Math.abs(d));
            StraddleState.active = true;
            return;
        }
        // Reached only when no gate is straddled, so the state is cleared every such frame.
        StraddleState.clear();
    }

    private static String pairOf(ClientPortal g) {
        // h > 0 keeps ids with no "#" or a leading one whole: "gate#b" gives "gate", "#x" stays
        // "#x".
        int h = g.gateId.lastIndexOf('#');
        return h > 0 ? g.gateId.substring(0, h) : g.gateId;
    }

    /** Gate pose relative to the camera: centre, turned by yaw so the disk faces its normal. */
    private static Matrix4f pose(ClientPortal g, class_243 cam) {
        // Offsets are taken from the camera in double before the cast to float, so large world
        // coordinates keep their precision.
        return new Matrix4f().translate((float) (g.x - cam.field_1352), (float) (PortalTransform.centerY(g) - cam.field_1351),
                (float) (g.z - cam.field_1350)).rotateY((float) Math.toRadians(-g.yaw));
    }

    private void drawGate(ClientPortal g, boolean live, Matrix4f vpm, class_243 cam, long now, float time, int[] vp,
                          PortalShaders sh, DemonicGeometry geom) {
        float t = g.liveT(now);
        // Any non-zero style takes the TM palette.
        boolean tm = g.style != 0;
        float[] hot = tm ? Palette.TM_HOT : Palette.HOT, fire = tm ? Palette.TM_FIRE : Palette.FIRE,
                lava = tm ? Palette.TM_LAVA : Palette.LAVA, blood = tm ? Palette.TM_BLOOD : Palette.BLOOD,
                hellC = tm ? Palette.TM_HELL : Palette.HELL;
        // Scales the mesh built at radius PORTAL_R to the gate's size; a width of twice PORTAL_R
        // gives sx = 1.
        float sx = g.width / (2f * DemonicGeometry.PORTAL_R), sy = g.height / (2f * DemonicGeometry.PORTAL_R);
        Matrix4f ring = pose(g, cam).scale(sx, sy, 1f);
        Matrix4f mvp = new Matrix4f(vpm).mul(ring);
        // Membrane, arch and shards are opaque, with depth test and writes.
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);

        // Membrane: the live view, or the hell scene.
        ShaderProgram m = live ? sh.membraneReal : sh.membrane;
        m.use();
        m.setMatrix4("u_mvp", mvp);
        m.setFloat("u_t", t);
        m.setVec3("u_rim", fire[0], fire[1], fire[2]);
        m.setInt("u_tex", 0);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        if (live) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, realView.texId());
            // The viewport size lets the shader map screen position to the texture, which ensure
            // sized from the main framebuffer.
            m.setVec3("u_screen", vp[2], vp[3], 0f);
        } else {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, hell.texId());
            m.setFloat("u_time", time);
        }
        geom.membrane.draw();

        // Arch ring, drawn round as the gate opens.
        sh.arch.use();
        sh.arch.setMatrix4("u_mvp", mvp);
        // Normal matrix from ring, so lighting stays right under its non-uniform scale.
        sh.arch.setMatrix3("u_nmat", ring.normal(new Matrix3f()));
        sh.arch.setVec3("u_color", blood[0], blood[1], blood[2]);
        sh.arch.setVec3("u_hot", hot[0], hot[1], hot[2]);
        sh.arch.setFloat("u_t", t);
        sh.arch.setFloat("u_time", time);
        geom.arch.draw();

        // Shards orbiting the arch.
        sh.shard.use();
        sh.shard.setVec3("u_color", lava[0], lava[1], lava[2]);
        sh.shard.setVec3("u_hot", hot[0], hot[1], hot[2]);
        for (int i = 0; i < N_SHARD; i++) {
            // Seven shards spaced evenly at 2π/7, turning 0.35 radians per second; their length
            // scales with t, so they grow as the gate opens.
            float a = (float) (i * Math.PI * 2 / N_SHARD) + time * 0.35f;
            Matrix4f model = new Matrix4f(ring).translate((float) Math.cos(a) * 2.05f, (float) Math.sin(a) * 2.05f, 0f)
                    .rotateZ(a - (float) Math.PI / 2f).scale(0.09f, 0.42f * t, 0.09f);
            sh.shard.setMatrix4("u_mvp", new Matrix4f(vpm).mul(model));
            sh.shard.setMatrix3("u_nmat", model.normal(new Matrix3f()));
            geom.cone.draw();
        }

        // Floor: cracks, seal and runes glow additively over the ground.
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
        GL11.glDepthMask(false);
        // Raised 0.02 above the gate's base, and the seal a further 0.01, to keep the layers off
        // the ground and apart.
        Matrix4f floor = new Matrix4f().translate((float) (g.x - cam.field_1352), (float) (g.y - cam.field_1351) + 0.02f,
                (float) (g.z - cam.field_1350)).rotateY((float) Math.toRadians(-g.yaw));
        Matrix4f cracks = new Matrix4f(floor).scale(g.width * 0.6f / 7f, 1f, g.width * 0.6f / 7f);
        sh.crack.use();
        sh.crack.setMatrix4("u_mvp", new Matrix4f(vpm).mul(cracks));
        sh.crack.setMatrix4("u_model", cracks);
        sh.crack.setFloat("u_t", t);
        sh.crack.setFloat("u_time", time);
        sh.crack.setVec3("u_color", lava[0], lava[1], lava[2]);
        sh.crack.setVec3("u_hot", hot[0], hot[1], hot[2]);
        geom.cracks.draw();
        Matrix4f seal = new Matrix4f(floor).translate(0f, 0.01f, 0f).scale(g.width / 6f, 1f, g.width / 6f);
        Matrix4f sealMvp = new Matrix4f(vpm).mul(seal);
        // Seal and runes share mesh, transform and uniforms and differ only in program.
        for (ShaderProgram p : new ShaderProgram[]{sh.seal, sh.rune}) {
            p.use();
            p.setMatrix4("u_mvp", sealMvp);
            p.setFloat("u_t", t);
            p.setFloat("u_time", time);
            p.setVec3("u_color", hellC[0], hellC[1], hellC[2]);
            geom.seal.draw();
        }

        // Sparks rising from the arch.
        float[] d = sparks.data;
        Vector4f v = new Vector4f();
        for (int i = 0, o = 0; i < N_SPARK; i++) {
            // Multiples of the golden ratio spread seeds over [0, 1); i = 2 gives 0.23606.
            float seed = (i * 0.61803f) % 1f;
            float a = seed * 6.2831855f + i;
            // rise loops from 0 to 1 at 0.3 to 0.8 per second; alpha fades to 0 at the top and is
            // folded into the colour.
            float rise = (time * (0.3f + seed * 0.5f) + seed) % 1f;
            ring.transform(v.set((float) Math.cos(a) * 1.8f, (float) Math.sin(a) * 1.8f + rise * 1.2f, 0f, 1f));
            float[] c = (i & 1) == 0 ? fire : hot;
            float alpha = t * (1f - rise);
            // o advances by 7 per spark: position, then colour times alpha, then alpha.
            d[o++] = v.x; d[o++] = v.y; d[o++] = v.z;
            d[o++] = c[0] * alpha; d[o++] = c[1] * alpha; d[o++] = c[2] * alpha; d[o++] = alpha;
        }
        GL11.glEnable(org.lwjgl.opengl.GL32.GL_PROGRAM_POINT_SIZE);
        sh.spark.use();
        sh.spark.setMatrix4("u_vp", vpm);
        sh.spark.setFloat("u_size_px", 60f);
        sparks.upload();
        GL11.glDrawArrays(GL11.GL_POINTS, 0, N_SPARK);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
        GL11.glDisable(org.lwjgl.opengl.GL32.GL_PROGRAM_POINT_SIZE);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
    }

    /** Full-screen glow around the gate's outline, hidden where the scene's depth snapshot is in front of it. */
    private void drawVortexEdge(ClientPortal g, Matrix4f vpm, class_243 cam, long now, float time, PortalShaders sh) {
        // Before any depth snapshot exists there is nothing to test against, so no edge is drawn.
        if (depth.texId() == 0) return;
        Matrix4f pose = pose(g, cam);
        Vector4f c = vpm.transform(pose.transform(new Vector4f(0, 0, 0, 1)));
        // Centre behind or very close to the camera: skipped, since the divisions by w below need
        // w well above zero.
        if (c.w <= 0.05f) return;
        Vector4f r = vpm.transform(pose.transform(new Vector4f(g.width * 0.5f, 0, 0, 1)));
        Vector4f u = vpm.transform(pose.transform(new Vector4f(0, g.height * 0.5f, 0, 1)));
        float cx = c.x / c.w, cy = c.y / c.w;
        // Semi-axes in normalised device units from the projected right and top edge points; the
        // 1e-3 floor keeps them non-zero when the gate is seen edge-on.
        float ax = Math.max(Math.abs(r.x / r.w - cx), 1e-3f), ay = Math.max(Math.abs(u.y / u.w - cy), 1e-3f);
        float[] col = g.style != 0 ? Palette.TM_FIRE : Palette.FIRE;
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
        ShaderProgram p = sh.vortexEdge;
        p.use();
        p.setInt("u_depth", 0);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depth.texId());
        // Depth moves from [-1, 1] to the [0, 1] range of the depth texture; z/w = 0 gives 0.5.
        p.setVec3("u_center", cx, cy, (c.z / c.w) * 0.5f + 0.5f);
        p.setVec3("u_axes", ax, ay, 0f);
        p.setVec3("u_color", col[0], col[1], col[2]);
        p.setFloat("u_t", g.liveT(now));
        p.setFloat("u_time", time);
        FullscreenQuad.draw();
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    /** Inside a gate's slab: the live view (or, for a gate without one, the hell scene) covers the screen. */
    private void drawStraddle(boolean live, PortalShaders sh) {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        // Without a live view the hell texture is blitted with no depth test.
        ShaderProgram p = live ? sh.realViewFull : sh.blit;
        p.use();
        p.setInt("u_tex", 0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, live ? realView.texId() : hell.texId());
        if (live) {
            // The depth snapshot goes on unit 1, then unit 0 is made active again.
            p.setInt("u_depth", 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depth.texId());
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        }
        FullscreenQuad.draw();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    /** Frees every GL resource made here and by the parts, so the next join starts clean. */
    public void destroy() {
        hell.destroy();
        realView.destroy();
        depth.destroy();
        DemonicGeometry.get().destroy();
        PortalShaders.destroy();
        if (sparks != null) { sparks.destroy(); sparks = null; }
        // Clearing liveGate and straddle state keeps the next frame from referring to gates of a
        // world that is gone.
        liveGate = null;
        StraddleState.clear();
    }
}
