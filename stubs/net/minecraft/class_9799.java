// Stand-in for Minecraft's BufferAllocator (class_9799): its capacity only.
package net.minecraft;

public class class_9799 {
    public final int size;

    public class_9799(int size) { this.size = size; }
}
