// Stand-in for Minecraft's Util (class_156): only the members this mod calls.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class class_156 {
    private class_156() {}

    private static final ExecutorService MAIN_WORKER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    /** getMainWorkerExecutor. */
    public static ExecutorService method_18349() { return MAIN_WORKER; }
}
