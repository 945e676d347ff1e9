// Stand-in for Create's CTModel (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.block.connected;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Wraps a baked model with a connected-texture behaviour; quads come from the wrapped model unchanged. */
public class CTModel implements BakedModel {
    protected final BakedModel originalModel;
    protected final ConnectedTextureBehaviour behaviour;

    public CTModel(BakedModel originalModel, ConnectedTextureBehaviour behaviour) {
        this.originalModel = originalModel;
        this.behaviour = behaviour;
    }

    public ConnectedTextureBehaviour getBehaviour() { return behaviour; }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
        return originalModel.getQuads(state, side, rand);
    }

    @Override
    public TextureAtlasSprite getParticleIcon() { return originalModel.getParticleIcon(); }
}
