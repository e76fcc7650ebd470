/*
 * Defines each play payload the portals mod sends or receives as a record wrapping one byte array,
 * and registers them with Fabric's PayloadTypeRegistry. Each record has a static id under the
 * vportals namespace and a static codec from rawCodec, and its method_56479 returns that id. The
 * codec only moves bytes: field layouts are written by PortalActionSender and read by
 * PortalPacketManager through DataInputStream. registerAll must run before any of these payloads
 * is sent or given a receiver, because Fabric finds the codec through the registered id.
 */
package ignis.portals.net;

import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Play-packet payloads for the portals mod.
 *
 *  <p>The wire body of every payload is a variable-length byte array, written and
 *  read by one shared raw-bytes codec and then parsed with a DataInputStream.</p> */
public final class PortalsPayloads {
    /** Resource namespace of every payload id. */
    public static final String NS = "vportals";

    /**
     * The type parameter is inferred from the field being assigned, so one helper serves every
     * record; for example, path "portal_upsert" gives an id in namespace "vportals" with that
     * path.
     */
    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655(NS, path));
    }

    /**
     * The encoder writes the record's array with method_52983. The decoder copies every byte still
     * readable in the buffer into a new array and hands it to the record constructor, so the
     * decoded body is everything left after the codec starts reading, with no length field of its
     * own.
     */
    private static <T extends class_8710 & RawHolder> class_9139<class_2540, T> rawCodec(
            Function<byte[], T> ctor) {
        return class_9139.method_56438(
                (payload, buf) -> buf.method_52983(payload.data()),
                buf -> {
                    // The array is sized from readableBytes before the copy, so it matches what
                    // remains; the empty body sent by requestSync decodes to a zero-length array.
                    byte[] b = new byte[buf.readableBytes()];
                    buf.method_52979(b);
                    return ctor.apply(b);
                });
    }

    /** Common interface for the bytes-payload generic codec path. */
    public interface RawHolder { byte[] data(); }

    // ── S2C payload types ────────────────────────────────────────
    public record PortalsAllS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * ID and CODEC form the pair given to registerAll; method_56479 returns ID so an outgoing
         * instance can be matched to its codec. Because the component is an array, the record's
         * generated equals compares the array by reference, not by contents.
         */
        public static final class_8710.class_9154<PortalsAllS2C> ID = id("portals_all");
        public static final class_9139<class_2540, PortalsAllS2C> CODEC = rawCodec(PortalsAllS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record PortalUpsertS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * Same body as the full list (an int count, then gates), since both go through one parser.
         */
        public static final class_8710.class_9154<PortalUpsertS2C> ID = id("portal_upsert");
        public static final class_9139<class_2540, PortalUpsertS2C> CODEC = rawCodec(PortalUpsertS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record PortalRemoveS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * The body is a single UTF pair id.
         */
        public static final class_8710.class_9154<PortalRemoveS2C> ID = id("portal_remove");
        public static final class_9139<class_2540, PortalRemoveS2C> CODEC = rawCodec(PortalRemoveS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record PortalStateS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * The id path is state_change. The body is a UTF pair id, a state byte, a float and a long
         * startedAtMs.
         */
        public static final class_8710.class_9154<PortalStateS2C> ID = id("state_change");
        public static final class_9139<class_2540, PortalStateS2C> CODEC = rawCodec(PortalStateS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** "Forget every gate you know about". */
    public record PortalClearS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * The receiving handler never reads the body, so any bytes are accepted.
         */
        public static final class_8710.class_9154<PortalClearS2C> ID = id("clear");
        public static final class_9139<class_2540, PortalClearS2C> CODEC = rawCodec(PortalClearS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Server tells this client that the remote entity <entityId> crossed gate
     *  <gateId> — drives the emergence reveal. */
    public record EmergeS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * The body is an int entity id followed by a UTF gate id.
         */
        public static final class_8710.class_9154<EmergeS2C> ID = id("emerge");
        public static final class_9139<class_2540, EmergeS2C> CODEC = rawCodec(EmergeS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Server rejects a cross; carries {gateId,pos,yaw,pitch}. */
    public record CrossDenyS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * The body is a UTF gate id, three doubles for position, then yaw and pitch as floats.
         */
        public static final class_8710.class_9154<CrossDenyS2C> ID = id("cross_deny");
        public static final class_9139<class_2540, CrossDenyS2C> CODEC = rawCodec(CrossDenyS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Server → client: one terrain chunk for the bview renderer, decoded by GhostChunkCodec. */
    public record GhostChunkS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * Opaque here; GhostChunkCodec.decode turns it into a chunk or returns null.
         */
        public static final class_8710.class_9154<GhostChunkS2C> ID = id("ghost_chunk");
        public static final class_9139<class_2540, GhostChunkS2C> CODEC = rawCodec(GhostChunkS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Server → client: drop the cached ghost chunks for a dimension. */
    public record GhostClearS2C(byte[] data) implements class_8710, RawHolder {
        /**
         * The body is one UTF dimension id.
         */
        public static final class_8710.class_9154<GhostClearS2C> ID = id("ghost_clear");
        public static final class_9139<class_2540, GhostClearS2C> CODEC = rawCodec(GhostClearS2C::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // ── C2S payload types ────────────────────────────────────────
    /** Request the full gate list. */
    public record RequestSyncC2S(byte[] data) implements class_8710, RawHolder {
        /**
         * Sent with a zero-length array, so the id alone carries the request.
         */
        public static final class_8710.class_9154<RequestSyncC2S> ID = id("c2s_request_sync");
        public static final class_9139<class_2540, RequestSyncC2S> CODEC = rawCodec(RequestSyncC2S::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Editor action on a gate pair. */
    public record ActionC2S(byte[] data) implements class_8710, RawHolder {
        /**
         * The body is a UTF pair id followed by one action byte.
         */
        public static final class_8710.class_9154<ActionC2S> ID = id("c2s_action");
        public static final class_9139<class_2540, ActionC2S> CODEC = rawCodec(ActionC2S::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Ask the server to let the player cross gate <gateId>. */
    public record CrossC2S(byte[] data) implements class_8710, RawHolder {
        /**
         * After the UTF gate id come six doubles and two floats, 56 bytes. writeUTF adds a 2-byte
         * length, so a gate id of "a" gives a body of 2 + 1 + 56 = 59 bytes.
         */
        public static final class_8710.class_9154<CrossC2S> ID = id("c2s_cross");
        public static final class_9139<class_2540, CrossC2S> CODEC = rawCodec(CrossC2S::new);
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Registers nine server-to-client types and three client-to-server types, each under the
     * direction it travels in.
     */
    public static void registerAll() {
        PayloadTypeRegistry.playS2C().register(PortalsAllS2C.ID,     PortalsAllS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(PortalUpsertS2C.ID,   PortalUpsertS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(PortalRemoveS2C.ID,   PortalRemoveS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(PortalStateS2C.ID,    PortalStateS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(PortalClearS2C.ID,    PortalClearS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(EmergeS2C.ID,         EmergeS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(CrossDenyS2C.ID,      CrossDenyS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(GhostChunkS2C.ID,     GhostChunkS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(GhostClearS2C.ID,     GhostClearS2C.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestSyncC2S.ID,    RequestSyncC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(ActionC2S.ID,         ActionC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(CrossC2S.ID,          CrossC2S.CODEC);
    }
}
