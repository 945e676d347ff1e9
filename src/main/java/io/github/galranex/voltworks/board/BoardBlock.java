/*
 * Implements a placeable circuit board block that delegates its behaviour to a simulated board
 * device and a block entity holding the schematic and its parts. The block state records a floor,
 * wall or ceiling mount, a facing, a light level and a colour. Board-local positions from the
 * block entity, such as interactable boxes and terminal origins, are turned into the block's
 * orientation by rotate/toLocal. Clicks and rays are turned back by unrotate before they are
 * tested against the same boxes. Clicks, redstone changes and signal queries look up the device
 * through DevicesSavedData on the server and queue work on it. getDirection and getOrientation
 * translate between world sides and the board's up/right/down/left sides.
 */
package io.github.galranex.voltworks.board;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;

import io.github.galranex.voltworks.circuits.components.properties.Orientation;
import io.github.galranex.voltworks.circuits.editor.CircuitBoardEditMenu;
import io.github.galranex.voltworks.client.ClientHooks;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;
import io.github.galranex.voltworks.util.WiringTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Circuit board block backed by a {@link BoardDevice} and a {@link BoardBlockEntity}. Its
 * outline combines the board plate with the block entity's interactable parts.
 */
public class BoardBlock extends SimpleElectricalDeviceBlock<BoardDevice> implements EntityBlock {

    /**
     * Set at placement: the player's horizontal look direction for floor and ceiling boards, and
     * the side opposite the clicked face for wall boards.
     */
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Mount kind set at placement: 0 on a block's top face (floor), 1 on a side face (wall), 2 on
     * a bottom face (ceiling); getAngleX turns it into 0, 90 or 180 degrees.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 2);
    /**
     * Light level read back by the lightLevel function given to the constructor; it takes no part
     * in either shape.
     */
    public static final IntegerProperty LIGHT = BlockStateProperties.LEVEL;
    /**
     * Board colour, changed by dyeing and painted onto cloned item stacks.
     */
    public static final EnumProperty<BoardColor> COLOR = EnumProperty.create("color", BoardColor.class);

    public BoardBlock(final BlockBehaviour.Properties properties) {
        // Emitted light is read straight from the LIGHT property, so setting that property on the
        // state is what changes the block's brightness.
        super(properties.lightLevel(bs -> bs.getValue(LIGHT)));
        this.registerDefaultState(this.defaultBlockState()
                .setValue(HORIZONTAL_FACING, Direction.NORTH).setValue(ROTATION, 0).setValue(LIGHT, 0)
                .setValue(COLOR, BoardColor.GREEN));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties are registered first, then the four declared here, which the
        // constructor gives defaults.
        builder.add(HORIZONTAL_FACING, ROTATION, LIGHT, COLOR);
    }

    @Override
    public SimulatedDeviceType<BoardDevice> getDevice() {
        return VoltworksDevices.BOARD_DEVICE.get();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext ctx) {
        // The clicked face decides the mount: a top or bottom face gives a floor or ceiling board
        // facing the look direction (reversed when sneaking); a side face gives a wall board
        // facing away from it, e.g. clicking a block's south face yields facing NORTH.
        final var face = ctx.getClickedFace();
        if (face.getAxis() == Direction.Axis.Y)
            return this.defaultBlockState()
                    .setValue(HORIZONTAL_FACING, ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown()
                            ? ctx.getHorizontalDirection().getOpposite()
                            : ctx.getHorizontalDirection())
                    .setValue(ROTATION, face == Direction.UP ? 0 : 2);
        else
            return this.defaultBlockState().setValue(ROTATION, 1).setValue(HORIZONTAL_FACING, face.getOpposite());
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state,
            final @Nullable LivingEntity placer, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // look for a prefilled schematic on the stack and load it into the block entity
        final var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("Schematic") && level.getBlockEntity(pos) instanceof BoardBlockEntity board)
            board.setSchematic(tag.getCompound("Schematic"));
    }

    @Override
    public ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state) {
        final var stack = super.getCloneItemStack(level, pos, state);
        // copy a non-empty schematic from the block entity into the item stack
        if (level.getBlockEntity(pos) instanceof BoardBlockEntity board
                && !board.getSchematic().components().isEmpty()) {
            final var tag = new CompoundTag();
            // Written with serializeSafeNbt under the same key setPlacedBy reads; empty schematics
            // are skipped, so such stacks carry only the colour.
            tag.put("Schematic", board.getSchematic().serializeSafeNbt(level.registryAccess()));
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        // paint the stack in the board's colour
        return BoardColor.paint(stack, state.getValue(COLOR));
    }

    /// Computes an angle in degrees for the x axis rotation of the model based on the block state
    /// properties.
    public static int getAngleX(final BlockState state) {
        // States of any other block yield 0 instead of failing on the missing ROTATION property.
        if (!(state.getBlock() instanceof BoardBlock))
            return 0;
        // Floor 0, wall 90, ceiling 180 degrees.
        return state.getValue(ROTATION) * 90;
    }

    /// Computes an angle in degrees for the y axis rotation of the model based on the block state
    /// properties.
    public static int getAngleY(final BlockState state) {
        if (!(state.getBlock() instanceof BoardBlock))
            return 0;
        // NORTH is the unrotated reference; the other facings are quarter or half turns about the
        // y axis.
        var angle = switch (state.getValue(HORIZONTAL_FACING)) {
            case NORTH -> 0;
            case EAST -> -90;
            case SOUTH -> 180;
            case WEST -> 90;
            default -> 0;
        };
        // Ceiling boards turn a further half turn, e.g. a ceiling board facing NORTH gets -180 and
        // one facing SOUTH gets 0.
        if (state.getValue(ROTATION) == 2)
            angle -= 180;
        return angle;
    }

    /// Rotates a vector around the block centre, first around the x axis and then around the
    /// y axis, by the given angles in degrees.
    public static Vec3 rotate(final Vec3 vec, final int xRot, final int yRot) {
        // Turns about the block centre (0.5, 0.5, 0.5), so input and output are relative to the
        // block's minimum corner, not world coordinates; the x angle is negated before Vec3.xRot.
        var transformed = vec.subtract(0.5, 0.5, 0.5);
        transformed = transformed.xRot((float) Math.toRadians(-xRot));
        transformed = transformed.yRot((float) Math.toRadians(yRot));
        return transformed.add(0.5, 0.5, 0.5);
    }
    /// Inverse of {@link #rotate(Vec3, int, int)}.
    public static Vec3 unrotate(final Vec3 vec, final int xRot, final int yRot) {
        // Undoes rotate by applying the two turns in reverse order with opposite signs: y first,
        // then x.
        var transformed = vec.subtract(0.5, 0.5, 0.5);
        transformed = transformed.yRot((float) Math.toRadians(-yRot));
        transformed = transformed.xRot((float) Math.toRadians(xRot));
        return transformed.add(0.5, 0.5, 0.5);
    }

    /// Rotates a board-local position into the block's orientation.
    public static Vec3 toLocal(final BlockState state, final Vec3 vec) {
        // Example: a wall board facing NORTH has x angle 90, which carries the plate's layer y 0
        // to 0.125 onto z 0 to 0.125, the block's north side.
        return rotate(vec, getAngleX(state), getAngleY(state));
    }
    /// Transforms a board-local position to world coordinates.
    public static Vec3 toWorld(final BlockState state, final BlockPos pos, final Vec3 vec) {
        // The block-relative result is shifted by the block's corner coordinates.
        return toLocal(state, vec).add(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Only the two corners are transformed; the angles are quarter turns, so they stay opposite
     * corners of an axis-aligned box, and the AABB constructor re-sorts each axis into min and
     * max.
     */
    private static AABB rotate(final AABB aabb, final BlockState state) {
        final var min = toLocal(state, new Vec3(aabb.minX, aabb.minY, aabb.minZ));
        final var max = toLocal(state, new Vec3(aabb.maxX, aabb.maxY, aabb.maxZ));
        return new AABB(min, max);
    }

    /**
     * Board-local plate covering the full block footprint, 1/8 block thick, lying on the local
     * bottom face.
     */
    private static final AABB PLATE = new AABB(0, 0, 0, 1, 0.125, 1);

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        // Interactable boxes are read from the block entity on each call, so the outline follows
        // parts added or removed without any state change.
        var shape = plateShape(state);
        if (level.getBlockEntity(pos) instanceof BoardBlockEntity board) {
            for (final var interactable : board.interactables())
                shape = Shapes.or(shape, Shapes.create(rotate(interactable.box(), state)));
        }
        return shape;
    }

    /// Plate shapes cached per state; light and colour are normalised since they don't affect the shape.
    private static final Map<BlockState, VoxelShape> PLATE_SHAPES = new ConcurrentHashMap<>();

    private static VoxelShape plateShape(final BlockState state) {
        // States that differ only in light or colour share one entry; the remaining properties,
        // such as facing and mount, select the shape.
        return PLATE_SHAPES.computeIfAbsent(state.setValue(LIGHT, 0).setValue(COLOR, BoardColor.GREEN),
                s -> Shapes.create(rotate(PLATE, s)));
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        // Entities collide only with the plate; interactable parts belong to the outline but not
        // to the collision shape.
        return plateShape(state);
    }

    /// Derives node positions from the block entity's terminals.
    private static Map<Integer, Vec3> nodePositions(final Level level, final BlockPos pos, final BlockState state) {
        // Node ids are indices into the terminals list, e.g. the third terminal is node 2, placed
        // at its origin turned into the block's orientation; with no board entity the map is
        // empty.
        final Map<Integer, Vec3> positions = new HashMap<>();
        if (level.getBlockEntity(pos) instanceof BoardBlockEntity board) {
            final var terminals = board.terminals();
            for (int i = 0; i < terminals.size(); i++) {
                positions.put(i, toLocal(state, terminals.get(i).getOrigin()));
            }
        }
        return positions;
    }

    @Override
    public Map<Integer, Vec3> getNodePositions(final Level level, final BlockPos pos,
            final BlockState state) {
        return nodePositions(level, pos, state);
    }

    @Override
    public @Nullable Vec3 getNodePosition(final Level level, final BlockPos pos, final BlockState state, final int id) {
        // The whole map is rebuilt for one lookup; an id outside the terminal range yields null.
        return nodePositions(level, pos, state).get(id);
    }

    @Override
    public float getNodeSize(final Level level, final BlockPos pos, final BlockState state, final int id) {
        // Every node has the same 1/8 block size, whatever its id.
        return 0.125f;
    }

    @Override
    public MutableComponent getNodeLabel(final Level level, final BlockPos pos, final BlockState state, final int id) {
        // The bounds check stops an out-of-range id from indexing the list; such ids get the
        // parent's label.
        if (level.getBlockEntity(pos) instanceof BoardBlockEntity board
                && id >= 0 && id < board.terminals().size())
            return board.terminals().get(id).getName().copy();
        return super.getNodeLabel(level, pos, state, id);
    }

    @Override
    public void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        super.tick(state, level, pos, random);
        // keep the device's registered pin count in sync with the board's terminals
        final var device = DevicesSavedData.load(level).getDevice(pos, BoardDevice.class);
        // The count equals the number of terminals, or 0 when no board entity exists; if no device
        // is registered at this position, nothing is updated.
        if (device != null)
            device.registeredPins = getNodePositions(level, pos, state).size();
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
            final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // dyeing applies only when the click misses every interactable part
        final var color = BoardColor.ofDye(stack);
        // Dyeing needs a dye, a colour different from the current one, and a hit that misses every
        // part; otherwise the click falls through to the parent.
        if (color != null && state.getValue(COLOR) != color && !hitsPart(state, level, pos, hit)) {
            // Only the server changes the block, plays the sound, emits the game event and takes
            // one dye; the client just reports success.
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(COLOR, color), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1f, 1f);
                level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
                stack.consume(1, player);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /// Hit test matching {@link #use}: true when the hit point lands on an interactable part.
    private static boolean hitsPart(final BlockState state, final Level level, final BlockPos pos,
            final BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof BoardBlockEntity board))
            return false;
        // The hit point is made block-relative and turned back into board-local space, the same
        // transform use applies.
        final var local = unrotate(hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ()),
                getAngleX(state), getAngleY(state));
        for (final var part : board.interactables()) {
            // Each box grows by 1/32 block on every side, the same margin use and pick apply, so a
            // click that use would send to a part is not treated as dyeing.
            if (part.box().inflate(0.03125).contains(local))
                return true;
        }
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final BlockHitResult hit) {
        // Empty-hand clicks go through the shared use routine.
        return use(state, level, pos, player, hit);
    }

    /// Intersect a ray (unrotated into block-local space) against a board's interactables and return
    /// the nearest hit, or null when nothing is hit.
    public static BoardBlockEntity.@Nullable Interactable pick(
            final Iterable<BoardBlockEntity.Interactable> interactables,
            final BlockState state, final Vec3 from, final Vec3 to) {
        // Both ray ends must be relative to the block's minimum corner, since unrotate turns about
        // (0.5, 0.5, 0.5).
        final var a = unrotate(from, getAngleX(state), getAngleY(state));
        final var b = unrotate(to, getAngleX(state), getAngleY(state));
        BoardBlockEntity.Interactable best = null;
        var nearest = Double.MAX_VALUE;
        for (final var part : interactables) {
            // clip yields the entry point on the enlarged box, or empty when the segment misses
            // it.
            final var hit = part.box().inflate(0.03125).clip(a, b);
            if (hit.isEmpty())
                continue;
            // Squared distance from the ray start ranks the parts; on equal distances the earlier
            // part wins, because only a strictly smaller distance replaces the current best.
            final var distance = a.distanceToSqr(hit.get());
            if (distance < nearest) {
                nearest = distance;
                best = part;
            }
        }
        return best;
    }

    public static InteractionResult use(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof BoardBlockEntity board))
            return InteractionResult.PASS;
        // wiring tools pass so the tool handles the click instead of the components
        if (WiringTools.isWiringTool(player.getMainHandItem()))
            return InteractionResult.PASS;
        // find the first interactable whose box contains the hit point
        final var local = unrotate(hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ()),
                getAngleX(state), getAngleY(state));
        // Unlike pick, this takes the first containing box in list order, not the nearest, so
        // overlapping parts resolve to whichever comes first.
        for (final var interactable : board.interactables()) {
            if (!interactable.box().inflate(0.03125).contains(local))
                continue;
            // components with a client screen open it instead of queueing a use
            if (interactable.clientScreen()) {
                // The screen opens only on the client; the server does nothing here but still
                // reports the click as handled.
                if (level.isClientSide)
                    ClientHooks.openComponentScreen(board, interactable.uuid());
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Only the server queues the use; the client still returns sidedSuccess.
            if (level instanceof ServerLevel serverlevel) {
                final var device = DevicesSavedData.load(serverlevel).getDevice(pos, BoardDevice.class);
                if (device != null) {
                    device.queueUse(interactable.uuid(), player);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // creative sneak-click queues a repair, creative empty-handed click opens the editor
        if (player.isCreative() && player.isShiftKeyDown() && level instanceof ServerLevel serverlevel) {
            // Runs only on the server; on the client, a sneaking creative click that misses every
            // part reaches the final PASS.
            final var device = DevicesSavedData.load(serverlevel).getDevice(pos, BoardDevice.class);
            if (device != null)
                device.queueRepair();
            // Returns SUCCESS even when no device is found.
            return InteractionResult.SUCCESS;
        }
        // The editor needs both hands empty and no sneaking, so a creative player holding any item
        // falls through to PASS.
        if (player.isCreative() && !player.isShiftKeyDown()
            && player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            // Only the server opens the menu; the provider checks creative mode again when it
            // builds the menu and returns null otherwise, and board::sendToMenu supplies the extra
            // data sent with the open request.
            if (player instanceof ServerPlayer sp) {
                sp.openMenu(
                    new SimpleMenuProvider(
                        (id, inv, p) -> p.isCreative()
                            ? CircuitBoardEditMenu.create(id, inv, board)
                            : null,
                        Component.translatable(
                            "block.voltworks.circuit_board"
                        )
                    ),
                    board::sendToMenu
                );
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other click, including a survival player missing every part, is passed on.
        return InteractionResult.PASS;
    }

    @Override
    protected boolean isSignalSource(final BlockState state) {
        // Declaring the block a signal source makes neighbours query getSignal.
        return true;
    }

    @Override
    protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos,
            final Direction direction) {
        // The signal comes only from the server's device; client queries and a missing device give
        // 0.
        if (level instanceof ServerLevel serverlevel) {
            final var device = DevicesSavedData.load(serverlevel).getDevice(pos, BoardDevice.class);
            if (device != null)
                return device.emitted(direction.getOpposite());
        }
        return 0;
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block block,
            final BlockPos fromPos, final boolean movedByPiston) {
        super.neighborChanged(state, level, pos, block, fromPos, movedByPiston);
        if (level instanceof ServerLevel serverlevel) {
            final var delta = fromPos.subtract(pos);
            final var direction = Direction.fromDelta(delta.getX(), delta.getY(), delta.getZ());
            // Direction.fromDelta returns null unless the neighbour is exactly one block away
            // along one axis, in which case the change is ignored.
            if (direction == null)
                return;
            final var device = DevicesSavedData.load(serverlevel).getDevice(pos, BoardDevice.class);
            if (device != null)
                device.queueRedstone(getOrientation(state, direction), level.getSignal(fromPos, direction));
        }
    }

    /// Gets the world direction of an orientation in the board's local space. Inverse of
    /// {@link #getOrientation(BlockState, Direction)}.
    public static Direction getDirection(final BlockState state, final Orientation orientation) {
        final var facing = state.getValue(HORIZONTAL_FACING);
        // wall placement: up and down stay vertical, left and right follow the facing
        if (state.getValue(ROTATION) == 1) {
            // Wall example: with facing NORTH, LEFT is WEST and RIGHT is EAST.
            if (orientation == Orientation.UP)
                return Direction.UP;
            else if (orientation == Orientation.DOWN)
                return Direction.DOWN;
            else if (orientation == Orientation.LEFT)
                return facing.getCounterClockWise();
            else if (orientation == Orientation.RIGHT)
                return facing.getClockWise();
            else
                throw new IllegalStateException();
        }
        // Directions are first taken for a board facing NORTH; a ceiling board swaps UP and DOWN
        // here.
        final var forward = switch (orientation) {
            case UP -> state.getValue(ROTATION) == 0 ? Direction.NORTH : Direction.SOUTH;
            case RIGHT -> Direction.EAST;
            case DOWN -> state.getValue(ROTATION) == 0 ? Direction.SOUTH : Direction.NORTH;
            case LEFT -> Direction.WEST;
        };
        // floor: rotate clockwise around the y axis by the facing
        if (state.getValue(ROTATION) == 0)
            return switch (facing) {
                // Floor example: facing EAST, UP starts as NORTH and turns clockwise to EAST, so
                // the board's up side points along its facing.
                case NORTH -> forward;
                case EAST -> forward.getClockWise();
                case SOUTH -> forward.getOpposite();
                case WEST -> forward.getCounterClockWise();
                default -> throw new IllegalStateException();
            };
        // ceiling: the board is flipped, so the rotation runs the other way
        return switch (facing) {
            // Ceiling example: facing NORTH, RIGHT starts as EAST and flips to WEST, mirroring the
            // floor case.
            case NORTH -> forward.getOpposite();
            case EAST -> forward.getCounterClockWise();
            case SOUTH -> forward;
            case WEST -> forward.getClockWise();
            default -> throw new IllegalStateException();
        };
    }

    /// Converts a world facing direction to an orientation in the local space of the board.
    public static @Nullable Orientation getOrientation(final BlockState state, final Direction direction) {
        final var facing = state.getValue(HORIZONTAL_FACING);
        // wall placement, inverse of getDirection
        if (state.getValue(ROTATION) == 1) {
            // The facing and its opposite match none of the four sides and return null.
            if (direction == Direction.UP)
                return Orientation.UP;
            else if (direction == Direction.DOWN)
                return Orientation.DOWN;
            else if (direction == facing.getCounterClockWise())
                return Orientation.LEFT;
            else if (direction == facing.getClockWise())
                return Orientation.RIGHT;
            else
                return null;
        }
        // convert the horizontal world direction to an orientation for a board facing north;
        // on the ceiling left and right are swapped
        final var desired = switch (direction) {
            // Example: facing NORTH, EAST becomes RIGHT on the floor and LEFT on the ceiling,
            // matching getDirection, which sends a ceiling board's RIGHT to WEST.
            case NORTH -> Orientation.UP;
            case EAST -> state.getValue(ROTATION) == 0 ? Orientation.RIGHT : Orientation.LEFT;
            case SOUTH -> Orientation.DOWN;
            case WEST -> state.getValue(ROTATION) == 0 ? Orientation.LEFT : Orientation.RIGHT;
            default -> null;
        };
        // World UP and DOWN have no orientation on a floor or ceiling board.
        if (desired == null)
            return null;
        // apply the inverse of the facing rotation
        if (state.getValue(ROTATION) == 0)
            return switch (facing) {
                // The facing turn is undone in the opposite sense to getDirection's floor branch.
                case EAST -> desired.getCounterClockwise();
                case SOUTH -> desired.getOpposite();
                case WEST -> desired.getClockwise();
                default -> desired;
            };
        return switch (facing) {
            // Ceiling boards undo the facing turn in the opposite sense to floor boards, matching
            // getDirection's ceiling branch.
            case EAST -> desired.getClockwise();
            case SOUTH -> desired.getOpposite();
            case WEST -> desired.getCounterClockwise();
            default -> desired;
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Each board position gets its own BoardBlockEntity.
        return new BoardBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
            final BlockEntityType<T> type) {
        // Other block entity types get no ticker.
        if (type != VoltworksBlockEntities.BOARD_BE.get()) {
            return null;
        }
        // Client and server use separate static tick methods; the cast relies on the type check
        // above.
        return level.isClientSide
                ? (lvl, p, s, be) -> BoardBlockEntity.clientTick(lvl, p, s, (BoardBlockEntity) be)
                : (lvl, p, s, be) -> BoardBlockEntity.serverTick(lvl, p, s, (BoardBlockEntity) be);
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rot) {
        // Only the facing turns; the mount kind is kept, so a ceiling board stays on the ceiling.
        return state.setValue(HORIZONTAL_FACING, rot.rotate(state.getValue(HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // The mirror is expressed as the rotation Mirror gives for the current facing and applied
        // through the rotate override above.
        return state.rotate(mirror.getRotation(state.getValue(HORIZONTAL_FACING)));
    }
}
