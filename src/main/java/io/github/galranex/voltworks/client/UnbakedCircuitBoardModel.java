/*
 * Baking geometry for the circuit board block. resolveParents first resolves the parents of one
 * plate model per BoardColor. bake then bakes those plates and looks up the pad, copper and symbol
 * sprites. It passes all of them to CircuitBoardModel, which does the actual rendering.
 */
package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.board.BoardColor;

import java.util.EnumMap;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

import org.jetbrains.annotations.NotNull;

/**
 * Unbaked geometry for the circuit board: resolves and bakes one plate model per
 * {@link BoardColor} and hands them, with the pad, copper and symbol sprites, to
 * {@link CircuitBoardModel}.
 */
public class UnbakedCircuitBoardModel implements IUnbakedGeometry<UnbakedCircuitBoardModel> {
    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter,
                               @NotNull IGeometryBakingContext context) {
        // Each color's plate model must have its parents resolved before bake can bake it.
        for (BoardColor color : BoardColor.values())
            modelGetter.apply(CircuitBoardModel.plateModel(color)).resolveParents(modelGetter);
    }

    @Override
    public BakedModel bake(@NotNull IGeometryBakingContext context, ModelBaker bakery,
            Function<Material, TextureAtlasSprite> textureProvider, @NotNull ModelState state,
            @NotNull ItemOverrides overrides) {
        // The EnumMap ends up with one baked plate for every BoardColor.
        EnumMap<BoardColor, BakedModel> plates = new EnumMap<>(BoardColor.class);
        for (BoardColor color : BoardColor.values())
            plates.put(color, Objects.requireNonNull(bakery.bake(CircuitBoardModel.plateModel(color), state)));
        // The sprites come from the atlas through textureProvider, keyed by the ids that
        // CircuitBoardModel declares.
        return new CircuitBoardModel(plates,
                textureProvider.apply(CircuitBoardModel.PAD_SPRITE_ID),
                textureProvider.apply(CircuitBoardModel.COPPER_SPRITE_ID),
                textureProvider.apply(CircuitBoardModel.SYMBOL_SPRITE_ID));
    }
}
