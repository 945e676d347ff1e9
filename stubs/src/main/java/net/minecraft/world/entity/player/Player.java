// Stand-in for Minecraft's Player (host stand-in, written from the mod's calls).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final String name;
    /** Stand-in record: every message shown to this player (chat and action bar), in order. */
    public final List<Component> receivedMessages = new ArrayList<>();

    /** Stand-in constructor: level and player name (the UUID is derived from the name). */
    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    /**
     * Always true here, unlike Minecraft, which asks the level whether the position may be
     * touched.
     */
    public boolean mayInteract(Level level, BlockPos pos) { return true; }
    public boolean mayBuild() { return abilities.mayBuild; }
    /**
     * Always true here, unlike Minecraft, which compares the level against the player's operator
     * permission level.
     */
    public boolean hasPermissions(int level) { return true; }
    @Override public Component getName() { return Component.literal(name); }
    @Override public String getScoreboardName() { return name; }
    public String getGameProfileName() { return name; }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }
    /** Worn items come from the inventory's armour slots (feet 0 .. head 3). */
    @Override public ItemStack getItemBySlot(net.minecraft.world.entity.EquipmentSlot slot) {
        int i = slot.ordinal() - net.minecraft.world.entity.EquipmentSlot.FEET.ordinal();
        return i >= 0 && i < 4 ? inventory.armor.get(i) : super.getItemBySlot(slot);
    }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    /**
     * Both flags are ignored here and the stack is just spawned below eye height, unlike
     * Minecraft, which throws the item forward with a pickup delay and records the thrower when
     * traceItem is set.
     */
    public ItemEntity drop(ItemStack stack, boolean traceItem) { return spawnAtLocation(stack, getEyeHeight() - 0.3F); }
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean traceItem) { return drop(stack, traceItem); }

    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    /** Shows a message; recorded in receivedMessages. */
    public void displayClientMessage(Component msg, boolean actionBar) { receivedMessages.add(msg); }
    /**
     * The actionBar flag is ignored here, unlike Minecraft, which sends it to the action bar
     * instead of chat.
     */
    public void sendSystemMessage(Component msg) { receivedMessages.add(msg); }

    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }
    /**
     * Opens nothing and always gives an empty result here, unlike Minecraft's server player, which
     * opens the menu and returns its container id.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return OptionalInt.empty(); }
    public void closeContainer() { doCloseContainer(); }
    protected void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Entity interaction as the game routes it: the entity first, then the held item on a living target. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        InteractionResult r = target.interact(this, hand);
        if (r.consumesAction()) return r;
        if (!stack.isEmpty() && target instanceof LivingEntity le) {
            ItemStack copy = isCreative() ? stack.copy() : stack;
            InteractionResult r2 = copy.interactLivingEntity(this, le, hand);
            if (r2.consumesAction()) {
                if (copy.isEmpty() && !isCreative()) setItemInHand(hand, ItemStack.EMPTY);
                return r2;
            }
        }
        return InteractionResult.PASS;
    }

    @Override public void tick() {
        super.tick();
        inventory.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }
    @Override public Vec3 getEyePosition() { return new Vec3(getX(), getY() + 1.62, getZ()); }
    /**
     * Fixed here for every pose, unlike Minecraft, where the eye height drops when crouching or
     * swimming.
     */
    @Override public float getEyeHeight() { return 1.62F; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); inventory.selected = tag.getInt("SelectedItemSlot"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("SelectedItemSlot", inventory.selected); }
}
