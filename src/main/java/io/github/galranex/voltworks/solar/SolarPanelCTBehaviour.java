package io.github.galranex.voltworks.solar;

import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Connected textures of the solar panel: panels join only with panels aimed the same way. No
 * sprite shift is registered, so faces keep their own texture.
 */
public class SolarPanelCTBehaviour extends ConnectedTextureBehaviour.Base {
    @Override
    public @Nullable CTSpriteShiftEntry getShift(BlockState state, Direction direction, @Nullable TextureAtlasSprite sprite) {
        return null;
    }

    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos,
            BlockPos otherPos, Direction face) {
        return state.getBlock() instanceof SolarPanelBlock && other.getBlock() instanceof SolarPanelBlock
                && state.getValue(SolarPanelBlock.FACING) == other.getValue(SolarPanelBlock.FACING);
    }
}
