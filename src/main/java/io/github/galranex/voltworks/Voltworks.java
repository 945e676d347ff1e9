/*
 * Mod entry point. The constructor attaches every deferred registry, the network, setup,
 * registry-creation and config hooks to the mod event bus, then adds command, deployer, tick and
 * chunk-load listeners to the global NeoForge bus. These calls only record listeners and
 * registries; the events fire later. That is why the setup lambda can call
 * VoltworksBlocks.BOARD.get() safely: it runs once setup happens, not during construction. The two
 * static helpers build resource locations in the mod's own namespace for other code.
 */
package io.github.galranex.voltworks;

import com.mojang.logging.LogUtils;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;

import io.github.galranex.voltworks.board.BoardMovingInteraction;
import io.github.galranex.voltworks.board.BoardTestCommand;
import io.github.galranex.voltworks.circuits.CircuitItems;
import io.github.galranex.voltworks.circuits.circuitboard.CircuitInsertion;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.Components;
import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.SocketPlugs;
import io.github.galranex.voltworks.network.VoltworksNetwork;
import io.github.galranex.voltworks.redstone.RedstoneCableEvents;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksContraptions;
import io.github.galranex.voltworks.registry.VoltworksCreativeTabs;
import io.github.galranex.voltworks.registry.VoltworksDevices;
import io.github.galranex.voltworks.registry.VoltworksEntities;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksMenus;
import io.github.galranex.voltworks.registry.VoltworksRecipes;
import io.github.galranex.voltworks.registry.VoltworksSounds;
import io.github.galranex.voltworks.registry.VoltworksWireTypes;
import io.github.galranex.voltworks.wallwire.WallWireEvents;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.NewRegistryEvent;

import org.slf4j.Logger;

@Mod(Voltworks.MOD_ID)
public class Voltworks {

    public static final String MOD_ID = "voltworks";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Voltworks(final IEventBus modEventBus, final ModContainer modContainer) {
        // Register the deferred registries.
        Components.register(modEventBus);
        // Deferred registries have to be attached to the mod bus before that bus fires its
        // registration events. That is why these calls sit in the constructor rather than in a
        // setup listener.
        CircuitItems.register(modEventBus);
        VoltworksBlocks.register(modEventBus);
        VoltworksItems.register(modEventBus);
        VoltworksBlockEntities.register(modEventBus);
        VoltworksDevices.register(modEventBus);
        VoltworksWireTypes.register(modEventBus);
        VoltworksContraptions.register(modEventBus);
        VoltworksRecipes.register(modEventBus);
        VoltworksCreativeTabs.register(modEventBus);
        VoltworksMenus.register(modEventBus);
        VoltworksSounds.register(modEventBus);
        VoltworksEntities.register(modEventBus);

        // Network registration
        modEventBus.addListener(VoltworksNetwork::register);

        // Clicks on boards carried by a contraption
        modEventBus.addListener((FMLCommonSetupEvent e) -> MovingInteractionBehaviour.REGISTRY.register(VoltworksBlocks.BOARD.get(), BoardMovingInteraction.INSTANCE));

        // Add components registry during creation
        modEventBus.addListener((NewRegistryEvent event) -> event.register(ComponentRegistry.REGISTRY));

        // config files
        modContainer.registerConfig(ModConfig.Type.SERVER, VoltworksConfig.SPEC);
        // Server and client settings are registered as two separate spec files. The getters on
        // both classes check SPEC.isLoaded() because code can ask for a value before its file has
        // been loaded.
        modContainer.registerConfig(ModConfig.Type.CLIENT, VoltworksClientConfig.SPEC);

        // Register the board test command.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> BoardTestCommand.register(e.getDispatcher()));

        // Deployer recipe search hook for circuit insertion
        NeoForge.EVENT_BUS.addListener(CircuitInsertion::onDeployerRecipeSearch);
        // Server tick hook of the board test command
        NeoForge.EVENT_BUS.addListener(BoardTestCommand::onServerTick);
        WallWireEvents.register();
        RedstoneCableEvents.register();
        // Socket plugs and loose cords: per server level tick, and power strip blocks found on chunk load.
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post e) -> { if (e.getLevel() instanceof ServerLevel sl) SocketPlugs.tick(sl); });
        // Level ticks and chunk loads fire for client levels too. The ServerLevel pattern check
        // keeps SocketPlugs.tick and LooseCords.chunkLoaded server-only, and gives both the cast
        // level. The tick hook uses the Post phase, so it runs after the level's own tick.
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Load e) -> { if (e.getLevel() instanceof ServerLevel sl) LooseCords.chunkLoaded(sl, e.getChunk()); });
    }

    /**
     * Prefixes the path with the mod namespace, so asResource("board") gives voltworks:board. The
     * path is used unchanged, so characters that ResourceLocation does not allow in a path make it
     * throw.
     */
    public static ResourceLocation asResource(String resourceName) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, resourceName);
    }

    /** Texture location under {@code textures/} with a {@code .png} suffix. */
    public static ResourceLocation texture(String path) {
        // The caller passes only the inner path. For example, texture("block/board") becomes
        // voltworks:textures/block/board.png.
        return asResource("textures/" + path + ".png");
    }

}
