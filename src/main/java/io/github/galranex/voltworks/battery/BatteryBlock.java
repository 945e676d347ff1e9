package io.github.galranex.voltworks.battery;

import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.base.SimpleElectricalDeviceBlock;
import com.simibubi.create.foundation.block.IBE;

import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksDevices;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A battery block. Adjacent batteries join into banks ({@link BatteryBanks});
 * the bank's terminal cell carries {@code TERMINALS = true} and exposes the
 * nodes, and each face's {@link #JOINED} flag marks a neighbour in the same bank.
 */
public class BatteryBlock extends SimpleElectricalDeviceBlock<BatteryDevice> implements IBE<BatteryBlockEntity> {
    /** Set on the terminal cell of each bank; only that cell exposes its nodes. */
    public static final BooleanProperty TERMINALS = BooleanProperty.create("terminals");

    /** Per face: whether the neighbour on that side belongs to the same bank. */
    public static final Map<Direction, BooleanProperty> JOINED = Map.of(
        Direction.NORTH, BlockStateProperties.NORTH,
        Direction.SOUTH, BlockStateProperties.SOUTH,
        Direction.EAST, BlockStateProperties.EAST,
        Direction.WEST, BlockStateProperties.WEST,
        Direction.UP, BlockStateProperties.UP,
        Direction.DOWN, BlockStateProperties.DOWN);

    /** Node positions of the plus and minus terminals. */
    public static final Vec3 PLUS = new Vec3(0.3125, 1.125, 0.5);
    /**
     * The nodes mirror around the block centre (0.5 ± 0.1875) and sit 0.125 above the top face.
     */
    public static final Vec3 MINUS = new Vec3(0.6875, 1.125, 0.5);

    /** Custom-data key for a stack's stored energy. */
    public static final String ENERGY_TAG = "Energy";

    public BatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed block looks like a lone bank: it is its own terminal and has no joined
        // faces.
        BlockState s = defaultBlockState().setValue(TERMINALS, true);
        for (BooleanProperty p : JOINED.values()) s = s.setValue(p, false);
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TERMINALS);
        // JOINED reuses the vanilla six-direction properties, so each one is added once, per
        // direction.
        for (Direction d : Direction.values()) builder.add(JOINED.get(d));
        super.createBlockStateDefinition(builder);
    }

    /**
     * The state for the cell at (x, y, z) of a bank of size sx × sy × sz:
     * the terminal flag plus, per face, whether the neighbour lies in the bank.
     */
    public static BlockState withBankLook(BlockState s, boolean terminals, int x, int y, int z, int sx, int sy, int sz) {
        // Identity comparisons in BatteryBanks rely on this returning the unchanged instance when
        // nothing differs.
        s = s.setValue(TERMINALS, terminals);
        for (Direction d : Direction.values())
            s = s.setValue(JOINED.get(d), BankPartition.joined(x, y, z, sx, sy, sz, d));
        return s;
    }

    @Override
    public Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state) {
        return Map.of(0, PLUS, 1, MINUS);
    }

    @Override
    public Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        // Any id other than 1 resolves to the plus node.
        return id == 1 ? MINUS : PLUS;
    }

    @Override
    public boolean isNodeAccessible(Level level, BlockPos pos, BlockState state, int id) {
        // Both nodes of a cell are shown or hidden together, following only the terminal flag.
        return state.getValue(TERMINALS);
    }

    @Override
    public MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        // Labels resolve to battery_0 (plus) or battery_1 (minus); any other id uses battery_0.
        return Component.translatable("voltworks.node.battery_" + (id == 1 ? 1 : 0));
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.tick(state, level, pos, random);
        // The base tick runs first; the bank check follows.
        BatteryBanks.ensure(level, pos);       // repair this block's bank if needed
    }

    /** Loads the stack's charge into the placed battery on the server. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Charge is set only on the server, and it goes straight onto the entity before any
        // grouping.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BatteryBlockEntity be) {
            be.energy = storedEnergy(stack);
            be.formed = false; // marks the block for re-grouping
            be.setChanged();
        }
    }

    /** The charge a stack carries, clamped to the block capacity; a stack without one holds the default charge. */
    public static double storedEnergy(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no tag starts at 3.24E06, which is 90% of the 3.6E06 block capacity.
        if (data == null || !data.contains(ENERGY_TAG)) return 3.24E06;
        // Stored values are clamped to between 0 and 3.6E06, so out-of-range tags cannot overfill
        // a block.
        return Math.max(0, Math.min(BatterySpec.CAPACITY, data.copyTag().getDouble(ENERGY_TAG)));
    }

    /** Writes the charge, clamped to the block capacity, into a stack's custom data. */
    public static void setStoredEnergy(ItemStack stack, double energy) {
        // Copying the existing tag keeps any other custom-data keys on the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putDouble(ENERGY_TAG, Math.max(0, Math.min(BatterySpec.CAPACITY, energy)));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Writes the cell's current charge into the dropped battery item. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = super.getDrops(state, params);
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof BatteryBlockEntity battery) {
            for (ItemStack s : drops)
                if (s.is(this.asItem())) setStoredEnergy(s, battery.cellEnergy());
        }
        return drops;
    }

    /**
     * When the battery is replaced by another block on the server, its bank
     * re-forms without it and this block keeps its own share.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Same-block state changes, such as the repaints from refreshDisplay, skip this. Otherwise
        // every repaint would dissolve the bank.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof BatteryBlockEntity be) {
            BatteryBanks.removed(level, pos, be);
        }
        // Removal handling runs before super, while the block entity is still reachable.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof BatteryBlockEntity be) {
            BatteryBlockEntity controller = be.controllerBE();
            // The signal comes from the bank's totals, so all cells of a bank output the same
            // level; a cell without a controller outputs 0.
            if (controller != null) return BatterySpec.comparator(controller.energy(), controller.capacity());
        }
        return 0;
    }

    @Override
    public SimulatedDeviceType<BatteryDevice> getDevice() {
        return VoltworksDevices.BATTERY_DEVICE.get();
    }

    @Override
    public Class<BatteryBlockEntity> getBlockEntityClass() {
        return BatteryBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BatteryBlockEntity> getBlockEntityType() {
        return VoltworksBlockEntities.BATTERY_BE.get();
    }
}
