// Stand-in for Minecraft's DrawContext (class_332): the HUD's drawing surface, with nothing to draw here.
package net.minecraft;

public class class_332 {
}
