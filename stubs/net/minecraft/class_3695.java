// Stand-in for Minecraft's Profiler (class_3695).
package net.minecraft;

public interface class_3695 {}
