// Stand-in for Minecraft's SkinTextures (class_8685): only the members this mod calls.
package net.minecraft;

public record class_8685(class_2960 comp_1626) {}
