// Stand-in for Electro Energetics' use-on-wire packet (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire.interaction;

import com.george_vi.electroenergetics.ElectroEnergetics;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: the player used the item in a hand on the wire point it targets. */
public record WireInteractionPayload(NodeConnectionPoint point, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<WireInteractionPayload> TYPE = new Type<>(ElectroEnergetics.asResource("use_on_wire"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WireInteractionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                writeNode(buf, p.point.node1());
                writeNode(buf, p.point.node2());
                buf.writeFloat(p.point.point());
                buf.writeBoolean(p.hand == InteractionHand.MAIN_HAND);
            },
            buf -> new WireInteractionPayload(new NodeConnectionPoint(readNode(buf), readNode(buf), buf.readFloat()),
                    buf.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));

    private static void writeNode(RegistryFriendlyByteBuf buf, InWorldNode node) {
        buf.writeVarInt(node.id());
        buf.writeBlockPos(node.sourcePos());
    }

    private static InWorldNode readNode(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        BlockPos pos = buf.readBlockPos();
        return new InWorldNode(id, pos);
    }

    public static void handle(WireInteractionPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) WireInteractionHandler.useOnWire(player, payload.hand, payload.point);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
