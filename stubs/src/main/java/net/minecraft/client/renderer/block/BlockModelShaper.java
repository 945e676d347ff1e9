// Stand-in for Minecraft's BlockModelShaper (host stand-in, written from the mod's calls): only the state -> model location naming.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    /** The block id with the state's properties as {@code name=value,...} for variant. */
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        StringBuilder sb = new StringBuilder();
        for (Property<?> p : state.getProperties()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(p.getName()).append('=').append(valueName(p, state));
        }
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), sb.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, BlockState state) {
        return p.getName((Comparable) state.getValue(p));
    }
}
