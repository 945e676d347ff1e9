// Stand-in for Minecraft's LivingEntity (host stand-in, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

public abstract class LivingEntity extends Entity {
    private float health;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final Map<Attribute, Double> baseValues = new HashMap<>();
    /** Stand-in record of the last damage taken. */
    public DamageSource lastDamageSource;
    public float lastDamageAmount;
    public int hurtTime, deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public InteractionHand swingingArm;
    public boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public double getAttributeValue(Holder<Attribute> a) { return baseValues.getOrDefault(a.value(), a.value().getDefaultValue()); }

    /**
     * This stub subtracts the full amount from health with no armour or effect reduction and no
     * invulnerability window, unlike Minecraft, which reduces damage and briefly ignores repeat
     * hits after one lands.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        lastDamageSource = source;
        lastDamageAmount = amount;
        hurtTime = 10;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    /**
     * The entity is removed at once in this stub, unlike Minecraft, which keeps a dying entity in
     * the level while its death animation plays.
     */
    public void die(DamageSource source) { remove(RemovalReason.KILLED); }
    public void heal(float f) { setHealth(health + f); }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getMainHandItem() : slot == EquipmentSlot.OFFHAND ? getOffhandItem() : ItemStack.EMPTY;
    }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * The send flag is ignored here, unlike Minecraft, which uses it to broadcast the swing to
     * other players.
     */
    public void swing(InteractionHand hand, boolean send) { swingingArm = hand; swinging = true; }
    /**
     * Always 0 in this stub, unlike Minecraft, which computes swing progress from the swing time
     * and partial tick.
     */
    public float getAttackAnim(float pt) { return 0; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (level() == null) return;
        FluidState fs = level().getFluidState(blockPosition());
        if (!fs.isEmpty() && fs.getFluidType() != null) fs.getFluidType().move(fs, this, getDeltaMovement(), 0.08);
    }
}
