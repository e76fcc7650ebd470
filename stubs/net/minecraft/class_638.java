// Stand-in for Minecraft's ClientWorld (class_638): keeps its players and block states; only the members this mod calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class class_638 extends class_1937 {
    private final List<class_742> players = new CopyOnWriteArrayList<>();
    private final class_638.class_5271 properties;
    private final class_5321<class_1937> registryKey;
    private final class_6880<class_2874> dimensionEntry;

    public class_638(class_634 networkHandler, class_638.class_5271 properties, class_5321<class_1937> registryRef,
                     class_6880<class_2874> dimensionTypeEntry, int loadDistance, int simulationDistance,
                     Supplier<class_3695> profiler, class_761 worldRenderer, boolean debugWorld, long seed) {
        super(seed);
        this.properties = properties;
        this.registryKey = registryRef;
        this.dimensionEntry = dimensionTypeEntry;
    }

    /** getPlayers. */
    public List<class_742> method_18456() { return players; }

    /** getEntityById. */
    public class_1297 method_8469(int id) {
        // Only players are searched, so any other entity's id gives null; Minecraft's world looks
        // up every entity it tracks.
        for (class_742 p : players) if (p.method_5628() == id) return p;
        return null;
    }

    /** getRegistryKey, getDimensionEntry, getLevelProperties. */
    public class_5321<class_1937> method_27983() { return registryKey; }
    public class_6880<class_2874> method_40134() { return dimensionEntry; }
    public class_638.class_5271 method_28104() { return properties; }

    /** ClientWorld.Properties. */
    public static class class_5271 {
        public class_5271(class_1267 difficulty, boolean hardcore, boolean flatWorld) {}
    }
}
