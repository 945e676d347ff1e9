package io.github.galranex.voltworks.battery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The pure geometry of battery banking — no Minecraft state needed beyond
 * {@link BlockPos}. Takes a set of battery positions and splits it into
 * rectangular banks: from each still-unassigned cell in {@link #ORDER}, the
 * largest box that fits in what is still unassigned (ties go to the smaller
 * footprint, then the taller box), repeated until everything is placed. Boxes
 * stay within {@code MAX_WIDTH × MAX_HEIGHT × MAX_WIDTH}.
 */
public final class BankPartition {
    public static final int MAX_WIDTH = 3;
    public static final int MAX_HEIGHT = 5;
    private BankPartition() {}

    /** Whether the neighbour of cell (x, y, z) in direction {@code d} lies inside a bank of the given size. */
    public static boolean joined(int x, int y, int z, int sx, int sy, int sz, Direction d) {
        // Cell and bank sizes are in bank-local coordinates from 0 to size - 1. In a 2×1×1 bank,
        // cell (0,0,0) is joined to the east (nx = 1 < 2) but not to the west (nx = -1).
        int nx = x + d.getStepX(), ny = y + d.getStepY(), nz = z + d.getStepZ();
        return nx >= 0 && nx < sx && ny >= 0 && ny < sy && nz >= 0 && nz < sz;
    }

    /** One decided bank: its minimum corner, footprint, and total stored energy. */
    public record Bank(BlockPos origin, int sx, int sy, int sz, double energy) {
        public int size() { return sx * sy * sz; }

        public boolean contains(BlockPos p) {
            // The box is half-open: origin + size on any axis is already outside.
            return p.getX() >= origin.getX() && p.getX() < origin.getX() + sx
                && p.getY() >= origin.getY() && p.getY() < origin.getY() + sy
                && p.getZ() >= origin.getZ() && p.getZ() < origin.getZ() + sz;
        }

        public List<BlockPos> cells() {
            List<BlockPos> out = new ArrayList<>(size());
            // Cells are listed Y, then X, then Z, the same order as ORDER.
            for (int y = 0; y < sy; y++)
                for (int x = 0; x < sx; x++)
                    for (int z = 0; z < sz; z++) out.add(origin.offset(x, y, z));
            return out;
        }
    }

    /** Deterministic cell ordering: by Y, then X, then Z. */
    public static final Comparator<BlockPos> ORDER =
        Comparator.comparingInt(BlockPos::getY).thenComparingInt(BlockPos::getX).thenComparingInt(BlockPos::getZ);

    /**
     * Splits {@code blocks} into banks. Each bank's energy is its cells' summed
     * stored energy, clamped to {@code capacityPerBlock × size}.
     */
    public static List<Bank> partition(Collection<BlockPos> blocks, Map<BlockPos, Double> energyPerBlock, double capacityPerBlock) {
        return partition(blocks, energyPerBlock, size -> capacityPerBlock * size);
    }

    /** {@link #partition(Collection, Map, double)} with a per-bank capacity rule. */
    public static List<Bank> partition(Collection<BlockPos> blocks, Map<BlockPos, Double> energyPerBlock, IntToDoubleFunction bankCapacity) {
        Set<BlockPos> free = new HashSet<>();
        // Immutable copies keep the set keys stable, and duplicate positions collapse here.
        for (BlockPos p : blocks) free.add(p.immutable());
        List<BlockPos> order = new ArrayList<>(free);
        // Sorting makes the result independent of HashSet order. Because boxes only grow in +x, +y
        // and +z, each origin is the first free cell, so it is the bank's minimum corner.
        order.sort(ORDER);
        List<Bank> banks = new ArrayList<>();
        for (BlockPos o : order) {
            if (!free.contains(o)) continue; // claimed by an earlier bank
            // Starting from best = 0 means the first candidate (1×1 footprint, where o itself is
            // free) always replaces the defaults, so every bank has at least one cell.
            int bx = 1, bz = 1, by = 1, best = 0;
            for (int sx = 1; sx <= MAX_WIDTH; sx++)
                for (int sz = 1; sz <= MAX_WIDTH; sz++) {
                    // A footprint counts only if its bottom layer is entirely free. It then grows
                    // upward one full layer at a time, up to MAX_HEIGHT.
                    if (!layerFree(free, o, sx, sz, 0)) continue;
                    int sy = 1;
                    while (sy < MAX_HEIGHT && layerFree(free, o, sx, sz, sy)) sy++;
                    int v = sx * sy * sz;
                    // Equal volumes prefer the smaller larger side, then the greater height. For v
                    // = 4, 1×1×4 beats 2×2×1. Among equal footprint and height, the first found
                    // (smaller sx) is kept.
                    if (v > best || (v == best && (Math.max(sx, sz) < Math.max(bx, bz)
                        || (Math.max(sx, sz) == Math.max(bx, bz) && sy > by)))) {
                        best = v; bx = sx; by = sy; bz = sz;
                    }
                }
            double energy = 0;
            for (int y = 0; y < by; y++)
                for (int x = 0; x < bx; x++)
                    for (int z = 0; z < bz; z++) {
                        BlockPos p = o.offset(x, y, z);
                        free.remove(p);
                        // Missing cells count as 0, and negative stored energy counts as 0.
                        energy += Math.max(0, energyPerBlock.getOrDefault(p, 0d));
                    }
            energy = Math.min(energy, bankCapacity.applyAsDouble(bx * by * bz));
            banks.add(new Bank(o, bx, by, bz, energy));
        }
        return banks;
    }

    private static boolean layerFree(Set<BlockPos> free, BlockPos o, int sx, int sz, int dy) {
        for (int x = 0; x < sx; x++)
            for (int z = 0; z < sz; z++)
                if (!free.contains(o.offset(x, dy, z))) return false;
        return true;
    }

    /** Even split of each bank's energy across its cells. */
    public static Map<BlockPos, Double> shares(Collection<Bank> banks) {
        Map<BlockPos, Double> out = new HashMap<>();
        for (Bank b : banks) {
            // Size is at least 1 for every bank that partition builds, so this never divides by
            // zero.
            double each = b.energy() / b.size();
            for (BlockPos p : b.cells()) out.put(p, each);
        }
        return out;
    }
}
