/*
 * Turns server-to-client portal payloads into changes to one PortalRegistry, the ghost chunk
 * store, crossing state and emergence reveals. Each handler copies payload.data() at once and
 * parses it inside a posted task, so all registry changes happen in arrival order on the client
 * thread. The serverAnswered flag tracks whether a full gate list has arrived since the last
 * resetSyncFlag call.
 */
package ignis.portals.net;

import ignis.portals.VotivePortalsMod;
import ignis.portals.crossing.CrossingManager;
import ignis.portals.emerge.EmergeRenderer;
import ignis.portals.ghost.GhostChunk;
import ignis.portals.ghost.GhostChunkCodec;
import ignis.portals.ghost.GhostChunkStore;
import ignis.portals.ghost.GhostWorldManager;
import ignis.portals.portal.ClientPortal;
import ignis.portals.portal.PortalRegistry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_634;

/** Client-side S2C receivers. Call {@link #registerReceivers()} once; each receiver
 *  decodes the payload bytes into a {@link PortalRegistry} mutation or flag update.
 *
 *  <p><b>Threading</b>: mutations go through {@code ctx.client().execute(...)} so they
 *  run on the client thread in order. Ghost chunks are decoded and stored on the IO
 *  worker executor; only their registration is posted to the client thread.</p>
 */
public final class PortalPacketManager {

    private final PortalRegistry registry;
    /**
     * Written only by the full-list handler and resetSyncFlag; volatile so a read from any thread
     * sees the latest write.
     */
    private volatile boolean serverAnswered = false;

    public PortalPacketManager(PortalRegistry registry) { this.registry = registry; }

    public boolean hasServerAnswered() { return serverAnswered; }
    /**
     * Only the full-list handler sets the flag back to true, so clearing it first lets a caller
     * tell a fresh answer from an earlier one.
     */
    public void resetSyncFlag() { serverAnswered = false; }

    public void registerReceivers() {
        // The flag is set before the list is applied, so it turns true even when the list then
        // fails to parse.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.PortalsAllS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> {
                serverAnswered = true;
                applyGateList(data);
            });
        });

        // An upsert has the same body as the full list (count, then gates) and goes through the
        // same parser, but leaves the sync flag alone.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.PortalUpsertS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> applyGateList(data));
        });

        // The body is one UTF pair id; a truncated body throws and the removal is skipped without
        // a log.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.PortalRemoveS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> {
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                    registry.removePair(in.readUTF());
                } catch (IOException ignored) {}
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.PortalStateS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> {
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                    String pairId = in.readUTF();
                    // readByte is signed, so a wire byte of 255 arrives here as -1.
                    int state = in.readByte();
                    // This float is read and dropped so that the long after it is taken from the
                    // right offset.
                    in.readFloat();
                    long startedAtMs = in.readLong();
                    registry.setPairState(pairId, state, startedAtMs);
                } catch (IOException ignored) {}
            });
        });

        // The clear payload's bytes are never read.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.PortalClearS2C.ID, (payload, ctx) ->
                ctx.client().execute(registry::clear));

        // Latch an emergence reveal for a remote entity that crossed a gate.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.EmergeS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> {
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                    int entityId = in.readInt();
                    String gateId = in.readUTF();
                    EmergeRenderer.latchRemote(entityId, gateId);
                } catch (IOException ignored) {}
            });
        });

        // Cross denied by server: hand the authoritative position and rotation to the crossing manager.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.CrossDenyS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> {
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                    String gateId = in.readUTF();
                    double x = in.readDouble(), y = in.readDouble(), z = in.readDouble();
                    float yaw = in.readFloat(), pitch = in.readFloat();
                    CrossingManager.markDenied(gateId, x, y, z, yaw, pitch);
                } catch (IOException ignored) {}
            });
        });

        // Ghost-world: server streams chunk terrain for bview.
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.GhostChunkS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            class_634 session = ctx.client().method_1562(); // connection token
            // Decode + store off the client thread. Registration is posted to the client
            // thread and first verifies we are still on the SAME connection
            // (a chunk decoded from world A must never be registered into world B).
            class_156.method_18349().execute(() -> {
                // Checked on the worker before decoding, so chunks that arrive for a connection
                // that has since changed are dropped without paying for the decode.
                if (ctx.client().method_1562() != session) return; // disconnected
                // Null means the bytes could not be decoded; the chunk is logged with its byte
                // count and dropped.
                GhostChunk c = GhostChunkCodec.decode(data);
                if (c == null) {
                    VotivePortalsMod.LOGGER.warn(
                            "[ghost] chunk decode failed ({} bytes)", data.length);
                    return;
                }
                // The store is written from the worker, before the client-thread task below runs,
                // so for a moment it can hold a chunk GhostWorldManager has not yet been told
                // about.
                GhostChunkStore.get().put(c);
                VotivePortalsMod.LOGGER.debug("[ghost] +chunk {} ({},{}) sec={} dimTotal={}",
                        c.dimId, c.cx, c.cz, c.nonEmptySections(),
                        GhostChunkStore.get().countDim(c.dimId));
                // A second identity check, because the connection can change between the worker
                // finishing and this task running.
                ctx.client().execute(() -> {
                    if (ctx.client().method_1562() != session) return; // stale connection
                    GhostWorldManager.onChunkStored(c);
                });
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(PortalsPayloads.GhostClearS2C.ID, (payload, ctx) -> {
            byte[] data = payload.data();
            ctx.client().execute(() -> {
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                    // One UTF dimension id; the store is cleared before the manager.
                    String dim = in.readUTF();
                    GhostChunkStore.get().clearDim(dim);
                    GhostWorldManager.clearDim(dim);
                } catch (IOException ignored) {}
            });
        });
    }

    /**
     * The body is an int count n, then n gate records. Each gate is upserted as soon as it is
     * read, so an IOException partway through keeps the earlier gates, drops the rest and logs a
     * warning. A count of zero or less applies nothing.
     */
    private void applyGateList(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) registry.upsert(readGate(in));
        } catch (IOException e) {
            VotivePortalsMod.LOGGER.warn("[portals] bad gate list: {}", e.getMessage());
        }
    }

    /**
     * Fields are read in wire order: id, world, x, y, z, yaw, width, height, style byte, state
     * byte, a float that is discarded, startedAtMs, then a boolean.
     */
    private static ClientPortal readGate(DataInputStream in) throws IOException {
        var g = new ClientPortal(in.readUTF());
        g.world  = in.readUTF();
        g.x      = in.readDouble();
        g.y      = in.readDouble();
        g.z      = in.readDouble();
        g.yaw    = in.readFloat();
        g.width  = in.readFloat();
        g.height = in.readFloat();
        g.style  = in.readByte();
        g.state  = in.readByte();
        in.readFloat();
        g.startedAtMs = in.readLong();
        // Destination world, dx, dy, dz and destYaw are on the wire only when this flag is true;
        // otherwise they keep the values ClientPortal's constructor gives them.
        g.hasDest = in.readBoolean();
        if (g.hasDest) {
            g.destWorld = in.readUTF();
            g.dx = in.readDouble();
            g.dy = in.readDouble();
            g.dz = in.readDouble();
            g.destYaw = in.readFloat();
        }
        return g;
    }
}
