/*
 * Checks the rules that board devices follow in a running world, using the placement and player
 * helpers shared with BoardInWorldTest and the Play driver. Each test places its boards at its own
 * x offset from R, so boards from different tests are placed apart. The tests then assert on the
 * bridges a device adds in preTick, on the links BoardLinks finds between neighbouring boards, on
 * how component update payloads are filtered by distance and property, and on how dye behaves on
 * the plate, on parts and in crafting. The static helpers vias, ceiling, cell and send build the
 * schematics, placements, coordinates and packets those tests share.
 */
package io.github.galranex.voltworks.board;

import static io.github.galranex.voltworks.board.BoardInWorldTest.device;
import static io.github.galranex.voltworks.board.BoardInWorldTest.give;
import static io.github.galranex.voltworks.board.BoardInWorldTest.item;
import static io.github.galranex.voltworks.board.BoardInWorldTest.part;
import static io.github.galranex.voltworks.board.BoardInWorldTest.place;
import static io.github.galranex.voltworks.board.BoardInWorldTest.sketch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.circuits.components.ConnectorComponent;
import io.github.galranex.voltworks.circuits.components.PotentiometerComponent;
import io.github.galranex.voltworks.circuits.components.SwitchComponent;
import io.github.galranex.voltworks.circuits.components.ViaComponent;
import io.github.galranex.voltworks.circuits.components.properties.Orientation;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.network.UpdateComponentPayload;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The rules the board jobs rest on: pin bridging, link detection, payload and dye checks. */
class BoardRulesTest {
    /**
     * Base x shared with BoardInWorldTest; each test here adds its own offset to it.
     */
    static final int R = BoardInWorldTest.R;

    @Test
    void eachPinPairIsBridgedOnceAndOnlyOnceAllPinsAreRegistered() {
        // The vfet preset has three connector pins with ids 0 to 2, so a full set of pin bridges
        // is the three unordered pairs of them.
        BlockPos at = new BlockPos(R + 100, 64, 0);
        Play.player(at.offset(0, 0, 2));
        place(give(Play.host().player, "vfet"), at);
        BoardDevice device = device(at);
        // A fresh collector over the saved infrastructure receives only what this one preTick
        // adds, so its size counts this device's bridges alone.
        BridgeCollector bridges = new BridgeCollector(InfrastructureSavedData.load(Play.level()));
        device.preTick(bridges);
        Set<Set<Integer>> pairs = new HashSet<>();
        // Pairs are kept as unordered sets, so a bridge from 1 to 0 and one from 0 to 1 would
        // count as the same pair; the size check of 3 is what catches a duplicate.
        for (var b : bridges.bridges())
            if (b.properties() instanceof PinBranch) pairs.add(Set.of(b.a().id(), b.b().id()));
        assertEquals(Set.of(Set.of(0, 1), Set.of(0, 2), Set.of(1, 2)), pairs);
        assertEquals(3, bridges.bridges().size());
        // registeredPins is changed on the live device, so the finally block puts it back even
        // when an assert fails.
        int registered = device.registeredPins;
        try {
            device.registeredPins = 2; // one connector pin not yet registered: the board runs alone
            BridgeCollector none = new BridgeCollector(InfrastructureSavedData.load(Play.level()));
            device.preTick(none);
            assertTrue(none.bridges().isEmpty());
        } finally {
            device.registeredPins = registered;
        }
    }

    /**
     * Builds a board with a connector at cell (0, 0) and one via at (x, y); edge selects
     * EDGE_CONNECTIONS for side-by-side boards, otherwise VERTICAL_PASSTHROUGH for stacked ones.
     */
    static CircuitSchematic vias(int x, int y, boolean edge) {
        BoardSketch s = sketch();
        s.place("connector", 0, 0);
        s.place("via", x, y, edge ? ViaComponent.EDGE_CONNECTIONS : ViaComponent.VERTICAL_PASSTHROUGH, true);
        return s.schematic;
    }

    @Test
    void linksNeedFacingViasOnBoardsOfTheSameRotation() {
        BlockPos a = new BlockPos(R + 110, 64, 0);
        Play.player(a.offset(0, 0, 3));
        // Column 15 is this board's last column and column 0 the first of the board to its right,
        // so the two vias face each other across the seam; only their rows, 7 and 8, differ.
        place(item(vias(15, 7, true)), a);
        Direction right = BoardBlock.getDirection(Play.level().getBlockState(a), Orientation.RIGHT);
        place(item(vias(0, 8, true)), a.relative(right)); // another row: no contact
        assertTrue(BoardLinks.find(device(a), Play.level()).isEmpty());
        // a wall board beside a floor board does not link, even with matching vias
        BlockPos c = new BlockPos(R + 120, 64, 0);
        place(item(vias(15, 7, true)), c);
        // Using the neighbouring block on its north face places the held board there, and its
        // ROTATION is checked to be 1 before the link checks.
        Play.hold(item(vias(0, 7, true)));
        Play.use(c.relative(right), Direction.NORTH);
        Play.ticks(3);
        assertEquals(1, Play.level().getBlockState(c.relative(right)).getValue(BoardBlock.ROTATION));
        assertTrue(BoardLinks.find(device(c), Play.level()).isEmpty());
        assertFalse(BoardLinks.canLink(part(device(c), ConnectorComponent.class)));
        // a floor board on a floor board is not back to back: no feed-through link either way
        BlockPos top = new BlockPos(R + 130, 65, 0);
        Play.player(top.offset(0, -1, 3));
        place(item(vias(3, 5, false)), top);
        place(item(vias(12, 5, false)), top.below());
        // Checking both devices covers the lookup from each side of the stack.
        assertTrue(device(top).allLinks(Play.level()).isEmpty());
        assertTrue(device(top.below()).allLinks(Play.level()).isEmpty());
        // a floor board on a ceiling board of one facing links feed-through vias mirrored in x
        top = top.east(4);
        Play.player(top.offset(0, -1, 3));
        place(item(vias(3, 5, false)), top);
        // On a 16-cell row the mirror of column 3 is 15 - 3 = 12, so this ceiling board's via at
        // (12, 5) sits under the floor board's via at (3, 5).
        ceiling(vias(12, 5, false), top.below());
        List<BoardLinks.Link> links = BoardLinks.find(device(top), Play.level());
        assertEquals(1, links.size());
        assertEquals(device(top.below()), links.getFirst().other());
        // a quarter turn swaps the axes: the linked vias sit over one another
        top = top.east(4);
        Play.player(top.offset(0, -1, 3));
        place(item(vias(3, 5, false)), top);
        // Standing on the west side makes the ceiling board face east, as the assert confirms;
        // cell then compares the world positions of the two linked vias.
        Play.player(top.offset(-3, -1, 0));
        ceiling(vias(10, 12, false), top.below());
        assertEquals(Direction.EAST, Play.level().getBlockState(top.below()).getValue(BoardBlock.HORIZONTAL_FACING));
        links = BoardLinks.find(device(top), Play.level());
        assertEquals(1, links.size());
        assertEquals(cell(top, links.getFirst().mine()), cell(top.below(), links.getFirst().theirs()));
    }

    /**
     * Places the held schematic by using the down face at the given position, which gives a
     * ceiling board, then waits three ticks before links are queried.
     */
    static void ceiling(CircuitSchematic schematic, BlockPos at) {
        Play.hold(item(schematic));
        Play.use(at, Direction.DOWN);
        Play.ticks(3);
    }

    /** World x and z of a part's cell centre. */
    static List<Long> cell(BlockPos at, PlacedComponent placed) {
        // Part coordinates are cell indices on a 16-cell board, so the centre of cell n lies (n +
        // 0.5) / 16 of a block into board space; toWorld maps that through the board's block
        // state.
        Vec3 v = BoardBlock.toWorld(Play.level().getBlockState(at), at, new Vec3((placed.x + 0.5) / 16, 0, (placed.y + 0.5) / 16));
        // Scaling by 32 turns every cell centre into a whole number (cell 3 gives 3.5 / 16 × 32 =
        // 7 on top of the block's own coordinate), so rounding removes float error and the lists
        // compare exactly.
        return List.of(Math.round(v.x * 32), Math.round(v.z * 32));
    }

    @Test
    void componentUpdatesFromFarAwayOrForAnotherPropertyAreIgnored() {
        BlockPos at = new BlockPos(R + 140, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        place(give(p, "controls"), at);
        var pot = part(device(at), PotentiometerComponent.class);
        // Moving the player 20 blocks east puts them beyond reach, so the update must leave the
        // potentiometer at its starting value of 50.
        p.setPos(at.getX() + 20.5, at.getY(), at.getZ());
        send(at, pot.uuid, PotentiometerComponent.VALUE.id(), 90);
        assertEquals(50, pot.get(PotentiometerComponent.VALUE), "too far away");
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 2);
        // The tag still carries the VALUE key, so only the property named in the payload differs
        // from the update that is accepted below.
        send(at, pot.uuid, PotentiometerComponent.RESISTANCE.id(), 90);
        assertEquals(50, pot.get(PotentiometerComponent.VALUE), "another property");
        send(at, pot.uuid, PotentiometerComponent.VALUE.id(), 90);
        assertEquals(90, pot.get(PotentiometerComponent.VALUE), "in reach, the value itself");
    }

    /**
     * Builds the payload a client would send; the tag is always keyed by VALUE, whatever property
     * is named, and one tick lets the server handle the packet before the caller asserts.
     */
    static void send(BlockPos at, java.util.UUID uuid, ResourceLocation property, int value) {
        CompoundTag tag = new CompoundTag();
        tag.put(PotentiometerComponent.VALUE.id().toString(), IntTag.valueOf(value));
        PacketDistributor.sendToServer(new UpdateComponentPayload(at, uuid, property, tag));
        Play.ticks(1);
    }

    @Test
    void dyeSkipsItsOwnColourAndParts() {
        BlockPos at = new BlockPos(R + 150, 64, 0);
        ServerPlayer p = Play.player(at.offset(0, 0, 2));
        ItemStack relay = give(p, "relay");
        place(relay.copy(), at);
        // The relay board is green, so green dye on its plate must leave both dye items in the
        // hand.
        Play.hold(new ItemStack(Items.GREEN_DYE, 2));
        BoardInWorldTest.clickPlate(at);
        assertEquals(2, p.getMainHandItem().getCount(), "green on green uses no dye");
        Play.hold(new ItemStack(Items.RED_DYE, 2));
        // The asserts that follow show the switch turned on and the colour still green, so the red
        // dye never reached the plate.
        BoardInWorldTest.click(at); // on the switch: the switch is used instead
        Play.ticks(1);
        assertEquals(BoardColor.GREEN, Play.level().getBlockState(at).getValue(BoardBlock.COLOR));
        assertTrue(part(device(at), SwitchComponent.class).get(SwitchComponent.STATE));
        Play.hold(new ItemStack(Items.CYAN_DYE));
        BoardInWorldTest.clickPlate(at);
        assertEquals(BoardColor.GREEN, Play.level().getBlockState(at).getValue(BoardBlock.COLOR), "cyan has no board colour");
        // Each 3-by-1 grid pairs the relay board with an input that must not craft: two dyes at
        // once, a second board, a non-dye item, and a dye that has no board colour.
        for (List<ItemStack> grid : List.of(List.of(relay, new ItemStack(Items.RED_DYE), new ItemStack(Items.RED_DYE)),
                List.of(relay, new ItemStack(VoltworksItems.BOARD_ITEM.get()), new ItemStack(Items.RED_DYE)),
                List.of(relay, new ItemStack(Items.BUCKET), new ItemStack(Items.RED_DYE)),
                List.of(relay, new ItemStack(Items.CYAN_DYE), ItemStack.EMPTY))) {
            // CraftingInput.of lays the three stacks in one row, and the grid's text is the assert
            // message so a failing case names itself.
            var input = CraftingInput.of(3, 1, grid);
            assertTrue(Play.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, Play.level()).isEmpty(), grid.toString());
        }
    }
}
