// Stand-in for NeoForge's PacketDistributor (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.loading.HostBootstrap;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads in-process: each is encoded with its registered StreamCodec, decoded again and
 * the decoded copy handed to the handler of the other side. The one client of the stand-in is the
 * host's player ({@link HostBootstrap.Host#player}); a client-bound payload reaches the client when
 * that player is among the targets (every player in a level tracks every chunk and entity there).
 * Before {@link HostBootstrap#boot()} nothing is delivered, only encoded, decoded and logged.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Stand-in only: every payload sent (to server or to clients), in order. Tests clear it. */
    public static final List<CustomPacketPayload> SENT = Collections.synchronizedList(new ArrayList<>());

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        HostBootstrap.Host host = HostBootstrap.current();
        forEach(payload, payloads, p -> deliver(p, true, host == null ? null : host.player, host != null));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(List.of(player), payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(players(level), payload, payloads);
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(players(level), payload, payloads);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer p : players(level)) if (p != entity) targets.add(p);
        }
        toClients(targets, payload, payloads);
    }



    private static List<ServerPlayer> players(ServerLevel level) {
        return new ArrayList<>(level.players());
    }

    private static void toClients(List<ServerPlayer> targets, CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        HostBootstrap.Host host = HostBootstrap.current();
        boolean reachesClient = host != null && targets.contains(host.player);
        forEach(payload, payloads, p -> deliver(p, false, host == null ? null : host.player, reachesClient));
    }

    private static void forEach(CustomPacketPayload first, CustomPacketPayload[] rest, java.util.function.Consumer<CustomPacketPayload> action) {
        action.accept(first);
        for (CustomPacketPayload p : rest) action.accept(p);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, ServerPlayer serverPlayer, boolean handle) {
        SENT.add(payload);
        PayloadRegistrar.Registration reg = PayloadRegistrar.registered().get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (toServer ? !reg.toServer() : !reg.toClient())
            throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent " + (toServer ? "to the server" : "to clients"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        Object copy;
        try {
            ((StreamCodec) reg.codec()).encode(buf, payload);
            copy = ((StreamCodec) reg.codec()).decode(buf);
        } finally {
            buf.release();
        }
        if (!handle) return;
        Player receiver = toServer ? serverPlayer : clientPlayer();
        reg.handler().handle(copy, new Context(receiver));
    }

    private static Player clientPlayer() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.player;
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

    }
}
