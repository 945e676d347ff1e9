// Stand-in for Electro Energetics' WireRenderer (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.client;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.WireType;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Pair;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The client's list of wires, per dimension, as the server last sent it ({@link #receive}, called after each
 * server level tick, standing in for the sync packet). Drawing is a no-op.
 */
public class WireRenderer {
    private static final Map<ResourceKey<Level>, Map<InWorldNodeConnection, WireData>> KNOWN = new HashMap<>();

    /** Server to client: the wires of a dimension. */
    public static void receive(ResourceKey<Level> dimension, Map<InWorldNodeConnection, WireData> wires) {
        KNOWN.put(dimension, new LinkedHashMap<>(wires));
    }

    private static Map<InWorldNodeConnection, WireData> current() {
        Minecraft mc = Minecraft.getInstance();
        Map<InWorldNodeConnection, WireData> m = mc == null || mc.level == null ? null : KNOWN.get(mc.level.dimension());
        return m == null ? Map.of() : m;
    }

    /** Every wire the client knows in its current level. */
    public static List<Pair<InWorldNodeConnection, WireData>> getAllConnections() {
        List<Pair<InWorldNodeConnection, WireData>> out = new ArrayList<>();
        current().forEach((c, d) -> out.add(Pair.of(c, d)));
        return out;
    }

    public static WireData getConnectionData(InWorldNodeConnection connection) {
        return current().get(connection);
    }

    /** The brighter of two packed light values, per channel. */
    public static int maxLightLevel(int a, int b) {
        int block = Math.max(a & 0xFFFF, b & 0xFFFF);
        int sky = Math.max(a >>> 16, b >>> 16);
        return sky << 16 | block;
    }

    /** How many wires the last {@link #render} pass would have drawn. */
    public static int lastDrawn;

    /** Draws every known wire (drawing itself is a no-op; only the count is kept). */
    public static void render(PoseStack pose, MultiBufferSource buffer, Vec3 camera) {
        lastDrawn = getAllConnections().size();
    }

    /** Draws one wire through the given points (no-op). */
    public static void forceRenderWire(List<Vec3> points, Vec3 p1, Vec3 p2, PoseStack pose, MultiBufferSource buffer,
            WireType type, BlockAndTintGetter level) {
    }
}
