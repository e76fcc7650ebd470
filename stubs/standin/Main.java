// Stand-in for the game's launcher: the start command. Joins the stand-in server from a gate file, renders, takes a screenshot, walks forward and disconnects.
package standin;

import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: standin.Main GATE_FILE OUTPUT_PNG");
            System.exit(2);
        }
        GameServer server = GameServer.fromFile(Path.of(args[0]));
        Client c = Client.get();
        c.join(server);
        run(c, 20, false);
        c.screenshot(Path.of(args[1]));
        System.out.println("[standin] screenshot " + args[1]);
        run(c, 80, true);
        c.sync();
        c.disconnect();
        System.out.println("[standin] disconnected");
        System.exit(0);
    }

    /** ticks at 20 per second of wall clock, three frames a tick. */
    static void run(Client c, int ticks, boolean forward) throws InterruptedException {
        for (int t = 0; t < ticks; t++) {
            long start = System.nanoTime();
            c.tick(forward);
            for (int f = 0; f < 3; f++) c.frame(f / 3f);
            long left = 50_000_000L - (System.nanoTime() - start);
            // A late tick is not made up, unlike the game, which runs extra ticks to catch up.
            if (left > 0) Thread.sleep(left / 1_000_000L);
        }
    }
}
