package ignis.portals;

import ignis.portals.portal.ClientPortal;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Yaw-only transform from a gate's front to its destination's front.
 * dYaw = destYaw - yaw + 180, so symmetric gates (destYaw == yaw) turn by a
 * half turn; xz -> (x cos d - z sin d, x sin d + z cos d), the same turn transformYaw makes
 * (yaw 0 faces +Z, yaw 90 faces -X).
 */
public final class PortalTransform {
    private PortalTransform() {}

    /**
     * Vertical gate center; the gate's y is its bottom edge, so a 3-tall gate at y=64 centers at
     * 65.5. Offsets are taken from this center.
     */
    public static double centerY(ClientPortal p) { return p.y + p.height * 0.5; }
    public static double destCenterY(ClientPortal p) { return p.dy + p.height * 0.5; }

    /**
     * With destYaw equal to yaw the result is 180, so stepping through the front leaves through
     * the destination's front facing back the way you came. Not wrapped; the trig and the wrapping
     * in transformYaw make that harmless.
     */
    public static float dYawDeg(ClientPortal p) {
        return p.destYaw - p.yaw + 180f;
    }

    /**
     * Only xz turns; height relative to the center carries over unchanged. Example: d=180 maps
     * offset (1, 0, 2) to (-1, 0, -2) around the destination.
     */
    public static class_243 transformPoint(ClientPortal p, class_243 world) {
        double rx = world.field_1352 - p.x;
        double ry = world.field_1351 - centerY(p);
        double rz = world.field_1350 - p.z;
        double r = Math.toRadians(dYawDeg(p));
        double c = Math.cos(r);
        double s = Math.sin(r);
        double frontX = rx * c - rz * s;
        double frontZ = rx * s + rz * c;
        return new class_243(p.dx + frontX, destCenterY(p) + ry, p.dz + frontZ);
    }

    /**
     * Same rotation as transformPoint without the translation, for velocities and directions.
     */
    public static class_243 transformVec(ClientPortal p, class_243 v) {
        double r = Math.toRadians(dYawDeg(p));
        double c = Math.cos(r);
        double s = Math.sin(r);
        return new class_243(v.field_1352 * c - v.field_1350 * s, v.field_1351,
                v.field_1352 * s + v.field_1350 * c);
    }

    public static float transformYaw(ClientPortal p, float yaw) {
        return class_3532.method_15393(yaw + dYawDeg(p));
    }

    /**
     * Unit normal in the horizontal plane; yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
     */
    public static class_243 normal(ClientPortal p) {
        double r = Math.toRadians(p.yaw);
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }

    public static class_243 destNormal(ClientPortal p) {
        double r = Math.toRadians(p.destYaw);
        return new class_243(-Math.sin(r), 0, Math.cos(r));
    }

    /** Signed distance (>0 front side, <0 back) to the gate plane. */
    public static double planeDist(ClientPortal p, class_243 pos) {
        class_243 n = normal(p);
        return (pos.field_1352 - p.x) * n.field_1352 + (pos.field_1351 - centerY(p)) * n.field_1351
                + (pos.field_1350 - p.z) * n.field_1350;
    }

    /** True when pos is within the rectangle's width/height bounds (small pad). */
    public static boolean inBounds(ClientPortal p, class_243 pos) {
        // The right axis (cos, sin) is the normal turned a quarter turn, so alongRight ignores
        // depth. The 0.35 pad on each half-extent keeps edge crossings counting.
        double yr = Math.toRadians(p.yaw);
        double rx = Math.cos(yr);
        double rz = Math.sin(yr);
        double alongRight = (pos.field_1352 - p.x) * rx + (pos.field_1350 - p.z) * rz;
        double alongUp = pos.field_1351 - centerY(p);
        return Math.abs(alongRight) <= p.width * 0.5 + 0.35
                && Math.abs(alongUp) <= p.height * 0.5 + 0.35;
    }
}
