// Stand-in for Minecraft's Block (class_2248): raw state ids map to block states and back.
package net.minecraft;

import java.util.concurrent.ConcurrentHashMap;

public class class_2248 {
    private static final ConcurrentHashMap<Integer, class_2680> STATES = new ConcurrentHashMap<>();

    /** getStateFromRawId; id 0 is air. */
    public static class_2680 method_9531(int rawId) { return STATES.computeIfAbsent(Math.max(rawId, 0), class_2680::new); }
    /** getRawIdFromState. */
    public static int method_9507(class_2680 state) { return state == null ? 0 : state.rawId; }
}
