package ignis.portals;

import java.util.List;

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
        if (c.mc.method_1562() != null) c.disconnect();
        GameServer s = GameServer.parse(List.of(lines));
        c.join(s);
        c.sync();
        return s;
    }

    /** Ticks, each followed by two frames, as the loop runs them. */
    static void ticks(int n, boolean forward) {
        Client c = client();
        for (int i = 0; i < n; i++) {
            c.tick(forward);
            c.frame(0f);
            c.frame(0.5f);
        }
        c.sync();
    }
}
