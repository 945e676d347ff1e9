// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host stand-in, written from the mod's calls).
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos; this.type = type; this.tag = tag;
    }

    /** Carries the block entity's update tag, as the client will receive it. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        return create(be, BlockEntity::getUpdateTag);
    }
    public static ClientboundBlockEntityDataPacket create(BlockEntity be, BiFunction<BlockEntity, RegistryAccess, CompoundTag> f) {
        // A block entity with no level gets a null registry access here, while Minecraft reads the
        // level's registry access directly and fails with a NullPointerException.
        RegistryAccess access = be.getLevel() == null ? null : be.getLevel().registryAccess();
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), f.apply(be, access));
    }

    public BlockPos getPos() { return pos; }
    public BlockEntityType<?> getType() { return type; }
    public CompoundTag getTag() { return tag; }
}
