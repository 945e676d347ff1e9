/*
 * Defines a directional solar panel block whose FACING state sets both its thin slab shape and
 * where its two electrical nodes sit, while its simulation behaviour comes from the device type
 * fetched from VoltworksDevices. Node positions depend only on the block state, so the map and
 * single-node lookups always agree and give SolarPanelDevice its terminals 0 and 1. Panels stick
 * only to panels with the same facing. Using a panel item on a placed panel goes through a
 * placement helper registered once at class load, which adds a neighbour in the same plane.
 */
package io.github.galranex.voltworks.solar;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;

import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.createmod.catnip.placement.IPlacementHelper;
import net.createmod.catnip.placement.PlacementHelpers;
import net.createmod.catnip.placement.PlacementOffset;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small solar panel: a two-node power device you mount on any surface. It faces where you
 * aim it, sticks to other panels with the same facing, and powers the network through its two
 * nodes. Real production comes from {@link SolarPanelDevice}.
 */
public class SolarPanelBlock extends SimpleElectricalDeviceBlock<SolarPanelDevice> {

    /**
     * Registration runs once, when the class is initialised, and useItemOn later uses the returned
     * id to fetch the helper again.
     */
    private static final int PLACEMENT_HELPER_ID =
            PlacementHelpers.register(new PanelPlacementHelper());

    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    // A thin slab through the block's centre, perpendicular to the facing axis.
    private static final VoxelShape Y = Block.box(0, 6, 0, 16, 10, 16);
    /**
     * A 4-pixel slab from x=6 to x=10, used for EAST and WEST facings. Because it is centred, both
     * facings on one axis can share a single shape.
     */
    private static final VoxelShape X = Block.box(6, 0, 0, 10, 16, 16);
    private static final VoxelShape Z = Block.box(0, 0, 6, 16, 16, 10);

    public SolarPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // DOWN is only the fallback, because getStateForPlacement always sets FACING from the look
        // direction.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.DOWN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The property is added after the parent's own properties, so those stay part of the state
        // definition.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the direction the player is looking.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The switch covers all three axes, so it needs no default case.
        return switch (state.getValue(FACING).getAxis()) {
            case Y -> Y;
            case X -> X;
            case Z -> Z;
        };
    }

    public SimulatedDeviceType<SolarPanelDevice> getDevice() {
        return VoltworksDevices.SOLAR_PANEL_DEVICE.get();
    }

    /** Node positions: 3/16 along the facing, and a quarter block to either side within the panel's plane. */
    private static Vec3 node(BlockState state, int id) {
        Direction facing = state.getValue(FACING);
        // Vertical facings use EAST as the in-plane side, so getClockWise is only called on
        // horizontal facings. For UP, node 0 is at (0.75, 0.6875, 0.5) and node 1 is at (0.25,
        // 0.6875, 0.5).
        Direction side = facing.getAxis().isVertical() ? Direction.EAST : facing.getClockWise();
        Vec3i n = facing.getNormal();
        Vec3i s = side.getNormal();
        // Any id other than 0 gets the negative offset, so ids above 1 land on node 1's position.
        double off = id == 0 ? 0.25 : -0.25;
        return new Vec3(
                0.5 + n.getX() * (3 / 16.0) + s.getX() * off,
                0.5 + n.getY() * (3 / 16.0) + s.getY() * off,
                0.5 + n.getZ() * (3 / 16.0) + s.getZ() * off);
    }

    /**
     * A new map is built on each call, and it always holds exactly ids 0 and 1.
     */
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        Map<Integer, Vec3> m = new HashMap<>();
        m.put(0, node(state, 0));
        m.put(1, node(state, 1));
        return m;
    }

    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        return node(state, id);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // UP and DOWN are unaffected by horizontal rotation, so only side-mounted panels change
        // facing here.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        // The key is built from the node id; id 1 gives "voltworks.node.solar_panel_1".
        return Component.translatable("voltworks.node.solar_panel_" + id);
    }

    @Override
    public boolean isStickyBlock(BlockState state) {
        return true;
    }

    @Override
    public boolean canStickTo(BlockState state, BlockState other) {
        // Only panels with an identical facing are pulled along, so blocks of any other kind and
        // panels with other facings stay behind.
        return other.getBlock() instanceof SolarPanelBlock && other.getValue(FACING) == state.getValue(FACING);
    }

    /** Using a panel on a panel (without sneaking) chains a row along its plane. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        IPlacementHelper helper = PlacementHelpers.get(PLACEMENT_HELPER_ID);
        // If the player is sneaking, cannot build, or holds a non-panel item, the click falls
        // through to the default handling below.
        if (!player.isShiftKeyDown() && player.mayBuild() && helper.matchesItem(stack)) {
            PlacementOffset offset = helper.getOffset(player, level, state, pos, hit);
            if (offset.isSuccessful()) {
                // The cast holds because matchesItem has already checked the item predicate, which
                // only accepts a BlockItem of a SolarPanelBlock.
                offset.placeInWorld(level, (BlockItem) stack.getItem(), player, hand, hit);
                return ItemInteractionResult.SUCCESS;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /** Places another panel next to the clicked one in the panel's plane, with the same facing. */
    private static class PanelPlacementHelper implements IPlacementHelper {
        @Override
        public Predicate<ItemStack> getItemPredicate() {
            return i -> i.getItem() instanceof BlockItem bi && bi.getBlock() instanceof SolarPanelBlock;
        }

        @Override
        public Predicate<BlockState> getStatePredicate() {
            return s -> s.getBlock() instanceof SolarPanelBlock;
        }

        @Override
        public PlacementOffset getOffset(Player player, Level world, BlockState state, BlockPos pos, BlockHitResult ray) {
            // Directions along the facing axis are excluded, which keeps the new panel in the
            // clicked panel's plane. The rest are ordered by distance from the hit point, and only
            // replaceable neighbours are kept. For example, clicking near the east edge of an
            // UP-facing panel puts EAST first.
            List<Direction> dirs = IPlacementHelper.orderedByDistanceExceptAxis(pos, ray.getLocation(),
                    state.getValue(SolarPanelBlock.FACING).getAxis(),
                    d -> world.getBlockState(pos.relative(d)).canBeReplaced());
            // Placement fails when all four in-plane neighbours are occupied.
            if (dirs.isEmpty()) {
                return PlacementOffset.fail();
            }
            // The new panel copies the clicked panel's facing instead of taking the player's look
            // direction, so it can stick to that panel.
            return PlacementOffset.success(pos.relative(dirs.get(0)),
                    s -> s.setValue(SolarPanelBlock.FACING, state.getValue(SolarPanelBlock.FACING)));
        }
    }
}
