// Stand-in for the game's server: answers the client's payloads from a gate file, writes its payloads in the layout the mod reads, and logs each payload it receives decoded.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class GameServer {
    /** One line of the gate file: readGate's field order. */
    public record Gate(String gateId, String world, double x, double y, double z, float yaw, float width, float height,
                       int style, int state, long startedAtMs, String destWorld, double dx, double dy, double dz, float destYaw) {}

    public record Player(double x, double y, double z, float yaw, float pitch) {}

    public final List<Gate> gates;
    public final Player player;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private volatile Connection connection;
    private volatile boolean answerSync = true;
    /** Each payload received, decoded, as logged. */
    public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    public GameServer(List<Gate> gates, Player player) { this.gates = gates; this.player = player; }

    public static GameServer fromFile(Path file) throws IOException { return parse(Files.readAllLines(file)); }

    public static GameServer parse(List<String> lines) {
        List<Gate> gates = new ArrayList<>();
        Player player = new Player(0, 64, 0, 0, 0);
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2 || f[0].startsWith("#")) continue;
            if (f[0].equals("player")) {
                player = new Player(d(f[1]), d(f[2]), d(f[3]), (float) d(f[4]), (float) d(f[5]));
                continue;
            }
            boolean linked = f.length >= 16;
            gates.add(new Gate(f[0], f[1], d(f[2]), d(f[3]), d(f[4]), (float) d(f[5]), (float) d(f[6]), (float) d(f[7]),
                    Integer.parseInt(f[8]), Integer.parseInt(f[9]), Long.parseLong(f[10]), linked ? f[11] : null,
                    linked ? d(f[12]) : 0, linked ? d(f[13]) : 0, linked ? d(f[14]) : 0, linked ? (float) d(f[15]) : 0f));
        }
        return new GameServer(gates, player);
    }

    private static double d(String s) { return Double.parseDouble(s); }

    /** Whether a sync request is answered (off: the client is seen retrying). */
    public void setAnswerSync(boolean answer) { answerSync = answer; }

    void connect(Connection c) { connection = c; }

    /** A client payload: checked and decoded through its registered C2S codec, then logged with its fields. */
    void receive(class_2960 id, byte[] bytes) {
        thread.execute(() -> {
            // A payload its codec rejects throws here and ends the task before anything is logged,
            // whereas the game would drop the connection.
            PayloadTypeRegistry.playC2S().codec(id).decode(new class_2540(bytes));
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                switch (id.method_12832()) {
                    case "c2s_request_sync" -> {
                        log("sync request");
                        if (answerSync) send("portals_all", gateList(gates));
                    }
                    case "c2s_cross" -> log(String.format(Locale.ROOT,
                            "cross request gate=%s feet=(%.3f, %.3f, %.3f) yaw=%.2f pitch=%.2f velocity=(%.4f, %.4f, %.4f)",
                            in.readUTF(), in.readDouble(), in.readDouble(), in.readDouble(), in.readFloat(), in.readFloat(),
                            in.readDouble(), in.readDouble(), in.readDouble()));
                    case "c2s_action" -> log("action pair=" + in.readUTF() + " action=" + in.readByte());
                    default -> log("payload " + id + " (" + bytes.length + " bytes)");
                }
            } catch (IOException e) {
                log("bad payload " + id + ": " + e);
            }
        });
    }

    /** Sends an S2C payload's bytes, as the server's codec writes them. */
    public void send(String path, byte[] body) {
        Connection c = connection;
        if (c != null) c.deliver(class_2960.method_60655("vportals", path), body);
    }

    /** A gate list: a count, then each gate in readGate's layout. */
    public static byte[] gateList(List<Gate> gates) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(gates.size());
            for (Gate g : gates) {
                out.writeUTF(g.gateId()); out.writeUTF(g.world());
                out.writeDouble(g.x()); out.writeDouble(g.y()); out.writeDouble(g.z());
                out.writeFloat(g.yaw()); out.writeFloat(g.width()); out.writeFloat(g.height());
                out.writeByte(g.style()); out.writeByte(g.state());
                out.writeFloat(0f);
                out.writeLong(g.startedAtMs());
                out.writeBoolean(g.destWorld() != null);
                if (g.destWorld() != null) {
                    out.writeUTF(g.destWorld());
                    out.writeDouble(g.dx()); out.writeDouble(g.dy()); out.writeDouble(g.dz());
                    out.writeFloat(g.destYaw());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    void flush() {
        try { thread.submit(() -> {}).get(5, TimeUnit.SECONDS); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private void log(String msg) {
        received.add(msg);
        System.out.println("[server] " + msg);
    }
}
