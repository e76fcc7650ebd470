// Stand-in for Fabric API's ClientPlayNetworking: payloads go through their registered codecs to and from the stand-in connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import standin.Connection;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playS2C().codec(type.comp_2242());
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Encodes the payload with its C2S codec and hands the bytes to the connection. */
    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<class_2540, class_8710> codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playC2S().codec(id);
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        Connection.current().sendToServer(id, buf.toByteArray());
    }

    /** The connection's inbound side: decodes with the S2C codec and calls the receiver of the id. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(id).decode(new class_2540(bytes));
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        // Calls the handler on the calling thread; Fabric API runs it on the client thread.
        if (h != null) h.receive(payload, class_310::method_1551);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    @FunctionalInterface
    public interface Context { class_310 client(); }
}
