package ignis.portals.emerge;

/**
 * Smooths the hand's packed light value for 600 ms after a portal crossing, easing toward the
 * actual value on each call.
 */
public final class HandLight {
    private HandLight() {}

    private static int displayed = -1;
    private static long crossNanos = 0;
    private static final long WINDOW_NS = 600_000_000L;

    public static void markCross() { crossNanos = System.nanoTime(); }

    public static int blend(int actual) {
        long now = System.nanoTime();
        // Outside the 600 ms window, or before the first call or any crossing, the real value
        // passes through and becomes the start point.
        if (displayed < 0 || crossNanos == 0 || now - crossNanos > WINDOW_NS) {
            displayed = actual;
            return actual;
        }
        // Block and sky parts sit in the low and high 16 bits and are eased apart.
        int fb = displayed & 0xFFFF, fs = (displayed >>> 16) & 0xFFFF;
        int tb = actual & 0xFFFF, ts = (actual >>> 16) & 0xFFFF;
        float f = 0.12f;
        // Each call moves 12% of the remaining gap: from 0 toward 240 gives 29, then 54.
        int nb = Math.round(fb + (tb - fb) * f);
        int ns = Math.round(fs + (ts - fs) * f);
        displayed = (nb & 0xFFFF) | ((ns & 0xFFFF) << 16);
        return displayed;
    }
}
