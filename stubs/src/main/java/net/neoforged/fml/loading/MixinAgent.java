// Stand-in for the loader's mixin launch (host stand-in, written from the mod's calls).
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent (Premain-Class of the stubs jar): starts sponge-mixin with {@link HostMixinService},
 * adds every mixin config named by a [[mixins]] config = "..." line of a META-INF/neoforge.mods.toml
 * on the class path, and passes each stand-in or mod class through the mixin transformer as it loads.
 */
public final class MixinAgent {
    /** Package prefixes of classes the transformer sees: the stand-in and the mod. */
    private static final String[] TRANSFORMED = {
        "net/minecraft/", "com/mojang/", "net/neoforged/neoforge/", "net/neoforged/api/",
        "com/simibubi/", "net/createmod/", "dev/engine_room/", "mezz/jei/", "dev/ryanhcode/", "com/george_vi/",
        "io/github/galranex/"
    };

    private static final List<String> CONFIGS = new ArrayList<>();
    private static volatile boolean started;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : findConfigs()) {
            Mixins.addConfiguration(config);
            CONFIGS.add(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move the mixin environment to its default phase", e);
        }
        inst.addTransformer(new Transformer());
        started = true;
    }

    /** Whether the agent ran (the launcher and tests must start with -javaagent:&lt;stubs jar&gt;). */
    public static boolean isStarted() {
        return started;
    }

    /** The mixin configs the agent added. */
    public static List<String> configs() {
        return List.copyOf(CONFIGS);
    }

    private static Set<String> findConfigs() {
        Set<String> out = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String table = "";
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.trim();
                        if (line.startsWith("[")) table = line.replace(" ", "");
                        else if (table.equals("[[mixins]]") && line.startsWith("config")) {
                            int a = line.indexOf('"'), b = line.lastIndexOf('"');
                            if (a >= 0 && b > a) out.add(line.substring(a + 1, b));
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read META-INF/neoforge.mods.toml", e);
        }
        return out;
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || redefined != null || !transformed(className)) return null;
            IMixinTransformer transformer = HostMixinService.transformer();
            if (transformer == null) return null;
            String name = className.replace('/', '.');
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // A failed transform would otherwise be swallowed by the JVM and the class loaded unchanged.
                System.err.println("[MixinAgent] transforming " + name + " failed: " + t);
                t.printStackTrace();
                throw t instanceof RuntimeException r ? r : new IllegalStateException(t);
            }
        }

        private static boolean transformed(String className) {
            for (String prefix : TRANSFORMED) if (className.startsWith(prefix)) return true;
            return false;
        }
    }
}
