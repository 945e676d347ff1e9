// Stand-in for NeoForge's ModelEvent (host stand-in, written from the mod's calls): keeps what is registered; nothing is baked.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {}

    /** Stand-in: fired with {@code new RegisterGeometryLoaders()}; loaders kept in the static LOADERS map. */
    public static class RegisterGeometryLoaders extends ModelEvent implements IModBusEvent {
        public static final Map<ResourceLocation, IGeometryLoader<?>> LOADERS = new LinkedHashMap<>();

        public RegisterGeometryLoaders() {}

        public void register(ResourceLocation key, IGeometryLoader<?> loader) {
            if (LOADERS.putIfAbsent(key, loader) != null)
                throw new IllegalStateException("Geometry loader already registered: " + key);
        }
    }

    /** Stand-in: fired with {@code new RegisterAdditional()}; models kept in the static MODELS set. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public static final Set<ModelResourceLocation> MODELS = new LinkedHashSet<>();

        public RegisterAdditional() {}

        public void register(ModelResourceLocation model) {
            MODELS.add(model);
        }
    }

    /** Stand-in: fired with {@code new ModifyBakingResult()} (an empty model map) or with a given map. */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        /** Stand-in: a map with a placeholder model for every block state of every registered block and every additional model. */
        public ModifyBakingResult() {
            this(new HashMap<>());
            for (Block block : BuiltInRegistries.BLOCK)
                for (BlockState state : block.getStateDefinition().getPossibleStates())
                    models.put(BlockModelShaper.stateToModelLocation(state), new BakedModel() {});
            for (ModelResourceLocation extra : RegisterAdditional.MODELS) models.put(extra, new BakedModel() {});
        }

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) {
            this.models = models;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return models;
        }
    }
}
