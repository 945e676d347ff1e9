package io.github.galranex.voltworks.cord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Where a strip's outlets are, keyed by the socket's block.
 *
 * <p>Each strip registers a supplier of its <em>current</em> geometry rather than a fixed
 * point.
 */
public final class StripLinks {

    private StripLinks() {}

    /** A strip's anchor and yaw, enough to map a grid cell to the point it sits at. */
    public record Placement(Vec3 at, double yaw) {
        /** The world point of a node. */
        public Vec3 node(int id) {
            Vector3d v = StripGeometry.world(new Vector3d(at.x, at.y, at.z), yaw, StripGeometry.node(id));
            return new Vec3(v.x, v.y, v.z);
        }

        /** The world direction a node's cord leaves in, after the strip's yaw. */
        public Vec3 dir(int id) {
            Vector3d v = StripGeometry.turn(yaw, StripGeometry.dir(id));
            return new Vec3(v.x, v.y, v.z);
        }
    }

    /** The current partial tick. */
    public static volatile float partialTick = 1f;

    /** Links per level; levels are held weakly. */
    private static final Map<Level, Map<Long, Supplier<Placement>>> LINKS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** This level's links, created on first use. */
    private static Map<Long, Supplier<Placement>> of(Level level) {
        // The synchronized map's computeIfAbsent runs under its lock, so two threads cannot create
        // two maps for one level.
        return LINKS.computeIfAbsent(level, k -> new ConcurrentHashMap<>());
    }

    /**
     * Creates a level's link map if it does not exist yet.
     */
    static void touch(Level level) {
        // Once a level has a map, get no longer loads its cords first.
        of(level);
    }

    /**
     * Registers a strip's geometry under its socket. Keyed by the block rather than the
     * block entity.
     */
    public static void put(Level level, BlockPos socket, Supplier<Placement> placement) {
        // Replaces any supplier already under this socket.
        of(level).put(socket.asLong(), placement);
    }

    /** Removes a socket's link unconditionally. Prefer {@link #remove(Level, BlockPos, Supplier)}. */
    public static void remove(Level level, BlockPos socket) {
        of(level).remove(socket.asLong());
    }

    /** Removes a socket's link only if it still holds {@code placement}. */
    public static void remove(Level level, BlockPos socket, Supplier<Placement> placement) {
        // Matches the supplier too, so a strip leaving cannot drop a link another strip has since
        // put on the same socket.
        of(level).remove(socket.asLong(), placement);
    }

    /** Where this socket's strip is right now, or {@code null} if none is linked. */
    public static @Nullable Placement get(Level level, BlockPos socket) {
        // A server level not seen yet gets its cords loaded first, on the server thread only.
        if (level instanceof ServerLevel sl && !LINKS.containsKey(sl) && sl.getServer().isSameThread()) {
            LooseCords.get(sl);
        }
        // The supplier runs on every lookup, so the placement reflects the strip's geometry at
        // this moment.
        var s = of(level).get(socket.asLong());
        return s == null ? null : s.get();
    }

    public static boolean linked(Level level, BlockPos socket) {
        // A supplier that returns null counts as unlinked.
        return get(level, socket) != null;
    }
}
