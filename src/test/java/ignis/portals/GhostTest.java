/*
 * Tests ghost chunk payloads. chunk() builds a body with a dimension, chunk coordinates, a section
 * count and 4096 int state ids for each listed section. waitStored() polls the store until a
 * dimension holds enough chunks. The first test sends chunks for two dimensions, reads blocks back
 * from the nether's ghost world, checks that bad bytes are dropped and that ghost_clear removes
 * only its own dimension. The second test gives GhostChunkCodec short, padded, empty and
 * out-of-range input directly.
 */
package ignis.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.portals.ghost.GhostChunk;
import ignis.portals.ghost.GhostChunkCodec;
import ignis.portals.ghost.GhostChunkStore;
import ignis.portals.ghost.GhostWorldManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;

import standin.GameServer;

class GhostTest {
    /** A chunk in the server's layout: sections 0 and 5 hold blocks; section s, block i has state id 1 + s * 4096 + i. */
    static byte[] chunk(String dim, int cx, int cz) throws IOException {
        return NetworkTest.bytes(o -> {
            o.writeUTF(dim); o.writeInt(cx); o.writeInt(cz);
            // This count must match the sections written below; otherwise the decoder meets short
            // or trailing bytes.
            o.writeShort(2);
            for (int s : new int[]{0, 5}) {
                o.writeShort(s);
                // Each id differs from every other, so a lookup shows which section and index a
                // block came from.
                for (int i = 0; i < 4096; i++) o.writeInt(1 + s * 4096 + i);
            }
        });
    }

    static void waitStored(String dim, int count) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (GhostChunkStore.get().countDim(dim) < count && System.currentTimeMillis() - start < 3000) Thread.sleep(5);
        // Once the count is reached, a short pause and a sync let queued client work finish before
        // the world is read.
        Thread.sleep(20);
        Host.client().sync();
    }

    @Test
    void ghostChunksFillTheDimensionsWorldAndGhostClearDropsOnlyThatDimension() throws Exception {
        GameServer s = Host.join(NetworkTest.A, "player 0 64 6 180 0");
        s.send("ghost_chunk", chunk("minecraft:the_nether", 2, -3));
        s.send("ghost_chunk", chunk("minecraft:the_end", 0, 0));
        waitStored("minecraft:the_nether", 1);
        waitStored("minecraft:the_end", 1);
        class_638 nether = GhostWorldManager.world("minecraft:the_nether");
        assertNotNull(nether);
        // Section 0 begins at the world's bottom y, so section 5 begins 80 blocks above it.
        int bottom = nether.method_40134().comp_349().comp_651();
        // Section 5, block x=3 y=7 z=9 of chunk (2, -3).
        int i = (7 * 16 + 9) * 16 + 3;
        // Chunk (2, -3) starts at block x 32, z -48, so the block sits at (35, bottom + 87, -39).
        assertEquals(1 + 5 * 4096 + i, class_2248.method_9507(nether.method_8320(new class_2338(32 + 3, bottom + 80 + 7, -48 + 9))));
        assertEquals(1, class_2248.method_9507(nether.method_8320(new class_2338(32, bottom, -48))));
        // Section 1 was not sent, so its blocks read as state id 0.
        assertEquals(0, class_2248.method_9507(nether.method_8320(new class_2338(32, bottom + 16, -48))), "section 1 is empty");

        // Bad bytes are dropped.
        s.send("ghost_chunk", new byte[]{0, 3, 'a', 'b'});
        Thread.sleep(50);
        // The failed chunk did not replace or add to the stored nether chunk.
        assertEquals(1, GhostChunkStore.get().countDim("minecraft:the_nether"));

        s.send("ghost_clear", NetworkTest.bytes(o -> o.writeUTF("minecraft:the_nether")));
        Host.client().sync();
        assertEquals(0, GhostChunkStore.get().countDim("minecraft:the_nether"));
        assertNull(GhostWorldManager.world("minecraft:the_nether"));
        // The end's world and chunk survive the nether's clear.
        assertNotNull(GhostWorldManager.world("minecraft:the_end"));
        assertEquals(1, GhostChunkStore.get().countDim("minecraft:the_end"));
    }

    @Test
    void codecRefusesBadBytes() throws Exception {
        byte[] good = chunk("minecraft:the_nether", 1, 1);
        GhostChunk c = GhostChunkCodec.decode(good);
        assertEquals(2, c.nonEmptySections());
        assertNull(GhostChunkCodec.decode(Arrays.copyOf(good, good.length - 1)), "short");
        // Four extra bytes make the body longer than its sections account for, and that is refused
        // as well.
        assertNull(GhostChunkCodec.decode(Arrays.copyOf(good, good.length + 4)), "trailing bytes");
        assertNull(GhostChunkCodec.decode(new byte[0]));
        assertNull(GhostChunkCodec.decode(NetworkTest.bytes(o -> {
            // An index equal to MAX_SECTIONS is refused, so valid indices are 0 to MAX_SECTIONS -
            // 1.
            o.writeUTF("x"); o.writeInt(0); o.writeInt(0); o.writeShort(1); o.writeShort(GhostChunkCodec.MAX_SECTIONS);
        })), "section index out of range");
        // A count of zero is valid and decodes to a chunk with no sections.
        assertTrue(GhostChunkCodec.decode(NetworkTest.bytes(o -> {
            o.writeUTF("x"); o.writeInt(0); o.writeInt(0); o.writeShort(0);
        })).nonEmptySections() == 0);
    }
}
