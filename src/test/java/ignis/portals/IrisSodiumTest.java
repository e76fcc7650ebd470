/*
 * Runs one portal pass with Iris and Sodium loaded. stderr is captured in a buffer to look for
 * pipeline log lines, and a LAST listener records Iris's dimension while the first portal pass is
 * drawn. After a join with a linked pair and a ghost chunk, it checks that Sodium's camera was the
 * carried one and that Iris's dimension and pipeline are back afterwards. It also checks that
 * Sodium tracks the ghost world's chunk.
 */
package ignis.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.portals.portal.ClientPortal;
import ignis.portals.render.IrisCompat;
import ignis.portals.render.PortalRenderer;
import ignis.portals.render.SodiumCompat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.map.ChunkTrackerHolder;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.irisshaders.iris.Iris;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

import standin.GameServer;

/** Runs with -Dstandin.mods=iris,sodium and -Dvotive.portals.pipelog=true (see the pom). */
class IrisSodiumTest {
    /**
     * Set only while the pass depth is 1, so it holds the dimension Iris saw inside the portal
     * pass.
     */
    static volatile String passDimension;

    @Test
    void portalPassRunsThroughIrisAndSodium() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Auto-flush is on, so each line lands in the buffer as it is printed.
        System.setErr(new PrintStream(log, true));
        try {
            Host.client();
            WorldRenderEvents.LAST.register(ctx -> {
                if (PortalRenderer.passDepth == 1) passDimension = Iris.getCurrentDimension().toString();
            });
            // Taken before any portal pass, so the same-instance check below shows that the passes
            // left the pipeline in place.
            Object pipeline = Iris.getPipelineManager().getPipelineNullable();
            GameServer s = Host.join(RenderTest.A90, RenderTest.B90, RenderTest.PLAYER);
            Host.ticks(2, false);
            s.send("ghost_chunk", GhostTest.chunk("minecraft:the_nether", 4, 5));
            GhostTest.waitStored("minecraft:the_nether", 1);

            assertTrue(log.toString().contains("[sodium] explicit terrain build ready"), log.toString());
            assertTrue(log.toString().contains("VanillaRenderingPipeline"), "HUD probe: " + log);
            ClientPortal a = VotivePortalsMod.getInstance().registry().get("pair#A");
            // The player's eye at (0, 66, 6) mapped through pair#A; Sodium's last camera must
            // match it within a squared distance of 1e-9.
            class_243 expected = PortalTransform.transformPoint(a, new class_243(0, 66, 6));
            class_243 d = SodiumWorldRenderer.instanceNullable().lastCameraPos.method_1020(expected);
            assertEquals(0, d.method_1026(d), 1e-9, "setupTerrain got the pass's camera");
            assertEquals("NamespacedId[namespace=votiveportals, name=bview]", passDimension);
            // After the pass, Iris reports a minecraft dimension again.
            assertEquals("minecraft", Iris.getCurrentDimension().namespace());
            assertSame(pipeline, Iris.getPipelineManager().getPipelineNullable());
            assertEquals("VanillaRenderingPipeline", IrisCompat.currentPipelineName());
            // With Sodium loaded this gives 0; LoaderTest expects -1 when Sodium is absent.
            assertEquals(0, SodiumCompat.visibleChunks());
            var ghost = ignis.portals.ghost.GhostWorldManager.world("minecraft:the_nether");
            assertNotNull(ghost);
            // The key packs chunk x into the high 32 bits and z into the low 32 bits, here chunk
            // (4, 5).
            assertEquals(3, ((ChunkTrackerHolder) ghost).sodium$getTracker().status.get((4L << 32) | 5L));
        } finally {
            // Restores stderr even when an assertion fails, so later tests print normally.
            System.setErr(err);
        }
    }
}
