// Stand-in for Minecraft's EntityType (host stand-in, written from the mod's calls).
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final int clientTrackingRange, updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int range, int interval) {
        this.factory = factory; this.category = category; this.width = width; this.height = height;
        this.clientTrackingRange = range; this.updateInterval = interval;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> b) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, b.build(id));
    }
    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public T create(Level level) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation k = getKey(this);
            descriptionId = k == null ? "entity.unregistered" : "entity." + k.getNamespace() + "." + k.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private int range = 5, interval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }
        public Builder<T> sized(float w, float h) { width = w; height = h; return this; }
        public Builder<T> clientTrackingRange(int r) { range = r; return this; }
        public Builder<T> updateInterval(int i) { interval = i; return this; }
        /**
         * The flag is ignored and nothing stores it in this stub, unlike Minecraft, whose builder
         * keeps it for the built type.
         */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean b) { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, range, interval); }
    }
}
