// Stand-in for the loader's start-up of the game (host stand-in, written from the mod's calls).
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the host "mods" and the mod as the loader would and starts a server with one overworld,
 * one player and the client. Order: (mixins by the agent) → Bootstrap.bootStrap() → construct
 * Create, ElectroEnergetics, Voltworks, VoltworksClient (each with its own mod bus) →
 * NewRegistryEvent → RegisterEvent per registry (sound events, fluid types, fluids, blocks, items,
 * block entity types, then the rest in creation order) → damage types and configs (defaults,
 * ModConfigEvent.Loading) → FMLCommonSetupEvent → RegisterPayloadHandlersEvent → client mod events
 * (screens, renderers, geometry loaders, additional models, baking result, key mappings, GUI
 * layers, FMLClientSetupEvent) → server and overworld → RegisterCommandsEvent → the player logs in
 * → the client starts.
 */
public final class HostBootstrap {
    /** The running host. Fields are public so runs and tests can read (and swap) them. */
    public static final class Host {
        public final MinecraftServer server;
        public final ServerLevel level;
        public ServerPlayer player;
        public final Minecraft client;
        public final Map<String, ModContainer> mods;

        Host(MinecraftServer server, ServerLevel level, ServerPlayer player, Minecraft client, Map<String, ModContainer> mods) {
            this.server = server;
            this.level = level;
            this.player = player;
            this.client = client;
            this.mods = mods;
        }
    }

    private static volatile Host host;

    private HostBootstrap() {
    }

    /** The running host, or null before {@link #boot()}. */
    public static Host current() {
        return host;
    }

    /** Boots once; later calls return the same host. */
    public static synchronized Host boot() {
        if (host != null) return host;
        if (!MixinAgent.isStarted())
            System.err.println("[HostBootstrap] mixin agent not started: run with -javaagent:<stubs jar>");
        Bootstrap.bootStrap();
        net.neoforged.neoforge.registries.NeoForgeRegistries.FLUID_TYPES.key(); // NeoForge's own registries exist first

        Map<String, ModContainer> mods = new LinkedHashMap<>();
        ModContainer create = container(mods, "create");
        new com.simibubi.create.Create(create.getEventBus());
        ModContainer ee = container(mods, "electroenergetics");
        new com.george_vi.electroenergetics.ElectroEnergetics(ee.getEventBus());
        ModContainer voltworks = container(mods, "voltworks");
        // The mod is not on the stand-in's build path: its entry classes are found by name.
        construct("io.github.galranex.voltworks.Voltworks", new Class<?>[]{IEventBus.class, ModContainer.class}, voltworks.getEventBus(), voltworks);
        construct("io.github.galranex.voltworks.client.VoltworksClient", new Class<?>[]{IEventBus.class}, voltworks.getEventBus());

        post(mods, new NewRegistryEvent());
        for (Registry<?> registry : registrationOrder()) post(mods, new RegisterEvent(registry.key(), registry));
        loadDamageTypes();
        for (ModContainer mod : mods.values()) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().loadDefaults();
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        post(mods, new FMLCommonSetupEvent());
        post(mods, new RegisterPayloadHandlersEvent());

        post(mods, new RegisterMenuScreensEvent());
        post(mods, new EntityRenderersEvent.RegisterRenderers());
        post(mods, new ModelEvent.RegisterGeometryLoaders());
        post(mods, new ModelEvent.RegisterAdditional());
        post(mods, new ModelEvent.ModifyBakingResult());
        post(mods, new RegisterKeyMappingsEvent());
        post(mods, new RegisterGuiLayersEvent());
        post(mods, new FMLClientSetupEvent());

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerPlayer player = server.createPlayer(level);
        Minecraft client = Minecraft.start(level, player);
        host = new Host(server, level, player, client, mods);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return host;
    }

    /** One server tick then one client tick. */
    public static void tick() {
        Host h = boot();
        h.server.tickServer(() -> true);
        h.client.tick();
    }

    private static void construct(String className, Class<?>[] types, Object... args) {
        try {
            Class.forName(className).getConstructor(types).newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException("Constructing " + className + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + className, e);
        }
    }

    private static ModContainer container(Map<String, ModContainer> mods, String id) {
        ModContainer mod = new ModContainer(id, BusBuilder.builder().build());
        mods.put(id, mod);
        return mod;
    }

    private static void post(Map<String, ModContainer> mods, Event event) {
        for (ModContainer mod : mods.values()) mod.getEventBus().post(event);
    }

    /** Sound events, fluid types, fluids, blocks, items, block entity types, then every other registry. */
    private static List<Registry<?>> registrationOrder() {
        List<Registry<?>> all = new ArrayList<>(BuiltInRegistries.REGISTRY.stream().toList());
        List<Registry<?>> out = new ArrayList<>();
        for (ResourceLocation first : List.of(Registries.SOUND_EVENT.location(),
                ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"), Registries.FLUID.location(),
                Registries.BLOCK.location(), Registries.ITEM.location(), Registries.BLOCK_ENTITY_TYPE.location())) {
            Registry<?> r = BuiltInRegistries.REGISTRY.get(first);
            if (r != null && all.remove(r)) out.add(r);
        }
        out.addAll(all);
        return out;
    }

    /** Damage types from data/&lt;ns&gt;/damage_type/*.json into their registry (made here). */
    @SuppressWarnings("unchecked")
    private static void loadDamageTypes() {
        Registry<DamageType> types = (Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location());
        if (types == null) {
            types = new MappedRegistry<>(Registries.DAMAGE_TYPE);
            Registry.register(BuiltInRegistries.REGISTRY, Registries.DAMAGE_TYPE.location(), types);
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : DataFiles.readJson("damage_type").entrySet()) {
            if (types.containsKey(e.getKey())) continue;
            JsonObject json = e.getValue();
            String msg = json.has("message_id") ? json.get("message_id").getAsString() : e.getKey().getPath();
            float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.1f;
            Registry.register(types, ResourceKey.create(Registries.DAMAGE_TYPE, e.getKey()), new DamageType(msg, exhaustion));
        }
    }
}
