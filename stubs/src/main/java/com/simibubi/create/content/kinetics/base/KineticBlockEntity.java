// Stand-in for Create's KineticBlockEntity (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A turning block entity. Its speed, and its network's stress capacity and stress, are set by {@link KineticNetwork}
 * (through {@link #setSpeed} and {@link #updateFromNetwork}) whenever the network it belongs to is re-formed.
 */
public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected float speed;
    protected float capacity;
    protected float stress;
    protected int networkSize;
    protected boolean overStressed;
    protected BlockPos source;
    public Long network;
    /** Stress per rpm this block puts on its network. */
    protected float lastStressApplied;
    /** Stress capacity per rpm this block adds to its network (generators). */
    protected float lastCapacityProvided;
    public SequencedGearshiftBlockEntity.SequenceContext sequenceContext;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide) KineticNetwork.update(level, getBlockPos());
    }

    @Override
    public void tick() {
        if (level != null && !level.isClientSide) KineticNetwork.flush(level);
        super.tick();
    }

    @Override
    public void remove() {
        super.remove();
        if (level == null || level.isClientSide) return;
        for (Direction d : Direction.values()) KineticNetwork.markDirty(level, getBlockPos().relative(d));
    }

    /** Speed in rpm; 0 while the network is overstressed. */
    public float getSpeed() {
        return overStressed ? 0 : getTheoreticalSpeed();
    }

    public float getTheoreticalSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public float getGeneratedSpeed() { return 0; }

    public boolean isSource() { return false; }

    public BlockPos getSource() { return source; }

    public void setSource(BlockPos source) { this.source = source; }

    public void setNetwork(Long network) { this.network = network; }

    /**
     * Returns the stored field, which nothing in this class sets, so it stays 0 unless a subclass
     * sets it; Create's version looks up the block's stress impact and records it.
     */
    public float calculateStressApplied() { return lastStressApplied; }

    public float calculateAddedStressCapacity() { return lastCapacityProvided; }

    /** The network's stress capacity and current stress, in stress units, and its block count. */
    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        this.capacity = maxStress;
        this.stress = currentStress;
        this.networkSize = networkSize;
        boolean over = maxStress < currentStress;
        setChanged();
        // When the overstress flag flips, Create also calls onSpeedChanged with the previous speed
        // before sending data; this stub only updates the flag and sends.
        if (over != overStressed) {
            overStressed = over;
            sendData();
        }
    }

    /**
     * Empty in this stub, whereas Create reacts to a speed change, for example by raising the
     * flicker score that getFlickerScore reports; here that score is fixed at 0.
     */
    public void onSpeedChanged(float previousSpeed) {}

    public int getFlickerScore() { return 0; }

    /** Degrees turned per tick at {@code speed} rpm. */
    public static float convertToAngular(float speed) { return speed * 3 / 10f; }

    public static float convertToDirection(float axisSpeed, Direction d) {
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (sequenceContext != null) tag.put("Sequence", sequenceContext.serializeNBT());
        if (network != null) {
            CompoundTag net = new CompoundTag();
            net.putLong("Id", network);
            net.putFloat("Stress", stress);
            net.putFloat("Capacity", capacity);
            net.putInt("Size", networkSize);
            net.putBoolean("Overstressed", overStressed);
            tag.put("Network", net);
        }
        if (source != null) tag.put("Source", NbtUtils.writeBlockPos(source));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        sequenceContext = tag.contains("Sequence") ? SequencedGearshiftBlockEntity.SequenceContext.fromNBT(tag.getCompound("Sequence")) : null;
        source = tag.contains("Source") ? NbtUtils.readBlockPos(tag, "Source").orElse(null) : null;
        if (tag.contains("Network")) {
            CompoundTag net = tag.getCompound("Network");
            network = net.getLong("Id");
            stress = net.getFloat("Stress");
            capacity = net.getFloat("Capacity");
            networkSize = net.getInt("Size");
            overStressed = net.getBoolean("Overstressed");
        } else {
            network = null;
            stress = capacity = 0;
            networkSize = 0;
            overStressed = false;
        }
        super.read(tag, registries, clientPacket);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float impact = calculateStressApplied();
        if (impact == 0 || getTheoreticalSpeed() == 0) return false;
        tooltip.add(Component.literal("    ").append(Component.translatable("create.gui.goggles.kinetic_stats")
                .withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ").append(Component.literal(
                String.format("%.0f su", impact * Math.abs(getTheoreticalSpeed()))).withStyle(ChatFormatting.AQUA)));
        return true;
    }
}
