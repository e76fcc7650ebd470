// Stand-in for Minecraft's MatrixStack (class_4587): the stand-in renderers draw nothing with it.
package net.minecraft;

public class class_4587 {
}
