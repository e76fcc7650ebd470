/*
 * Checks how the player crosses a gate and how other players are drawn near one. The helpers
 * place() and move() set the player's feet and call CrossingManager.onFrame directly, while
 * Host.ticks runs whole ticks with frames. crosses() syncs and then reads the cross requests from
 * the server's received log. The static fields watched, suppressedInFrame and normalAsked are
 * shared between the listener registered once in @BeforeAll and the straddle test, which sets
 * watched and clears it in a finally block. Other tests cover a server deny, the latch and
 * plane-order rules, the emerge fade and the hand light after a crossing.
 */
package ignis.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.portals.crossing.CrossingManager;
import ignis.portals.emerge.EmergeRenderer;
import ignis.portals.portal.ClientPortal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_898;
import net.minecraft.class_9799;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ignis.portals.render.PortalRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import standin.GameServer;

class CrossingTest {
    /**
     * Goes through the shared client, so it gives the player of whichever join ran last.
     */
    static class_746 player() { return Host.client().mc.field_1724; }

    /** Feet at (x, y, z) with no interpolation left. */
    static void place(double x, double y, double z) {
        class_746 p = player();
        p.method_5814(x, y, z);
        // Both fields of each pair get the same coordinate, so no earlier position is left in the
        // values that are read between frames.
        p.field_6014 = p.field_6038 = x; p.field_6036 = p.field_5971 = y; p.field_5969 = p.field_5989 = z;
    }

    static List<String> crosses(GameServer s) {
        // Syncing first lets requests the client has already sent reach the server's received
        // list, so the count reflects them.
        Host.client().sync();
        // Filtering on the prefix leaves out sync requests and actions; the returned list is a
        // snapshot, so it does not grow with later traffic.
        return s.received.stream().filter(m -> m.startsWith("cross request")).toList();
    }

    @Test
    void walkingThroughGatesWhoseYawsDifferLeavesThroughTheDestinationsFront() {
        // The player starts at z = 1 facing yaw 180, toward pair#A's plane at z = 0; pair#B is
        // turned 90 degrees from pair#A.
        GameServer s = Host.join(RenderTest.A90, RenderTest.B90, "player 0.5 64 1 180 0");
        // Twelve ticks with forward held walk the player through pair#A's plane.
        Host.ticks(12, true);
        List<String> c = crosses(s);
        // Exactly one request is expected, so the crossing does not repeat once the player is
        // through.
        assertEquals(1, c.size(), s.received.toString());
        // 0.28 past A and 0.5 to the walker's right come out 0.28 in front of B and 0.5 to the right.
        assertTrue(c.get(0).startsWith("cross request gate=pair#A feet=(19.720, 64.000, -0.500) yaw=90.00"), c.get(0));
        class_746 p = player();
        ClientPortal b = VotivePortalsMod.getInstance().registry().get("pair#B");
        // The player has been moved past B's plane on the client without any reply from the
        // server.
        assertTrue(PortalTransform.planeDist(b, p.method_19538()) > 0.5, "in front of B: " + p.method_19538());
        // After wrapping, the yaw equals the 90 sent in the request.
        assertEquals(90f, net.minecraft.class_3532.method_15393(p.method_36454()), 1e-3);
        // Motion along -z at A comes out along -x at B, with no z component left.
        assertTrue(p.method_18798().field_1352 < -0.19 && Math.abs(p.method_18798().field_1350) < 1e-6, p.method_18798().toString());
    }

    @Test
    void denyPutsThePlayerBackAndKeepsThePairLatched() throws Exception {
        // Starts one block in front of pair#A and walks through it, as in the test above.
        GameServer s = Host.join(NetworkTest.A, NetworkTest.B, "player 0 64 1 180 0");
        Host.ticks(12, true);
        assertEquals(1, crosses(s).size());
        // The deny body is the gate id, three doubles for the feet and two floats for yaw and
        // pitch, in the order the client reads them.
        NetworkTest.send(s, "cross_deny", NetworkTest.bytes(o -> {
            o.writeUTF("pair#A"); o.writeDouble(0); o.writeDouble(64); o.writeDouble(-0.1); o.writeFloat(180f); o.writeFloat(0f);
        }));
        // The deny pose at z = -0.1 is only just behind A's plane, inside the pair's slab.
        assertEquals(-0.1, player().method_23321());
        Host.ticks(1, false);
        // Going from -0.1 back to 0.2 crosses the plane again, but the latch from the first
        // crossing still holds inside the slab, so no second request is sent.
        place(0, 64, 0.2);
        Host.ticks(1, false);
        assertEquals(1, crosses(s).size(), "still latched within the slab " + s.received);
    }

    @Test
    void crossingRules() {
        Host.client();
        // Taken before the join, so slow#A's last token, 400 ms after now, is still in the future
        // while the loop below runs; that gate is the MIN_OPEN case.
        long now = System.currentTimeMillis();
        GameServer s = Host.join(
                "near#A minecraft:overworld 0 64 0 0 3 4 0 1 0 minecraft:overworld 40 64 0 0",
                "near#B minecraft:overworld 40 64 0 0 3 4 0 1 0 minecraft:overworld 0 64 0 0",
                "far#A minecraft:overworld 0 64 -0.5 0 3 4 0 1 0 minecraft:overworld 60 64 0 0",
                "slow#A minecraft:overworld 10 64 0 0 3 4 0 1 " + (now + 400) + " minecraft:overworld 80 64 0 0",
                "player 0 64 5 180 0");
        // A gate under MIN_OPEN, and a hit outside the bounds, are not crossed.
        for (double x : new double[]{10, 2}) {
            // Clears the latch and the last seen position, so each try starts fresh and cannot be
            // blocked by the one before.
            CrossingManager.reset();
            // x = 10 moves through slow#A; x = 2 passes near#A's plane at a point outside its
            // bounds.
            move(x, 0.3, -0.8);
        }
        assertEquals(0, crosses(s).size(), s.received.toString());
        // Of two planes crossed in one move, the earlier one wins.
        CrossingManager.reset();
        // At x = 0, going from z = 0.3 to -0.8 passes near#A at z = 0 first and far#A at z = -0.5
        // later.
        move(0, 0.3, -0.8);
        assertEquals(1, crosses(s).size());
        assertTrue(crosses(s).get(0).startsWith("cross request gate=near#A"), crosses(s).get(0));
        // Out in front of near#B: the latch holds inside the pair's slab and is released past it.
        CrossingManager.onFrame(1f);
        // Crossing near#B's plane while still inside the slab is held back by the latch.
        move(40, 0.3, -0.3);
        assertEquals(1, crosses(s).size(), "latched");
        // The start at z = -1.0 lies past the slab and releases the latch, so moving back over the
        // plane is a new crossing.
        move(40, -1.0, 0.3);
        assertEquals(2, crosses(s).size(), "released past the slab");
    }

    /** Feet from z0 to z1 at x, one frame each, as onFrame sees them. */
    static void move(double x, double z0, double z1) {
        // The first onFrame records the start position; the second sees the move from z0 to z1 and
        // can detect a crossing.
        place(x, 64, z0);
        CrossingManager.onFrame(1f);
        place(x, 64, z1);
        CrossingManager.onFrame(1f);
    }

    /**
     * While this is null the listener returns at once, so other tests are unaffected.
     */
    static volatile class_742 watched;
    /**
     * Written by the listener during the frame and read by the test after Host.ticks returns.
     */
    static volatile boolean suppressedInFrame, normalAsked;

    @BeforeAll
    static void watchEntities() {
        Host.client();
        // After the copies are drawn, in the player's pass, the watched player's normal draw is tried.
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            class_742 r = watched;
            // Depth 0 is the player's own pass; the portal passes run with a higher depth.
            if (r == null || PortalRenderer.passDepth != 0) return;
            suppressedInFrame = EmergeRenderer.suppressNormal(r);
            boolean[] asked = {false};
            // The buffer provider only records that it was asked and returns null. If the draw is
            // cancelled before it needs a buffer, asked stays false.
            Host.client().mc.method_1561().method_3954(r, 0, 0, 0, 0f, 0f, new class_4587(), l -> { asked[0] = true; return null; }, 0);
            normalAsked = asked[0];
        });
    }

    @Test
    void straddlingRemotePlayerIsDrawnAsClippedCopiesInsteadOfNormally() throws Exception {
        Host.join(NetworkTest.A, NetworkTest.B, "player 0 64 6 180 0");
        class_742 remote = new class_742();
        // At z = 0.1 this player stands inside pair#A's slab, so it straddles the gate.
        remote.method_5814(0.5, 64, 0.1);
        // The fields are set to the same coordinates as the position, so the remote player is not
        // drawn partway from another point.
        remote.field_6038 = 0.5; remote.field_5971 = 64; remote.field_5989 = 0.1;
        // Adding it to the world's player list is what lets the renderer and EmergeRenderer find
        // it.
        Host.client().mc.field_1687.method_18456().add(remote);
        watched = remote;
        // Like a player wearing armor, each copy asks for a second layer beside its skin's.
        List<class_4588[]> copies = new ArrayList<>();
        // While EmergeRenderer.bypass is set, which is when copies are drawn, this dispatcher
        // records the skin buffer and a second-layer buffer instead of drawing. All other draws go
        // to the normal code.
        class_898 armored = new class_898() {
            @Override public <E extends class_1297> void method_3954(E e, double x, double y, double z, float yaw, float delta,
                                                                     class_4587 m, class_4597 v, int light) {
                if (!EmergeRenderer.bypass) { super.method_3954(e, x, y, z, yaw, delta, m, v, light); return; }
                copies.add(new class_4588[] { v.getBuffer(class_1921.method_23580(remote.method_52814().comp_1626())),
                        v.getBuffer(class_1921.method_23577()) });
            }
        };
        // The field is replaced by name through reflection, and the finally block below puts the
        // plain dispatcher back so later tests draw with it.
        Field dispatcher = class_310.class.getDeclaredField("entityRenderDispatcher");
        dispatcher.setAccessible(true);
        class_898 plain = Host.client().mc.method_1561();
        dispatcher.set(Host.client().mc, armored);
        try { Host.ticks(1, false); } finally { dispatcher.set(Host.client().mc, plain); watched = null; }
        assertFalse(copies.isEmpty());
        for (class_4588[] c : copies) assertNotSame(c[0], c[1], "the armor keeps its own layer");
        assertTrue(suppressedInFrame);
        assertFalse(normalAsked, "normal draw cancelled");
        // The last copy drawn is the exit copy: its plane normal is the entry normal carried through the gate.
        float[] n = EmergeRenderer.PROGRAM.method_34582("VtvPlaneNrm").values();
        assertEquals(0f, n[0], 1e-5);
        assertEquals(1f, n[2], 1e-5);
        // Mode 0 marks a straddle copy; the egress test below expects 2 for the fade.
        assertEquals(0f, EmergeRenderer.PROGRAM.method_34582("VtvMode").values()[0]);
    }

    @Test
    void egressFadeRisesAndExpiresAfter600ms() throws Exception {
        GameServer s = Host.join(NetworkTest.A, NetworkTest.B, "player 0 64 6 180 0");
        class_742 remote = new class_742();
        // Placed well away from both gates, so only the emerge message can make it special.
        remote.method_5814(30, 64, 5);
        Host.client().mc.field_1687.method_18456().add(remote);
        // The emerge body is the entity's network id followed by the gate id.
        NetworkTest.send(s, "emerge", NetworkTest.bytes(o -> { o.writeInt(remote.method_5628()); o.writeUTF("pair#A"); }));
        Host.ticks(1, false);
        float first = EmergeRenderer.PROGRAM.method_34582("VtvEmerge").values()[0];
        // After 200 ms the fade must have risen, but it must not have reached 1 yet.
        Thread.sleep(200);
        Host.ticks(1, false);
        float later = EmergeRenderer.PROGRAM.method_34582("VtvEmerge").values()[0];
        assertTrue(first < later && later < 1f, first + " then " + later);
        assertEquals(2f, EmergeRenderer.PROGRAM.method_34582("VtvMode").values()[0]);
        // About 650 ms in all have passed, which is past the 600 ms fade, so normal drawing is
        // back.
        Thread.sleep(450);
        Host.ticks(1, false);
        assertFalse(EmergeRenderer.suppressNormal(remote));
    }

    @Test
    void handLightEasesAfterACrossing() {
        Host.join(NetworkTest.A, "player 0 64 6 180 0");
        class_759 hand = Host.client().mc.field_1773.field_4012;
        var buffers = net.minecraft.class_4597.method_22991(new class_9799(64));
        // The first draw passes full light; its low 16 bits, 0xF0, are the bound compared against
        // below.
        hand.method_22976(0f, new class_4587(), buffers, player(), 0x00F000F0);
        ignis.portals.emerge.HandLight.markCross();
        // After markCross the passed light of 0 is not used as it is: the value stored is nonzero
        // and dimmer than 0xF0 in its low bits.
        hand.method_22976(0f, new class_4587(), buffers, player(), 0);
        assertNotEquals(0, hand.lastLight);
        assertTrue((hand.lastLight & 0xFFFF) < 0xF0);
    }
}
