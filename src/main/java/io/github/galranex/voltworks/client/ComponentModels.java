/*
 * Builds the set of extra model locations to load by asking every registered component for its
 * requested models and wrapping each one as a standalone model location.
 */
package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;

/** The extra models board parts are drawn with: every model a component requests. */
public final class ComponentModels {
    private ComponentModels() {}

    public static ModelResourceLocation modelId(ResourceLocation id) {
        return ModelResourceLocation.standalone(id);
    }

    public static Set<ModelResourceLocation> collectIds() {
        // The linked set drops an id requested by several components and keeps the ids in registry
        // order.
        Set<ModelResourceLocation> ids = new LinkedHashSet<>();
        for (Component component : ComponentRegistry.entries())
            for (ResourceLocation id : component.requestedModels())
                ids.add(modelId(id));
        return ids;
    }
}
