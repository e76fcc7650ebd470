// Stand-in for Minecraft's BufferAllocator (class_9799): the stand-in buffers hold no vertices.
package net.minecraft;

public class class_9799 {
    public class_9799(int size) {}
}
