package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.simulation.WireType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SupportType;

import org.jetbrains.annotations.Nullable;

/**
 * Pathfinding over the wall-pixel lattice: a path is an ordered list of wall-cells connected by unit steps
 * (a run along the surface, or a turn around a corner) or {@link #isSpan spans} — straight hops across free
 * space. Solidity is read per query through {@link WallShapes}.
 *
 * <p>A* runs on that cell graph. Moving along a surface is cheap; each change of direction and each span
 * carries a small extra cost so runs prefer to follow surfaces.
 */
public final class WallRouter {
    /** g-cost of one unit step (scaled so the turn penalty stays an integer nudge). */
    private static final int STEP = 64;
    /** Default search budget. */
    public static final int MAX_EXPANSIONS = 30_000;
    /** Smaller search budget for interactive use. */
    public static final int PREVIEW_EXPANSIONS = 6_000;
    /** Longest span, in pixels: 8 blocks. */
    public static final int MAX_SPAN = 128;
    /** g-cost per pixel of a span. */
    private static final int SPAN_COST = 64;
    /** Flat extra g-cost of taking a span. */
    private static final int SPAN_EXTRA = 1;

    private WallRouter() {
    }

    /* -------------------- lay rules -------------------- */

    public static boolean canLay(WireType type) {
        return type.shouldScaleLast();
    }

    /**
     * Whether a wall-wire can be terminated on {@code cell} — something solid to grip, face open.
     *
     * @param level the level
     * @param cell  the wall-cell under consideration
     */
    public static boolean supports(BlockGetter level, WallCell cell) {
        return supports(new WallShapes(level), cell);
    }

    static boolean supports(WallShapes shapes, WallCell cell) {
        int[] v = cell.worldPixel();
        Direction f = cell.face();
        // The cell's own pixel must be solid, and the pixel one step out along its face must be
        // open.
        return shapes.solid(v[0], v[1], v[2])
                && !shapes.solid(v[0] + f.getStepX(), v[1] + f.getStepY(), v[2] + f.getStepZ());
    }

    /**
     * Whether {@code cell} lies on a block face whose block is sturdy on that face while the block in front
     * is not sturdy on the facing side.
     */
    static boolean supportsFullFace(BlockGetter level, WallCell cell) {
        if (!cell.onBlockFace()) return false;
        BlockPos pos = cell.pos();
        BlockPos front = cell.front();
        return level.getBlockState(pos).isFaceSturdy(level, pos, cell.face(), SupportType.FULL)
                && !level.getBlockState(front).isFaceSturdy(level, front, cell.face().getOpposite(), SupportType.FULL);
    }

    /** Sink for {@link #neighbours}: the next cell, the move's direction and its length in pixels. */
    interface NeighbourSink {
        void accept(WallCell cell, Direction dir, int steps);
    }

    /**
     * The legal moves out of {@code cell}: a step along the face, around an inner or outer corner, a span of
     * up to {@link #MAX_SPAN} pixels sideways onto a surface, or a span straight out from the face onto a
     * surface beside or ahead of that column. Empty runs are skipped in one go, so each move costs one
     * state transition regardless of its length.
     */
    static void neighbours(WallShapes shapes, WallCell cell, NeighbourSink out) {
        Direction face = cell.face();
        int[] v = cell.worldPixel();
        int nx = face.getStepX(), ny = face.getStepY(), nz = face.getStepZ();
        for (Direction d : Direction.values()) {
            // Only the four directions tangent to the face are tried.
            if (d.getAxis() == face.getAxis()) continue;
            int tx = d.getStepX(), ty = d.getStepY(), tz = d.getStepZ();
            // For each direction the checks run in order: inner corner, flat step, then outer
            // corner. Only the first that applies is emitted.
            if (shapes.solid(v[0] + nx + tx, v[1] + ny + ty, v[2] + nz + tz)) {
                // Inner corner: turn onto the adjoining surface.
                out.accept(WallCell.ofPixel(v[0] + nx + tx, v[1] + ny + ty, v[2] + nz + tz, d.getOpposite()), d, 1);
                continue;
            }
            if (shapes.solid(v[0] + tx, v[1] + ty, v[2] + tz)) {
                out.accept(WallCell.ofPixel(v[0] + tx, v[1] + ty, v[2] + tz, face), d, 1);
                continue;
            }
            // Outer corner: wrap around it, and also look for a surface to span to along d.
            out.accept(WallCell.ofPixel(v[0], v[1], v[2], d), d, 1);
            // i starts at 2 because distance 1 is covered by the unit moves above. A skip that
            // carries i past MAX_SPAN ends the loop with no span in this direction.
            for (int i = 2; i <= MAX_SPAN; ) {
                int x = v[0] + tx * i, y = v[1] + ty * i, z = v[2] + tz * i;
                // Skip the run that is empty both in the surface layer and in the layer in front of it.
                int run = Math.min(shapes.emptyRun(x, y, z, d), shapes.emptyRun(x + nx, y + ny, z + nz, d));
                if (run > 0) {
                    i += run;
                    continue;
                }
                // A solid pixel in the front layer is a wall facing back toward the cell. It lands
                // on its d.getOpposite() face and takes precedence over the surface layer at the
                // same distance.
                if (shapes.solid(x + nx, y + ny, z + nz)) {
                    out.accept(WallCell.ofPixel(x + nx, y + ny, z + nz, d.getOpposite()), d, i);
                    break;
                }
                if (shapes.solid(x, y, z)) {
                    out.accept(WallCell.ofPixel(x, y, z, face), d, i);
                    break;
                }
                i++;
            }
        }
        // Span straight out from the face: land on a surface beside the column, or on the wall that ends it.
        for (int i = 2; i <= MAX_SPAN; ) {
            int x = v[0] + nx * i, y = v[1] + ny * i, z = v[2] + nz * i;
            // Skip the run that is empty in the column and in all four pixels beside it.
            int run = shapes.emptyRun(x, y, z, face);
            for (Direction d : Direction.values()) {
                // Once run reaches zero it stays zero, so the remaining side columns are not
                // queried.
                if (run > 0 && d.getAxis() != face.getAxis()) {
                    run = Math.min(run, shapes.emptyRun(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ(), face));
                }
            }
            if (run > 0) {
                i += run;
                continue;
            }
            if (!shapes.solid(x, y, z)) {
                for (Direction d : Direction.values()) {
                    if (d.getAxis() == face.getAxis()) continue;
                    int dx = d.getStepX(), dy = d.getStepY(), dz = d.getStepZ();
                    if (!shapes.solid(x + dx, y + dy, z + dz)) continue;
                    // A landing is emitted only where a side surface begins. If the pixel one step
                    // back toward the cell is also solid, no move is emitted here.
                    if (shapes.solid(x - nx + dx, y - ny + dy, z - nz + dz)) continue;
                    out.accept(WallCell.ofPixel(x + dx, y + dy, z + dz, d.getOpposite()), face, i);
                }
                // There is no break here, so landings beside the column can be emitted at several
                // distances before the column ends.
                i++;
                continue;
            }
            // The column hits a wall: land on its near face unless it is directly in front.
            if (i >= 3) {
                out.accept(WallCell.ofPixel(x, y, z, face.getOpposite()), face, i - 1);
            }
            break;
        }
    }

    /** Whether the move from {@code a} to {@code b} is a span (a hop across free space). */
    public static boolean isSpan(WallCell a, WallCell b) {
        // This relies on every unit move, including corner turns, having a Manhattan distance of
        // 1.
        return a.manhattan(b) > 1;
    }

    /** Total cable length of an ordered pixel path, in pixels. */
    public static int pixels(List<WallCell> cells) {
        int n = 0;
        // For example, a unit step followed by a 5-pixel span gives 6.
        for (int i = 1; i < cells.size(); i++) n += cells.get(i - 1).manhattan(cells.get(i));
        return n;
    }

    /** Sink for {@link #forEachSpanPixel}: stop early by returning false. */
    interface PixelSink {
        boolean accept(int x, int y, int z);
    }

    /**
     * Walks the pixels of a span, from the pixel in front of {@code a} to the pixel in front of {@code b}
     * inclusive, until {@code out} returns false.
     *
     * @return false if {@code out} stopped the walk
     */
    static boolean forEachSpanPixel(WallCell a, WallCell b, PixelSink out) {
        int[] p = a.worldPixel();
        int[] q = b.worldPixel();
        Direction fa = a.face();
        Direction fb = b.face();
        int[] from = {p[0] + fa.getStepX(), p[1] + fa.getStepY(), p[2] + fa.getStepZ()};
        int[] to = {q[0] + fb.getStepX(), q[1] + fb.getStepY(), q[2] + fb.getStepZ()};
        // The walk is a straight line only when from and to differ on one axis. For example, from
        // (0,0,0) to (0,0,3) visits four pixels, both ends included.
        int n = Math.abs(to[0] - from[0]) + Math.abs(to[1] - from[1]) + Math.abs(to[2] - from[2]);
        int sx = Integer.signum(to[0] - from[0]);
        int sy = Integer.signum(to[1] - from[1]);
        int sz = Integer.signum(to[2] - from[2]);
        for (int j = 0; j <= n; j++) {
            if (!out.accept(from[0] + sx * j, from[1] + sy * j, from[2] + sz * j)) return false;
        }
        return true;
    }

    /**
     * Whether the straight run from {@code a} to {@code b} crosses no solid pixel.
     *
     * @param level the level
     * @param a     one endpoint
     * @param b     the other endpoint, ideally differing from {@code a} on exactly one axis
     */
    public static boolean spanClear(BlockGetter level, WallCell a, WallCell b) {
        WallShapes shapes = new WallShapes(level);
        return forEachSpanPixel(a, b, (x, y, z) -> !shapes.solid(x, y, z));
    }

    /** A search state: the cell plus the direction of the move that arrived (-1 = the launch state). */
    private record State(WallCell cell, int dir) {
    }

    private record Open(State state, int g, int f, int length) {
    }

    /** A precomputed move out of a cell: target, direction ordinal, length in pixels. */
    private record Move(WallCell cell, int dir, int pixels) {
    }

    /**
     * {@link #findPath(BlockGetter, WallCell, WallCell, int, int)} with the default budget.
     */
    @Nullable
    public static List<WallCell> findPath(BlockGetter level, WallCell from, WallCell to, int maxSteps) {
        return findPath(level, from, to, maxSteps, MAX_EXPANSIONS);
    }

    /**
     * A* from {@code from} to {@code to} over reachable cells.
     *
     * @param level         the level
     * @param from          start cell
     * @param to            end cell
     * @param maxSteps      longest acceptable path in pixels, inclusive
     * @param maxExpansions give up after expanding this many states
     * @return the first path within {@code maxSteps} pixels found by best-first search, or {@code null} if
     *         none exists inside the budget or {@code maxExpansions} runs out first
     */
    @Nullable
    public static List<WallCell> findPath(BlockGetter level, WallCell from, WallCell to, int maxSteps,
                                          int maxExpansions) {
        if (from.equals(to)) return new ArrayList<>(List.of(from));
        if (from.manhattan(to) > maxSteps) return null; // even a straight run can't fit
        PriorityQueue<Open> open = new PriorityQueue<>(
                Comparator.comparingInt(Open::f).thenComparingInt(o -> -o.g()));
        // States are keyed by cell and arrival direction, because the turn penalty depends on the
        // direction a cell was reached from.
        Map<State, Integer> best = new HashMap<>();
        Map<State, State> parent = new HashMap<>();
        State start = new State(from, -1);
        best.put(start, 0);
        open.add(new Open(start, 0, from.manhattan(to) * STEP, 0));
        int expansions = 0;
        WallShapes shapes = new WallShapes(level);
        // The same cell can be expanded from several states; its moves depend only on the cell, so cache them.
        Map<WallCell, List<Move>> moves = new HashMap<>();
        while (!open.isEmpty()) {
            Open cur = open.poll();
            Integer known = best.get(cur.state());
            // A queue entry that has been superseded by a cheaper g for the same state is skipped.
            if (known != null && known < cur.g()) continue;
            // The goal is tested when a state is polled, not when it is pushed.
            if (cur.state().cell().equals(to)) return unwind(parent, cur.state());
            // Stale entries and the goal test do not count against the budget.
            if (++expansions > maxExpansions) return null;
            // A state that has already reached the pixel limit cannot be extended.
            if (cur.length() >= maxSteps) continue;
            List<Move> next = moves.computeIfAbsent(cur.state().cell(), c -> {
                List<Move> list = new ArrayList<>();
                neighbours(shapes, c, (cell, dir, steps) -> list.add(new Move(cell, dir.ordinal(), steps)));
                return list;
            });
            for (Move m : next) {
                WallCell cell = m.cell();
                int pixels = m.pixels();
                int dir = m.dir();
                // The pixel budget is tracked separately from g, which also carries the turn and
                // span extras.
                if (cur.length() + pixels > maxSteps) continue;
                // A span costs slightly more than the same distance in unit steps: 5 pixels cost 1
                // + 5 * 64 = 321 against 320. The turn penalty of 1 against STEP of 64 means one
                // extra pixel outweighs up to 63 extra turns.
                int cost = pixels == 1 ? STEP : SPAN_EXTRA + pixels * SPAN_COST;
                // Changing direction costs a nudge, so runs prefer straight stretches over needless turns.
                int g = cur.g() + cost + (cur.state().dir() >= 0 && cur.state().dir() != dir ? 1 : 0);
                State s = new State(cell, dir);
                Integer old = best.get(s);
                if (old != null && old <= g) continue;
                best.put(s, g);
                parent.put(s, cur.state());
                open.add(new Open(s, g, g + cell.manhattan(to) * STEP, cur.length() + pixels));
            }
        }
        return null;
    }

    private static List<WallCell> unwind(Map<State, State> parent, State end) {
        ArrayList<WallCell> out = new ArrayList<>();
        // The launch state has no parent entry, which ends the walk.
        for (State s = end; s != null; s = parent.get(s)) out.add(s.cell());
        Collections.reverse(out);
        return out;
    }

    /**
     * Realises a sketched waypoint sequence: consecutive waypoints are joined by {@link #findPath},
     * stitched into one connected path within a {@code maxSteps} pixel total.
     *
     * @param level     the level
     * @param waypoints sketched waypoints, in order (first ... last)
     * @param maxSteps  longest acceptable path in pixels, inclusive
     * @return the stitched path (waypoint cells included), or {@code null} if any leg has no route within
     *         the remaining budget or the waypoint list is empty
     */
    @Nullable
    public static List<WallCell> route(BlockGetter level, List<WallCell> waypoints, int maxSteps) {
        if (waypoints.isEmpty()) return null;
        List<WallCell> out = new ArrayList<>();
        out.add(waypoints.getFirst());
        for (int i = 1; i < waypoints.size(); i++) {
            // Each leg gets only the pixels the stitched path has not used yet. A single waypoint
            // returns just itself.
            int left = maxSteps - pixels(out);
            if (left <= 0) return null;
            List<WallCell> leg = findPath(level, waypoints.get(i - 1), waypoints.get(i), left);
            if (leg == null) return null;
            // A leg's first cell is the previous waypoint, which is already in out.
            out.addAll(leg.subList(1, leg.size()));
        }
        return out;
    }

    /**
     * Every block a routed path touches — each cell's own block and the one it points into, plus every
     * block a span's pixels pass through.
     *
     * @param cells the routed path
     * @param out   receives each touched block position once
     */
    public static void forEachTouchedPos(List<WallCell> cells, Consumer<BlockPos> out) {
        // One set covers the whole path, so each block is reported once even where cells and spans
        // overlap.
        Set<BlockPos> seen = new HashSet<>();
        for (int i = 0; i < cells.size(); i++) {
            WallCell c = cells.get(i);
            if (seen.add(c.pos())) out.accept(c.pos());
            if (seen.add(c.front())) out.accept(c.front());
            if (i > 0 && isSpan(cells.get(i - 1), c)) {
                forEachSpanPixel(cells.get(i - 1), c, (x, y, z) -> {
                    // There are 16 pixels per block, and the arithmetic shift floors, so pixel -1
                    // falls in block -1 and pixel 15 in block 0.
                    BlockPos p = new BlockPos(x >> 4, y >> 4, z >> 4);
                    if (seen.add(p)) out.accept(p);
                    return true;
                });
            }
        }
    }
}
