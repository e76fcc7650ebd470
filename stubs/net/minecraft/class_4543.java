// Stand-in for Minecraft's BiomeAccess (class_4543): holds the world's hashed biome seed.
package net.minecraft;

public class class_4543 {
    private final long field_20641;

    public class_4543(long seed) { field_20641 = seed; }
}
