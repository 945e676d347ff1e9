// Stand-in for Create's BlockEntityBehaviour (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A part of a smart block entity's logic, ticked, saved and synced with it. */
public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;
    private int lazyTickRate;
    private int lazyTickCounter;

    public BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
        setLazyTickRate(10);
    }

    public abstract BehaviourType<?> getType();

    public void initialize() {}

    public void tick() {
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
    }

    public void lazyTick() {}

    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}

    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {}

    /** The block entity is being unloaded or removed. */
    public void unload() {}

    /** The block was broken. */
    public void destroy() {}

    public void setLazyTickRate(int rate) {
        lazyTickRate = rate;
        lazyTickCounter = rate;
    }

    public BlockPos getPos() { return blockEntity.getBlockPos(); }

    public Level getWorld() { return blockEntity.getLevel(); }

    public static <T extends BlockEntityBehaviour> T get(BlockGetter reader, BlockPos pos, BehaviourType<T> type) {
        // Create catches a ConcurrentModificationException from this lookup and treats it as no
        // block entity; this stub lets it propagate.
        return get(reader.getBlockEntity(pos), type);
    }

    public static <T extends BlockEntityBehaviour> T get(BlockEntity be, BehaviourType<T> type) {
        return be instanceof SmartBlockEntity sbe ? sbe.getBehaviour(type) : null;
    }
}
