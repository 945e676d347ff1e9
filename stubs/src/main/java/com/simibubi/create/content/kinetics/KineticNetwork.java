// Stand-in for Create's KineticNetwork (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain kinetic networks: the kinetic block entities joined face to face where both blocks have a shaft towards each
 * other. A network turns at the speed of its strongest generator (same value for every member, as along a shaft).
 * Capacity = sum of generators' capacity x |generated speed|; stress = sum of members' impact x |speed|. Every member
 * gets {@code updateFromNetwork(capacity, stress, size)}. Networks are re-formed from scratch when asked.
 */
public final class KineticNetwork {
    private static final int MAX_SIZE = 4096;
    private static final Map<Level, Set<BlockPos>> DIRTY = new WeakHashMap<>();

    private KineticNetwork() {}

    /** Asks for the network through {@code pos} to be re-formed at the next kinetic tick in that level. */
    public static synchronized void markDirty(Level level, BlockPos pos) {
        DIRTY.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    /** Re-forms every network asked for with {@link #markDirty}. */
    public static void flush(Level level) {
        Set<BlockPos> pending;
        synchronized (KineticNetwork.class) {
            pending = DIRTY.remove(level);
        }
        if (pending == null) return;
        Set<BlockPos> done = new HashSet<>();
        for (BlockPos p : pending) if (!done.contains(p)) done.addAll(update(level, p));
    }

    /** Re-forms the network through {@code start}; returns its members' positions. */
    public static Set<BlockPos> update(Level level, BlockPos start) {
        Map<BlockPos, KineticBlockEntity> members = collect(level, start);
        if (members.isEmpty()) return Set.of();

        KineticBlockEntity source = null;
        float speed = 0;
        for (KineticBlockEntity be : members.values()) {
            float g = be.getGeneratedSpeed();
            if (g != 0 && Math.abs(g) > Math.abs(speed)) {
                speed = g;
                source = be;
            }
        }
        float capacity = 0;
        float stress = 0;
        for (KineticBlockEntity be : members.values()) {
            if (be instanceof GeneratingKineticBlockEntity gen) {
                float g = gen.getGeneratedSpeed();
                float cap = gen.calculateAddedStressCapacity();
                gen.formedWith(g, cap);
                capacity += cap * Math.abs(g);
            }
            stress += be.calculateStressApplied() * Math.abs(speed);
        }
        long id = Long.MAX_VALUE;
        for (BlockPos p : members.keySet()) id = Math.min(id, p.asLong());
        BlockPos sourcePos = source == null ? null : source.getBlockPos();
        var sequence = source == null ? null : source.sequenceContext;
        for (KineticBlockEntity be : members.values()) {
            float prev = be.getTheoreticalSpeed();
            be.setNetwork(speed == 0 ? null : id);
            be.setSource(be == source ? null : sourcePos);
            be.setSpeed(speed);
            if (be != source) be.sequenceContext = sequence;
            be.updateFromNetwork(capacity, stress, members.size());
            if (prev != speed) {
                be.onSpeedChanged(prev);
                be.sendData();
            }
        }
        return members.keySet();
    }

    private static Map<BlockPos, KineticBlockEntity> collect(Level level, BlockPos start) {
        Map<BlockPos, KineticBlockEntity> found = new LinkedHashMap<>();
        KineticBlockEntity first = at(level, start);
        if (first == null) return found;
        found.put(start.immutable(), first);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        while (!queue.isEmpty() && found.size() < MAX_SIZE) {
            BlockPos p = queue.poll();
            BlockState ps = level.getBlockState(p);
            if (!(ps.getBlock() instanceof IRotate pr)) continue;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (found.containsKey(n) || !pr.hasShaftTowards(level, p, ps, d)) continue;
                KineticBlockEntity nbe = at(level, n);
                BlockState ns = level.getBlockState(n);
                if (nbe == null || !(ns.getBlock() instanceof IRotate nr) || !nr.hasShaftTowards(level, n, ns, d.getOpposite()))
                    continue;
                found.put(n, nbe);
                queue.add(n);
            }
        }
        return found;
    }

    private static KineticBlockEntity at(Level level, BlockPos pos) {
        if (!level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof KineticBlockEntity k && !k.isRemoved() ? k : null;
    }
}
