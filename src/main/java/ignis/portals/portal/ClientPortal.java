package ignis.portals.portal;

// Animation states:
//   2 and 1 = the gate is opening / open (forward animation)
//   anything else = the gate is closing (reverse animation)

/** Client-side mirror of a server gate. Animation uses client clock (startedAtMs). */
public final class ClientPortal {
    // Duration of the opening and closing animations, in milliseconds.
    public static final long OPEN_DUR_MS  = 3200L;
    public static final long CLOSE_DUR_MS = 2200L;

    public final String gateId;   // "<pairId>#A" / "#B"

    // Gate pose.
    public String world;
    public double x, y, z;
    public float yaw;
    public float width, height;
    public int style;

    // Animation.
    public int state;
    public long startedAtMs;      // animation start on the client clock
    public float spinAccum;       // accumulated rotation (property of THIS gate)

    // Linked destination pose.
    public boolean hasDest;
    public String destWorld;
    public double dx, dy, dz;
    public float destYaw;

    public ClientPortal(String gateId) { this.gateId = gateId; }

    /** Live opening progress 0..1 (forward while opening or open, reverse while closing). */
    public float liveT(long nowMs) {
        // States 1 and 2 run the animation forward; every other value, including 0, runs it in
        // reverse.
        final boolean opening = (state == 2 || state == 1);
        // A zero or negative start time means no animation is running, so the gate shows fully
        // open or fully closed.
        if (startedAtMs <= 0L) return opening ? 1f : 0f;
        // A start time later than nowMs gives a negative dt, which clamp01 turns into 0 while
        // opening and 1 while closing.
        final float dt = nowMs - startedAtMs;
        // Example: 1600 ms after the start, t = 1600 / 3200 = 0.5.
        if (opening) return clamp01(dt / (float) OPEN_DUR_MS);            // 0 → 1
        // Example: 1100 ms after the start, t = 1 - 1100 / 2200 = 0.5. From 2200 ms onward it
        // stays at 0.
        return clamp01(1f - dt / (float) CLOSE_DUR_MS);                   // 1 → 0
    }

    /**
     * The small threshold keeps a gate that has finished closing from drawing with an almost-zero
     * opening.
     */
    public boolean isVisible(long nowMs) { return liveT(nowMs) > 0.0005f; }

    private static float clamp01(float v) { return v < 0f ? 0f : v > 1f ? 1f : v; }
}
