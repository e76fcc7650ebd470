package ignis.portals.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client-side custom-payload senders. Sync requests, editor actions and crossings
 *  use the play-C2S payload classes from {@code PortalsPayloads}; the inner byte[]
 *  layout is written by hand here. */
public final class PortalActionSender {
    private PortalActionSender() {}

    /** Ask the server for a full gate list. */
    public static void requestSync() {
        // An empty body is enough; the payload type alone carries the request.
        ClientPlayNetworking.send(new PortalsPayloads.RequestSyncC2S(new byte[0]));
    }

    /** Forward an editor action on a gate pair: the pair id followed by the action byte. */
    public static void action(String pairId, byte action) {
        // Layout is writeUTF(pairId) then one byte, so the reader must consume them in that order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(baos)) {
            out.writeUTF(pairId);
            out.writeByte(action);
        } catch (IOException ignored) { return; }
        ClientPlayNetworking.send(new PortalsPayloads.ActionC2S(baos.toByteArray()));
    }

    /** Ask to cross a gate, sending the player's feet position, rotation and velocity. */
    public static void sendCross(String gateId, double feetX, double feetY, double feetZ, float yaw,
                                 float pitch, double velX, double velY, double velZ) {
        // Body is writeUTF(gateId), three doubles for feet, yaw and pitch floats, then three
        // doubles for velocity: 2 + id bytes + 56 bytes in total.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(baos)) {
            out.writeUTF(gateId);
            out.writeDouble(feetX); out.writeDouble(feetY); out.writeDouble(feetZ);
            out.writeFloat(yaw); out.writeFloat(pitch);
            out.writeDouble(velX); out.writeDouble(velY); out.writeDouble(velZ);
        } catch (IOException ignored) { return; }
        ClientPlayNetworking.send(new PortalsPayloads.CrossC2S(baos.toByteArray()));
    }
}
