/*
 * Client-only entry point for the mod. Its constructor registers partial models, subscribes static
 * handlers to the mod event bus and starts several client helpers. The mod loader later fires each
 * handler with its event: menus get their screens, a geometry loader and extra component models
 * are registered, block entities and entities get renderers, and the solar panel's baked models
 * are wrapped for connected textures. Setup work is deferred through enqueueWork; there it sets
 * render layers, attaches tooltips to the mod's items and registers item model predicates.
 */
package io.github.galranex.voltworks.client;

import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;
import com.simibubi.create.foundation.model.ModelSwapper;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.board.BoardColor;
import io.github.galranex.voltworks.circuits.CircuitItems;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableEditScreen;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableLoadScreen;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableRenderer;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableScreen;
import io.github.galranex.voltworks.motor.PGMotorRenderer;
import io.github.galranex.voltworks.redstone.client.RedstoneCableClient;
import io.github.galranex.voltworks.reel.ReelPlugItem;
import io.github.galranex.voltworks.reel.client.CableEndRenderer;
import io.github.galranex.voltworks.reel.client.PowerStripRenderer;
import io.github.galranex.voltworks.reel.client.ReelClient;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksEntities;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksMenus;
import io.github.galranex.voltworks.solar.SolarPanelCTBehaviour;
import io.github.galranex.voltworks.wallwire.client.WallWireClient;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@Mod(value = "voltworks", dist = Dist.CLIENT)
public class VoltworksClient {
    /**
     * The loader supplies the mod event bus; each addListener call infers its event type from the
     * handler's parameter, so a handler's signature decides when it runs.
     */
    public VoltworksClient(IEventBus modBus) {
        VoltworksPartialModels.register();
        modBus.addListener(VoltworksClient::solarPanelCT);
        modBus.addListener(ModdedKeys::register);
        modBus.addListener(VoltworksClient::screens);
        modBus.addListener(VoltworksClient::loaders);
        modBus.addListener(VoltworksClient::models);
        modBus.addListener(VoltworksClient::renderers);
        modBus.addListener(VoltworksClient::setup);
        modBus.addListener(WallWireClient::registerKeys);
        modBus.addListener(WallWireClient::registerLayers);
        modBus.addListener(ContraptionGoggles::registerLayers);
        WallWireClient.init();
        ReelClient.init();
        PotentiometerScroll.init();
        RedstoneCableClient.init();
    }

    private static void screens(RegisterMenuScreensEvent e) {
        // Every screen factory simply forwards the menu, player inventory and title that the game
        // passes when the menu opens.
        e.register(VoltworksMenus.CIRCUIT_DESIGN_TABLE.get(),
                (menu, inv, title) -> new CircuitDesignTableScreen(menu, inv, title));
        e.register(VoltworksMenus.CIRCUIT_DESIGN_TABLE_EDIT.get(),
                (menu, inv, title) -> new CircuitDesignTableEditScreen<>(menu, inv, title));
        // The board edit menu reuses the design table's generic edit screen, with the type
        // argument inferred from this menu's type.
        e.register(VoltworksMenus.CIRCUIT_BOARD_EDIT.get(),
                (menu, inv, title) -> new CircuitDesignTableEditScreen<>(menu, inv, title));
        e.register(VoltworksMenus.CIRCUIT_DESIGN_TABLE_LOAD.get(),
                (menu, inv, title) -> new CircuitDesignTableLoadScreen(menu, inv, title));
    }

    private static void loaders(ModelEvent.RegisterGeometryLoaders e) {
        // Model JSON that names the "circuit_board" loader is built by this loader.
        e.register(Voltworks.asResource("circuit_board"), new CircuitBoardModelLoader());
    }

    private static void models(ModelEvent.RegisterAdditional e) {
        // Registering these ids as additional models makes them bake even when no block state
        // points at them, so renderers can fetch them by id.
        for (ModelResourceLocation id : ComponentModels.collectIds())
            e.register(id);
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // Renderer constructors are passed as factories; the game creates each renderer once the
        // renderer context exists.
        e.registerBlockEntityRenderer(VoltworksBlockEntities.BOARD_BE.get(), CircuitBoardRenderer::new);
        e.registerBlockEntityRenderer(VoltworksBlockEntities.DESIGN_TABLE_BE.get(), CircuitDesignTableRenderer::new);
        e.registerBlockEntityRenderer(VoltworksBlockEntities.SERVO_BE.get(), ServoRenderer::new);
        e.registerBlockEntityRenderer(VoltworksBlockEntities.SOLAR_PANEL_BEARING_BE.get(),
                SolarPanelBearingRenderer::new);
        e.registerBlockEntityRenderer(VoltworksBlockEntities.CONSTANT_SPEED_MOTOR_BE.get(), PGMotorRenderer::new);
        e.registerEntityRenderer(VoltworksEntities.CABLE_END.get(), CableEndRenderer::new);
        e.registerEntityRenderer(VoltworksEntities.POWER_STRIP.get(), PowerStripRenderer::new);
    }

    private static void setup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            // Both the acid source and its flowing form are set to translucent, so the fluid draws
            // with blending.
            ItemBlockRenderTypes.setRenderLayer(CircuitItems.ACID.get(), RenderType.translucent());
            // Rather than listing items by hand, this scans the whole item registry and keeps only
            // entries whose key namespace is "voltworks", giving each one Create's item
            // description tooltip in the standard palette.
            for (Item item : BuiltInRegistries.ITEM) {
                if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("voltworks")) {
                    TooltipModifier.REGISTRY.register(item,
                            new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
                }
            }
            ItemBlockRenderTypes.setRenderLayer(CircuitItems.ACID_FLOWING.get(), RenderType.translucent());

            // The predicate is the board colour's ordinal divided by ten, so ordinal 3 yields 0.3;
            // model overrides can then choose a texture by thresholds in steps of 0.1.
            ItemProperties.register(VoltworksItems.BOARD_ITEM.get(), Voltworks.asResource("board_color"),
                    (s, l, en, sd) -> BoardColor.ofBoard(s).ordinal() / 10f);
            // Yields 1 when the plug stack is a cord and 0 otherwise, giving model overrides a
            // two-way switch.
            ItemProperties.register(VoltworksItems.REEL_PLUG.get(), Voltworks.asResource("cord"),
                    (s, l, en, sd) -> ReelPlugItem.isCord(s) ? 1.0f : 0.0f);
        });
    }

    private static void solarPanelCT(ModelEvent.ModifyBakingResult event) {
        // A single behaviour instance is shared by every wrapped solar panel model.
        var behaviour = new SolarPanelCTBehaviour();

        // Each block-state model location of the solar panel is swapped in the baked model map for
        // a CTModel that wraps the original model, which is how the panel gets connected textures
        // without changing its model files.
        ModelSwapper.swapModels(
                event.getModels(),
                ModelSwapper.getAllBlockStateModelLocations(VoltworksBlocks.SOLAR_PANEL.get()),
                m -> new CTModel(m, behaviour));
    }
}
