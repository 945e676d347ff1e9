/*
 * Registers the mod's custom packets with NeoForge under one protocol version, pairing each
 * payload type with its codec and a handler. Server-bound payloads handle themselves with the
 * packet context. Client-bound payloads are forwarded, without context, to static client-side
 * handlers.
 */
package io.github.galranex.voltworks.network;

import io.github.galranex.voltworks.client.ClientPayloads;
import io.github.galranex.voltworks.wallwire.PlaceWallWirePayload;
import io.github.galranex.voltworks.wallwire.WallRoutesPayload;
import io.github.galranex.voltworks.wallwire.client.ClientWallRoutes;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class EENetwork {

    public static void register(final RegisterPayloadHandlersEvent event) {
        // Both sides negotiate these channels by this version string, so it should change whenever
        // any payload's encoding changes.
        final PayloadRegistrar registrar = event.registrar("1");

        // Server-bound handlers receive the context, which gives them access to the sending
        // player.
        registrar.playToServer(SaveSchematicPayload.TYPE, SaveSchematicPayload.CODEC, (payload, context) -> payload.handle(context));
        registrar.playToServer(ChangeScreenPayload.TYPE, ChangeScreenPayload.CODEC, (payload, context) -> payload.handle(context));
        registrar.playToServer(UpdateComponentPayload.TYPE, UpdateComponentPayload.CODEC, (payload, context) -> payload.handle(context));
        registrar.playToClient(BoardSchematicPayload.TYPE, BoardSchematicPayload.CODEC, (payload, context) -> ClientPayloads.schematic(payload));
        // This one uses a static handler taking the payload explicitly, unlike the instance handle
        // calls above.
        registrar.playToServer(PlaceWallWirePayload.TYPE, PlaceWallWirePayload.CODEC, (payload, ctx) -> PlaceWallWirePayload.handle(payload, ctx));

        // Client-bound handlers drop the context and pass only the decoded payload on.
        registrar.playToClient(WallRoutesPayload.TYPE, WallRoutesPayload.CODEC, (payload, context) -> ClientWallRoutes.apply(payload));
        registrar.playToClient(ContraptionBoardPayload.TYPE, ContraptionBoardPayload.CODEC, (payload, context) -> ClientPayloads.contraptionBoard(payload));
        registrar.playToClient(BoardStatePayload.TYPE, BoardStatePayload.CODEC, (payload, context) -> ClientPayloads.state(payload));

    }

}
