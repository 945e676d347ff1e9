package io.github.galranex.voltworks.battery;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Maintains battery banks: an adjacency group of batteries is split into boxes
 * by {@link BankPartition}, each cell is told its bank, and the block states
 * are repainted to match. {@link BatteryBlock#tick} calls {@link #ensure} so
 * every block repairs its own bank when it is out of date.
 */
public final class BatteryBanks {
    /** Upper bound on the number of cells gathered in one reform. */
    public static final int MAX_GROUP = 1024;
    private BatteryBanks() {}

    @Nullable
    private static BatteryBlockEntity battery(Level level, BlockPos pos) {
        // Unloaded positions count as no battery everywhere in this class.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof BatteryBlockEntity be ? be : null;
    }

    /**
     * Per-tick self-heal: re-forms the group around {@code pos} if its bank is
     * invalid, otherwise repaints the bank when this block's look is out of date.
     */
    public static void ensure(Level level, BlockPos pos) {
        BatteryBlockEntity be = battery(level, pos);
        if (be == null) return;
        if (!be.validBank()) {
            // An invalid bank is rebuilt starting from this block alone.
            reform(level, List.of(pos), null);
            return;
        }
        BatteryBlockEntity c = be.controllerBE();
        if (c == null) return;
        // Repaint the bank if this block's state doesn't match its place in the bank.
        BlockPos o = c.getBlockPos();
        BlockPos p = be.getBlockPos();
        BlockState s = level.getBlockState(pos);
        // Block states are shared instances, so comparing by identity detects any property
        // difference. A mismatch repaints the whole bank, not just this cell.
        if (s.getBlock() instanceof BatteryBlock && s != BatteryBlock.withBankLook(s,
                p.equals(terminalPos(c)), p.getX() - o.getX(), p.getY() - o.getY(), p.getZ() - o.getZ(),
                c.sizeX(), c.sizeY(), c.sizeZ())) {
            refreshDisplay(level, c);
        }
    }

    /**
     * A block was removed: its neighbours re-form without it, and the removed
     * block becomes a single holding its own share.
     */
    public static void removed(Level level, BlockPos pos, BatteryBlockEntity be) {
        // The share is read before reform rewrites the neighbouring banks.
        double share = be.cellEnergy();
        List<BlockPos> seeds = new ArrayList<>();
        for (Direction d : Direction.values())
            if (battery(level, pos.relative(d)) != null) seeds.add(pos.relative(d));
        if (!seeds.isEmpty()) {
            // Passing pos as excluded keeps the search from walking back into the removed cell
            // while its entity still answers.
            reform(level, seeds, pos);
            // Wires on the removed block move to the terminal of a neighbouring bank.
            if (level instanceof ServerLevel sl && BatteryWires.hasWires(sl, pos)) {
                // Wires follow only the first seed's bank, even when the neighbours ended up in
                // several banks.
                BatteryBlockEntity next = battery(level, seeds.get(0));
                BatteryBlockEntity c = next == null ? null : next.controllerBE();
                if (c != null) BatteryWires.move(sl, pos, terminalPos(c));
            }
        }
        // This runs after reform, which never touches the excluded position.
        be.makeSingle(share);
    }

    /** The terminal cell of a bank: the top cell above the bank's origin. */
    public static BlockPos terminalPos(BatteryBlockEntity controller) {
        // For sizeY = 3 this is two blocks above the origin; for sizeY = 1 it is the origin
        // itself.
        return controller.getBlockPos().above(controller.sizeY() - 1);
    }

    /**
     * Re-forms the group containing the seeds (BFS over adjacency, at most
     * {@link #MAX_GROUP} cells, never entering {@code excluded}), re-partitions
     * it, and applies the resulting banks. Cells of the old banks that fall
     * outside the group become singles.
     */
    static void reform(Level level, Collection<BlockPos> seeds, @Nullable BlockPos excluded) {
        Set<BlockPos> group = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos s : seeds) if (group.add(s.immutable())) queue.add(s.immutable());
        // Cells beyond MAX_GROUP are left out. If they belonged to a member's old bank, they are
        // later caught as orphans and turned into singles.
        while (!queue.isEmpty() && group.size() < MAX_GROUP) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (n.equals(excluded) || group.contains(n) || battery(level, n) == null) continue;
                if (group.size() >= MAX_GROUP) break;
                group.add(n);
                queue.add(n);
            }
        }
        // All energies are captured before any setBank call, so the partition sees pre-reform
        // values. Seeds that are not loaded batteries drop out here.
        Map<BlockPos, Double> shares = new HashMap<>();
        for (BlockPos p : group) {
            BatteryBlockEntity be = battery(level, p);
            if (be != null) shares.put(p, be.cellEnergy());
        }
        // Cells of the old banks that lie outside the group keep their own share.
        Set<BlockPos> orphans = new LinkedHashSet<>();
        for (BlockPos p : group) {
            BatteryBlockEntity be = battery(level, p);
            // Only a valid bank's extent is trusted when looking for cells that fall outside the
            // group.
            BatteryBlockEntity c = be == null || !be.validBank() ? null : be.controllerBE();
            if (c == null) continue;
            BlockPos o = c.getBlockPos();
            for (int x = 0; x < c.sizeX(); x++)
                for (int y = 0; y < c.sizeY(); y++)
                    for (int z = 0; z < c.sizeZ(); z++) {
                        BlockPos q = o.offset(x, y, z);
                        if (!group.contains(q) && !q.equals(excluded)) orphans.add(q);
                    }
        }
        // Orphan shares must also be read before the new banks are applied, because applying can
        // change what their old controller reports.
        Map<BlockPos, Double> orphanShares = new HashMap<>();
        for (BlockPos q : orphans) {
            BatteryBlockEntity be = battery(level, q);
            if (be != null) orphanShares.put(q, be.cellEnergy());
        }
        // The partition covers only the group, so orphans never land in a new bank.
        for (BankPartition.Bank b : BankPartition.partition(shares.keySet(), shares, BatterySpec::bankCapacity)) apply(level, b);
        // Orphaned cells become singles with the shares captured above.
        orphanShares.forEach((q, e) -> {
            BatteryBlockEntity be = battery(level, q);
            if (be != null) {
                be.makeSingle(e);
                refreshDisplay(level, be);
            }
        });
    }

    /** Applies one decided bank to every member and repaints it. */
    private static void apply(Level level, BankPartition.Bank b) {
        for (BlockPos p : b.cells()) {
            BatteryBlockEntity be = battery(level, p);
            if (be != null) be.setBank(b.origin(), b.sx(), b.sy(), b.sz(), b.energy());
        }
        // The bank is repainted through its origin; if the origin isn't loaded, no repaint happens
        // here.
        BatteryBlockEntity c = battery(level, b.origin());
        if (c != null) refreshDisplay(level, c);
    }

    /**
     * Sets every loaded member's state to its bank look ({@link BatteryBlock#withBankLook})
     * and moves wires from non-terminal members to the terminal. Returns whether
     * any block state changed.
     */
    public static boolean refreshDisplay(Level level, BatteryBlockEntity controller) {
        boolean changed = false;
        BlockPos o = controller.getBlockPos();
        BlockPos terminal = terminalPos(controller);
        for (int y = 0; y < controller.sizeY(); y++)
            for (int x = 0; x < controller.sizeX(); x++)
                for (int z = 0; z < controller.sizeZ(); z++) {
                    BlockPos p = o.offset(x, y, z);
                    boolean top = p.equals(terminal);
                    // Unloaded cells and cells no longer holding a battery are skipped.
                    if (level.isLoaded(p) && level.getBlockState(p).getBlock() instanceof BatteryBlock) {
                        BlockState s = level.getBlockState(p);
                        BlockState n = BatteryBlock.withBankLook(s, top, x, y, z,
                            controller.sizeX(), controller.sizeY(), controller.sizeZ());
                        if (n != s) {
                            // Without UPDATE_NEIGHBORS no neighbour block updates fire, and
                            // UPDATE_KNOWN_SHAPE skips neighbour shape updates.
                            level.setBlock(p, n, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                            changed = true;
                        }
                        // Wires are moved even when the state did not change.
                        if (!top && level instanceof ServerLevel sl && BatteryWires.hasWires(sl, p))
                            BatteryWires.move(sl, p, terminal);
                    }
                }
        return changed;
    }

    /** Notifies comparators around every loaded member after a charge change. */
    public static void updateComparators(Level level, BatteryBlockEntity controller) {
        BlockPos o = controller.getBlockPos();
        for (int x = 0; x < controller.sizeX(); x++)
            for (int y = 0; y < controller.sizeY(); y++)
                for (int z = 0; z < controller.sizeZ(); z++) {
                    BlockPos p = o.offset(x, y, z);
                    // Every member signals using the controller's block as the source.
                    if (level.isLoaded(p)) level.updateNeighbourForOutputSignal(p, controller.getBlockState().getBlock());
                }
    }
}
