// Stand-in for Minecraft's Registry (class_2378): a type marker for registry keys.
package net.minecraft;

public interface class_2378<T> {}
