package ignis.portals.ghost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes a ghost_chunk body. The server writes, in DataOutputStream order:
 * <pre>
 * writeUTF(dimensionId)
 * writeInt(chunkX) writeInt(chunkZ)
 * writeShort(sectionCount)
 * sectionCount times: writeShort(sectionIndex from the world's bottom),
 *                     then 4096 writeInt(rawStateId), index (y * 16 + z) * 16 + x
 * </pre>
 */
public final class GhostChunkCodec {
    private GhostChunkCodec() {}

    public static final int SECTION_BLOCKS = 4096;
    /** Indices at or past this are refused; no dimension is taller. */
    public static final int MAX_SECTIONS = 256;

    /** Never throws: short or bad bytes give null. */
    public static GhostChunk decode(byte[] data) {
        if (data == null) return null;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            String dim = in.readUTF();
            int cx = in.readInt(), cz = in.readInt();
            // Read unsigned, so the count is 0 to 65535 and the arrays below can never get a
            // negative size.
            int count = in.readUnsignedShort();
            int top = -1;
            int[] idx = new int[count];
            int[][] blocks = new int[count][];
            for (int i = 0; i < count; i++) {
                idx[i] = in.readUnsignedShort();
                // This refuses the index before any array is sized from it, so the sections array
                // built from the largest index stays below 256.
                if (idx[i] >= MAX_SECTIONS) return null;
                top = Math.max(top, idx[i]);
                blocks[i] = new int[SECTION_BLOCKS];
                for (int b = 0; b < SECTION_BLOCKS; b++) blocks[i][b] = in.readInt();
            }
            // Bytes left over mean the body did not match the layout, so the whole chunk is
            // refused.
            if (in.available() != 0) return null;
            // With no sections, top stays -1 and the array is empty. For indices 2 and 5 the
            // length is 6, with 0, 1, 3 and 4 null.
            int[][] sections = new int[top + 1][];
            // If an index repeats, the later section overwrites the earlier one.
            for (int i = 0; i < count; i++) sections[idx[i]] = blocks[i];
            return new GhostChunk(dim, cx, cz, sections);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
