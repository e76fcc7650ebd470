// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer with only the members this mod calls.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int readerIndex, writerIndex;

    public class_2540() { this(new byte[0]); }
    public class_2540(byte[] content) { bytes = content.clone(); writerIndex = bytes.length; }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** writeBytes(byte[]). */
    public class_2540 method_52983(byte[] src) {
        if (writerIndex + src.length > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + src.length));
        System.arraycopy(src, 0, bytes, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }

    /** readBytes(byte[]): fails as the game's buffer does when too few bytes are left. */
    public class_2540 method_52979(byte[] dst) {
        if (dst.length > readableBytes()) throw new IndexOutOfBoundsException("readBytes " + dst.length + " > " + readableBytes());
        System.arraycopy(bytes, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    public byte[] toByteArray() { return Arrays.copyOfRange(bytes, readerIndex, writerIndex); }
}
