package ignis.portals.ghost;

/** One chunk column of a ghost world: the block sections that hold blocks, as raw state ids. */
public final class GhostChunk {
    public final String dimId;
    public final int cx, cz;
    /**
     * Sections by index from the world's bottom; null where the server sent none. Each holds 4096
     * raw state ids, index (y * 16 + z) * 16 + x.
     */
    public final int[][] sections;

    public GhostChunk(String dimId, int cx, int cz, int[][] sections) {
        this.dimId = dimId; this.cx = cx; this.cz = cz; this.sections = sections;
    }

    /**
     * Counts the sections that were sent. The array's length is one past the highest index, so
     * skipped indices stay null.
     */
    public int nonEmptySections() {
        int n = 0;
        for (int[] s : sections) if (s != null) n++;
        return n;
    }
}
