package ignis.portals.emerge;

import ignis.portals.portal.ClientPortal;

import net.minecraft.class_243;

/**
 * Shared straddle state: the gate being crossed, its entry and exit clip planes and the
 * emerge depth.
 */
public final class StraddleState {
    private StraddleState() {}

    /**
     * All fields are volatile and set one at a time, so a reader may see a mix of old and new
     * values.
     */
    public static volatile boolean active = false;
    public static volatile ClientPortal gate = null;
    // Entry and exit clip planes as normal and center.
    public static volatile class_243 entryNrm = null, entryCenter = null;
    public static volatile class_243 exitNrm = null, exitCenter = null;
    public static volatile float emergeDepth = 0.0f;

    public static void clear() {
        active = false;
        gate = null;
        // Resets every plane to null, so readers must null-check before use.
        entryNrm = entryCenter = exitNrm = exitCenter = null;
        emergeDepth = 0.0f;
    }
}
