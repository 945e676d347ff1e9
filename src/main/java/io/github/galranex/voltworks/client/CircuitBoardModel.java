/*
 * Serves the board's block and item model by choosing one baked plate model from the board colour
 * in the block state and passing every quad request on to it. The plates and the three sprites are
 * supplied by whoever bakes the model, and the copper sprite doubles as the particle icon.
 */
package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.board.BoardBlock;
import io.github.galranex.voltworks.board.BoardColor;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Baked board model: the plate of the board's colour. Pads, copper and part symbols use the three
 * sprites handed in; the plate models are baked once per {@link BoardColor}.
 */
public class CircuitBoardModel implements BakedModel {
    /**
     * Each material points into the block atlas at block/circuit_board/<name> in the mod's
     * namespace.
     */
    public static final Material PAD_SPRITE_ID = sprite("pad");
    public static final Material COPPER_SPRITE_ID = sprite("copper");
    public static final Material SYMBOL_SPRITE_ID = sprite("symbol");

    /**
     * getQuads uses the looked-up plate without a null check, so this map needs an entry for every
     * colour a state can carry, GREEN included.
     */
    private final EnumMap<BoardColor, BakedModel> plates;
    private final TextureAtlasSprite pad;
    private final TextureAtlasSprite copper;
    private final TextureAtlasSprite symbol;

    public CircuitBoardModel(EnumMap<BoardColor, BakedModel> plates, TextureAtlasSprite pad,
            TextureAtlasSprite copper, TextureAtlasSprite symbol) {
        this.plates = plates;
        this.pad = pad;
        this.copper = copper;
        this.symbol = symbol;
    }

    private static Material sprite(String name) {
        return new Material(TextureAtlas.LOCATION_BLOCKS, Voltworks.asResource("block/circuit_board/" + name));
    }

    /** The plate model of one board colour. */
    public static ResourceLocation plateModel(BoardColor color) {
        // A colour serialized as x maps to block/circuit_board/plate_x, the path the baked plates
        // are expected to come from.
        return Voltworks.asResource("block/circuit_board/plate_" + color.getSerializedName());
    }

    private BakedModel plate(@Nullable BlockState state) {
        // A null state, such as when rendering the item, or a state without the COLOR property
        // falls back to the GREEN plate.
        BoardColor color = state != null && state.hasProperty(BoardBlock.COLOR)
                ? state.getValue(BoardBlock.COLOR) : BoardColor.GREEN;
        return plates.get(color);
    }

    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        // Passes the same state, side and random source straight through, so culling and any
        // random choices follow the plate model's own quads.
        return plate(state).getQuads(state, side, rand);
    }

    public boolean useAmbientOcclusion() {
        return true;
    }

    public boolean isGui3d() {
        return true;
    }

    public boolean usesBlockLight() {
        return true;
    }

    public boolean isCustomRenderer() {
        return false;
    }

    public TextureAtlasSprite getParticleIcon() {
        // Break and landing particles use the copper texture rather than a plate texture.
        return copper;
    }

    public ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }
}
