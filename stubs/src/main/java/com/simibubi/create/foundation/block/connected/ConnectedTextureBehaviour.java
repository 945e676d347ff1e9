// Stand-in for Create's ConnectedTextureBehaviour (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Says which texture sheet a face uses and which neighbours it joins. Only the joining rule is used here. */
public abstract class ConnectedTextureBehaviour {
    public abstract CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite);

    /** Same block by default; a face never joins a neighbour that covers it. */
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, Direction face) {
        BlockPos covering = pos.relative(face);
        if (covering.equals(otherPos)) return false;
        return state.getBlock() == other.getBlock();
    }

    public abstract static class Base extends ConnectedTextureBehaviour {
        @Override
        public abstract CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite);
    }
}
