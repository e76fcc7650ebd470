/*
 * The first test reads the mixin config named in the mod json and loads each client mixin's
 * bytecode with ASM. It takes the targets from the @Mixin annotation and checks that the mixin was
 * applied to each target. For interface mixins, the target must implement the interface. For class
 * mixins, each injection handler must appear as a target method whose name ends with "$" plus the
 * handler's name. The second test checks that the compat helpers report "none" and -1 when Iris
 * and Sodium are not loaded.
 */
package ignis.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ignis.portals.render.IrisCompat;
import ignis.portals.render.SodiumCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import standin.Agent;

class LoaderTest {
    @Test
    void entrypointFromModJsonInitializesWithEveryMixinApplied() throws Exception {
        Host.client();
        assertNotNull(VotivePortalsMod.getInstance().registry());
        // The first entry of the mod json's "mixins" array names the config resource that is
        // parsed here.
        JsonObject config = new JsonParser().parse(new String(ClassLoader.getSystemResourceAsStream(
                Agent.modJson().getAsJsonArray("mixins").get(0).getAsString()).readAllBytes())).getAsJsonObject();
        List<JsonElement> mixins = new ArrayList<>();
        config.getAsJsonArray("client").forEach(mixins::add);
        assertFalse(mixins.isEmpty());
        for (JsonElement e : mixins) {
            // Config entries are relative to the config's "package", so the two are joined to get
            // the class name.
            String name = config.get("package").getAsString() + "." + e.getAsString();
            ClassNode mixin = new ClassNode();
            // The bytes are read as a resource and parsed with ASM, so the mixin class itself is
            // never loaded.
            new ClassReader(ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class").readAllBytes()).accept(mixin, 0);
            for (String target : targets(mixin)) {
                Class<?> t = Class.forName(target);
                boolean applied;
                // An interface mixin counts as applied when the target class lists it among its
                // interfaces.
                if ((mixin.access & Opcodes.ACC_INTERFACE) != 0) {
                    applied = Arrays.stream(t.getInterfaces()).anyMatch(i -> i.getName().equals(name));
                } else {
                    // Each handler is merged into the target under a name that ends with its own.
                    applied = true;
                    for (MethodNode m : mixin.methods) {
                        // Only methods with an annotation from the injection package are checked;
                        // shadows and plain helpers are skipped.
                        if (m.visibleAnnotations == null || m.visibleAnnotations.stream()
                                .noneMatch(a -> a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/"))) continue;
                        // Combined with &=, so a single missing handler marks the whole target as
                        // not applied.
                        applied &= Arrays.stream(t.getDeclaredMethods()).map(Method::getName).anyMatch(n -> n.endsWith("$" + m.name));
                    }
                }
                assertTrue(applied, name + " on " + target);
            }
        }
    }

    @Test
    void withoutIrisAndSodiumTheCompatPathsStayQuiet() {
        Host.join(NetworkTest.A, NetworkTest.B, RenderTest.PLAYER);
        Host.ticks(1, false);
        assertEquals("none", IrisCompat.currentPipelineName());
        assertEquals(-1, SodiumCompat.visibleChunks());
    }

    @SuppressWarnings("unchecked")
    private static List<String> targets(ClassNode mixin) {
        List<String> out = new ArrayList<>();
        // The @Mixin annotation is read from the invisible annotations, where ASM keeps
        // annotations that are not visible at runtime.
        for (AnnotationNode a : mixin.invisibleAnnotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            // ASM stores annotation values as alternating name and value entries, hence the step
            // of 2.
            for (int i = 0; i < a.values.size(); i += 2) {
                if (!(a.values.get(i + 1) instanceof List)) continue;
                for (Object v : (List<Object>) a.values.get(i + 1)) {
                    // Entries of "value" are class Types, while entries of "targets" are plain
                    // strings of class names.
                    if (a.values.get(i).equals("value")) out.add(((Type) v).getClassName());
                    if (a.values.get(i).equals("targets")) out.add((String) v);
                }
            }
        }
        // A mixin without any target fails here, so it cannot pass the check unnoticed.
        assertFalse(out.isEmpty(), mixin.name);
        return out;
    }
}
