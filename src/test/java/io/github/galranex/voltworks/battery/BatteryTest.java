/*
 * Drives the battery in a live level through the Play helper and checks the result, then checks
 * the pure BatterySpec and BankPartition rules with plain numbers. The in-world test must run in
 * order: three cells placed in a row join into one bank whose controller is the west cell, a
 * separate half-charged cell is wired to the bank's terminal, energy flows for twenty ticks, then
 * the terminal cell is broken and placed again.
 */
package io.github.galranex.voltworks.battery;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BatteryTest {
    /**
     * The cast fails the test if the block at p is not a battery.
     */
    private static BatteryBlockEntity be(BlockPos p) { return (BatteryBlockEntity) Play.level().getBlockEntity(p); }
    /**
     * Reads the comparator level the way a comparator would, from the block state's analog output.
     */
    private static int comparator(BlockPos p) { return Play.level().getBlockState(p).getAnalogOutputSignal(Play.level(), p); }

    @Test
    void bankFormsTradesEnergyAndKeepsCellEnergy() {
        // a, b and c make a three-cell row along x; half sits six blocks south so it does not join
        // their bank.
        BlockPos a = new BlockPos(7000, 64, 0), b = a.east(), c = a.east(2), half = new BlockPos(7000, 64, 6);
        Play.player(a.above(3));
        // Placed without stored energy data: each cell starts at the default charge.
        for (BlockPos p : List.of(a, b, c)) Play.place(VoltworksItems.BATTERY_ITEM.get(), p);
        // A stack that carries half a cell's capacity, to show that stored energy survives
        // placement.
        ItemStack halfStack = new ItemStack(VoltworksItems.BATTERY_ITEM.get());
        BatteryBlock.setStoredEnergy(halfStack, 0.5 * BatterySpec.CAPACITY);
        Play.hold(halfStack);
        Play.use(half, Direction.UP);
        Play.ticks(2);
        // Any cell's controllerBE leads to the bank's controller, which the next assert expects at
        // the west end, a.
        BatteryBlockEntity ctl = be(c).controllerBE();
        assertEquals(a, ctl.getBlockPos());
        assertEquals(3, ctl.size());
        assertEquals(3 * 3.24e6, ctl.energy(), 1);
        assertEquals(0.5 * BatterySpec.CAPACITY, be(half).energy(), 1);
        // The middle cell shows a join toward a on its west face.
        assertTrue(Play.level().getBlockState(b).getValue(BatteryBlock.JOINED.get(Direction.WEST)));
        // Only the terminal cell shows terminals, so the east cell c shows none.
        assertFalse(Play.level().getBlockState(c).getValue(BatteryBlock.TERMINALS));
        // Every cell of the bank reports the bank's comparator level, worked out from the bank's
        // energy and capacity.
        assertEquals(BatterySpec.comparator(ctl.energy(), ctl.capacity()), comparator(c));
        assertTrue(comparator(c) > comparator(half));

        // The fuller bank charges the half-full cell, wired plus to plus and minus to minus.
        BlockPos t = BatteryBanks.terminalPos(ctl);
        Play.wire(new InWorldNode(0, t), new InWorldNode(0, half));
        Play.wire(new InWorldNode(1, t), new InWorldNode(1, half));
        double e0 = ctl.energy(), h0 = be(half).energy();
        Play.ticks(20);
        // The margins of 10 J keep rounding noise from passing as flow.
        assertTrue(ctl.energy() < e0 - 10, "bank drew " + (e0 - ctl.energy()));
        assertTrue(be(half).energy() > h0 + 10, "cell took " + (be(half).energy() - h0));

        // Breaking the wired terminal cell drops it with its share; the bank re-forms and its wires follow the
        // new terminal; placing the cell again restores the bank, and the wires move back to its terminal.
        double share = be(t).cellEnergy(), total = ctl.energy();
        // The player breaks it in survival, so the cell drops as an item.
        Play.player(a.above(3)).destroyBlock(t);
        Play.ticks(2);
        assertEquals(2, be(b).controllerBE().size());
        assertTrue(BatteryWires.hasWires(Play.level(), BatteryBanks.terminalPos(be(b).controllerBE())));
        // Looks within one block of the broken cell for its dropped item.
        List<ItemEntity> drops = Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(t).inflate(1));
        assertEquals(1, drops.size());
        ItemStack dropped = drops.get(0).getItem().copy();
        // The drops are removed so that they do not stay in the shared level.
        drops.forEach(ItemEntity::discard);
        assertEquals(share, BatteryBlock.storedEnergy(dropped), 1);
        Play.hold(dropped);
        Play.use(t, Direction.UP);
        Play.ticks(2);
        assertEquals(3, be(a).controllerBE().size());
        // 100 J of slack, because the wired load kept drawing during the ticks in between.
        assertEquals(total, be(a).controllerBE().energy(), 100);
        assertTrue(BatteryWires.hasWires(Play.level(), BatteryBanks.terminalPos(be(a).controllerBE())));
        double h1 = be(half).energy();
        Play.ticks(10);
        assertTrue(be(half).energy() > h1 + 5, "the load keeps running");
    }

    @Test
    void specAndPartitionRules() {
        // BatterySpec
        assertEquals(BatterySpec.FULL_VOLTAGE, BatterySpec.voltage(1, 1), 1e-9);
        // An empty cell gives 0 V; a negative charge gives the top resistance, and a zero capacity
        // gives comparator 0.
        assertEquals(0, BatterySpec.voltage(0, 1));
        assertEquals(BatterySpec.FULL_RESISTANCE / 4, BatterySpec.resistance(1, 4), 1e-3);
        assertEquals(BatterySpec.MAX_RESISTANCE, BatterySpec.resistance(-1, 1));
        assertEquals(0, BatterySpec.comparator(0, 1));
        assertEquals(15, BatterySpec.comparator(2, 1));
        assertEquals(0, BatterySpec.comparator(1, 0));
        // The result's sign flips when the third argument goes from below 300 to above it, and it
        // is 0 when the second argument is 0.
        assertEquals(1500, BatterySpec.energyOut(300, 2, 290), 1e-9);
        assertEquals(-1500, BatterySpec.energyOut(300, 2, 310), 1e-9);
        assertEquals(0, BatterySpec.energyOut(300, 0, 290));
        // A single cell gives a multiplier of 1, and 1024 cells with a last argument of 2 give 2.
        assertEquals(1, BatterySpec.bankMultiplier(1, 0.1, 4));
        assertEquals(1.3, BatterySpec.bankMultiplier(8, 0.1, 4), 1e-9);
        assertEquals(2, BatterySpec.bankMultiplier(1024, 1, 2));

        // BankPartition: a row of 4 splits at MAX_WIDTH; a column of 6 at MAX_HEIGHT; energy is
        // clamped to capacity, missing and negative cells count 0; shares split evenly.
        BlockPos o = BlockPos.ZERO;
        // Energies of 5, −3, missing and 7, with 2 per cell: the first bank, three wide, holds 5 +
        // 0 + 0 = 5, within 3 × 2; the lone fourth cell's 7 is clamped to 1 × 2 = 2.
        List<BankPartition.Bank> row = BankPartition.partition(
            List.of(o, o.east(), o.east(2), o.east(3)), Map.of(o, 5d, o.east(), -3d, o.east(3), 7d), 2);
        assertEquals(2, row.size());
        assertEquals(3, row.get(0).sx());
        assertEquals(5, row.get(0).energy());
        assertEquals(2, row.get(1).energy());
        // The first bank's 5 is split over its three cells, 5/3 each.
        assertEquals(5 / 3d, BankPartition.shares(row).get(o.east(2)), 1e-9);
        List<BlockPos> column = List.of(o, o.above(), o.above(2), o.above(3), o.above(4), o.above(5));
        List<BankPartition.Bank> col = BankPartition.partition(column, Map.of(), 1);
        // The six cells stacked in a column split into a bank five tall and a bank one tall.
        assertEquals(List.of(5, 1), col.stream().map(BankPartition.Bank::sy).toList());
        // A 2×2 floor with one cell on top: the 2×2 footprint (4) beats the 1×1×2 column.
        List<BankPartition.Bank> floor = BankPartition.partition(
            List.of(o, o.east(), o.offset(0, 0, 1), o.offset(1, 0, 1), o.above()), Map.of(), 1);
        assertEquals(4, floor.get(0).size());
        // With these arguments the cell joins eastward but not westward.
        assertTrue(BankPartition.joined(0, 0, 0, 2, 1, 1, Direction.EAST));
        assertFalse(BankPartition.joined(0, 0, 0, 2, 1, 1, Direction.WEST));
    }
}
