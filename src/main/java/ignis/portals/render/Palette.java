/*
 * Holds colour constants in linear space: hex parses a '#'-prefixed hex string into red, green and
 * blue bytes and converts each from sRGB, while mul returns a scaled copy.
 */
package ignis.portals.render;

/** Палитра. Все значения — в LINEAR. */
public final class Palette {
    private Palette(){}

    /**
     * sRGB-to-linear curve: inputs up to 0.04045 are divided by 12.92, e.g. 0.04 gives about
     * 0.0031; larger inputs use the power curve, and 1.0 stays 1.0.
     */
    private static float s2l(float c){ return c <= 0.04045f ? c/12.92f : (float)Math.pow((c+0.055f)/1.055f, 2.4); }

    public static float[] hex(String h){
        // Drops the first character unchecked; "#ff0000" yields channels 1, 0, 0.
        int n = Integer.parseInt(h.substring(1), 16);
        return new float[]{ s2l(((n>>16)&255)/255f), s2l(((n>>8)&255)/255f), s2l((n&255)/255f) };
    }
    public static float[] mul(float[] c, float s){ return new float[]{c[0]*s, c[1]*s, c[2]*s}; }

    // основная палитра
    public static final float[] VOID  = hex("#060106");
    public static final float[] DEEP  = hex("#2a0406");
    public static final float[] BLOOD = hex("#6e0a0a");
    public static final float[] LAVA  = hex("#d11f06");
    public static final float[] FIRE  = hex("#ff5a1a");
    public static final float[] EMBER = hex("#ff9d3c");
    public static final float[] HOT   = hex("#ffe2a6");
    public static final float[] HELL  = hex("#ff3a00");

    // палитра TM (фиолетовая)
    public static final float[] TM_VOID  = hex("#0a0414");
    public static final float[] TM_BLOOD = hex("#3a0f6e");
    public static final float[] TM_LAVA  = hex("#8a4fe1");
    public static final float[] TM_FIRE  = hex("#cda8ff");
    public static final float[] TM_HOT   = hex("#f0e0ff");
    public static final float[] TM_HELL  = hex("#7a3fd1");
}
