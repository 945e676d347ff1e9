/*
 * Finds electrical links between a circuit board and the boards next to it. find first checks each
 * of the four board edges for a loaded, baked neighbour with matching ROTATION and facing, and
 * pairs edge vias at corresponding positions along the shared edge. It then checks the single
 * board stacked behind and pairs feed-through vias after remapping their cell coordinates into
 * that board's frame. Each pairing becomes a Link appended to one result list passed through the
 * helpers. Cell coordinates 0 and 15 mark the board edges throughout.
 */
package io.github.galranex.voltworks.board;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;

import io.github.galranex.voltworks.circuits.circuitboard.BakedCircuit;
import io.github.galranex.voltworks.circuits.components.ViaComponent;
import io.github.galranex.voltworks.circuits.components.properties.Orientation;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public final class BoardLinks {

    /** Contact resistance through a link. */
    public static final double LINK_RESISTANCE = 0.002;

    private BoardLinks() {
    }

    /** A {@code via} can form inter-board links, either horizontally along an edge or vertically as a feed-through pin. */
    public static boolean canLink(PlacedComponent placed) {
        if (!(placed.component instanceof ViaComponent)) {
            return false;
        }
        // An edge via away from the border does not link sideways, but it can still link through
        // VERTICAL_PASSTHROUGH below.
        if (placed.get(ViaComponent.EDGE_CONNECTIONS)
                && (placed.x == 0 || placed.y == 0 || placed.x == 15 || placed.y == 15)) {
            return true;
        }

        return placed.get(ViaComponent.VERTICAL_PASSTHROUGH);
    }

    /**
     * Pairs a via on the board find was called for (mine) with the matching via on the other board
     * (theirs).
     */
    public record Link(PlacedComponent mine, BoardDevice other, PlacedComponent theirs) {
    }

    /** All links between {@code self} and its neighbouring boards, along the edges and behind. */
    public static List<Link> find(BoardDevice self, ServerLevel level) {
        ArrayList<Link> result = new ArrayList<>();
        BakedCircuit baked = self.baked();
        // Without a baked circuit or any link vias there is nothing to pair, so the empty list is
        // returned.
        if (baked == null || !self.hasLinkVias()) {
            return result;
        }

        BlockPos pos = self.pos();
        BlockState state = level.getBlockState(pos);
        // The state supplies ROTATION and facing for every check below, so a position that no
        // longer holds a BoardBlock yields no links.
        if (!(state.getBlock() instanceof BoardBlock)) {
            return result;
        }

        DevicesSavedData devices = DevicesSavedData.load(level);

        // Each orientation maps to a world direction through the board's state; o is passed on so
        // that only vias on that edge are paired with this neighbour.
        for (Orientation o : Orientation.values()) {
            Direction dir = BoardBlock.getDirection(state, o);
            BoardDevice other = neighbour(level, devices, pos.relative(dir));
            if (other != null) {
                BlockState otherState = level.getBlockState(other.pos());
                // With ROTATION 1 the boards must also share HORIZONTAL_FACING so their edges line
                // up; for other rotations equal ROTATION values are enough.
                if (state.getValue(BoardBlock.ROTATION) == 1) {
                    if (otherState.getValue(BoardBlock.ROTATION) != 1
                            || state.getValue(BoardBlock.HORIZONTAL_FACING) != otherState.getValue(BoardBlock.HORIZONTAL_FACING)) {
                        continue;
                    }

                    processNeighbor(self, state, other, otherState, o, result);

                } else {
                    if (!state.getValue(BoardBlock.ROTATION).equals(otherState.getValue(BoardBlock.ROTATION))) {
                        continue;
                    }

                    processNeighbor(self, state, other, otherState, o, result);
                }
            }
        }

        // behind
        if (state.getValue(BoardBlock.ROTATION) == 1) {
            // With ROTATION 1 the board behind lies along HORIZONTAL_FACING and must itself be
            // ROTATION 1 facing the opposite way, so the two sit back to back.
            Direction dir = state.getValue(BoardBlock.HORIZONTAL_FACING);
            BoardDevice other = neighbour(level, devices, pos.relative(dir));
            if (other != null) {
                BlockState otherState = level.getBlockState(other.pos());
                if (otherState.getValue(BoardBlock.ROTATION) != 1 || otherState.getValue(BoardBlock.HORIZONTAL_FACING) != dir.getOpposite()) {
                    // Returning here drops only the behind link; edge links gathered above stay in
                    // the result.
                    return result;
                }

                processBehind(self, state, other, otherState, dir, result);
            }
        } else {
            // Rotation 0 looks down for its stacked neighbour, rotation 2 looks up. The neighbour
            // must be a flat board of the other rotation, so the two sit back to back; the facing
            // combination is resolved in processBehind.
            Direction dir = state.getValue(BoardBlock.ROTATION) == 0 ? Direction.DOWN : Direction.UP;
            BoardDevice other = neighbour(level, devices, pos.relative(dir));
            if (other != null) {
                BlockState otherState = level.getBlockState(other.pos());
                // Rotation 0 needs a neighbour of rotation 2 and rotation 2 needs 0; a rotation 1
                // neighbour fails either way.
                if (otherState.getValue(BoardBlock.ROTATION) != 2 - state.getValue(BoardBlock.ROTATION)) {
                    return result;
                }
                processBehind(self, state, other, otherState, dir, result);
            }
        }

        return result;
    }

    /**
     * A board is returned only when the position is loaded, holds a BoardBlock and has a
     * BoardDevice with a baked circuit. The helpers later read baked().components without null
     * checks, so this filter keeps them from failing.
     */
    private static @Nullable BoardDevice neighbour(ServerLevel level, DevicesSavedData devices, BlockPos pos) {
        if (!level.isLoaded(pos) || !(level.getBlockState(pos).getBlock() instanceof BoardBlock)) {
            return null;
        }

        BoardDevice other = devices.getDevice(pos, BoardDevice.class);
        return other == null || other.baked() == null ? null : other;
    }

    /**
     * Both boards number edge cells in their own frame, so the position is mirrored (15 - p, e.g.
     * 3 becomes 12) exactly when the two edges share an axis and a sign, or differ in both.
     * Returns the first matching edge via, or null.
     */
    private static @Nullable PlacedComponent getViaAt(BoardDevice board, BlockState boardState, Direction sideIn, int edgePosition, Orientation edgeOut) {
        Orientation o = BoardBlock.getOrientation(boardState, sideIn);
        // null means sideIn is not one of the board's four edges, so nothing can match.
        if (o == null) {
            return null;
        }

        if ((edgeOut.isX() && o.isX() || edgeOut.isY() && o.isY()) == (edgeOut.positive() == o.positive())) {
            edgePosition = 15 - edgePosition;
        }

        for (PlacedComponent placed : board.baked().components) {
            if (!(placed.component instanceof ViaComponent) || !placed.get(ViaComponent.EDGE_CONNECTIONS)) {
                continue;
            }

            boolean match = switch (o) {
                case UP -> placed.x == edgePosition && placed.y == 0;
                case DOWN -> placed.x == edgePosition && placed.y == 15;
                case LEFT -> placed.x == 0 && placed.y == edgePosition;
                case RIGHT -> placed.x == 15 && placed.y == edgePosition;
            };

            if (match) {
                return placed;
            }
        }

        return null;
    }

    /**
     * Exact cell match against feed-through vias; the caller has already mapped x and y into this
     * board's frame.
     */
    private static @Nullable PlacedComponent getHeaderAt(BoardDevice board, int x, int y) {
        for (PlacedComponent placed : board.baked().components) {
            if (!(placed.component instanceof ViaComponent) || !placed.get(ViaComponent.VERTICAL_PASSTHROUGH)) {
                continue;
            }

            if (placed.x == x && placed.y == y) {
                return placed;
            }
        }

        return null;
    }

    /**
     * Called once for each edge a via touches. Ignoring every edge except the one find is scanning
     * keeps a via from being paired with the wrong neighbour. The opposite of the edge's direction
     * is the other board's side facing back.
     */
    private static void processViaOrientation(BlockState state, BoardDevice other, BlockState otherState, Orientation expectedOrientation, PlacedComponent placed, Orientation edge, int position, List<Link> result) {
        if (edge != expectedOrientation) {
            return;
        }

        Direction dir = BoardBlock.getDirection(state, edge);
        PlacedComponent theirs = getViaAt(other, otherState, dir.getOpposite(), position, edge);
        if (theirs != null) {
            result.add(new Link(placed, other, theirs));
        }
    }

    /**
     * A corner via such as (0,0) is tried for both LEFT and UP, so on separate calls it can link
     * to two neighbours. The position passed on is the coordinate along the edge: y for LEFT and
     * RIGHT, x for UP and DOWN.
     */
    private static void processNeighbor(BoardDevice self, BlockState state, BoardDevice other, BlockState otherState, Orientation expected, List<Link> result) {
        for (PlacedComponent placed : self.baked().components) {
            if (!(placed.component instanceof ViaComponent) || !placed.get(ViaComponent.EDGE_CONNECTIONS)) {
                continue;
            }

            if (placed.x == 0) {
                processViaOrientation(state, other, otherState, expected, placed, Orientation.LEFT, placed.y, result);
            }
            if (placed.y == 0) {
                processViaOrientation(state, other, otherState, expected, placed, Orientation.UP, placed.x, result);
            }
            if (placed.x == 15) {
                processViaOrientation(state, other, otherState, expected, placed, Orientation.RIGHT, placed.y, result);
            }
            if (placed.y == 15) {
                processViaOrientation(state, other, otherState, expected, placed, Orientation.DOWN, placed.x, result);
            }
        }

    }

    /**
     * Adds a Link only when the other board has a feed-through via at the mapped cell.
     */
    private static void header(BoardDevice other, PlacedComponent placed, int x, int y, List<Link> result) {
        PlacedComponent theirs = getHeaderAt(other, x, y);
        if (theirs != null) {
            result.add(new Link(placed, other, theirs));
        }
    }

    /**
     * Maps each feed-through via into the other board's cell frame, based on how the two
     * horizontal facings relate, and links matching vias. A quarter turn swaps the two axes.
     */
    private static void processBehind(BoardDevice self, BlockState state, BoardDevice other, BlockState otherState, Direction dir, List<Link> result) {
        for (PlacedComponent placed : self.baked().components) {
            if (!(placed.component instanceof ViaComponent) || !placed.get(ViaComponent.VERTICAL_PASSTHROUGH)) {
                continue;
            }

            Direction neighborFacing = otherState.getValue(BoardBlock.HORIZONTAL_FACING);
            Direction facing = state.getValue(BoardBlock.HORIZONTAL_FACING);

            // For cells 0..15 this equals 15 - x, mirroring the coordinate; e.g. x 3 gives fx 12.
            int fx = Mth.abs(placed.x - 15);
            int fy = Mth.abs(placed.y - 15);

            // Same facing mirrors x, opposite facing mirrors y, and a quarter turn swaps the axes,
            // either plainly or with both mirrored. Looking UP and looking DOWN give those two
            // swaps to opposite turn directions.
            if (dir == Direction.UP) {
                if (neighborFacing == facing) {
                    header(other, placed, fx, placed.y, result);
                }

                if (neighborFacing == facing.getOpposite()) {
                    header(other, placed, placed.x, fy, result);
                }

                if (neighborFacing == facing.getClockWise()) {
                    header(other, placed, placed.y, placed.x, result);
                }

                if (neighborFacing == facing.getCounterClockWise()) {
                    header(other, placed, fy, fx, result);
                }

            } else if (dir == Direction.DOWN) {
                if (neighborFacing == facing) {
                    header(other, placed, fx, placed.y, result);
                }

                if (neighborFacing == facing.getOpposite()) {
                    header(other, placed, placed.x, fy, result);
                }

                if (neighborFacing == facing.getClockWise()) {
                    header(other, placed, fy, fx, result);
                }

                if (neighborFacing == facing.getCounterClockWise()) {
                    header(other, placed, placed.y, placed.x, result);
                }

            } else {
                // Reached for the horizontal direction used with ROTATION 1. find has already
                // required the neighbour to face back, and only x is mirrored.
                if (state.getValue(BoardBlock.ROTATION) == 1 && otherState.getValue(BoardBlock.ROTATION) == 1 && neighborFacing == facing.getOpposite()) {
                    header(other, placed, fx, placed.y, result);
                }
            }
        }
    }
}
