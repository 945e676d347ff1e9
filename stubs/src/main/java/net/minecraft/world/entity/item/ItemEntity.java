// Stand-in for Minecraft's ItemEntity: a dropped stack lying in the level (host stand-in, written from the mod's calls).
package net.minecraft.world.entity.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack s) { item = s; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    /**
     * Besides the item's own update hook, this stub only counts down the pickup delay and discards
     * an empty stack, unlike Minecraft, which also ages the entity out and merges it with nearby
     * matching stacks.
     */
    @Override public void tick() {
        if (!item.isEmpty() && item.getItem().onEntityItemUpdate(item, this)) return;
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) discard();
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Item")) item = ItemStack.parseOptional(RegistryAccess.EMPTY, tag.getCompound("Item"));
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save(RegistryAccess.EMPTY));
    }
}
