package io.github.galranex.voltworks.wallwire.client;

import io.github.galranex.voltworks.wallwire.SchematicWires;
import io.github.galranex.voltworks.wallwire.WallRoute;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.ListTag;

/** Client-side schematic capture of wall wires. */
public final class SchematicWiresClient {
    private SchematicWiresClient() {}

    /** Passes all client-known {@link ClientWallRoutes} to {@link SchematicWires#capture} for the given region. */
    public static ListTag capture(BlockPos origin, Vec3i size) {
        List<WallRoute> routes = new ArrayList<>();
        // Nothing is filtered here. Every known route is passed on, and the region check rests
        // entirely on capture.
        for (ClientWallRoutes.Entry entry : ClientWallRoutes.all()) {
            routes.add(entry.route());
        }
        return SchematicWires.capture(routes, origin, size);
    }
}
