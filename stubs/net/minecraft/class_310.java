// Stand-in for Minecraft's MinecraftClient (class_310): the state the mod reads, and a task queue the host's loop runs on its own thread.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    public static final boolean field_1703 = false;
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757(this);
    public final class_761 field_1769 = new class_761(this);
    public final class_329 field_1705 = new class_329();
    private final class_898 entityRenderDispatcher = new class_898();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread thread;
    private class_276 framebuffer;
    private class_634 networkHandler;

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    public class_898 method_1561() { return entityRenderDispatcher; }
    public class_276 method_1522() { return framebuffer; }
    public class_634 method_1562() { return networkHandler; }

    public void setFramebuffer(class_276 fb) { framebuffer = fb; }
    public void setNetworkHandler(class_634 handler) { networkHandler = handler; }
    /** The thread that runs the loop and its tasks. */
    public void setThread(Thread t) { thread = t; }

    /** Runs at once on the client thread, else queues for the loop. */
    @Override public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run(); else tasks.add(task);
    }

    /** runTasks: the loop drains the queue. */
    public void method_5383() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }
}
