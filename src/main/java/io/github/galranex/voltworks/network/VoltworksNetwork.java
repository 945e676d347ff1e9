/*
 * Registers the network payloads shown here with NeoForge when its payload-handler registration
 * event fires, all under protocol version "1". Each TYPE is paired with its own CODEC.
 * Server-bound payloads are routed to handle methods that receive the context, which they use to
 * find the sending player. Client-bound payloads go to client-side appliers that take only the
 * payload and ignore the context.
 */
package io.github.galranex.voltworks.network;

import io.github.galranex.voltworks.client.ClientPayloads;
import io.github.galranex.voltworks.redstone.PlaceRedstoneWirePayload;
import io.github.galranex.voltworks.redstone.RedstoneWiresPayload;
import io.github.galranex.voltworks.redstone.client.ClientRedstoneWires;
import io.github.galranex.voltworks.wallwire.PlaceWallWirePayload;
import io.github.galranex.voltworks.wallwire.WallRoutesPayload;
import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class VoltworksNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is shared by every payload registered through this one registrar, so
        // a change to any payload's wire layout affects the whole set under this version.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(SaveSchematicPayload.TYPE, SaveSchematicPayload.CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(ChangeScreenPayload.TYPE, ChangeScreenPayload.CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(UpdateComponentPayload.TYPE, UpdateComponentPayload.CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToClient(BoardSchematicPayload.TYPE, BoardSchematicPayload.CODEC,
                (payload, context) -> ClientPayloads.schematic(payload));

        registrar.playToServer(PlaceWallWirePayload.TYPE, PlaceWallWirePayload.CODEC,
                (payload, context) -> PlaceWallWirePayload.handle(payload, context));
        registrar.playToClient(WallRoutesPayload.TYPE, WallRoutesPayload.CODEC,
                (payload, context) -> ClientWallRoutes.apply(payload));
        registrar.playToServer(PlaceRedstoneWirePayload.TYPE, PlaceRedstoneWirePayload.CODEC,
                (payload, context) -> PlaceRedstoneWirePayload.handle(payload, context));
        registrar.playToClient(RedstoneWiresPayload.TYPE, RedstoneWiresPayload.CODEC,
                (payload, context) -> ClientRedstoneWires.apply(payload));

        // ContraptionBoardPayload embeds BoardStatePayload through its codec, yet
        // BoardStatePayload is also registered on its own, so a board state can be sent either
        // standalone or nested.
        registrar.playToClient(ContraptionBoardPayload.TYPE, ContraptionBoardPayload.CODEC,
                (payload, context) -> ClientPayloads.contraptionBoard(payload));
        registrar.playToClient(BoardStatePayload.TYPE, BoardStatePayload.CODEC,
                (payload, context) -> ClientPayloads.state(payload));
    }
}
