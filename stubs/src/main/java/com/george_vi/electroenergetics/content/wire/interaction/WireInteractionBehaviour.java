// Stand-in for Electro Energetics' WireInteractionBehaviour (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire.interaction;

import com.george_vi.electroenergetics.foundation.nodes.NodeConnectionPoint;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** What a held item does to a wire it is used on. */
public abstract class WireInteractionBehaviour {

    /** Whether this behaviour handles the stack held by the player. */
    public abstract boolean isActiveFor(ItemStack stack, Player player);

    /** Whether this behaviour, active for the stack, applies to the wire at {@code point}. */
    public boolean isActuallyActiveFor(NodeConnectionPoint point, Level level, Player player, ItemStack stack) {
        return isActiveFor(stack, player);
    }

    /** Colour (0xRRGGBB) the targeted wire is highlighted in. */
    public int getWireDisplayColor(NodeConnectionPoint point, Level level, Player player, ItemStack stack) {
        return 0xFFFFFF;
    }

    /** Acts on the wire at {@code point}; runs on the server. */
    public abstract void interactWire(NodeConnectionPoint point, Level level, Player player, ItemStack stack);
}
