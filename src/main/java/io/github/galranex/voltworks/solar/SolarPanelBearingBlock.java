/*
 * Defines a directional kinetic-electric block that takes shaft input on its back face and exposes
 * two electrical terminals whose world positions follow its facing. Placement chooses a facing
 * from adjacent shafts or from the player's look. A right-click either defers to a scroll value
 * box or toggles assembly on the block entity. Wrenching disassembles before the parent's wrench
 * handling runs.
 */
package io.github.galranex.voltworks.solar;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.DirectionalKineticElectricBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.data.Iterate;
import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SolarPanelBearingBlock extends DirectionalKineticElectricBlock<SolarPanelBearingDevice>
        implements IBE<SolarPanelBearingBlockEntity> {

    /**
     * Horizontal shape modelled facing NORTH: a 12x12 body from z 4 to 16 behind a 14x14 plate
     * across z 0 to 4, so the wider plate sits on the facing side.
     */
    private static final VoxelShaper SHAPER = VoxelShaper.forDirectional(
            Shapes.or(box(2.0, 2.0, 4.0, 14.0, 14.0, 16.0),
                    box(1.0, 1.0, 0.0, 15.0, 15.0, 4.0)), Direction.NORTH);

    static {
        // UP and DOWN get their own model, with the plate on top (y 12 to 16) over the body,
        // instead of a rotation of the horizontal shape.
        SHAPER.withVerticalShapes(Shapes.or(box(2.0, 0.0, 2.0, 14.0, 12.0, 14.0),
                box(1.0, 12.0, 1.0, 15.0, 16.0, 15.0)));
    }

    // Block-local {X,Y,Z} terminal positions in pixels (0..16), indexed by node id.
    private static final double[][] TERMINALS = {
            {10.5, 14.5, 11.5},
            {5.5, 14.5, 11.5},
    };

    public SolarPanelBearingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPER.get(state.getValue(FACING));
    }

    // Rotates the local terminal position into world space for the block's facing.
    private static Vec3 node(BlockState state, int id) {
        // Any id other than 1 falls back to terminal 0, so an unexpected id never indexes past the
        // array.
        double[] t = TERMINALS[id == 1 ? 1 : 0];
        // Pixels become offsets from the block centre in -0.5..0.5; terminal 0 gives x 0.15625, y
        // 0.40625, z 0.21875.
        double x = t[0] / 16.0 - 0.5;
        double y = t[1] / 16.0 - 0.5;
        double z = t[2] / 16.0 - 0.5;
        Direction f = state.getValue(FACING);
        Direction rx;
        Direction ry;
        // Picks world directions for local X and Y; local Z always points out of the back,
        // opposite the facing.
        switch (f) {
            case UP -> {
                rx = Direction.EAST;
                ry = Direction.SOUTH;
            }
            case DOWN -> {
                rx = Direction.EAST;
                ry = Direction.NORTH;
            }
            default -> {
                rx = f.getClockWise();
                ry = Direction.UP;
            }
        }
        Vec3i rxN = rx.getNormal();
        Vec3i ryN = ry.getNormal();
        Vec3i rzN = f.getOpposite().getNormal();
        // Each coordinate is the centre plus the local offsets projected onto the three axis
        // normals. Facing NORTH gives X=EAST, Y=UP, Z=SOUTH, so terminal 0 lands at (0.65625,
        // 0.90625, 0.71875).
        return new Vec3(0.5 + rxN.getX() * x + ryN.getX() * y + rzN.getX() * z,
                0.5 + rxN.getY() * x + ryN.getY() * y + rzN.getY() * z,
                0.5 + rxN.getZ() * x + ryN.getZ() * y + rzN.getZ() * z);
    }

    @Override
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        Map<Integer, Vec3> m = new HashMap<>();
        m.put(0, node(state, 0));
        m.put(1, node(state, 1));
        return m;
    }

    @Override
    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        return node(state, id);
    }

    @Override
    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        // The id is appended to the key, giving e.g. voltworks.node.solar_panel_0.
        return Component.translatable("voltworks.node.solar_panel_" + id);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Sneaking, or lacking build permission, passes the click on.
        if (player.mayBuild() && !player.isShiftKeyDown()) {
            SolarPanelBearingScrollBehaviour b = BlockEntityBehaviour.get(level, pos,
                    SolarPanelBearingScrollBehaviour.TYPE);
            if (b != null) {
                // The value box is re-anchored to the clicked face before hit-testing, so the test
                // matches that side.
                if (b.getSlotPositioning() instanceof ValueBoxTransform.Sided sided)
                    sided.fromSide(hit.getDirection());
                // A click inside the value box returns PASS and leaves assembly alone.
                if (b.testHit(hit.getLocation()))
                    return InteractionResult.PASS;
            }
            // The client reports success without acting; only the server toggles assembly.
            if (level.isClientSide)
                return InteractionResult.SUCCESS;
            this.withBlockEntityDo(level, pos, be -> be.toggleAssembly());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public SimulatedDeviceType<SolarPanelBearingDevice> getDevice() {
        return VoltworksDevices.SOLAR_PANEL_BEARING_DEVICE.get();
    }

    // Shaft input only on the back face.
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == state.getValue(FACING).getOpposite();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public Direction getPreferredFacing(BlockPlaceContext context) {
        Direction preferred = null;
        for (Direction side : Iterate.directions) {
            BlockState neighbour = context.getLevel()
                    .getBlockState(context.getClickedPos().relative(side));
            if (neighbour.getBlock() instanceof IRotate irotate
                    && irotate.hasShaftTowards(context.getLevel(), context.getClickedPos().relative(side),
                            neighbour, side.getOpposite())) {
                // Shafts on two different axes make the choice ambiguous, so no preference is
                // returned; two on the same axis keep whichever side is seen later.
                if (preferred != null && preferred.getAxis() != side.getAxis())
                    return null;
                preferred = side;
            }
        }
        // The facing points away from the shaft so the back face, the only one with a shaft, meets
        // it: a shaft to the WEST gives facing EAST.
        return preferred == null ? null : preferred.getOpposite();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction preferred = getPreferredFacing(context);
        boolean sneak = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
        // Sneaking ignores adjacent shafts and places by look direction.
        if (preferred != null && !sneak)
            return defaultBlockState().setValue(FACING, preferred);
        Direction look = context.getNearestLookingDirection();
        // Normally the front faces the player; sneaking faces it along the look direction instead.
        return defaultBlockState().setValue(FACING, sneak ? look : look.getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Disassembly runs only on the server, before the parent's wrench handling.
        if (!context.getLevel().isClientSide
                && context.getLevel().getBlockEntity(
                        context.getClickedPos()) instanceof SolarPanelBearingBlockEntity bearing)
            bearing.disassemble();
        return super.onWrenched(state, context);
    }

    @Override
    public Class<SolarPanelBearingBlockEntity> getBlockEntityClass() {
        return SolarPanelBearingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SolarPanelBearingBlockEntity> getBlockEntityType() {
        return VoltworksBlockEntities.SOLAR_PANEL_BEARING_BE.get();
    }
}
