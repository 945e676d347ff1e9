/*
 * Checks the client side while it runs inside the host's client. One test checks the client entry:
 * registrations, item properties, key and GUI layers, and that every named translation key
 * resolves. The others check the creative tab's sectioned grid, the spool wire-mode overlay, and
 * goggle readings for placed blocks and for a board carried by a contraption. Each test places its
 * player at its own z offset near x 10010. Each test puts back, in `finally` blocks, the screen,
 * held item, wire mode and entities it changed, so later tests start from the default client
 * state.
 */
package io.github.galranex.voltworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.simibubi.create.AllItems;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IControlContraption;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.VoltworksClientConfig;
import io.github.galranex.voltworks.VoltworksTabSections;
import io.github.galranex.voltworks.board.BoardColor;
import io.github.galranex.voltworks.client.tab.CreativeTabSectionsClient;
import io.github.galranex.voltworks.reel.ReelPlugItem;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksCreativeTabs;
import io.github.galranex.voltworks.registry.VoltworksEntities;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksMenus;
import io.github.galranex.voltworks.wallwire.client.WallWireClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.LangTable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.junit.jupiter.api.Test;

/** The client side in the host's client: entry, creative tab, wire-mode overlay and goggle readings. */
class VoltworksClientTest {
    /** A translation key left in shown text. */
    private static final Pattern RAW_KEY = Pattern.compile("[a-z_]+\\.[a-z_]+\\.[a-z_.]+");

    /**
     * One pass over everything the client entry registers, followed by a sweep that turns every
     * translation key the mod names into a lookup against the language table.
     */
    @Test
    void clientEntryRegistersEverythingAndEveryNamedKeyResolves() throws Exception {
        // The player is set up first because the `property` helper and `clickUse` below read
        // `mc.level` and `mc.player`.
        Play.player(new BlockPos(10010, 64, 10));
        Minecraft mc = Minecraft.getInstance();
        // Each of the four menus needs a screen constructor; the message carries the menu id, so a
        // failure names the missing one.
        for (var menu : List.of(VoltworksMenus.CIRCUIT_DESIGN_TABLE, VoltworksMenus.CIRCUIT_DESIGN_TABLE_EDIT,
                VoltworksMenus.CIRCUIT_BOARD_EDIT, VoltworksMenus.CIRCUIT_DESIGN_TABLE_LOAD))
            assertNotNull(MenuScreens.getConstructor(menu.get()), menu.getId().toString());
        // `containsAll` only requires these five block entity types to have renderers; renderers
        // for other types do not affect the result.
        assertTrue(RegisterRenderers.BLOCK_ENTITY_RENDERERS.keySet().containsAll(List.of(
                VoltworksBlockEntities.BOARD_BE.get(), VoltworksBlockEntities.DESIGN_TABLE_BE.get(),
                VoltworksBlockEntities.SERVO_BE.get(), VoltworksBlockEntities.SOLAR_PANEL_BEARING_BE.get(),
                VoltworksBlockEntities.CONSTANT_SPEED_MOTOR_BE.get())));
        assertTrue(RegisterRenderers.ENTITY_RENDERERS.keySet().containsAll(
                List.of(VoltworksEntities.CABLE_END.get(), VoltworksEntities.POWER_STRIP.get())));
        // The loader under the `circuit_board` id must be a `CircuitBoardModelLoader`, not just
        // any loader.
        assertInstanceOf(CircuitBoardModelLoader.class,
                ModelEvent.RegisterGeometryLoaders.LOADERS.get(Voltworks.asResource("circuit_board")));
        // `switch_on` must be requested as a standalone extra model, since it is looked up by that
        // location and not through a block state.
        assertTrue(ModelEvent.RegisterAdditional.MODELS.contains(
                ModelResourceLocation.standalone(Voltworks.asResource("switch_on"))));

        // A board painted red reads 0.4 for `board_color` (within 1e-6), while an unpainted board
        // reads 0, so the model can tell painted from plain.
        ItemStack red = BoardColor.paint(new ItemStack(VoltworksItems.BOARD_ITEM.get()), BoardColor.RED);
        assertEquals(0.4f, property(red, "board_color"), 1e-6);
        assertEquals(0f, property(new ItemStack(VoltworksItems.BOARD_ITEM.get()), "board_color"));
        // The reel plug's `cord` property is 1 for `look(true)` and 0 for `look(false)`.
        assertEquals(1f, property(ReelPlugItem.look(true), "cord"));
        assertEquals(0f, property(ReelPlugItem.look(false), "cord"));

        assertTrue(RegisterKeyMappingsEvent.REGISTERED.contains(WallWireClient.toggleKey));
        // Layer names keep registration order, so "index + 1" means directly after. If the hotbar
        // layer were missing, `indexOf` would give -1 + 1 = 0, and the test would then require
        // `wire_mode` to be the very first layer.
        List<ResourceLocation> layers = RegisterGuiLayersEvent.LAYERS.stream().map(l -> l.name()).toList();
        assertEquals(layers.indexOf(ResourceLocation.parse("minecraft:hotbar")) + 1,
                layers.indexOf(Voltworks.asResource("wire_mode")));
        assertEquals(layers.indexOf(ResourceLocation.parse("minecraft:crosshair")) + 1,
                layers.indexOf(Voltworks.asResource("contraption_goggles")));

        // RedstoneCableClient.init hooked the use click: with the cable in hand it takes the click.
        Play.hold(VoltworksItems.REDSTONE_CABLE.get());
        // Pitch -90 points straight up, and one tick lets the client see the held cable and the
        // new view before `clickUse`.
        Play.host().player.setXRot(-90);
        Play.ticks(1);
        assertTrue(mc.clickUse());
        // View and hand are restored so the key sweep and later tests do not start holding the
        // cable.
        Play.host().player.setXRot(0);
        Play.hold(ItemStack.EMPTY);

        // Every key the code names resolves: items, blocks, entities, tab sections and every literal key.
        List<String> keys = new ArrayList<>();
        // Collects the description id of every mod-namespace entry. The chained `instanceof` picks
        // the right getter for items and blocks, and entity types fall through to the cast.
        for (var registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE))
            for (ResourceLocation id : registry.keySet())
                if (id.getNamespace().equals(Voltworks.MOD_ID))
                    keys.add(registry.get(id) instanceof Item i ? i.getDescriptionId()
                            : registry.get(id) instanceof Block b ? b.getDescriptionId()
                            : ((EntityType<?>) registry.get(id)).getDescriptionId());
        // Section titles are shown in the creative tab, so their keys must resolve too.
        VoltworksTabSections.sections().forEach(s -> keys.add(s.titleKey()));
        // Group 1 takes quoted literals with a `voltworks.` segment ending in a letter or digit
        // (for example "voltworks.cord.plugged" or "item.voltworks.board"), or dotted prefixes
        // ending in `.voltworks` (for example "itemGroup.voltworks"). A bare "voltworks" with no
        // dot, or a key ending in a dot, is not taken.
        Pattern literal = Pattern.compile("\"((?:[a-zA-Z]+\\.)*voltworks\\.[a-z0-9_.]*[a-z0-9]|(?:[a-zA-Z]+\\.)+voltworks)\"");
        // The path is relative to the working directory, and try-with-resources closes the walk
        // stream.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList())
                for (Matcher m = literal.matcher(Files.readString(f)); m.find(); )
                    keys.add(m.group(1));
        }
        // Comparing against an empty list makes a failure print every unresolved key at once; a
        // key named twice appears twice.
        assertEquals(List.of(), keys.stream().filter(k -> !LangTable.has(k)).toList());
    }

    /**
     * Evaluates the item property registered under the mod's namespace for `stack`, using the
     * client's level and player and a seed of 0.
     */
    private static float property(ItemStack stack, String name) {
        Minecraft mc = Minecraft.getInstance();
        return ItemProperties.getProperty(stack, Voltworks.asResource(name)).call(stack, mc.level, mc.player, 0);
    }

    /**
     * Checks the creative tab grid layout: a blank header row before each section, the items in
     * section order with each item once, and no extra rows.
     */
    @Test
    void creativeTabListsEveryItemOnceInSectionsWithHeaderRows() {
        Play.player(new BlockPos(10010, 64, 40));
        Minecraft mc = Minecraft.getInstance();
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(mc.player);
        mc.setScreen(screen);
        try {
            // Selecting the mod's tab fills the menu's `items` with that tab's grid, empty header
            // slots included.
            screen.selectTab(VoltworksCreativeTabs.TAB.get());
            List<ItemStack> grid = screen.getMenu().items;
            List<VoltworksTabSections.Section> sections = VoltworksTabSections.sections();
            assertEquals(List.of("boards", "motors", "solar", "lights"),
                    sections.stream().map(VoltworksTabSections.Section::id).toList());
            // Header and padding slots are empty stacks, so after dropping them the grid must
            // equal the sections' items joined in order.
            List<Item> shown = grid.stream().filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList();
            assertEquals(sections.stream().flatMap(s -> s.items().stream()).toList(), shown);
            assertEquals(shown.size(), shown.stream().distinct().count());
            // Walks the grid row by row. Each section takes one empty header row, then its items
            // start at the next row's first slot, which is `row * 9 + 9`.
            int row = 0;
            for (VoltworksTabSections.Section s : sections) {
                for (int i = 0; i < 9; i++)
                    assertTrue(grid.get(row * 9 + i).isEmpty(), s.id() + " header row");
                assertEquals(s.items().getFirst(), grid.get(row * 9 + 9).getItem());
                // `(size + 8) / 9` rounds up to whole rows. Ten items give 18 / 9 = 2 rows, so
                // that section spans 3 rows with its header; nine items give 17 / 9 = 1 row. An
                // empty section would already have failed at `getFirst`.
                row += 1 + (s.items().size() + 8) / 9;
            }
            // The grid ends right after the last section's rows, with no trailing empty rows.
            assertEquals(row * 9, grid.size());

            // At the unscrolled top, the first two section titles are drawn.
            List<String> top = mc.renderScreen(0, 0).strings;
            assertTrue(top.contains("Circuit Boards") && top.contains("Motors & Cables"), top.toString());
            // Slot 0 lies in the first header row and slot 9 in the first item row.
            assertTrue(CreativeTabSectionsClient.isHeaderSlot(0));
            assertFalse(CreativeTabSectionsClient.isHeaderSlot(9));
            // A scroll of -100 goes to the bottom, where the last title shows and the first has
            // scrolled out.
            screen.mouseScrolled(0, 0, 0, -100);
            List<String> bottom = mc.renderScreen(0, 0).strings;
            assertTrue(bottom.contains("Lights") && !bottom.contains("Circuit Boards"), bottom.toString());
        } finally {
            // The screen is closed even on failure, so later tests do not run with it open.
            mc.setScreen(null);
        }
    }

    /**
     * Holding a wire spool shows the wire mode; the toggle key switches Air to Wall; clicking a
     * device node starts a route whose length appears on screen.
     */
    @Test
    void holdingASpoolShowsTheWireModeAndTheRouteLength() {
        BlockPos at = new BlockPos(10010, 64, 80);
        ServerPlayer p = Play.player(at);
        Minecraft mc = Minecraft.getInstance();
        // The light sits two blocks along +z from the player and gives the click a real node to
        // hit.
        BlockPos light = at.offset(0, 0, 2);
        Play.place(VoltworksItems.FACTORY_LIGHT_ITEM.get(), light);
        try {
            assertFalse(gui().stream().anyMatch(s -> s.startsWith("Wire mode")));
            Play.hold(CEEItems.WIRE_SPOOL.asStack());
            Play.ticks(1);
            // The default mode is Air, and the line is matched exactly.
            assertTrue(gui().contains("Wire mode: Air [V]"), gui().toString());

            WallWireClient.toggleKey.press();
            Play.ticks(1);
            assertTrue(gui().contains("Wire mode: Wall [V]"), gui().toString());
            // No length line shows until a route has been started.
            assertFalse(gui().stream().anyMatch(s -> s.startsWith("Length")));

            // Node positions are relative to the block's lower corner, so adding that corner gives
            // the world point of node 0.
            var block = (ElectricalDeviceBlock<?>) Play.level().getBlockState(light).getBlock();
            Vec3 node = Vec3.atLowerCornerOf(light)
                    .add(block.getNodePositions(Play.level(), light, Play.level().getBlockState(light)).get(0));
            p.lookAt(node);
            Play.ticks(5); // clicks within 5 ticks of game time 0 are taken as repeats
            mc.clickUse();
            // Right after the first click the route reads 0.00 against a maximum of one or more
            // digits.
            assertTrue(gui().stream().anyMatch(s -> s.matches("Length: 0\\.00 / \\d+ blocks")), gui().toString());
        } finally {
            // The static mode and the config are both reset, then the hand is emptied with a tick,
            // so the overlay is gone for later tests.
            WallWireClient.mode = WallWireClient.Mode.AIR;
            VoltworksClientConfig.setWallMode(false);
            Play.hold(ItemStack.EMPTY);
            Play.ticks(1);
        }
    }

    /**
     * Renders the HUD once and returns the strings it drew.
     */
    private static List<String> gui() {
        return Minecraft.getInstance().renderGui().strings;
    }

    /**
     * Each block's goggle tooltip must contain its translated label, and no line may still show a
     * raw key.
     */
    @Test
    void gogglesListTranslatedReadingsOfBoardBatteryReelServoAndMotor() {
        BlockPos at = new BlockPos(10010, 64, 120);
        ServerPlayer p = Play.player(at);
        Minecraft mc = Minecraft.getInstance();
        // `items` and `expected` pair up by index: board with "Circuit Board", battery with
        // "Charge:", reel with "Wound:", servo with "Control:", motor with "Energy consumption:".
        List<ItemLike> items = List.of(VoltworksItems.BOARD_ITEM.get(), VoltworksItems.BATTERY_ITEM.get(),
                VoltworksItems.CORD_REEL_ITEM.get(), VoltworksItems.SERVO_ITEM.get(),
                VoltworksItems.CONSTANT_SPEED_MOTOR_ITEM.get());
        List<String> expected = List.of("Circuit Board", "Charge:", "Wound:", "Control:", "Energy consumption:");
        // X offsets `2 * i - 4` give -4, -2, 0, 2 and 4, a row three blocks ahead with a gap
        // between blocks.
        for (int i = 0; i < items.size(); i++)
            Play.place(items.get(i), at.offset(2 * i - 4, 0, 3));
        // Armor slot 3 is the head slot, so this puts the goggles on.
        p.getInventory().armor.set(3, new ItemStack(AllItems.GOGGLES.get()));
        Play.ticks(1);
        assertTrue(GogglesItem.isWearingGoggles(mc.player));
        for (int i = 0; i < items.size(); i++) {
            BlockPos pos = at.offset(2 * i - 4, 0, 3);
            p.lookAt(Vec3.atCenterOf(pos));
            Play.ticks(1);
            // The hit is confirmed first, so the tooltip read below belongs to the block being
            // looked at.
            assertEquals(pos, ((BlockHitResult) mc.hitResult).getBlockPos());
            List<Component> lines = new ArrayList<>();
            // The cast fails if the block entity lacks the goggle interface; `true` means lines
            // were added.
            assertTrue(((IHaveGoggleInformation) mc.level.getBlockEntity(pos)).addToGoggleTooltip(lines, false));
            String text = String.join("\n", lines.stream().map(Component::getString).toList());
            assertTrue(text.contains(expected.get(i)), text);
            // `RAW_KEY` catches any lowercase run with at least two dots, such as
            // "voltworks.cord.plugged", left untranslated.
            assertFalse(RAW_KEY.matcher(text).find(), text);
        }
    }

    /**
     * Goggles must show a board's reading even when the board is a block inside a contraption
     * entity instead of the world.
     */
    @Test
    void gogglesReadABoardCarriedByAContraption() throws Exception {
        BlockPos at = new BlockPos(10010, 64, 161);
        // The player stands two blocks along +z from the board.
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        Play.place(VoltworksItems.BOARD_ITEM.get(), at);
        var contraption = new BearingContraption(false, Direction.UP);
        // A bearing contraption facing up is assembled from the block below, taking the board
        // above it.
        assertTrue(contraption.assemble(Play.level(), at.below()));
        // The assembled blocks are removed from the world, so only the contraption's copy of the
        // board is left to be hit.
        contraption.removeBlocksFromWorld(Play.level(), BlockPos.ZERO);
        // A minimal controller: always attached and valid, with no position, so the entity can
        // exist without a bearing block.
        var entity = ControlledContraptionEntity.create(Play.level(), new IControlContraption() {
            public boolean isAttachedTo(AbstractContraptionEntity c) { return true; }
            public void attach(ControlledContraptionEntity c) {}
            public void onStall() {}
            public boolean isValid() { return true; }
            public BlockPos getBlockPosition() { return null; }
        }, contraption);
        entity.setPos(at.getX(), at.getY(), at.getZ());
        Play.level().addFreshEntity(entity);
        try {
            // The aim point lies inside the board's old block, so the ray hits the contraption
            // entity, as the next line asserts.
            p.lookAt(new Vec3(at.getX() + 0.25, at.getY() + 0.5, at.getZ() + 0.25));
            Play.ticks(1);
            assertInstanceOf(EntityHitResult.class, Minecraft.getInstance().hitResult);
            assertFalse(gui().stream().anyMatch(s -> s.contains("Circuit Board")), "nothing without goggles");
            p.getInventory().armor.set(3, new ItemStack(AllItems.GOGGLES.get()));
            Play.ticks(1);
            // The reading is matched with its four-space indent, as the overlay draws it.
            assertTrue(gui().contains("    Circuit Board"), gui().toString());
        } finally {
            // The entity is discarded and a tick passes, so later tests do not see it.
            entity.discard();
            Play.ticks(1);
        }
    }
}
