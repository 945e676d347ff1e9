// Stand-in for catnip's CachedBuffers (host stand-in, written from the mod's calls).
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Catnip caches its buffers. Each call here returns a new buffer that draws nothing.
 */
public class CachedBuffers {
    public static SuperByteBuffer block(BlockState state) { return new SuperByteBuffer(); }
    public static SuperByteBuffer partial(PartialModel partial, BlockState state) { return new SuperByteBuffer(); }
    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState state, Direction facing) { return new SuperByteBuffer(); }
}
