// Stand-in for Create's GeneratingKineticBlockEntity (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.content.kinetics.KineticNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A kinetic block entity that turns its network at {@link #getGeneratedSpeed()} and adds stress capacity. */
public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public boolean reActivateSource;
    /** The generated speed and capacity the network was last formed with. */
    private float formedSpeed = Float.NaN;
    private float formedCapacity = Float.NaN;

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public boolean isSource() { return getGeneratedSpeed() != 0; }

    /** Re-forms this block's network with its current generated speed and capacity (server side). */
    public void updateGeneratedRotation() {
        if (level == null || level.isClientSide) return;
        KineticNetwork.update(level, getBlockPos());
    }

    /** Called by {@link KineticNetwork} with what it formed the network from. */
    public void formedWith(float generatedSpeed, float addedCapacity) {
        formedSpeed = generatedSpeed;
        formedCapacity = addedCapacity;
    }

    @Override
    public void tick() {
        super.tick();
        if (reActivateSource) {
            reActivateSource = false;
            updateGeneratedRotation();
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        if (level == null || level.isClientSide) return;
        // A changed output that nobody announced still reaches the network within a lazy tick.
        if (getGeneratedSpeed() != formedSpeed || calculateAddedStressCapacity() != formedCapacity)
            updateGeneratedRotation();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        float cap = calculateAddedStressCapacity();
        if (cap == 0 || getGeneratedSpeed() == 0) return added;
        tooltip.add(Component.literal("    ").append(Component.translatable("create.gui.goggles.generator_stats")
                .withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ").append(Component.literal(
                String.format("%.0f su", cap * Math.abs(getGeneratedSpeed()))).withStyle(ChatFormatting.AQUA)));
        return true;
    }
}
