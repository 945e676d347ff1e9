// Stand-in for Electro Energetics' WireInteractionHandler (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire.interaction;

import com.george_vi.electroenergetics.ElectroEnergetics;
import com.george_vi.electroenergetics.client.WireRenderer;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import java.util.List;

import net.createmod.catnip.data.Pair;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Using an item on a wire. On the client, {@link #tick()} picks the wire point under the crosshair
 * ({@link #targetedPoint}) for the held item's behaviour; {@link #useTargeted} (the click) sends it to the server,
 * where {@link #useOnWire} (stand-in entry) runs that behaviour's {@code interactWire}.
 */
public class WireInteractionHandler {
    /** The wire point the client player aims at with a wire tool, or null. */
    public static NodeConnectionPoint targetedPoint;

    /** Client tick: find the wire point nearest the view ray (within reach) for a held wire tool. */
    public static void tick() {
        targetedPoint = null;
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        Level level = mc.level;
        if (player == null || level == null) return;
        if (ElectroEnergetics.behaviourFor(player.getMainHandItem(), player) == null) return;
        Vec3 from = player.getEyePosition();
        Vec3 dir = player.getViewVector(1.0f);
        double reach = 5.0;
        double best = 0.3;
        List<Pair<InWorldNodeConnection, WireData>> all = WireRenderer.getAllConnections();
        for (Pair<InWorldNodeConnection, WireData> p : all) {
            InWorldNodeConnection c = p.getFirst();
            Vec3 a = c.node1().getPosition(level, 1.0f);
            Vec3 b = c.node2().getPosition(level, 1.0f);
            float t = closestOnSegment(from, dir, reach, a, b);
            Vec3 on = a.lerp(b, t);
            Vec3 rel = on.subtract(from);
            double along = rel.dot(dir);
            if (along < 0 || along > reach) continue;
            double off = rel.subtract(dir.scale(along)).length();
            if (off < best) {
                best = off;
                targetedPoint = new NodeConnectionPoint(c.node1(), c.node2(), t);
            }
        }
    }

    /** Fraction along a-b nearest the ray (sampled; wires are short). */
    private static float closestOnSegment(Vec3 from, Vec3 dir, double reach, Vec3 a, Vec3 b) {
        float bestT = 0.5f;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i <= 32; i++) {
            float t = i / 32f;
            Vec3 rel = a.lerp(b, t).subtract(from);
            double along = Math.max(0, Math.min(reach, rel.dot(dir)));
            double d = rel.subtract(dir.scale(along)).lengthSqr();
            if (d < bestD) {
                bestD = d;
                bestT = t;
            }
        }
        return bestT;
    }

    /** Client: the player uses the item in {@code hand} on the targeted wire; sent to the server. Returns whether a wire was targeted. */
    public static boolean useTargeted(InteractionHand hand) {
        if (targetedPoint == null) return false;
        PacketDistributor.sendToServer(new WireInteractionPayload(targetedPoint, hand));
        return true;
    }

    /**
     * Stand-in server entry: the player uses the item in {@code hand} on the wire at {@code point}; the first
     * behaviour active for it runs. Returns whether one ran.
     */
    public static boolean useOnWire(ServerPlayer player, InteractionHand hand, NodeConnectionPoint point) {
        ItemStack stack = player.getItemInHand(hand);
        WireInteractionBehaviour behaviour = ElectroEnergetics.behaviourFor(stack, player);
        if (behaviour == null || point == null) return false;
        behaviour.interactWire(point, player.level(), player, stack);
        return true;
    }
}
