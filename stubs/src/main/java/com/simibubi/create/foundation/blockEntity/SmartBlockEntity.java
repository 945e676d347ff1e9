// Stand-in for Create's SmartBlockEntity (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity made of behaviours. {@link #tick()} (called by the ticker {@code IBE} hands out) initializes it once,
 * then runs {@link #lazyTick()} every {@code lazyTickRate} ticks and every behaviour's tick. Saving and client sync
 * both go through {@link #write}/{@link #read}, with {@code clientPacket} telling them apart.
 */
public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    private boolean chunkUnloaded;
    protected int lazyTickRate;
    protected int lazyTickCounter;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        setLazyTickRate(10);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        // Behaviours come only from addBehaviours in this stub; Create also posts an event that
        // lets listeners attach more behaviours to the block entity.
        for (BlockEntityBehaviour b : list) behaviours.put(b.getType(), b);
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    public void initialize() {
        for (BlockEntityBehaviour b : new ArrayList<>(behaviours.values())) b.initialize();
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialize();
            initialized = true;
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
        for (BlockEntityBehaviour b : new ArrayList<>(behaviours.values())) b.tick();
    }

    public void lazyTick() {}

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour b : behaviours.values()) b.write(tag, registries, clientPacket);
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour b : behaviours.values()) b.read(tag, registries, clientPacket);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, false);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        read(pkt.getTag(), registries, true);
    }

    /** Sends this block entity's update tag to the clients. */
    public void sendData() {
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    public void setLazyTickRate(int slowTickRate) {
        lazyTickRate = slowTickRate;
        lazyTickCounter = slowTickRate;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        chunkUnloaded = true;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (!chunkUnloaded) remove();
        invalidate();
    }

    /** Called when the block entity leaves the level for good (not on chunk unload). */
    public void remove() {}

    /** Called by blocks when they are broken; behaviours get {@code destroy}. */
    public void destroy() {
        for (BlockEntityBehaviour b : behaviours.values()) b.destroy();
    }

    public void invalidate() {
        for (BlockEntityBehaviour b : behaviours.values()) b.unload();
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    /** Virtual block entities (previews) are never made here. */
    public boolean isVirtual() { return false; }

    public boolean canPlayerUse(Player player) {
        if (level == null || level.getBlockEntity(getBlockPos()) != this) return false;
        return player.distanceToSqr(getBlockPos().getX() + 0.5, getBlockPos().getY() + 0.5, getBlockPos().getZ() + 0.5) <= 64;
    }
}
