// Stand-in for Flywheel's PartialModel (host stand-in, written from the mod's calls): a named model location, no baking.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    public static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();

    private final ResourceLocation modelLocation;
    BakedModel bakedModel;

    private PartialModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    public static PartialModel of(ResourceLocation modelLocation) {
        return ALL.computeIfAbsent(modelLocation, PartialModel::new);
    }

    public ResourceLocation modelLocation() {
        return modelLocation;
    }

    /**
     * Stays null here unless code in this package sets the field; Flywheel fills it once model
     * baking completes.
     */
    public BakedModel get() {
        return bakedModel;
    }
}
