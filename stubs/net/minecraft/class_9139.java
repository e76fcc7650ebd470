// Stand-in for Minecraft's PacketCodec (class_9139): only the members this mod calls.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    /** PacketCodec.of(ValueFirstEncoder, PacketDecoder): the encoder takes the value first. */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(value, buf); }
        };
    }
}
