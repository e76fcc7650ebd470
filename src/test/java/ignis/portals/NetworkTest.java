/*
 * Tests the client's side of the network. A and B are a linked pair whose destinations point at
 * each other, and SOLO has no destination. bytes() builds message bodies with a DataOutputStream,
 * and send() delivers one and syncs, so its effect is applied when it returns. The tests cover
 * sync retries, registry changes by group, the deny pose, emerge, the layouts of outgoing
 * requests, disconnect and rejoin, and truncated bodies.
 */
package ignis.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.portals.emerge.EmergeRenderer;
import ignis.portals.net.PortalActionSender;
import ignis.portals.portal.ClientPortal;
import ignis.portals.portal.PortalRegistry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import net.minecraft.class_742;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

import standin.Client;
import standin.GameServer;

class NetworkTest {
    static final String A = "pair#A minecraft:overworld 0 64 0 0 3 4 0 1 0 minecraft:overworld 20 64 0 0";
    static final String B = "pair#B minecraft:overworld 20 64 0 0 3 4 0 1 0 minecraft:overworld 0 64 0 0";
    /**
     * The line stops after its ninth token, with no destination tokens, which gives a gate without
     * a destination.
     */
    static final String SOLO = "solo#A minecraft:overworld 5 64 -3 0 3 4 0 1 0";

    interface Body { void write(DataOutputStream out) throws IOException; }

    static byte[] bytes(Body b) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so everything written is in the result.
        try (DataOutputStream out = new DataOutputStream(bytes)) { b.write(out); }
        return bytes.toByteArray();
    }

    static PortalRegistry registry() { return VotivePortalsMod.getInstance().registry(); }

    static void send(GameServer s, String id, byte[] body) {
        s.send(id, body);
        Host.client().sync();
    }

    static long syncRequests(GameServer s) { return s.received.stream().filter("sync request"::equals).count(); }

    @Test
    void syncIsRetriedEveryTwoSecondsUntilTheGateListArrives() throws Exception {
        Client c = Host.client();
        // Does by hand what Host.join does, so the server can be told not to answer sync before
        // joining.
        if (c.mc.method_1562() != null) c.disconnect();
        GameServer s = GameServer.parse(List.of(A, "player 0 64 6 180 0"));
        s.setAnswerSync(false);
        c.join(s);
        c.sync();
        assertEquals(1, syncRequests(s), "one request at join");
        long start = System.currentTimeMillis();
        // Ticks the client until a second request arrives, or 3 seconds pass.
        while (syncRequests(s) < 2 && System.currentTimeMillis() - start < 3000) { c.tick(false); c.sync(); Thread.sleep(20); }
        long waited = System.currentTimeMillis() - start;
        assertEquals(2, syncRequests(s));
        // The retry must come between 1900 and 2600 ms after the first request, which brackets a
        // two-second period.
        assertTrue(waited >= 1900 && waited < 2600, "retried after " + waited + " ms");
        s.setAnswerSync(true);
        // With answers on, a later retry brings the gate list into the registry.
        while (registry().size() == 0 && System.currentTimeMillis() - start < 5000) { c.tick(false); c.sync(); Thread.sleep(20); }
        assertEquals(1, registry().size());
        long answered = syncRequests(s);
        // Waiting past another period with no new request shows that retries stop once the list
        // has arrived.
        Thread.sleep(2100);
        Host.ticks(2, false);
        assertEquals(answered, syncRequests(s), "no request after the gate list");
    }

    @Test
    void serverPayloadsChangeTheRegistry() throws Exception {
        GameServer s = Host.join(A, B, "player 0 64 6 180 0");
        assertEquals(2, registry().size());
        ClientPortal a = registry().get("pair#A");
        assertTrue(a.hasDest);
        assertEquals(20.0, a.dx);

        send(s, "portal_upsert", GameServer.gateList(GameServer.parse(List.of(SOLO)).gates));
        assertEquals(3, registry().size());
        // The body is the group "pair", a state byte, a float and a start time in ms. It reaches
        // both pair#A and pair#B, the gates whose ids start with "pair#".
        send(s, "state_change", bytes(o -> { o.writeUTF("pair"); o.writeByte(0); o.writeFloat(0f); o.writeLong(1234L); }));
        assertEquals(0, registry().get("pair#B").state);
        assertEquals(1234L, registry().get("pair#A").startedAtMs);
        // Removing the group drops both pair#A and pair#B, leaving solo#A.
        send(s, "portal_remove", bytes(o -> o.writeUTF("pair")));
        assertNull(registry().get("pair#A"));
        assertEquals(1, registry().size());
        // An empty body is enough for clear.
        send(s, "clear", new byte[0]);
        assertEquals(0, registry().size());
    }

    @Test
    void crossDenyPutsThePlayerAtTheServersPose() throws Exception {
        GameServer s = Host.join(A, "player 0 64 6 180 0");
        send(s, "cross_deny", bytes(o -> {
            o.writeUTF("pair#A"); o.writeDouble(1); o.writeDouble(65); o.writeDouble(7); o.writeFloat(45f); o.writeFloat(10f);
        }));
        class_746 p = Host.client().mc.field_1724;
        assertEquals(1.0, p.method_23317());
        assertEquals(7.0, p.field_5989);
        assertEquals(45f, p.method_36454());
        assertEquals(10f, p.method_36455());
        // The server's pose also resets the player's z velocity to 0.
        assertEquals(0.0, p.method_18798().field_1350);
    }

    @Test
    void emergeLatchesTheRemotePlayer() throws Exception {
        GameServer s = Host.join(A, B, "player 0 64 6 180 0");
        class_742 remote = new class_742();
        remote.method_5814(40, 64, 40);
        Host.client().mc.field_1687.method_18456().add(remote);
        // Before any emerge message the remote player is drawn normally.
        assertFalse(EmergeRenderer.suppressNormal(remote));
        send(s, "emerge", bytes(o -> { o.writeInt(remote.method_5628()); o.writeUTF("pair#B"); }));
        assertTrue(EmergeRenderer.suppressNormal(remote));
    }

    @Test
    void clientRequestsReachTheServerWithTheirLayouts() throws Exception {
        GameServer s = Host.join(A, "player 0 64 6 180 0");
        PortalActionSender.action("pair", (byte) 3);
        PortalActionSender.sendCross("pair#A", 1, 2, 3, 4f, 5f, 0.5, 0, -0.25);
        Host.client().sync();
        // Action messages carry the group and the action byte.
        assertTrue(s.received.contains("action pair=pair action=3"), s.received.toString());
        // Feet are printed to three decimals, yaw and pitch to two, and velocity to four, which is
        // the layout the server decoded.
        assertTrue(s.received.contains("cross request gate=pair#A feet=(1.000, 2.000, 3.000) yaw=4.00 pitch=5.00 "
                + "velocity=(0.5000, 0.0000, -0.2500)"), s.received.toString());
    }

    @Test
    void disconnectEmptiesTheRegistryAndRejoinSyncsAgain() {
        Host.join(A, B, "player 0 64 6 180 0");
        Host.ticks(1, false);
        Host.client().disconnect();
        // Disconnecting alone empties the registry, without any clear message.
        assertEquals(0, registry().size());
        Host.join(SOLO, "player 0 64 6 180 0");
        assertEquals(1, registry().size());
    }

    @Test
    void shortBodiesAreSkippedAsTheCodeSkipsThem() throws Exception {
        GameServer s = Host.join(A, "player 0 64 6 180 0");
        // A list cut short keeps the gates read before the cut.
        byte[] two = GameServer.gateList(GameServer.parse(List.of(SOLO, B)).gates);
        // Cutting 3 bytes leaves SOLO whole and breaks pair#B, the second gate in the list.
        send(s, "portal_upsert", java.util.Arrays.copyOf(two, two.length - 3));
        assertTrue(registry().get("solo#A") != null && registry().get("pair#B") == null);
        // A gate without a destination leaves the destination fields unset.
        assertFalse(registry().get("solo#A").hasDest);
        assertNull(registry().get("solo#A").destWorld);
        // A short state change or removal changes nothing.
        send(s, "state_change", bytes(o -> { o.writeUTF("pair"); o.writeByte(0); }));
        assertEquals(1, registry().get("pair#A").state);
        // The string length says 9 bytes but only one follows, so nothing is removed.
        send(s, "portal_remove", new byte[]{0, 9, 'p'});
        assertEquals(2, registry().size());
    }
}
