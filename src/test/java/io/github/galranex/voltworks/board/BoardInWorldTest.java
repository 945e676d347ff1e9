/*
 * Places circuit boards into a live level as the player and checks how they behave. Boards come
 * from a preset or a sketch as items that carry serialized schematic data. Most tests follow the
 * same order: place the board, power it from a battery wired to its two pins, read the server
 * device through DevicesSavedData, then act by clicking, scrolling or sending packets. The checks
 * cover the device's readings, the block state, the payloads recorded in PacketDistributor.SENT
 * and the client's copies of the block entity. Each test works at its own x offset from R, so no
 * board or its battery runs into another's.
 */
package io.github.galranex.voltworks.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.IControlContraption;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.PotentiometerComponent;
import io.github.galranex.voltworks.circuits.components.RedstoneOutputComponent;
import io.github.galranex.voltworks.circuits.components.RedstoneRelayComponent;
import io.github.galranex.voltworks.circuits.components.RelayComponent;
import io.github.galranex.voltworks.circuits.components.ResistorComponent;
import io.github.galranex.voltworks.circuits.components.SwitchComponent;
import io.github.galranex.voltworks.circuits.components.ViaComponent;
import io.github.galranex.voltworks.circuits.components.properties.Orientation;
import io.github.galranex.voltworks.circuits.editor.CircuitBoardEditMenu;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableEditScreen;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematicItem;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.client.PotentiometerScreen;
import io.github.galranex.voltworks.network.BoardSchematicPayload;
import io.github.galranex.voltworks.network.BoardStatePayload;
import io.github.galranex.voltworks.network.ContraptionBoardPayload;
import io.github.galranex.voltworks.network.SaveSchematicPayload;
import io.github.galranex.voltworks.network.UpdateComponentPayload;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Issue 4 of 9's jobs: a player places, powers, uses, dyes, edits and carries circuit boards. */
class BoardInWorldTest {
    /**
     * The base x of this class's stretch of the world. Each test adds 10, which leaves room for
     * the battery placed two blocks east of a board.
     */
    static final int R = 5000;

    /** A board item carrying a preset's schematic. */
    static ItemStack give(ServerPlayer p, String preset) {
        // Builds the named preset, finding each component id in the registry under the mod's
        // namespace, and names the schematic after the preset.
        CircuitSchematic schematic = TestBoards.build(preset, id -> ComponentRegistry.get(Voltworks.asResource(id))).schematic();
        schematic.setName(preset);
        return item(schematic);
    }

    /**
     * Gives a blank sketch that finds components the same way as give does.
     */
    static BoardSketch sketch() {
        return new BoardSketch(id -> ComponentRegistry.get(Voltworks.asResource(id)));
    }

    /**
     * Stores the schematic through its safe NBT form, in the board item's schematic data.
     */
    static ItemStack item(CircuitSchematic schematic) {
        ItemStack stack = new ItemStack(VoltworksItems.BOARD_ITEM.get());
        CircuitSchematicItem.setSchematic(stack, schematic.serializeSafeNbt(Play.level().registryAccess()));
        return stack;
    }

    /** Places a board with its item (clicking the floor spot) and lets the device adopt the schematic. */
    static BoardBlockEntity place(ItemStack stack, BlockPos at) {
        // Clicking the top of the spot places the board there. The three ticks let the device take
        // up the schematic before callers read it, and the hand is emptied so that later clicks do
        // not place another board.
        Play.hold(stack);
        Play.use(at, Direction.UP);
        Play.ticks(3);
        Play.hold(ItemStack.EMPTY);
        return (BoardBlockEntity) Play.level().getBlockEntity(at);
    }

    static BoardDevice device(BlockPos at) {
        // Gives the server-side simulation device at this spot, not the block entity.
        return DevicesSavedData.load(Play.level()).getDevice(at, BoardDevice.class);
    }

    /** A battery two blocks east, its (+) wired to board pin 1 and (−) to pin 0. */
    static void power(BlockPos at) {
        // The crossing is deliberate: battery node 0 (+) goes to pin 1 and node 1 (−) to pin 0.
        // The tests read the supply on pin 1 because of it.
        BlockPos bat = at.east(2);
        Play.place(VoltworksBlocks.BATTERY.get(), bat);
        Play.ticks(1);
        Play.wire(new InWorldNode(0, bat), new InWorldNode(1, at));
        Play.wire(new InWorldNode(1, bat), new InWorldNode(0, at));
        Play.hold(ItemStack.EMPTY);
        // The battery needs two ticks with its wires before the pins show a voltage.
        Play.ticks(2);
    }

    /** Ticks one at a time, up to n ticks, until cond holds. */
    static boolean within(int n, java.util.function.BooleanSupplier cond) {
        // Checks after every single tick, so it catches a state that lasts only a tick, such as a
        // relay just before its parts burn.
        for (int i = 0; i < n; i++) {
            Play.ticks(1);
            if (cond.getAsBoolean()) return true;
        }
        return false;
    }

    static PlacedComponent part(BoardDevice device, Class<?> type) {
        // orElseThrow fails the test at once if the baked board has no part of that type.
        return device.baked().components.stream().filter(c -> type.isInstance(c.component)).findFirst().orElseThrow();
    }

    static Vec3 centre(BlockPos at, BoardBlockEntity.Interactable part) {
        // The part's box is in the board's own space; toWorld uses the block state to turn its
        // centre into a world point.
        return BoardBlock.toWorld(Play.level().getBlockState(at), at, part.box().getCenter());
    }

    /** Right-clicks the board's first interactable part. */
    static void click(BlockPos at) {
        // In the relay preset the first interactable part is the trip switch, as the tests that
        // call this expect.
        var part = ((BoardBlockEntity) Play.level().getBlockEntity(at)).interactables().getFirst();
        Play.useAt(at, centre(at, part), Direction.UP);
    }

    /** Right-clicks the bare plate of a floor board, away from its parts. */
    static void clickPlate(BlockPos at) {
        // Aims near a corner of the block, at a small height, so that the click lands on the plate
        // and hits no part.
        Play.useAt(at, new Vec3(at.getX() + 0.95, at.getY() + 0.125, at.getZ() + 0.05), Direction.UP);
    }

    @Test
    void placedRelayBoardRunsInTheNetwork() {
        BlockPos at = new BlockPos(R, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        place(give(p, "relay"), at);
        power(at);
        BoardDevice device = device(at);
        // 300 V of EMF, less what the wiring drops, must still be above 250 V at pin 1.
        assertTrue(device.readings().pinU()[1] > 250, "battery EMF reaches pin 1");
        assertEquals(0, Play.level().getBlockState(at).getValue(BoardBlock.LIGHT));
        click(at); // close the trip switch; 300 V soon burns the 12 V parts, so the pull-in is caught on its tick
        assertTrue(within(4, () -> part(device, RelayComponent.class).get(RelayComponent.STATE)
                && Play.level().getBlockState(at).getValue(BoardBlock.LIGHT) > 0), "relay pulled in and bulb lit");
    }

    /**
     * Clicks the switch, then checks that current flows, that a state delta goes out, and that the
     * client copy toggles.
     */
    @Test
    void usingASwitchChangesTheCircuitAndReachesClients() {
        BlockPos at = new BlockPos(R + 10, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        place(give(p, "relay"), at);
        power(at);
        BoardDevice device = device(at);
        // Before the switch closes, pin 1 carries no current.
        assertTrue(Math.abs(device.readings().pinI()[1]) < 1e-6);
        // Clearing the record leaves only the payloads sent after the click.
        PacketDistributor.SENT.clear();
        click(at);
        assertTrue(within(4, () -> Math.abs(device.readings().pinI()[1]) > 0.01), "current flows");
        assertTrue(part(device, SwitchComponent.class).get(SwitchComponent.STATE));
        Play.ticks(1); // the block entity forwards the device's delta on its next tick
        // Passes only on a BoardStatePayload for this board that carries a change to the switch's
        // STATE property.
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s instanceof BoardStatePayload b && b.pos().equals(at)
                && b.changes().stream().anyMatch(c -> c.property().equals(SwitchComponent.STATE.id()))));
        // Reads the board from the client level, to show that the payload was applied there.
        var client = (BoardBlockEntity) Minecraft.getInstance().level.getBlockEntity(at);
        var sw = client.getSchematic().components().stream().filter(c -> c.component instanceof SwitchComponent).findFirst().orElseThrow();
        assertTrue(sw.get(SwitchComponent.STATE), "client copy toggled");
    }

    /** Connectors, pin 1 → 50 kΩ → redstone output → pin 0, and an unwired redstone relay. */
    static CircuitSchematic redstoneBoard() {
        // The two connectors are the board's pins; the resistor is set to 50 kΩ.
        BoardSketch s = sketch();
        s.place("connector", 0, 0);
        s.place("connector", 0, 13);
        s.place("resistor", 4, 12, ResistorComponent.RESISTANCE, 50000f);
        s.place("redstone_output", 10, 12);
        s.place("redstone_relay", 6, 3);
        // Each h or v call lays one trace and returns the sketch, so the traces chain. Together
        // they join the parts into the circuit the comment above describes.
        s.h(14, 1, 4).v(4, 13, 14).h(13, 8, 10).v(12, 1, 13).h(1, 1, 12);
        return s.schematic;
    }

    @Test
    void redstoneDrivesARelayAndAnOutputPowersANeighbour() {
        BlockPos at = new BlockPos(R + 20, 64, 0);
        Play.player(at.offset(0, 0, 2));
        place(item(redstoneBoard()), at);
        power(at);
        BoardDevice device = device(at);
        // Works out which world direction the board's UP edge faces, from its block state.
        Direction up = BoardBlock.getDirection(Play.level().getBlockState(at), Orientation.UP);
        assertTrue(part(device, RedstoneOutputComponent.class).get(RedstoneOutputComponent.LEVEL) > 0);
        // The output powers only the block on its UP edge, not the one on the opposite edge.
        assertTrue(Play.level().hasNeighborSignal(at.relative(up)), "the output powers the block on its side");
        assertFalse(Play.level().hasNeighborSignal(at.relative(up.getOpposite())));
        assertFalse(part(device, RedstoneRelayComponent.class).get(RedstoneRelayComponent.POWERED));
        // Flag 3 makes the level update the neighbours and send the change to clients, so the
        // board sees the new signal.
        Play.level().setBlock(at.relative(up), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        Play.ticks(2);
        assertTrue(part(device, RedstoneRelayComponent.class).get(RedstoneRelayComponent.POWERED));
    }

    /**
     * Dyes a placed board by clicking it, then dyes a board item in a crafting grid.
     */
    @Test
    void dyeRecolorsTheBoardInWorldAndInACraftingGrid() {
        BlockPos at = new BlockPos(R + 30, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        ItemStack board = give(p, "relay");
        // The placed board is a blank one; the relay board item is kept only for the crafting
        // check.
        place(new ItemStack(VoltworksItems.BOARD_ITEM.get()), at);
        Play.hold(new ItemStack(Items.RED_DYE, 2));
        clickPlate(at);
        assertEquals(BoardColor.RED, Play.level().getBlockState(at).getValue(BoardBlock.COLOR));
        // Two dyes in hand and one used on the click leave one.
        assertEquals(1, p.getMainHandItem().getCount());
        // A 2 × 1 grid of the relay board and a blue dye.
        var input = CraftingInput.of(2, 1, List.of(board, new ItemStack(Items.BLUE_DYE)));
        var recipe = Play.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, Play.level()).orElseThrow();
        ItemStack out = recipe.value().assemble(input, Play.level().registryAccess());
        assertEquals(BoardColor.BLUE, BoardColor.ofBoard(out));
        // The dyed result keeps the same custom data, and with it the schematic.
        assertEquals(board.get(DataComponents.CUSTOM_DATA), out.get(DataComponents.CUSTOM_DATA));
    }

    @Test
    void creativeEditReplacesTheSchematicAndSneakingRepairs() {
        BlockPos at = new BlockPos(R + 40, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        BoardBlockEntity be = place(give(p, "relay"), at);
        power(at);
        click(at);
        // Closing the trip switch puts 300 V across the 12 V parts, so the burnt count rises
        // within a few ticks.
        assertTrue(within(8, () -> be.burnt() > 0), "300 V burns the bulb and the relay coil");
        p.setGameMode(GameType.CREATIVE);
        p.setShiftKeyDown(true);
        // In creative, a click on the plate while sneaking repairs the board; the same click
        // without sneaking opens the edit menu.
        clickPlate(at);
        Play.ticks(2);
        assertEquals(0, be.burnt(), "repaired");
        p.setShiftKeyDown(false);
        clickPlate(at);
        assertInstanceOf(CircuitBoardEditMenu.class, p.containerMenu);
        var screen = assertInstanceOf(CircuitDesignTableEditScreen.class, Minecraft.getInstance().screen);
        assertEquals(at, ((CircuitBoardEditMenu) screen.getMenu()).contentHolder.getBlockPos(), "the client menu found the board");
        // The menu's opening data carries the board's position first, then NBT that holds the
        // schematic.
        var buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(p.lastMenuData), Play.level().registryAccess());
        assertEquals(at, buf.readBlockPos());
        assertTrue(buf.readNbt().contains("Schematic"));
        CircuitSchematic other = redstoneBoard();
        // Sends a different schematic back as if from the editor; the component counts show
        // whether the device took it.
        PacketDistributor.sendToServer(new SaveSchematicPayload(at, other.serializeNbt(Play.level().registryAccess()), null, false));
        Play.ticks(2);
        assertEquals(other.components().size(), device(at).schematic().components().size());
        // Closes the menu so that it does not carry over into later tests.
        p.closeContainer();
    }

    @Test
    void pickBlockAndDropsKeepSchematicAndColour() {
        BlockPos at = new BlockPos(R + 50, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        // The board is painted purple before it is placed, so the block state's colour must come
        // from the item.
        place(BoardColor.paint(give(p, "relay"), BoardColor.PURPLE), at);
        var state = Play.level().getBlockState(at);
        assertEquals(BoardColor.PURPLE, state.getValue(BoardBlock.COLOR));
        assertKeepsRelayBoard(state.getBlock().getCloneItemStack(Play.level(), at, state));
        // The player is in survival, so breaking the board drops its item next to it.
        p.destroyBlock(at);
        assertKeepsRelayBoard(Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2)).getFirst().getItem());
    }

    private static void assertKeepsRelayBoard(ItemStack stack) {
        // The stack must keep both the colour and the schematic. The relay preset has five
        // components.
        assertEquals(BoardColor.PURPLE, BoardColor.ofBoard(stack));
        var tag = stack.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("Schematic");
        assertEquals(5, CircuitSchematic.fromNbt(Play.level().registryAccess(), tag).components().size());
    }

    @Test
    void potentiometerScrollAndScreenUpdateTheServer() {
        BlockPos at = new BlockPos(R + 60, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        BoardBlockEntity be = place(give(p, "controls"), at);
        // The controls preset has a potentiometer; this finds its interactable through the
        // component each part's uuid points to.
        var pot = be.interactables().stream().filter(i -> be.component(i.uuid()).component instanceof PotentiometerComponent).findFirst().orElseThrow();
        Vec3 c = centre(at, pot);
        // Puts the player's eyes 0.6 above the pot and aims at its centre, so the client's hit
        // test lands on it.
        p.setPos(c.x, c.y + 0.6 - p.getEyeHeight(), c.z);
        p.lookAt(c);
        Play.ticks(1);
        int before = part(device(at), PotentiometerComponent.class).get(PotentiometerComponent.VALUE);
        PacketDistributor.SENT.clear();
        // One scroll step on the client sends an UpdateComponentPayload; on the next tick the
        // server's value has moved up by 5.
        assertTrue(Minecraft.getInstance().scroll(1));
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s instanceof UpdateComponentPayload));
        Play.ticks(1);
        assertEquals(before + 5, part(device(at), PotentiometerComponent.class).get(PotentiometerComponent.VALUE));
        // Right-clicked, the pot opens its slider screen; a click on the slider, then closing, sends the value.
        Minecraft mc = Minecraft.getInstance();
        mc.clickUse();
        var screen = assertInstanceOf(PotentiometerScreen.class, mc.screen);
        var slider = (AbstractWidget) screen.children().getFirst();
        // Clicks the slider 80% of the way along its track, which is inset 4 pixels at each end.
        // For a width of 108 that is 4 + 100 × 0.8 = 84 pixels from its left; the expected value
        // is 80.
        screen.mouseClicked(slider.getX() + 4 + (slider.getWidth() - 8) * 0.8, slider.getY() + 1, 0);
        // The value reaches the server only when the screen closes, on the tick after.
        screen.onClose();
        Play.ticks(1);
        assertEquals(80, part(device(at), PotentiometerComponent.class).get(PotentiometerComponent.VALUE));
    }

    /** Connectors and an edge via at (x, 7), wired to pin 1 when asked. */
    /** Two edge vias at column x, both traced to pin 1. */
    static CircuitSchematic viaBoard(int x) {
        BoardSketch s = sketch();
        s.place("connector", 0, 0);
        s.place("connector", 0, 13);
        s.place("via", x, 7, ViaComponent.EDGE_CONNECTIONS, true);
        s.place("via", x, 8, ViaComponent.EDGE_CONNECTIONS, true);
        s.h(14, 1, 3).v(3, 7, 14).h(7, 3, x).h(8, 3, x);
        return s.schematic;
    }

    @Test
    void neighbouringBoardsShareEdgeViaNets() {
        BlockPos a = new BlockPos(R + 70, 64, 0);
        Play.player(a.offset(0, 0, 2));
        // Board a gets its vias in column 15 and board b in column 0. b is placed on a's RIGHT
        // side, so the vias of the two boards face each other.
        place(item(viaBoard(15)), a);
        BlockPos b = a.relative(BoardBlock.getDirection(Play.level().getBlockState(a), Orientation.RIGHT));
        place(item(viaBoard(0)), b);
        power(a);
        // Wires the battery's (−) to b's pin 0, so b is powered only through the vias.
        Play.wire(new InWorldNode(1, a.east(2)), new InWorldNode(0, b));
        Play.ticks(3);
        // One link for each pair of facing vias.
        assertEquals(2, device(a).allLinks(Play.level()).size());
        double[] u = device(b).readings().pinU();
        assertEquals(4, u.length, "two connector pins and the linked vias");
        // A's vias share the net of A's pin 1, so the supply crosses to B's vias and on to B's pin 1
        double supply = device(a).readings().pinU()[1];
        assertTrue(supply > 250);
        // A's two vias and B's pin 1 and two vias must all sit within 1 V of A's pin 1.
        for (double v : new double[] {device(a).readings().pinU()[2], device(a).readings().pinU()[3], u[1], u[2], u[3]})
            assertEquals(supply, v, 1);
    }

    @Test
    void clientBoardMirrorsTheServer() {
        BlockPos at = new BlockPos(R + 80, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        // Cleared first, so the BoardSchematicPayload found must come from this placement.
        PacketDistributor.SENT.clear();
        BoardBlockEntity server = place(give(p, "gauge"), at);
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s instanceof BoardSchematicPayload b && b.pos().equals(at)));
        var client = (BoardBlockEntity) Minecraft.getInstance().level.getBlockEntity(at);
        // Same version and same counts show that the client copy matches the server's board.
        assertEquals(server.version(), client.version());
        assertEquals(server.getSchematic().components().size(), client.getSchematic().components().size());
        assertEquals(server.interactables().size(), client.interactables().size());
    }

    @Test
    void aBoardOnAContraptionKeepsRunningAndItsPartsCanBeUsed() {
        BlockPos bearing = new BlockPos(R + 90, 64, 0);
        // The board stands on the bearing block, so assembling the bearing carries it off.
        BlockPos at = bearing.above();
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        place(give(p, "relay"), at);
        power(at);
        var contraption = new BearingContraption(false, Direction.UP);
        assertTrue(assemble(contraption, bearing));
        // Removes the assembled blocks from the level at zero offset, so the board exists only on
        // the contraption.
        contraption.removeBlocksFromWorld(Play.level(), BlockPos.ZERO);
        // A ControlledContraptionEntity needs a controller; the stub below serves as one.
        var entity = ControlledContraptionEntity.create(Play.level(), new Controller(), contraption);
        entity.setPos(at.getX(), at.getY(), at.getZ());
        Play.level().addFreshEntity(entity);
        PacketDistributor.SENT.clear();
        Play.ticks(10);
        BoardDevice device = device(at);
        assertNotNull(device);
        // The device's tick counter must go up by one for each level tick while the board is
        // carried.
        long simulated = device.readings().tick();
        Play.ticks(5);
        assertEquals(simulated + 5, device.readings().tick(), "keeps simulating while carried");
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s instanceof ContraptionBoardPayload));
        // The board sits at the contraption's local origin; this reads its first interactable
        // part, the switch, from the client-side contraption.
        var sw = ((BoardBlockEntity) contraption.getOrCreateClientContraptionLazy().getBlockEntity(BlockPos.ZERO)).interactables().getFirst();
        p.setPos(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
        // Aims at the switch's centre in the world, then uses the contraption entity as a
        // right-click would.
        p.lookAt(Vec3.atLowerCornerOf(at).add(sw.box().getCenter()));
        entity.interact(p, InteractionHand.MAIN_HAND);
        Play.ticks(1);
        assertTrue(part(device, SwitchComponent.class).get(SwitchComponent.STATE), "switch used on the contraption");
        var carried = (AbstractContraptionEntity) Minecraft.getInstance().level.getEntity(entity.getId());
        var mirror = (BoardBlockEntity) carried.getContraption().getOrCreateClientContraptionLazy().getBlockEntity(BlockPos.ZERO);
        // Waits up to 6 ticks, since the carried copy is synced every 5 ticks.
        assertTrue(within(6, () -> mirror.getSchematic().components().stream().filter(c -> c.component instanceof SwitchComponent)
                .findFirst().orElseThrow().get(SwitchComponent.STATE)), "the client's carried copy toggled (synced every 5 ticks)");
    }

    static boolean assemble(BearingContraption c, BlockPos pos) {
        try {
            // assemble can throw a checked exception; wrapping it makes the test fail with the
            // cause.
            return c.assemble(Play.level(), pos);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static final class Controller implements IControlContraption {
        public boolean isAttachedTo(AbstractContraptionEntity c) { return true; }
        public void attach(ControlledContraptionEntity c) {}
        public void onStall() {}
        public boolean isValid() { return true; }
        public BlockPos getBlockPosition() { return null; }
    }
}
