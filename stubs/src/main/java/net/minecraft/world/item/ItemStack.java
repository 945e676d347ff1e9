// Stand-in for Minecraft's ItemStack: item, count and data components (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Holds an item, a count and a component map, saved to NBT. Components other than custom data and
 * block state survive saving only through an in-process table.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /**
     * Sends stacks as NBT through saveOptional, not as the game's binary count, item id and
     * component patch.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, s) -> buf.writeNbt((CompoundTag) s.saveOptional(buf.registryAccess())),
            buf -> parseOptional(buf.registryAccess(), buf.readNbt()));
    /**
     * This is the same codec as the optional one, so empty stacks pass, while the game's
     * STREAM_CODEC rejects them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    /** Components with no NBT form here are kept in this in-process table and saved as a reference to it. */
    private static final Map<Integer, Map<DataComponentType<?>, Object>> SIDE_TABLE = new HashMap<>();

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }
    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.defaultComponents);
    }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> comps) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(comps);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int c) { if (this != EMPTY) count = c; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public void limitSize(int max) { if (!isEmpty() && count > max) count = max; }
    public void consume(int n, LivingEntity entity) {
        if (entity == null || !(entity instanceof Player p && p.isCreative())) shrink(n);
    }
    public ItemStack split(int n) {
        int m = Math.min(n, getCount());
        ItemStack s = copyWithCount(m);
        shrink(m);
        return s;
    }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components); }
    public ItemStack copyWithCount(int c) { return isEmpty() ? EMPTY : new ItemStack(item, c, components); }
    public ItemStack copyAndClear() { ItemStack s = copy(); setCount(0); return s; }
    /**
     * Reads the item's default only, while the game reads the stack's max-stack-size component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    /**
     * Ignores damage, while in the game a damaged stack is not stackable.
     */
    public boolean isStackable() { return getMaxStackSize() > 1; }

    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }
    public boolean is(Holder<Item> h) { return getItem() == h.value(); }
    public boolean is(Predicate<Holder<Item>> p) { return p.test(getItemHolder()); }

    // ---- data components ----
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return isEmpty() ? null : (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T def) { T t = get(type); return t == null ? def : t; }
    public boolean has(DataComponentType<?> type) { return !isEmpty() && components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public <T> T update(DataComponentType<T> type, T def, UnaryOperator<T> f) { return set(type, f.apply(getOrDefault(type, def))); }
    public <T, U> T update(DataComponentType<T> type, T def, U arg, BiFunction<T, U, T> f) { return set(type, f.apply(getOrDefault(type, def), arg)); }

    // ---- names and use ----
    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    public Component getHoverName() {
        Component c = get(DataComponents.CUSTOM_NAME);
        return c != null ? c : getItem().getName(this);
    }
    /**
     * Returns the plain hover name here, while the game wraps it in brackets with rarity color and
     * a hover event.
     */
    public Component getDisplayName() { return getHoverName(); }
    /**
     * Delegates directly, without the game's adventure-mode check or item-use statistic.
     */
    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    // ---- comparison ----
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- saving ----
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return save(registries, new CompoundTag());
    }
    public Tag save(HolderLookup.Provider registries, Tag out) {
        CompoundTag tag = (CompoundTag) out;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            CompoundTag c = new CompoundTag();
            Map<DataComponentType<?>, Object> other = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
                // Only present components are written, so a default removed from the stack comes
                // back after parse, whereas the game records removals.
                if (Objects.equals(item.defaultComponents.get(e.getKey()), e.getValue())) continue;
                if (e.getKey() == DataComponents.CUSTOM_DATA) c.put("minecraft:custom_data", ((CustomData) e.getValue()).copyTag());
                else if (e.getKey() == DataComponents.BLOCK_STATE) {
                    CompoundTag p = new CompoundTag();
                    ((BlockItemStateProperties) e.getValue()).properties().forEach(p::putString);
                    c.put("minecraft:block_state", p);
                } else other.put(e.getKey(), e.getValue());
            }
            if (!other.isEmpty()) {
                synchronized (SIDE_TABLE) {
                    // Ids rise with each save and entries are never removed, so a saved ref means
                    // nothing in another process.
                    int id = SIDE_TABLE.size() + 1;
                    SIDE_TABLE.put(id, other);
                    c.putInt("stand_in:ref", id);
                }
            }
            if (!c.isEmpty()) tag.put("components", c);
        }
        return tag;
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag t) {
        if (!(t instanceof CompoundTag tag) || !tag.contains("id")) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) return Optional.empty();
        ItemStack s = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        if (tag.contains("components")) {
            CompoundTag c = tag.getCompound("components");
            if (c.contains("minecraft:custom_data")) s.set(DataComponents.CUSTOM_DATA, CustomData.of(c.getCompound("minecraft:custom_data")));
            if (c.contains("minecraft:block_state")) {
                CompoundTag p = c.getCompound("minecraft:block_state");
                Map<String, String> m = new LinkedHashMap<>();
                for (String k : p.getAllKeys()) m.put(k, p.getString(k));
                s.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(m));
            }
            if (c.contains("stand_in:ref")) {
                Map<DataComponentType<?>, Object> other;
                synchronized (SIDE_TABLE) { other = SIDE_TABLE.get(c.getInt("stand_in:ref")); }
                if (other != null) s.components.putAll(other);
            }
        }
        return Optional.of(s);
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag == null || tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
