/*
 * Detects, once per render frame, whether the local player's eye passed through an open gate's
 * plane since the previous frame, and if so moves the player locally to the destination and
 * reports the crossing to the server. onFrame keeps the previous eye position, the current world's
 * identity hash and a latched pair id in static state. applyCross maps position, previous
 * positions, rotations and velocity through PortalTransform. markDenied places the player at a
 * server-given pose, and reset clears all the state. Each path that moves the player sets lastEye
 * to null, so the next frame only reseeds it.
 */
package ignis.portals.crossing;

import ignis.portals.PortalTransform;
import ignis.portals.VotivePortalsMod;
import ignis.portals.emerge.EmergeRenderer;
import ignis.portals.emerge.HandLight;
import ignis.portals.net.PortalActionSender;
import ignis.portals.portal.ClientPortal;
import ignis.portals.portal.PortalRegistry;
import ignis.portals.render.PortalRenderer;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Client-side crossing detection (prediction), polled every render frame.
 */
public final class CrossingManager {
    private CrossingManager() {}

    /**
     * Eye position from the previous frame; null makes the next frame only store the eye without
     * testing a segment.
     */
    private static class_243 lastEye = null;
    /**
     * Identity hash of the client world, compared each frame to spot a world switch; reset sets it
     * to 0.
     */
    private static int lastWorldHash = 0;
    /**
     * Pair id of the gate just crossed or denied; every gate with that pair is skipped until the
     * eye leaves the slab.
     */
    private static String latchedPair = null;

    /**
     * Gates whose liveT is below this cannot be crossed.
     */
    private static final float MIN_OPEN = 0.45f;
    /**
     * Half-thickness of the slab around the latched pair's planes; the latch holds while the eye
     * is within 0.6 of any of them.
     */
    private static final double REARM_SLAB = 0.6;
    /**
     * Distance the arrival point is moved off the destination plane.
     */
    private static final double EXIT_PUSH = 0.08;

    /** Called on every render frame. */
    public static void onFrame(float tickDelta) {
        class_310 mc = class_310.method_1551();
        class_746 self = mc.field_1724;
        // Without a player or world, or when either player check is true, tracking and latch are
        // both dropped.
        if (self == null || mc.field_1687 == null || self.method_7325() || self.method_5765()) {
            lastEye = null;
            latchedPair = null;
            return;
        }

        class_243 eye = self.method_5836(tickDelta);

        // Track reset on world-changes
        int currentHash = System.identityHashCode(mc.field_1687);
        // The first frame after a reset or world switch only seeds lastEye; there is no segment to
        // test yet. Only a world switch drops the latch: the reseed after a crossing or a denial keeps it.
        if (lastEye == null || currentHash != lastWorldHash) {
            if (currentHash != lastWorldHash) latchedPair = null;
            lastEye = eye;
            lastWorldHash = currentHash;
            return;
        }

        PortalRegistry reg = VotivePortalsMod.getInstance().registry();
        if (reg == null) {
            lastEye = eye;
            return;
        }

        // Release latch once fully clear of the slab
        if (latchedPair != null) {
            // planeDist measures to the unbounded plane, so standing beside a latched gate, not
            // only inside it, keeps the latch.
            boolean far = true;
            for (ClientPortal p : reg.all()) {
                if (!latchedPair.equals(pairOf(p))) continue;
                if (Math.abs(PortalTransform.planeDist(p, eye)) <= REARM_SLAB) { far = false; break; }
            }
            if (far) latchedPair = null;
        }

        long now = System.currentTimeMillis();
        ClientPortal hit = null;
        // Starts above 1 so any valid t wins; the earliest crossing along the segment is chosen
        // when gates overlap.
        double bestT = 2.0;
        for (ClientPortal p : reg.all()) {
            if (!p.hasDest) continue;
            if (p.liveT(now) < MIN_OPEN) continue;
            if (latchedPair != null && latchedPair.equals(pairOf(p))) continue;
            
            double d0 = PortalTransform.planeDist(p, lastEye);
            double d1 = PortalTransform.planeDist(p, eye);
            // Same side on both frames means no crossing; a distance of exactly 0 counts as the
            // back side.
            if ((d0 > 0) == (d1 > 0)) continue;
            double denom = d0 - d1;
            if (Math.abs(denom) < 1e-9) continue;
            // Fraction along the segment where the plane is met, e.g. d0 = 0.3, d1 = -0.1 gives t
            // = 0.3 / 0.4 = 0.75.
            double t = d0 / denom;
            if (t < 0 || t > 1) continue;
            
            // Point at fraction t between the two eye positions, then checked against the padded
            // rectangle.
            class_243 hitPoint = lastEye.method_35590(eye, t);
            if (!PortalTransform.inBounds(p, hitPoint)) continue;
            
            if (t < bestT) {
                bestT = t;
                hit = p;
            }
        }

        if (hit != null) {
            applyCross(self, hit);
            // Latch so the arrival does not immediately cross the partner gate back.
            latchedPair = pairOf(hit);
            lastEye = null; // Restart tracking from the new position
        } else {
            lastEye = eye;
        }
    }

    private static String pairOf(ClientPortal p) { return pairOfId(p.gateId); }

    /**
     * Id up to the last '#', e.g. "gate#1" gives "gate"; with no '#' or a leading one the whole id
     * is kept.
     */
    private static String pairOfId(String gateId) {
        int h = gateId.lastIndexOf('#');
        return h > 0 ? gateId.substring(0, h) : gateId;
    }

    public static void reset() {
        lastEye = null;
        latchedPair = null;
        lastWorldHash = 0;
    }

    /**
     * A server-denied crossing rolls us back: warp to the server's
     * position/facing and latch the pair so the next frame doesn't trigger
     * the cross again.
     */
    public static void markDenied(String gateId, double x, double y, double z, float yaw, float pitch) {
        class_746 self = class_310.method_1551().field_1724;
        if (self == null) return;
        // Current and both previous position sets are all written so interpolation does not draw a
        // sweep from the old spot.
        self.method_5814(x, y, z);
        self.field_6014 = x; self.field_6036 = y; self.field_5969 = z;
        self.field_6038 = x; self.field_5971 = y; self.field_5989 = z;
        self.method_36456(yaw); self.method_36457(pitch);
        self.field_5982 = yaw; self.field_6004 = pitch;
        self.field_6283 = yaw; self.field_6220 = yaw;
        self.field_6241 = yaw; self.field_6259 = yaw;
        self.field_3932 = yaw; self.field_3931 = yaw;
        self.method_18799(class_243.field_1353);
        latchedPair = pairOfId(gateId);
        lastEye = null;
    }

    /**
     * Moves the player to the destination, turns the view by dYaw, rotates velocity and sends the
     * result to the server.
     */
    private static void applyCross(class_746 self, ClientPortal portal) {
        float dYaw = PortalTransform.dYawDeg(portal);

        // current and previous feet positions mapped to the destination
        class_243 newFeet = PortalTransform.transformPoint(portal,
                self.method_19538());
        class_243 newPrevFeet = PortalTransform.transformPoint(portal,
                new class_243(self.field_6014, self.field_6036, self.field_5969));

        // velocity rotated to the destination front
        class_243 mot0 = PortalTransform.transformVec(portal, self.method_18798());
        
        // push slightly off the destination plane in the direction of travel
        class_243 dN = PortalTransform.destNormal(portal);
        // Sign of the rotated horizontal velocity along the destination normal; zero velocity
        // counts as forward.
        double facing = (mot0.field_1352 * dN.field_1352 + mot0.field_1350 * dN.field_1350) >= 0 ? 1.0 : -1.0;
        class_243 exit = new class_243(dN.field_1352 * facing, 0, dN.field_1350 * facing).method_1021(EXIT_PUSH);
        newFeet = newFeet.method_1019(exit);
        newPrevFeet = newPrevFeet.method_1019(exit);

        self.method_5814(newFeet.field_1352, newFeet.field_1351, newFeet.field_1350);
        self.field_6014 = newPrevFeet.field_1352;
        self.field_6036 = newPrevFeet.field_1351;
        self.field_5969 = newPrevFeet.field_1350;
        self.field_6038 = newPrevFeet.field_1352;
        self.field_5971 = newPrevFeet.field_1351;
        self.field_5989 = newPrevFeet.field_1350;

        // Every rotation field gets the same dYaw; with yaw == destYaw that is a half turn of 180
        // degrees.
        self.method_36456(self.method_36454() + dYaw);
        self.field_5982 += dYaw;
        self.field_6283 += dYaw;
        self.field_6220 += dYaw;
        self.field_6241 += dYaw;
        self.field_6259 += dYaw;
        self.field_3932 += dYaw;
        self.field_3931 += dYaw;
        // Two more previous-value fields are copied from their current ones.
        self.field_6039 = self.field_5973;
        self.field_7505 = self.field_7483;

        self.method_18799(mot0);

        PortalRenderer.lastCrossNanos = System.nanoTime();
        PortalRenderer.forceBviewRebuild = true;
        EmergeRenderer.latch(self, portal);
        HandLight.markCross();
        // Sends the placed position, wrapped yaw, pitch and rotated velocity, so a denial can
        // answer with the markDenied pose.
        PortalActionSender.sendCross(portal.gateId,
                newFeet.field_1352, newFeet.field_1351, newFeet.field_1350,
                class_3532.method_15393(self.method_36454()), self.method_36455(),
                mot0.field_1352, mot0.field_1351, mot0.field_1350);
    }
}
