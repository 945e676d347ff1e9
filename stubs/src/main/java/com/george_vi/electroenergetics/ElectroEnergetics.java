// Stand-in for the Electro Energetics mod entry (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics;

import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviours;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionHandler;
import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionPayload;
import com.george_vi.electroenergetics.content.wire_spool.WireApplyingBehaviour;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The host mod as the loader constructs it: attaches its registers (items, wire types, wire interaction
 * behaviours; device types come from other mods) and its use-on-wire payload. On the game bus it runs the
 * electrical simulation after every server level tick and hands the level's wires to the client's wire list;
 * on client ticks the wire tools pick their targets. Devices are made by the device blocks themselves
 * (onPlace / onRemove, see {@code ElectricalDeviceBlock}).
 */
public class ElectroEnergetics {
    public static final String ID = "electroenergetics";

    public ElectroEnergetics(IEventBus modBus) {
        CEERegistries.init();
        CEEItems.register(modBus);
        CEEWireTypes.register(modBus);
        WireInteractionBehaviours.register(modBus);
        modBus.addListener(ElectroEnergetics::registerPayloads);
        NeoForge.EVENT_BUS.addListener(ElectroEnergetics::onLevelTick);
        NeoForge.EVENT_BUS.addListener(ElectroEnergetics::onClientTick);
        NeoForge.EVENT_BUS.addListener(ElectroEnergetics::onClientUse);
    }

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(WireInteractionPayload.TYPE, WireInteractionPayload.CODEC, WireInteractionPayload::handle);
    }

    private static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ElectricalSimulation.tick(level);
            WireRenderer.receive(level.dimension(), InfrastructureSavedData.load(level).getAllConnections());
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        WireApplyingBehaviour.tick();
        WireInteractionHandler.tick();
    }

    /** A right click with a wire tool on the targeted wire goes to the server instead of the block behind it. */
    private static void onClientUse(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isUseItem() && WireInteractionHandler.useTargeted(event.getHand())) event.setCanceled(true);
    }

    /** The behaviour that handles a wire for the held stack, or null. */
    public static WireInteractionBehaviour behaviourFor(ItemStack stack, Player player) {
        return CEERegistries.WIRE_INTERACTION_BEHAVIOUR.stream().filter(b -> b.isActiveFor(stack, player)).findFirst().orElse(null);
    }
}
