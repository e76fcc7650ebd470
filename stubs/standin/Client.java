// Stand-in for the game client's window and loop: a hidden GLFW window, the main framebuffer, the connection, ticks that move the player and frames that render the world, the hand and the HUD.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_1267;
import net.minecraft.class_243;
import net.minecraft.class_284;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5321;
import net.minecraft.class_5944;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6367;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7924;
import net.minecraft.class_9779;
import net.minecraft.class_9799;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class Client {
    public static final int WIDTH = 854, HEIGHT = 480;
    private static Client instance;

    public final class_310 mc;
    public final class_6367 main;
    private final long window;
    private GameServer server;
    private Connection connection;
    private float tickDelta;
    private final class_9779 tickCounter = ignoreFreeze -> tickDelta;
    private final class_4597.class_4598 hands = class_4597.method_22991(new class_9799(256));

    private Client() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed (is a display there? run under xvfb-run -a)");
        GLFW.glfwDefaultWindowHints();
        // The window is created hidden, whereas the game shows its window; everything drawn here
        // lands only in the framebuffer that screenshot reads back.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "votiveportals stand-in", 0, 0);
        if (window == 0) throw new IllegalStateException("no GL 3.2 core context");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        GL30.glBindVertexArray(GL30.glGenVertexArrays());
        mc = new class_310();
        mc.setThread(Thread.currentThread());
        main = new class_6367(WIDTH, HEIGHT, true, class_310.field_1703);
        mc.setFramebuffer(main);
    }

    /** The client, started once: the window, then the mod's entrypoint from fabric.mod.json, then the core shaders. */
    public static synchronized Client get() throws Exception {
        if (instance != null) return instance;
        instance = new Client();
        JsonObject mod = Agent.modJson();
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        CoreShaderRegistrationCallback.EVENT.invoker().registerShaders(Client::loadCoreShader);
        return instance;
    }

    /** Reads assets/NS/shaders/core/NAME.json, compiles its vertex and fragment files and gives the program the uniforms it lists. */
    private static void loadCoreShader(class_2960 id, net.minecraft.class_293 format, java.util.function.Consumer<class_5944> done) throws IOException {
        String dir = "assets/" + id.method_12836() + "/shaders/core/";
        JsonObject json = new JsonParser().parse(read(dir + id.method_12832() + ".json")).getAsJsonObject();
        int prog = GL20.glCreateProgram();
        int i = 0;
        for (String a : format.elementNames) GL20.glBindAttribLocation(prog, i++, a);
        for (String[] s : new String[][]{{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            int sh = GL20.glCreateShader(s[0].equals("vertex") ? GL20.GL_VERTEX_SHADER : GL20.GL_FRAGMENT_SHADER);
            String file = json.get(s[0]).getAsString();
            // Any namespace before the colon in the shader file name is dropped, and the file is
            // looked up under the shader id's own namespace, whereas the game resolves the
            // namespace written in that name.
            GL20.glShaderSource(sh, read(dir + file.substring(file.indexOf(':') + 1) + s[1]));
            GL20.glCompileShader(sh);
            if (GL20.glGetShaderi(sh, GL20.GL_COMPILE_STATUS) == 0) throw new IOException(id + s[1] + ": " + GL20.glGetShaderInfoLog(sh));
            GL20.glAttachShader(prog, sh);
        }
        GL20.glLinkProgram(prog);
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == 0) throw new IOException(id + ": " + GL20.glGetProgramInfoLog(prog));
        Map<String, class_284> uniforms = new HashMap<>();
        for (JsonElement u : json.getAsJsonArray("uniforms")) {
            JsonObject o = u.getAsJsonObject();
            // Only the name and count of each uniform are read; the type and initial values that
            // the game's loader also takes from each entry are ignored here.
            uniforms.put(o.get("name").getAsString(), new class_284(o.get("name").getAsString(), o.get("count").getAsInt()));
        }
        done.accept(new class_5944(id.toString(), prog, uniforms));
    }

    private static String read(String path) throws IOException {
        // Files come from the system class path rather than through the resource manager as in the
        // game, so a resource pack cannot override a shader or its JSON here.
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) throw new IOException("missing " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Joins the server: a world in the player's dimension, the player at the server's pose, then JOIN. */
    public void join(GameServer server) {
        this.server = server;
        class_634 handler = new class_634();
        class_638 world = new class_638(handler, new class_638.class_5271(class_1267.field_5805, false, false),
                class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld")),
                class_6880.method_40223(new class_2874(-64, 384)), 12, 12, () -> null, mc.field_1769, false, 0x5EEDL);
        class_746 p = new class_746();
        GameServer.Player s = server.player;
        p.method_5814(s.x(), s.y(), s.z());
        p.field_6014 = p.field_6038 = s.x(); p.field_6036 = p.field_5971 = s.y(); p.field_5969 = p.field_5989 = s.z();
        p.method_36456(s.yaw()); p.method_36457(s.pitch()); p.field_5982 = s.yaw(); p.field_6004 = s.pitch();
        world.method_18456().add(p);
        mc.field_1687 = world;
        mc.field_1724 = p;
        mc.field_1769.method_3244(world);
        mc.setNetworkHandler(handler);
        connection = new Connection(server);
        // The packet sender argument is null here, whereas Fabric passes a usable sender to JOIN
        // listeners.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, mc);
    }

    /** One tick: the player moves by its velocity (forward along its yaw while walking), then END_CLIENT_TICK. */
    public void tick(boolean forward) {
        mc.method_5383();
        class_746 p = mc.field_1724;
        if (p != null) {
            if (forward) {
                double r = Math.toRadians(p.method_36454());
                // Walking uses a fixed 0.2 blocks a tick along the yaw (yaw 0 gives +z, yaw 90
                // gives -x), and the position is then moved by the velocity directly, with no
                // collision, gravity or friction as in the game.
                p.method_18799(new class_243(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2));
            } else {
                p.method_18799(class_243.field_1353);
            }
            p.field_6014 = p.field_6038 = p.method_23317();
            p.field_6036 = p.field_5971 = p.method_23318();
            p.field_5969 = p.field_5989 = p.method_23321();
            p.field_5982 = p.method_36454(); p.field_6004 = p.method_36455();
            class_243 v = p.method_18798();
            p.method_5814(p.method_23317() + v.field_1352, p.method_23318() + v.field_1351, p.method_23321() + v.field_1350);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    /** One frame: tasks, lightmap, camera, world, hand and HUD into the main framebuffer. */
    public void frame(float tickDelta) {
        this.tickDelta = tickDelta;
        mc.method_5383();
        main.method_1235(true);
        if (mc.field_1724 != null && mc.field_1687 != null) {
            mc.field_1773.method_22974().method_3313(tickDelta);
            class_4184 camera = mc.field_1773.method_19418();
            camera.method_19321(mc.field_1687, mc.field_1724, !mc.field_1690.method_31044().method_31034(), false, tickDelta);
            Matrix4f view = new Matrix4f().rotationXYZ((float) Math.toRadians(camera.method_19329()),
                    (float) Math.toRadians(camera.method_19330() + 180f), 0f);
            mc.field_1769.method_22710(tickCounter, true, camera, mc.field_1773, mc.field_1773.method_22974(), view,
                    mc.field_1773.method_22973(70.0));
            mc.field_1773.field_4012.method_22976(tickDelta, new class_4587(), hands, mc.field_1724,
                    mc.method_1561().method_23839(mc.field_1724, tickDelta));
        } else {
            GL11.glClearColor(0f, 0f, 0f, 1f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        }
        mc.field_1705.method_1753(new class_332(), tickCounter);
        GL11.glFinish();
        GLFW.glfwPollEvents();
    }

    /** Waits until the server and the connection have handed on what was sent, then runs the queued tasks. */
    public void sync() {
        if (connection != null) connection.flush();
        mc.method_5383();
    }

    public GameServer server() { return server; }

    /** DISCONNECT, then the world and the player are gone. */
    public void disconnect() {
        class_634 handler = mc.method_1562();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, mc);
        mc.method_5383();
        if (connection != null) connection.close();
        connection = null;
        mc.setNetworkHandler(null);
        mc.field_1724 = null;
        mc.field_1687 = null;
        mc.field_1769.method_3244(null);
    }

    /** Writes the main framebuffer to a PNG. */
    public void screenshot(Path png) throws IOException {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
        ByteBuffer b = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 4);
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                int i = ((HEIGHT - 1 - y) * WIDTH + x) * 4;
                img.setRGB(x, y, (b.get(i) & 255) << 16 | (b.get(i + 1) & 255) << 8 | (b.get(i + 2) & 255));
            }
        if (png.getParent() != null) java.nio.file.Files.createDirectories(png.getParent());
        ImageIO.write(img, "png", png.toFile());
    }
}
