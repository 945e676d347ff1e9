/*
 * Client-to-server change of one property on a placed component of a live board, addressed by
 * block position, component UUID and property id, with the encoded value as a tag. The factory
 * fills that tag from the component's current entry. The handler keeps only the potentiometer
 * value property and requires a server player who may interact at pos within 16 blocks, with a
 * board block entity there. It then forwards the untouched tag to the BoardDevice that
 * DevicesSavedData holds for that position.
 */
package io.github.galranex.voltworks.network;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.board.BoardDevice;
import io.github.galranex.voltworks.circuits.components.PotentiometerComponent;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/// A client-to-server change of a live board component property; only potentiometer values
/// are accepted and queued on the [BoardDevice].
public record UpdateComponentPayload(BlockPos pos, UUID component, ResourceLocation propertyId, CompoundTag value) implements CustomPacketPayload {

    public static final Type<UpdateComponentPayload> TYPE = new Type<>(Voltworks.asResource("update_component"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateComponentPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UpdateComponentPayload::pos,
            UUIDUtil.STREAM_CODEC, UpdateComponentPayload::component,
            ResourceLocation.STREAM_CODEC, UpdateComponentPayload::propertyId,
            ByteBufCodecs.COMPOUND_TAG, UpdateComponentPayload::value,
            UpdateComponentPayload::new
    );

    /**
     * Writes the component's current entry for the property into a fresh tag using the level's
     * registry access. The component is named by its uuid, so the server resolves it on the board,
     * not by coordinates.
     */
    public static UpdateComponentPayload of(BoardBlockEntity be, PlacedComponent placed, ComponentProperty<?> property) {
        CompoundTag tag = new CompoundTag();
        placed.getEntry(property).write(be.getLevel().registryAccess(), tag);
        return new UpdateComponentPayload(be.getBlockPos(), placed.uuid, property.id(), tag);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The property id is checked first, so requests for any other property are dropped before
        // any world lookup.
        if (!PotentiometerComponent.VALUE.id().equals(propertyId)) return;
        ServerLevel level = player.serverLevel();
        // Distance is compared squared against 16 * 16 = 256 from the block centre. For example, a
        // player 17 blocks away gives 289 and is rejected, while one 15 blocks away gives 225 and
        // passes.
        if (!player.mayInteract(level, pos) || player.distanceToSqr(pos.getCenter()) > 16 * 16) return;
        if (!(level.getBlockEntity(pos) instanceof BoardBlockEntity)) return;
        // The device is looked up by position separately from the block entity. If none is
        // registered there, the update is dropped. The value tag is not validated here and reaches
        // queuePropertyUpdate exactly as sent.
        var device = DevicesSavedData.load(level).getDevice(pos, BoardDevice.class);
        if (device != null) device.queuePropertyUpdate(component, propertyId, value);
    }
}
