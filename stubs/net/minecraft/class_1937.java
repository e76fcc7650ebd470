// Stand-in for Minecraft's World (class_1937): keeps the block states put in it; only the members this mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class class_1937 implements class_1922 {
    private final Map<class_2338, class_2680> blocks = new ConcurrentHashMap<>();
    private final class_4543 biomeAccess;

    protected class_1937(long seed) { biomeAccess = new class_4543(seed); }

    /** getBiomeAccess. */
    public class_4543 method_22385() { return biomeAccess; }

    /** setBlockState(pos, state, flags). */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Always true here; the game gives false when the state did not change.
        if (state.method_26215()) blocks.remove(pos); else blocks.put(pos, state);
        return true;
    }

    @Override public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, class_2248.method_9531(0)); }
}
