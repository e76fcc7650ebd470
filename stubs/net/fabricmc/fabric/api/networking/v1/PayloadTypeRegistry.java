// Stand-in for Fabric API's PayloadTypeRegistry: keeps each id's codec for its direction; a second registration of an id fails.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>("play s2c");
    private static final PayloadTypeRegistry<class_2540> PLAY_C2S = new PayloadTypeRegistry<>("play c2s");

    private final String side;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String side) { this.side = side; }

    public static PayloadTypeRegistry<class_2540> playS2C() { return PLAY_S2C; }
    public static PayloadTypeRegistry<class_2540> playC2S() { return PLAY_C2S; }

    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null)
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered for " + side);
        return new class_8710.class_9155<>(id, codec);
    }

    /** The codec of an id; an unregistered id fails as it does in the game. */
    public class_9139<? super B, ? extends class_8710> codec(class_2960 id) {
        class_9139<? super B, ? extends class_8710> c = codecs.get(id);
        if (c == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for " + side);
        return c;
    }
}
