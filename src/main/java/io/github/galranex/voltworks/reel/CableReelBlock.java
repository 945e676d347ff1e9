package io.github.galranex.voltworks.reel;

import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;
import com.simibubi.create.foundation.block.IBE;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3d;

/**
 * A cable or cord reel: an electrical device whose terminals are bridged to an outlet, from which a
 * cable can be pulled out and wound back in.
 *
 * <p>The cord reel has four nodes (two terminals, two outlet nodes); the cable reel has two.</p>
 */
public class CableReelBlock extends SimpleElectricalDeviceBlock<CableReelDevice> implements IBE<CableReelBlockEntity> {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Coarse fill level of the reel, picking the model stage. */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, ReelMath.FILL_LEVELS);

    /**
     * Full-block shape for the regular reel.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 16, 16);

    /** The small reel's shape. */
    private static final VoxelShape SMALL_SHAPE = Block.box(1, 0, 1, 15, 11, 15);

    /** The cord reel's nodes in px: two terminals, then the two outlet nodes. */
    private static final double[][] CORD_NODES = {
            {5, 16, 15}, {11, 16, 15}, ReelOutlet.PX, ReelOutlet.PX};

    /** The cable reel's nodes in px: the terminal, then the outlet. */
    private static final double[][] CABLE_NODES = {{8, 16, 15}, ReelOutlet.PX};
    /** The small cord reel's nodes, in px. */
    private static final double[][] SMALL_CORD_NODES = {{3, 13, 12}, {13, 13, 12}, ReelOutlet.PX_SMALL, ReelOutlet.PX_SMALL};
    /** The small cable reel's nodes, in px. */
    private static final double[][] SMALL_CABLE_NODES = {{13, 13, 12}, ReelOutlet.PX_SMALL};

    /** Whether this is the cord reel rather than the cable reel. */
    public final boolean cord;
    /** Whether this is the small variant. */
    public final boolean small;

    public CableReelBlock(BlockBehaviour.Properties properties, boolean cord) {
        this(properties, cord, false);
    }

    /** Construct the regular ({@code small == false}) or the small ({@code small == true}) reel. */
    public CableReelBlock(BlockBehaviour.Properties properties, boolean cord, boolean small) {
        super(properties);
        this.cord = cord;
        this.small = small;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(FILL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FILL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The reel faces back toward the player placing it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return small ? SMALL_SHAPE : SHAPE;
    }

    // ---- Outlets --------------------------------------------------------------------------------------

    /** The node id the cable is laid from. */
    public int outletId() {
        // The cord reel's first outlet comes after its two terminals, 0 and 1; the cable reel has
        // one terminal, 0.
        return cord ? 2 : 1;
    }

    public boolean isOutlet(int id) {
        // Must agree with the node tables: cord outlets are ids 2 and 3, the cable outlet is id 1.
        return cord ? id == 2 || id == 3 : id == 1;
    }

    // ---- Electrical nodes ------------------------------------------------------------------------------

    public int nodeCount() {
        return cord ? 4 : 2;
    }

    /** A point of the model in px, turned horizontally to face {@code facing}. */
    static Vec3 rotated(Direction facing, double px, double py, double pz) {
        int quarter = quarter(facing);
        Vector3d v = ReelOutlet.rotated(quarter, px, py, pz);
        return new Vec3(v.x, v.y, v.z);
    }

    /** Number of clockwise quarter turns from north to {@code facing}. */
    static int quarter(Direction facing) {
        // NORTH and any non-horizontal direction map to zero turns. FACING only holds horizontal
        // values.
        return switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /** The direction the cable leaves the outlet in. */
    public Vec3 outletDir(BlockState state) {
        Vector3d d = ReelOutlet.dir(quarter(state.getValue(FACING)));
        return new Vec3(d.x, d.y, d.z);
    }

    /** A node's block-local position, rotated to the block's {@code FACING}; an unknown id falls back to
     * node 0. */
    public Vec3 localNode(BlockState state, int id) {
        // The table is chosen by both flags, and its length must match nodeCount().
        double[][] nodes = small
                ? (cord ? SMALL_CORD_NODES : SMALL_CABLE_NODES)
                : (cord ? CORD_NODES : CABLE_NODES);
        double[] n = nodes[id >= 0 && id < nodes.length ? id : 0];
        return rotated(state.getValue(FACING), n[0], n[1], n[2]);
    }

    @Override
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        Map<Integer, Vec3> m = new HashMap<>();
        // Keys run from 0 to nodeCount() - 1, covering terminals and outlets alike.
        for (int i = 0; i < nodeCount(); i++) {
            m.put(i, localNode(state, i));
        }
        return m;
    }

    @Override
    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        return localNode(state, id);
    }

    /** Only the terminals can be wired by hand; the outlet nodes belong to the pulled cable. */
    @Override
    public boolean isNodeAccessible(Level level, BlockPos pos, BlockState state, int id) {
        return !isOutlet(id);
    }

    @Override
    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        if (isOutlet(id)) {
            return Component.translatable("voltworks.node.cable_reel_outlet");
        }
        return Component.translatable(cord ? "voltworks.node.socket_" + id : "voltworks.node.cable_reel_terminal");
    }

    /** Whether {@code hit} lies within reach of one of the reel's terminals. */
    public boolean nearTerminal(BlockState state, BlockPos pos, Vec3 hit) {
        // Converts the hit into the same block-local frame localNode uses before measuring the 0.3
        // reach.
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        for (int i = 0; i < nodeCount(); i++) {
            if (!isOutlet(i) && localNode(state, i).distanceTo(local) < 0.3) {
                return true;
            }
        }
        return false;
    }

    // ---- Interaction -----------------------------------------------------------------------------------

    /**
     * A wire spool used away from the terminals loads the reel ({@link CableReelBlockEntity#load}); near a
     * terminal the click goes on to the default interaction.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding a plug skips this block's own use, so the click proceeds to the item's use.
        if (stack.getItem() instanceof ReelPlugItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.getItem() instanceof WireSpoolItem && !nearTerminal(state, pos, hit.getLocation())) {
            // The client only reports success; loading happens on the server side.
            if (level.isClientSide) {
                return ItemInteractionResult.SUCCESS;
            }
            if (level.getBlockEntity(pos) instanceof CableReelBlockEntity be && player instanceof ServerPlayer sp) {
                be.load(sp, stack);
            }
            // Success even when the block entity or player check fails, so the spool never falls
            // through to other handling.
            return ItemInteractionResult.SUCCESS;
        }
        // A spool near a terminal passes on and reaches useWithoutItem. There the non-empty main
        // hand returns PASS.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** With an empty main hand: sneaking retracts the cable, otherwise the cable is grabbed. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof CableReelBlockEntity be && player instanceof ServerPlayer sp) {
            if (player.isShiftKeyDown()) {
                be.retractByPlayer(sp);
            } else {
                be.grab(sp);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Breaking the reel winds its cable in and drops it. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Winds in only when the block is really replaced, on the server, and not when a piston
        // moves it.
        if (!state.is(newState.getBlock()) && !movedByPiston && level instanceof ServerLevel sl
                && level.getBlockEntity(pos) instanceof CableReelBlockEntity be) {
            be.windInAndDrop(sl);
        }
        // Runs after winding in, so the block entity is still there to be read.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    // ---- Electrical device ----------------------------------------------------------------------------

    @Override
    public SimulatedDeviceType<CableReelDevice> getDevice() {
        return cord ? VoltworksDevices.CORD_REEL_DEVICE.get() : VoltworksDevices.CABLE_REEL_DEVICE.get();
    }

    @Override
    public Class<CableReelBlockEntity> getBlockEntityClass() {
        return CableReelBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CableReelBlockEntity> getBlockEntityType() {
        return VoltworksBlockEntities.CABLE_REEL_BE.get();
    }
}
