// Stand-in for Create's ModelSwapper (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ModelSwapper {
    /** Replaces each listed model that is present with {@code factory} applied to it. */
    public static <T extends BakedModel> void swapModels(Map<ModelResourceLocation, BakedModel> modelRegistry,
            List<ModelResourceLocation> locations, Function<BakedModel, T> factory) {
        for (ModelResourceLocation location : locations) {
            BakedModel model = modelRegistry.get(location);
            if (model != null) modelRegistry.put(location, factory.apply(model));
        }
    }

    /** One model location per block state: the block id with the state's property list as variant. */
    public static List<ModelResourceLocation> getAllBlockStateModelLocations(Block block) {
        List<ModelResourceLocation> out = new ArrayList<>();
        var id = BuiltInRegistries.BLOCK.getKey(block);
        for (BlockState state : block.getStateDefinition().getPossibleStates())
            out.add(new ModelResourceLocation(id, variant(state)));
        return out;
    }

    private static String variant(BlockState state) {
        StringBuilder sb = new StringBuilder();
        for (var property : state.getProperties()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(property.getName()).append('=').append(name(property, state));
        }
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(net.minecraft.world.level.block.state.properties.Property property, BlockState state) {
        return property.getName((Comparable) state.getValue(property));
    }
}
