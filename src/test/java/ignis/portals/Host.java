package ignis.portals;

import java.nio.ByteBuffer;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import standin.Client;
import standin.GameServer;

/** Test helper: the one stand-in client of this JVM, joined to a server made from gate-file lines. */
final class Host {
    private Host() {}

    static Client client() {
        try {
            return Client.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Joins afresh; the server's answer to the sync request has been applied when this returns. */
    static GameServer join(String... lines) {
        Client c = client();
        // A live connection is dropped first, so each join starts from an empty registry.
        if (c.mc.method_1562() != null) c.disconnect();
        GameServer s = GameServer.parse(List.of(lines));
        c.join(s);
        // Syncing here is what guarantees the promise in the javadoc.
        c.sync();
        return s;
    }

    /** The main framebuffer's pixel at (x, y) from the top left, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, client().main.field_1476);
        ByteBuffer b = BufferUtils.createByteBuffer(4);
        // GL counts rows from the bottom, so y = 0 reads row HEIGHT - 1.
        GL11.glReadPixels(x, Client.HEIGHT - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
        // The alpha byte is dropped.
        return (b.get(0) & 255) << 16 | (b.get(1) & 255) << 8 | (b.get(2) & 255);
    }

    /** Ticks, each followed by two frames, as the loop runs them. */
    static void ticks(int n, boolean forward) {
        Client c = client();
        for (int i = 0; i < n; i++) {
            c.tick(forward);
            // Each tick is followed by frames at partial ticks 0 and 0.5.
            c.frame(0f);
            c.frame(0.5f);
        }
        c.sync();
    }
}
