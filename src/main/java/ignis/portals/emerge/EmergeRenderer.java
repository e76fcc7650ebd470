/*
 * Each frame, before entities render, every world player is tested against the open,
 * destination-linked portals, and those whose box crosses a portal plane are recorded; after
 * entities render, plane-clipped copies of them are drawn through the PROGRAM shader. Players
 * latched through latch or latchRemote also get a fading egress copy until 600 ms pass.
 * suppressNormal reads the same state to hide the normal render, and bypass is raised while a copy
 * draws so the copy itself is not hidden. The straddle sets are rebuilt in onBeforeEntities and
 * read afterwards, so that call order matters. Nothing runs inside nested portal passes or while
 * PROGRAM is null.
 */
package ignis.portals.emerge;

import ignis.portals.PortalTransform;
import ignis.portals.VotivePortalsMod;
import ignis.portals.portal.ClientPortal;
import ignis.portals.portal.PortalRegistry;
import ignis.portals.render.PortalRenderer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_284;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_898;
import net.minecraft.class_9799;

/**
 * Draws plane-clipped copies of players that straddle a portal (entry side and, for remote
 * players, the transformed exit side), and an egress fade copy for players latched after a
 * crossing. The normal render of those players is suppressed while a copy is drawn.
 */
public final class EmergeRenderer {
    private EmergeRenderer() {}

    /**
     * When null, both render hooks return at once, and no uniform or copy is drawn.
     */
    public static volatile class_5944 PROGRAM; // emerge core shader

    /**
     * The start time is in System.nanoTime units; the gate id is looked up later only to get the
     * exit normal for the fade plane.
     */
    private record Entry(long startNanos, String gateId) {}
    /**
     * All points and normals here are in world coordinates; onAfterEntities makes them
     * camera-relative when drawing.
     */
    private record StraddleInfo(ClientPortal gate, class_243 entryNrm, class_243 entryCenter,
                                class_243 exitNrm, class_243 exitCenter) {}

    private static final float DURATION_MS = 600f;
    /**
     * Portals whose liveT is below this are never treated as straddled.
     */
    private static final float MIN_OPEN = 0.45f;
    /**
     * Slack added to the box half-extent, so a box just short of the plane still counts as
     * crossing.
     */
    private static final double PLANE_EPS = 0.05;

    /**
     * Keyed by entity id; entries leave on expiry, when the entity is gone, or when the fade
     * render throws.
     */
    private static final Map<Integer, Entry> active = new ConcurrentHashMap<>();
    /**
     * Holds the same ids as straddleMap's keys, except that an id is dropped alone when its copy
     * fails, until the next onBeforeEntities rebuilds it.
     */
    private static final Set<Integer> straddlingIds = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, StraddleInfo> straddleMap = new ConcurrentHashMap<>();
    /**
     * True only while a copy is being drawn, so suppressNormal lets the copy's own render call
     * through.
     */
    public static volatile boolean bypass = false;

    private static class_4597.class_4598 immediate;
    private static class_1921 cachedLayer;
    private static class_2960 cachedTex;

    public static void reset() { active.clear(); straddlingIds.clear(); straddleMap.clear(); bypass = false; }

    public static void latch(class_1297 e, ClientPortal g) {
        if (e == null || g == null) return;
        // Latching an entity that is already latched replaces its entry and restarts the 600 ms
        // fade.
        active.put(e.method_5628(), new Entry(System.nanoTime(), g.gateId));
    }

    public static void latchRemote(int entityId, String gateId) {
        active.put(entityId, new Entry(System.nanoTime(), gateId));
    }

    private static float progress(Entry e) {
        // Unclamped: 300 ms after the latch this gives 0.5, and past 600 ms it exceeds 1.
        return ((System.nanoTime() - e.startNanos) / 1_000_000f) / DURATION_MS;
    }

    public static boolean suppressNormal(class_1297 e) {
        if (bypass || PortalRenderer.passDepth != 0 || e == null) return false;
        // A straddler is suppressed with no time limit and no first-person exception, unlike a
        // latched player.
        if (straddlingIds.contains(e.method_5628())) return true;
        Entry en = active.get(e.method_5628());
        if (en == null || progress(en) >= 1f) return false;
        // In first person the local player's own vanilla render is left alone; everyone else
        // is suppressed so they don't double with their copy.
        class_310 mc = class_310.method_1551();
        if (e == mc.field_1724 && mc.field_1690.method_31044().method_31034()) return false;
        return true;
    }

    public static void onBeforeEntities(WorldRenderContext ctx) {
        // Cleared before the guards, so straddles from an earlier frame never survive into a
        // nested pass or a frame without a shader.
        straddlingIds.clear();
        straddleMap.clear();
        if (PortalRenderer.passDepth != 0 || PROGRAM == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        PortalRegistry reg = VotivePortalsMod.getInstance().registry();
        if (reg == null) return;
        class_243 cam = ctx.camera().method_19326();
        long now = System.currentTimeMillis();
        for (class_742 p : mc.field_1687.method_18456()) {
            StraddleInfo si = detectStraddle(p, reg, cam, now);
            if (si != null) { straddlingIds.add(p.method_5628()); straddleMap.put(p.method_5628(), si); }
        }
    }

    public static void onAfterEntities(WorldRenderContext ctx) {
        if (PortalRenderer.passDepth != 0 || PROGRAM == null) return;
        class_310 mc = class_310.method_1551();
        // With no world the latches can't resolve to entities, so all of them are dropped.
        if (mc.field_1687 == null) { active.clear(); return; }
        PortalRegistry reg = VotivePortalsMod.getInstance().registry();
        if (reg == null) return;
        class_243 cam = ctx.camera().method_19326();
        // The interpolation factor between the previous and current tick, used for position and
        // yaw below.
        float tickDelta = ctx.tickCounter().method_60637(true);
        boolean firstPerson = mc.field_1690.method_31044().method_31034();
        class_746 self = mc.field_1724;

        for (var sme : straddleMap.entrySet()) {
            class_1297 sent = mc.field_1687.method_8469(sme.getKey());
            if (!(sent instanceof class_742 p)) continue;
            StraddleInfo si = sme.getValue();
            boolean isLocal = (p == self);
            ensureLayer(p);
            class_898 disp = mc.method_1561();
            int light = disp.method_23839(p, tickDelta);
            double rx = class_3532.method_16436(tickDelta, p.field_6038, p.method_23317());
            double ry = class_3532.method_16436(tickDelta, p.field_5971, p.method_23318());
            double rz = class_3532.method_16436(tickDelta, p.field_5989, p.method_23321());
            float yaw = class_3532.method_16439(tickDelta, p.field_5982, p.method_36454());
            // The interpolated feet position and yaw mapped through the gate, placing the exit
            // copy where the player would appear on the far side.
            class_243 feetB = PortalTransform.transformPoint(si.gate(), new class_243(rx, ry, rz));
            float yawB = PortalTransform.transformYaw(si.gate(), yaw);
            bypass = true;
            // Toggled off for the copies and restored in the finally block, even when a draw
            // throws.
            disp.method_3948(false);
            try {
                // Entry-side copy clipped to the entry plane; skipped for the local player in
                // first person.
                if (!isLocal || !firstPerson) {
                    // The copy is placed at the player's camera-relative position and clipped
                    // against the entry plane in mode 0.
                    drawCopy(p, rx - cam.field_1352, ry - cam.field_1351, rz - cam.field_1350, yaw,
                             tickDelta, disp, light, si.entryCenter().method_1020(cam), si.entryNrm(), 0f);
                }
                // Exit-side copy at the transformed position, clipped to the exit plane; remote
                // players only.
                if (!isLocal) {
                    drawCopy(p, feetB.field_1352 - cam.field_1352, feetB.field_1351 - cam.field_1351,
                             feetB.field_1350 - cam.field_1350, yawB, tickDelta, disp, light,
                             si.exitCenter().method_1020(cam), si.exitNrm(), 0f);
                }
            } catch (Throwable t) {
                VotivePortalsMod.LOGGER.error("[emerge] straddle failed: {}", t.toString());
                // Dropping the id lets the egress loop below consider this player again within
                // this frame.
                straddlingIds.remove(p.method_5628());
            } finally {
                disp.method_3948(true);
                bypass = false;
            }
        }

        // Egress fade for latched players; entries expire after DURATION_MS.
        if (active.isEmpty()) return;
        // An explicit iterator is used so that expired or broken entries can be removed during the
        // walk.
        Iterator<Map.Entry<Integer, Entry>> it = active.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> me = it.next();
            // Expiry is checked first, so stale entries are removed without any entity or gate
            // lookup.
            if (progress(me.getValue()) >= 1f) { it.remove(); continue; }

            class_1297 ent = mc.field_1687.method_8469(me.getKey());
            if (ent == null) { it.remove(); continue; }
            // Straddlers and the local player in first person get no egress copy.
            if (!(ent instanceof class_742 p) || straddlingIds.contains(p.method_5628())
                    || (p == self && firstPerson)) continue;

            ClientPortal g = reg.get(me.getValue().gateId());
            // If the gate is no longer registered, the fade plane falls back to facing +Z.
            class_243 outNrm = g != null ? PortalTransform.destNormal(g) : new class_243(0, 0, 1);
            ensureLayer(p);
            class_898 disp = mc.method_1561();

            double rx = class_3532.method_16436(tickDelta, p.field_6038, p.method_23317()) - cam.field_1352;
            double ry = class_3532.method_16436(tickDelta, p.field_5971, p.method_23318()) - cam.field_1351;
            double rz = class_3532.method_16436(tickDelta, p.field_5989, p.method_23321()) - cam.field_1350;
            float yaw = class_3532.method_16439(tickDelta, p.field_5982, p.method_36454());
            int light = disp.method_23839(p, tickDelta);

            bypass = true;
            disp.method_3948(false);
            try {
                // The fade amount tracks progress, e.g. 150 ms after the latch it is 0.25.
                setFloat("VtvEmerge", Math.min(1f, progress(me.getValue())));
                // The plane passes through the player's mid-height at its camera-relative
                // position, and mode 2 selects the fade rather than the straddle clip.
                drawCopy(p, rx, ry, rz, yaw, tickDelta, disp, light, new class_243(rx, ry + p.method_17682() * 0.5f, rz),
                         outNrm, 2f);
            } catch (Throwable t) {
                VotivePortalsMod.LOGGER.error("[emerge] render failed: {}", t.toString());
                // Removing the entry stops a failing render from being retried on every frame.
                it.remove();
            } finally {
                disp.method_3948(true);
                bypass = false;
            }
        }
    }

    /** Open portal whose plane the player's box crosses within its bounds; nearest plane wins, ties by gate id. */
    private static StraddleInfo detectStraddle(class_742 p, PortalRegistry reg, class_243 cam, long now) {
        class_238 aabb = p.method_5829();
        // The center of the player's box, at half its height above the feet.
        class_243 pc = p.method_19538().method_1031(0, p.method_17682() * 0.5, 0);
        ClientPortal best = null; double bestAbs = Double.MAX_VALUE; double bestSign = 1;
        for (ClientPortal g : reg.all()) {
            if (!g.hasDest) continue;
            if (g.liveT(now) < MIN_OPEN) continue;
            class_243 n = PortalTransform.normal(g);
            class_243 c = new class_243(g.x, PortalTransform.centerY(g), g.z);
            // The signed offset of the box center along the portal normal; its sign tells which
            // side the player is on.
            double dC = n.method_1026(pc.method_1020(c));
            // Half the box's extent along the normal, using only the x and z parts: for normal
            // (1,0,0) and width 0.6 it is 0.3, so the box straddles when |dC| < 0.35.
            double ext = (Math.abs(n.field_1352) * (aabb.field_1320 - aabb.field_1323)
                        + Math.abs(n.field_1350) * (aabb.field_1324 - aabb.field_1321)) * 0.5;
            if (Math.abs(dC) >= ext + PLANE_EPS) continue;
            if (!PortalTransform.inBounds(g, pc)) continue;
            // Within 1e-6 of the best distance, the lexicographically smaller gate id wins, so the
            // result does not depend on the order of reg.all().
            if (Math.abs(dC) < bestAbs - 1e-6
                    || (Math.abs(Math.abs(dC) - bestAbs) <= 1e-6
                        && (best == null || g.gateId.compareTo(best.gateId) < 0))) {
                bestAbs = Math.abs(dC); best = g; bestSign = dC >= 0 ? 1 : -1;
            }
        }
        if (best == null) return null;
        class_243 n = PortalTransform.normal(best);
        // The entry normal is flipped to point toward the side the player's center is on.
        class_243 entryNrm = n.method_1021(bestSign);
        // The exit normal is the reversed entry normal carried through the gate transform, then
        // normalized.
        class_243 exitNrm = PortalTransform.transformVec(best, entryNrm.method_1021(-1)).method_1029();
        class_243 entryCenter = new class_243(best.x, PortalTransform.centerY(best), best.z);
        // The exit plane sits at the destination coordinates dx and dz and the destination center
        // height.
        class_243 exitCenter = new class_243(best.dx, PortalTransform.destCenterY(best), best.dz);
        return new StraddleInfo(best, entryNrm, entryCenter, exitNrm, exitCenter);
    }

    private static void drawCopy(class_742 p, double rx, double ry, double rz, float yaw, float tickDelta,
                                 class_898 disp, int light, class_243 planeOrigCamRel, class_243 planeNrm, float mode) {
        // The uniforms are set before this copy renders, and the buffer is flushed at the end so
        // the next copy's uniform values don't apply to this one.
        setVec3("VtvPlaneOrig", (float) planeOrigCamRel.field_1352, (float) planeOrigCamRel.field_1351, (float) planeOrigCamRel.field_1350);
        setVec3("VtvPlaneNrm", (float) planeNrm.field_1352, (float) planeNrm.field_1351, (float) planeNrm.field_1350);
        setFloat("VtvMode", mode);
        // Orange rim along the clip edge.
        setFloat("VtvBand", 0.7f);
        setVec3("VtvRim", 1.0f, 0.30f, 0.05f);
        class_1921 layer = cachedLayer;
        // Only the body's skin layer is swapped for the clipped one; armor, held items and the
        // cape keep their own layers and textures.
        class_1921 skinLayer = class_1921.method_23580(cachedTex);
        disp.method_3954(p, rx, ry, rz, yaw, tickDelta, new class_4587(),
            requested -> immediate.getBuffer(requested == skinLayer ? layer : requested), light);
        immediate.method_22993();
    }

    private static void ensureLayer(class_742 p) {
        class_2960 tex = p.method_52814().comp_1626();
        // Created on first use and shared by every copy, with an initial buffer of 2048 bytes.
        if (immediate == null) immediate = class_4597.method_22991(new class_9799(1 << 11));
        // Rebuilt whenever the skin differs from the last one, so drawing players with different
        // skins in turn rebuilds it each time.
        if (cachedLayer == null || !tex.equals(cachedTex)) {
            cachedTex = tex;
            class_1921.class_4688 params = class_1921.class_4688.method_23598()
                .method_34578(new class_4668.class_5942(() -> PROGRAM))
                .method_34577(new class_4668.class_4683(tex, false, false))
                .method_23615(class_4668.field_21364)
                .method_23608(class_4668.field_21383)
                .method_23611(class_4668.field_21385)
                .method_23603(class_4668.field_21344)
                .method_23617(true);
            // The layer samples the skin texture with the PROGRAM shader and is read at draw time
            // through the supplier, so a later change of PROGRAM is picked up.
            cachedLayer = class_1921.method_24049("votive_emerge", class_290.field_1580,
                class_293.class_5596.field_27382, 1 << 11, true, true, params);
        }
    }

    private static void setVec3(String name, float x, float y, float z) {
        // A uniform the shader doesn't declare is skipped silently, and the same holds for
        // setFloat.
        class_284 u = PROGRAM.method_34582(name);
        if (u != null) u.method_1249(x, y, z);
    }

    private static void setFloat(String name, float v) {
        class_284 u = PROGRAM.method_34582(name);
        if (u != null) u.method_1251(v);
    }
}
