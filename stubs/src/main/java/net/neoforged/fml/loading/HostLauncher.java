// Stand-in for the loader's launcher (host stand-in, written from the mod's calls).
package net.neoforged.fml.loading;

import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The start command's main class (run with -javaagent:&lt;stubs jar&gt;): boots the host with the
 * mod, runs a few ticks and prints what the mod registered, its payload types and the commands.
 */
public final class HostLauncher {
    private HostLauncher() {
    }

    public static void main(String[] args) {
        String namespace = "voltworks";
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 5;
        HostBootstrap.Host host = HostBootstrap.boot();
        for (int i = 0; i < ticks; i++) HostBootstrap.tick();
        System.out.println("Mixin configs applied: " + MixinAgent.configs() + (MixinAgent.isStarted() ? "" : " (agent NOT started)"));
        System.out.println("Ticks run: " + ticks);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).sorted().toList();
            if (ids.isEmpty()) continue;
            System.out.println("Registry " + registry.key().location() + " (" + ids.size() + " " + namespace + " entries):");
            for (ResourceLocation id : ids) System.out.println("  " + id);
        }
        var payloads = PayloadRegistrar.registered().values();
        System.out.println("Payload types (" + payloads.size() + "):");
        for (PayloadRegistrar.Registration<?> reg : payloads) {
            String dir = reg.toServer() && reg.toClient() ? "both ways" : reg.toServer() ? "to server" : "to client";
            System.out.println("  " + reg.type().id() + " (" + dir + ", version " + reg.version() + ")");
        }
        var commands = host.server.getCommands().getDispatcher().getRoot().getChildren();
        System.out.println("Commands (" + commands.size() + "):");
        for (CommandNode<CommandSourceStack> node : commands) System.out.println("  /" + node.getName());
        System.out.flush();
        System.exit(0);
    }
}
