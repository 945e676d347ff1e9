/*
 * Plays the circuit design table end to end as the in-game player: placing it, opening its
 * screens, clicking widgets by their labels and checking what the block entity holds afterwards.
 * Other tests write and read schematics on items, load presets, fit parts into an incomplete
 * circuit with a deployer, and check the table's power draw, heating and burning. The rest cover
 * acid damage, the JEI pages and ghost-item drag, and payloads the server must ignore when they do
 * not match the open menu. Menus and screens are closed after every test so the next one starts
 * with none open, and presets are built from TestBoards through the component registry.
 */
package io.github.galranex.voltworks.circuits;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.ElectricalSimulation;
import com.simibubi.create.content.kinetics.deployer.StandInDeployer;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.board.TestBoards;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.Components;
import io.github.galranex.voltworks.circuits.components.ResistorComponent;
import io.github.galranex.voltworks.circuits.editor.*;
import io.github.galranex.voltworks.circuits.fluid.AcidFluidType;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematicItem;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.compat.jei.CircuitAssemblyCategory;
import io.github.galranex.voltworks.compat.jei.CircuitDesignCategory;
import io.github.galranex.voltworks.network.ChangeScreenPayload;
import io.github.galranex.voltworks.network.SaveSchematicPayload;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.List;

import mezz.jei.StandInRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The design table, its screens, circuit items, acid and deployer insertion, as a player. */
class DesignTableTest {
    /**
     * Closes both the server-side menu and the client screen after each test, so a screen left
     * open cannot catch the next test's clicks.
     */
    @AfterEach
    void closeScreens() {
        Play.host().player.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    private static CircuitDesignTableBlockEntity table(BlockPos pos) {
        // Stands the player two blocks south of the table, within reach, then places the table and
        // returns its block entity.
        Play.player(pos.offset(0, 0, 2));
        Play.place(VoltworksItems.DESIGN_TABLE_ITEM.get(), pos);
        return (CircuitDesignTableBlockEntity) Play.level().getBlockEntity(pos);
    }

    /** Right-clicks the table with an empty hand; returns the screen that opened. */
    private static Screen open(BlockPos pos) {
        // An empty hand makes the use open the table rather than apply an item to it.
        Play.hold(ItemStack.EMPTY);
        Play.use(pos, Direction.UP);
        return Minecraft.getInstance().screen;
    }

    private static Screen press(String key) {
        Screen screen = Minecraft.getInstance().screen;
        // Keys in the mod's namespace are matched as translatable labels, anything else as literal
        // text such as ">" or a preset name.
        Component message = key.startsWith("voltworks.") ? Component.translatable(key) : Component.literal(key);
        // Throws NoSuchElementException when no widget on the current screen has that label.
        AbstractWidget w = (AbstractWidget) screen.children().stream()
                .filter(c -> c instanceof AbstractWidget a && a.getMessage().equals(message)).findFirst().orElseThrow();
        // Clicks one pixel inside the widget's top-left corner with the left button, then returns
        // whatever screen is current, which may be a new one.
        screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        return Minecraft.getInstance().screen;
    }

    private static CircuitSchematic preset(String name) {
        // Component ids from the preset are resolved in ComponentRegistry under the mod's
        // namespace.
        return TestBoards.build(name, id -> ComponentRegistry.REGISTRY.get(Voltworks.asResource(id))).schematic();
    }

    private static ItemStack carrying(net.minecraft.world.level.ItemLike item, CircuitSchematic schematic) {
        // Gives the stack the schematic's NBT, as a written schematic item would carry it.
        ItemStack stack = new ItemStack(item);
        CircuitSchematicItem.setSchematic(stack, schematic.serializeNbt(Play.level().registryAccess()));
        return stack;
    }

    @SuppressWarnings("unchecked")
    @Test
    void designAndSave() {
        BlockPos pos = new BlockPos(6000, 64, 0);
        CircuitDesignTableBlockEntity table = table(pos);
        assertInstanceOf(CircuitDesignTableScreen.class, open(pos));
        var edit = (CircuitDesignTableEditScreen<CircuitDesignTableEditMenu>) press("voltworks.gui.design_table.edit");
        assertInstanceOf(CircuitDesignTableEditMenu.class, Play.host().player.containerMenu);
        // Each ">" press steps the selection on, until the resistor is selected.
        while (edit.selectedComponent() != Components.RESISTOR.get())
            press(">");
        var grid = edit.ghostTarget();
        // Grid cells are 10 pixels wide and the +5 hits a cell's middle, so cell (2, 3) is clicked
        // 25 and 35 pixels from the grid's corner.
        edit.mouseClicked(grid.getX() + 2 * 10 + 5, grid.getY() + 3 * 10 + 5, 0);   // resistor at (2, 3)
        AbstractWidget widget = (AbstractWidget) edit.propertyWidgets().getFirst();
        // Clicking two pixels in from the widget's right edge must raise the value; the assert
        // below requires it to end above 1000.
        edit.mouseClicked(widget.getX() + widget.getWidth() - 2, widget.getY() + 2, 0);   // raise its resistance
        press("voltworks.gui.design_table.front_trace");
        edit.mouseClicked(grid.getX() + 5, grid.getY() + 10 * 10 + 5, 0);
        // Two clicks in trace mode draw from the first cell to the second, so cell (3, 10) between
        // them must hold a front trace after saving.
        edit.mouseClicked(grid.getX() + 6 * 10 + 5, grid.getY() + 10 * 10 + 5, 0);   // trace (0..6, 10)
        assertInstanceOf(CircuitDesignTableScreen.class, press("voltworks.gui.design_table.save"));

        // Saving stores the edited schematic in the block entity, whose first part must be the
        // resistor at column 2.
        PlacedComponent resistor = table.getSchematic().components().getFirst();
        assertEquals(Components.RESISTOR.get(), resistor.component);
        assertEquals(2, resistor.x);
        assertTrue(resistor.get(ResistorComponent.RESISTANCE) > 1000f, "" + resistor.get(ResistorComponent.RESISTANCE));
        assertNotEquals(0, table.getSchematic().front().get(3, 10));
        assertInstanceOf(CircuitDesignTableEditScreen.class, press("voltworks.gui.design_table.edit"));
        assertInstanceOf(CircuitDesignTableScreen.class, press("voltworks.gui.design_table.back"));
    }

    @Test
    void writeAndReadSchematicItem() {
        BlockPos pos = new BlockPos(6010, 64, 0);
        CircuitDesignTableBlockEntity table = table(pos);
        table.setSchematic(preset("relay"));
        ServerPlayer player = Play.host().player;
        // Hotbar slot 1 holds a blank schematic and slot 2 one that already carries the vfet
        // preset.
        player.getInventory().setItem(1, new ItemStack(VoltworksItems.CIRCUIT_SCHEMATIC.get()));
        player.getInventory().setItem(2, carrying(VoltworksItems.CIRCUIT_SCHEMATIC.get(), preset("vfet")));
        open(pos);
        int menu = player.containerMenu.containerId;
        Minecraft mc = Minecraft.getInstance();
        // In the table's menu slot 0 is the holder, and hotbar slots 1 and 2 appear as menu slots
        // 2 and 3.
        mc.handleInventoryMouseClick(menu, 2, 0, ClickType.QUICK_MOVE);   // hotbar 1 → holder slot
        // Write puts the table's relay schematic onto the blank in the holder.
        press("voltworks.gui.design_table.write");
        CircuitSchematic written = CircuitSchematic.fromNbt(Play.level().registryAccess(),
                CircuitSchematicItem.getSchematic(table.inventory.getItem(0)));
        assertEquals(5, written.components().size());   // the relay preset
        mc.handleInventoryMouseClick(menu, 0, 0, ClickType.QUICK_MOVE);   // holder → inventory
        mc.handleInventoryMouseClick(menu, 3, 0, ClickType.QUICK_MOVE);   // hotbar 2 → holder slot
        // Read loads the vfet schematic from the holder into the table.
        press("voltworks.gui.design_table.read");
        assertTrue(table.getSchematic().components().stream().anyMatch(p -> p.component == Components.VFET.get()));
    }

    @Test
    void loadScreenLoadsAPreset() {
        BlockPos pos = new BlockPos(6020, 64, 0);
        CircuitDesignTableBlockEntity table = table(pos);
        open(pos);
        assertInstanceOf(CircuitDesignTableLoadScreen.class, press("voltworks.gui.design_table.load"));
        // Preset buttons carry their literal names, so "triode" is pressed as plain text and
        // returns to the main screen.
        assertInstanceOf(CircuitDesignTableScreen.class, press("triode"));
        assertEquals("triode", table.getSchematicName());
        assertTrue(table.getSchematic().components().stream().anyMatch(p -> p.component == Components.TRIODE.get()));
    }

    @Test
    void deployerInsertsPartsUntilTheBoardIsDone() {
        BlockPos pos = new BlockPos(6030, 64, 0);
        CircuitDesignTableBlockEntity deployer = table(pos);
        deployer.setSchematic(preset("vfet"));   // connectors, a resistor and a vfet
        Play.host().player.getInventory().setItem(1, new ItemStack(CircuitItems.INCOMPLETE_CIRCUIT.get()));
        open(pos);
        // Shift-clicking menu slot 2, hotbar slot 1, moves the incomplete circuit into the holder.
        Minecraft.getInstance().handleInventoryMouseClick(Play.host().player.containerMenu.containerId, 2, 0, ClickType.QUICK_MOVE);
        press("voltworks.gui.design_table.write");   // the table writes its schematic onto the incomplete circuit
        ItemStack circuit = deployer.inventory.getItem(0);
        assertNotNull(CircuitSchematicItem.getSchematic(circuit), "written");
        ItemStack switches = new ItemStack(ComponentRegistry.getItem(Components.SWITCH.get()), 4);
        // An empty result means nothing was inserted, since the schematic has no switch.
        assertEquals(List.of(), StandInDeployer.apply(deployer, switches, circuit));   // not in the schematic
        ItemStack resistors = new ItemStack(ComponentRegistry.getItem(Components.RESISTOR.get()), 4);
        // One resistor is taken from the stack of four, and the result is still incomplete because
        // the vfet is missing.
        ItemStack next = StandInDeployer.apply(deployer, resistors, circuit).getFirst();
        assertEquals(3, resistors.getCount());
        assertTrue(next.is(CircuitItems.INCOMPLETE_CIRCUIT.get()));
        ItemStack fets = new ItemStack(ComponentRegistry.getItem(Components.VFET.get()), 4);
        // Inserting the vfet, the last missing part, turns the item into a finished board that
        // keeps the schematic's three connectors.
        ItemStack board = StandInDeployer.apply(deployer, fets, next).getFirst();
        assertTrue(board.is(VoltworksItems.BOARD_ITEM.get()));
        assertEquals(3, CircuitSchematic.fromNbt(Play.level().registryAccess(), CircuitSchematicItem.getSchematic(board))
                .components().stream().filter(p -> p.component == Components.CONNECTOR.get()).count());
    }

    @Test
    void tableDrawsPowerHeatsSmokesAndBurns() throws ReflectiveOperationException {
        BlockPos pos = new BlockPos(6040, 64, 0), battery = pos.east(3);
        table(pos);
        Play.place(VoltworksItems.BATTERY_ITEM.get(), battery);
        Play.host().player.setShiftKeyDown(true);   // a spool click on the table opens its screen unless sneaking
        // Two wires join the battery's nodes 0 and 1 to the table's nodes 0 and 1.
        Play.wire(new InWorldNode(0, battery), new InWorldNode(0, pos));
        Play.wire(new InWorldNode(1, battery), new InWorldNode(1, pos));
        Play.host().player.setShiftKeyDown(false);
        ServerLevel level = Play.level();
        CircuitDesignTableDevice device = DevicesSavedData.load(level).getDevice(pos, CircuitDesignTableDevice.class);
        float ambient = device.temperature();
        var overheating = (ModConfigSpec.BooleanValue) field(VoltworksConfig.class, "OVERHEATING");
        try {
            overheating.set(false);
            Play.ticks(20);   // overheating off: it draws power but stays at ambient
            // The mean voltage across the table's two nodes in the last simulation results gives
            // the expected power V² / RESISTANCE, matched within 1 W.
            double volts = ElectricalSimulation.lastResults(level).getMeanDifference(new InWorldNode(0, pos), new InWorldNode(1, pos));
            assertEquals(volts * volts / CircuitDesignTableDevice.RESISTANCE, device.power(), 1.0);
            assertTrue(device.power() > 30, "" + device.power());
            // The client level's copy of the block entity must show the same power within 0.6.
            var client = (CircuitDesignTableBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
            assertEquals(device.power(), client.power(), 0.6);   // synced for the renderer's glow
            assertEquals(ambient, device.temperature(), 0.01);
            overheating.set(true);
            // Clearing the recorded particles first means the smoke check below sees only what
            // this burn emits.
            level.particlesSent.clear();
            Play.ticks(2);
            assertTrue(device.temperature() > ambient + 10);
            // Ticks up to 40 more times, stopping as soon as the block is no longer a design
            // table.
            for (int i = 0; i < 40 && level.getBlockState(pos).getBlock() instanceof CircuitDesignTableBlock; i++)
                Play.ticks(1);
            assertTrue(level.particlesSent.contains(ParticleTypes.SMOKE));
            assertTrue(level.getBlockState(pos).isAir());   // burnt
        } finally {
            overheating.set(true);
        }
    }

    /**
     * Reads a private static field by reflection; here it fetches the overheating config value.
     */
    private static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        var f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void acidHurtsWhoStandsInIt() {
        BlockPos floor = new BlockPos(6050, 63, 0), pool = floor.above();
        ServerLevel level = Play.level();
        ServerPlayer player = Play.player(floor.offset(0, 0, 3));
        // Stone at y 63 gives the acid a floor; the finally block turns both blocks back to air
        // and restores the player's health.
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        try {
            Play.hold(CircuitItems.ACID_BUCKET.get());
            // Using the stone's top face puts acid in the block above, and the bucket comes back
            // empty.
            Play.use(floor, Direction.UP);
            assertTrue(level.getFluidState(pool).is(CircuitItems.ACID.get()));
            assertTrue(player.getMainHandItem().is(Items.BUCKET));
            player.setPos(pool.getX() + 0.5, pool.getY(), pool.getZ() + 0.5);
            float health = player.getHealth();
            // Waits up to 30 ticks for the first drop in health.
            for (int i = 0; i < 30 && player.getHealth() == health; i++)   // about one tick in three hurts
                Play.ticks(1);
            assertTrue(player.getHealth() < health);
            assertTrue(player.lastDamageSource.is(AcidFluidType.ACID_DAMAGE));
        } finally {
            player.setHealth(player.getMaxHealth());
            level.setBlock(pool, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void jeiPagesAndDraggingAComponent() {
        StandInRuntime jei = StandInRuntime.get();
        // JEI must list the design category and exactly one circuit assembly recipe.
        assertTrue(jei.categories.stream().anyMatch(c -> c instanceof CircuitDesignCategory));
        assertEquals(1, jei.recipes.get(CircuitAssemblyCategory.TYPE).size());
        BlockPos pos = new BlockPos(6060, 64, 0);
        table(pos);
        open(pos);
        var edit = (CircuitDesignTableEditScreen<?>) press("voltworks.gui.design_table.edit");
        // A bucket is not a component, so its drop is refused; a buzzer item is accepted and
        // becomes the selected component.
        assertFalse(jei.dropGhostItem(edit, new ItemStack(Items.BUCKET)));
        assertTrue(jei.dropGhostItem(edit, new ItemStack(ComponentRegistry.getItem(Components.BUZZER.get()))));
        assertEquals(Components.BUZZER.get(), edit.selectedComponent());
    }

    @Test
    void payloadsAreChecked() {
        BlockPos pos = new BlockPos(6070, 64, 0), other = pos.east(2);
        CircuitDesignTableBlockEntity table = table(pos);
        CircuitDesignTableBlockEntity second = table(other);
        ServerPlayer player = Play.host().player;
        // Without the table's menu open: no save, no screen.
        player.closeContainer();
        PacketDistributor.sendToServer(SaveSchematicPayload.save(table, "x", preset("relay")));
        PacketDistributor.sendToServer(new ChangeScreenPayload(pos, CircuitDesignTableBlockEntity.EDIT_SCREEN));
        assertTrue(table.getSchematic().components().isEmpty());
        assertSame(player.inventoryMenu, player.containerMenu);
        // With one table open, the other is out of reach of its payloads.
        open(pos);
        PacketDistributor.sendToServer(SaveSchematicPayload.save(second, "x", preset("relay")));
        PacketDistributor.sendToServer(new ChangeScreenPayload(other, CircuitDesignTableBlockEntity.EDIT_SCREEN));
        assertTrue(second.getSchematic().components().isEmpty());
        assertInstanceOf(CircuitDesignTableMenu.class, player.containerMenu);
        // A screen index the table has no menu for opens nothing.
        PacketDistributor.sendToServer(new ChangeScreenPayload(pos, 3));
        assertFalse(player.containerMenu instanceof AbstractCircuitDesignTableMenu<?>);
    }
}
