// Stand-in for Minecraft's BlockEntity (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    @Deprecated public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    /** Marks the position changed (the client mirror re-reads the update tag) and updates comparators. */
    public void setChanged() {
        if (level == null) return;
        level.blockEntityChanged(worldPosition);
        if (blockState.hasAnalogOutputSignal()) level.updateNeighbourForOutputSignal(worldPosition, blockState.getBlock());
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    /**
     * Only runs loadAdditional; vanilla also reads the data components stored in the tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }
    /**
     * An unregistered type just leaves out "id" here; vanilla throws a RuntimeException for a
     * block entity type that has no registry mapping.
     */
    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        ResourceLocation id = BlockEntityType.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        return tag;
    }
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX()); tag.putInt("y", worldPosition.getY()); tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
    // NeoForge block entity extension hooks, folded in here.
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { loadWithComponents(tag, registries); }
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        CompoundTag tag = pkt.getTag();
        if (!tag.isEmpty()) loadWithComponents(tag, registries);
    }
    public void onLoad() {}
    public void onChunkUnloaded() {}
    public void requestModelDataUpdate() {}
    public boolean triggerEvent(int id, int param) { return false; }
}
