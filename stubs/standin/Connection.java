// Stand-in for the game's client connection: carries payload bytes between the client and the stand-in game server on their own threads.
package standin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

public final class Connection {
    private static volatile Connection current;

    private final GameServer server;
    private final ExecutorService clientIo = Executors.newSingleThreadExecutor(r -> new Thread(r, "Netty Client IO"));

    Connection(GameServer server) { this.server = server; current = this; server.connect(this); }

    public static Connection current() {
        if (current == null) throw new IllegalStateException("not connected");
        return current;
    }

    /**
     * Bytes go straight to the server object, with no socket or framing between them.
     */
    public void sendToServer(class_2960 id, byte[] bytes) { server.receive(id, bytes); }

    /** Inbound: decoded and handed to the receiver on the connection's own thread. */
    void deliver(class_2960 id, byte[] bytes) {
        clientIo.execute(() -> {
            try {
                ClientPlayNetworking.receive(id, bytes);
            } catch (RuntimeException e) {
                System.err.println("[standin] payload " + id + " failed: " + e);
            }
        });
    }

    /** Waits until what was sent so far has been handed on. */
    public void flush() {
        server.flush();
        try { clientIo.submit(() -> {}).get(5, TimeUnit.SECONDS); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    void close() {
        clientIo.shutdown();
        if (current == this) current = null;
    }
}
