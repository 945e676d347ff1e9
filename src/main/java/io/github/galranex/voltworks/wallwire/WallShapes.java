package io.github.galranex.voltworks.wallwire;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 16³ pixel masks of blocks for wall wire routing (bit index = {@code x<<8 | y<<4 | z} in
 * pixel coordinates within the block, {@code 1} = solid).
 *
 * <p>A mask is derived from the block's shape boxes snapped to the 16-pixel grid. Masks of
 * static states are cached per blockstate; dynamic or offset states are computed each time.
 */
public final class WallShapes {
    /**
     * Callers get these shared instances back, so no caller may write into a returned mask;
     * emptyRun tells empty blocks apart by identity with EMPTY.
     */
    private static final long[] EMPTY = new long[64];
    private static final long[] FULL = new long[64];

    /** Per-state mask cache for states with a static shape. */
    private static final Map<BlockState, long[]> CACHE = new ConcurrentHashMap<>();
    private static final Map<Block, Boolean> PASSABLE = new ConcurrentHashMap<>();

    static {
        Arrays.fill(FULL, -1L);
    }

    private final BlockGetter level;
    /** Block position key → its 16³ mask, fetched once per block. */
    private final Long2ObjectOpenHashMap<long[]> blocks = new Long2ObjectOpenHashMap<>();

    public WallShapes(BlockGetter level) {
        this.level = level;
    }

    public boolean solid(int x, int y, int z) {
        long[] mask = blockMask(x, y, z);
        // Pixel (1, 2, 3) gives index 291, which is word 4, bit 35. The & 15 also wraps negative
        // coordinates, so -1 maps to pixel 15.
        int i = ((x & 15) << 8) | ((y & 15) << 4) | (z & 15);
        return ((mask[i >> 6] >>> (i & 63)) & 1L) != 0;
    }

    /**
     * Free pixels from {@code (x, y, z)} to the border of its block along {@code d}, inclusive;
     * 0 unless the whole block is empty.
     */
    public int emptyRun(int x, int y, int z, Direction d) {
        // Only the shared EMPTY instance counts as empty; a computed mask with no bits set still
        // returns 0.
        if (blockMask(x, y, z) != EMPTY) return 0;
        int c = d.getAxis().choose(x, y, z) & 15;
        // From c = 5, POSITIVE covers pixels 5..15 (11) and NEGATIVE covers 0..5 (6).
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16 - c : c + 1;
    }

    private long[] blockMask(int x, int y, int z) {
        // The arithmetic shift floors, so pixel -1 lies in block -1.
        long key = BlockPos.asLong(x >> 4, y >> 4, z >> 4);
        // Entries are never invalidated, so an instance reflects each block as first read; use a
        // new instance after blocks change.
        long[] mask = this.blocks.get(key);
        if (mask == null) {
            mask = mask(this.level, BlockPos.of(key));
            this.blocks.put(key, mask);
        }
        return mask;
    }

    /**
     * Pixel mask of the block at {@code pos}. Static shapes shared per state via
     * {@link #CACHE}; dynamic shapes computed fresh.
     */
    public static long[] mask(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || passable(state)) return EMPTY;
        // Only shapes fixed by the state alone are cached; dynamic or offset shapes can differ by
        // position.
        if (!state.getBlock().hasDynamicShape() && !state.hasOffsetFunction()) {
            long[] mask = CACHE.get(state);
            if (mask == null) {
                mask = compute(level, pos, state);
                CACHE.put(state, mask);
            }
            return mask;
        }
        return compute(level, pos, state);
    }

    /** States whose solid shape may be ignored entirely (copycats and the like). Cached. */
    public static boolean passable(BlockState state) {
        return PASSABLE.computeIfAbsent(state.getBlock(),
                b -> b instanceof CopycatBlock
                        || BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("copycats"));
    }

    private static long[] compute(BlockGetter level, BlockPos pos, BlockState state) {
        // An empty collision shape yields EMPTY even if an outline exists; a full collision cube
        // skips rasterising.
        if (state.getCollisionShape(level, pos).isEmpty()) return EMPTY;
        if (state.isCollisionShapeFullBlock(level, pos)) return FULL;
        // Collision but no outline shape: treated as empty.
        VoxelShape shape = state.getShape(level, pos);
        if (shape.isEmpty()) return EMPTY;
        long[] mask = new long[64];
        // Boxes reaching past the block are clamped to it by px.
        for (AABB box : shape.toAabbs()) {
            int x0 = px(box.minX), x1 = px(box.maxX), y0 = px(box.minY), y1 = px(box.maxY);
            int z0 = px(box.minZ), z1 = px(box.maxZ);
            // Box ranges are half-open: 0.25..0.75 fills pixels 4..11.
            for (int x = x0; x < x1; x++)
                for (int y = y0; y < y1; y++)
                    for (int z = z0; z < z1; z++) {
                        int i = (x << 8) | (y << 4) | z;
                        mask[i >> 6] |= 1L << (i & 63);
                    }
        }
        return mask;
    }

    /** Block offset (0..1) snapped to a pixel boundary, clamped to the block. */
    private static int px(double v) {
        // -0.2 rounds to -3 and clamps to 0; 1.5 gives 24 and clamps to 16.
        return Math.clamp(Math.round(v * 16.0), 0, 16);
    }
}
