// Stand-in for Electro Energetics' WireApplyingBehaviour (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import com.george_vi.electroenergetics.client.ElectricPropertiesOverlay;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;

/** Client side of laying wire: shows the node under the crosshair while a spool is held. */
public class WireApplyingBehaviour {
    /** A node aimed at whose block is gone (never set by the stand-in; the mod reads and clears it). */
    public static InWorldNode targetingDetachedNode;

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ElectricPropertiesOverlay overlay = ElectricPropertiesOverlay.INSTANCE;
        overlay.invalidConnection = false;
        overlay.connectionTooLong = false;
        targetingDetachedNode = null;
        if (mc.player == null || mc.level == null || !(mc.player.getMainHandItem().getItem() instanceof WireSpoolItem)
                || !(mc.hitResult instanceof BlockHitResult hit)) {
            overlay.removeHoveredNode();
            return;
        }
        InWorldNode node = InWorldNode.getHitNode(hit, mc.level);
        if (node == null) overlay.removeHoveredNode();
        else overlay.setHoveredNode(node);
    }
}
