// Stand-in for Minecraft's Entity (host stand-in, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds position, box, rotation, motion and saved data as plain fields; unlike the game's Entity,
 * it has no fire, water, pose or sound handling.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    public int tickCount;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision, noPhysics;
    private boolean shiftKeyDown, noGravity, invulnerable;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private RemovalReason removalReason;
    private Component customName;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        // Only the subclass's own entries go in; the game's Entity first defines shared ones such
        // as flags, air supply and custom name.
        this.entityData = b.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID u) { uuid = u; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }

    // ---- position ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double f) { return position.x + getBbWidth() * f; }
    public double getY(double f) { return position.y + getBbHeight() * f; }
    public double getZ(double f) { return position.z + getBbWidth() * f; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    /**
     * Always 85% of the box height here; the game returns the eye height stored with the entity's
     * dimensions, which a type can set otherwise.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float pt) { return getEyePosition(); }
    public Vec3 getPosition(float pt) { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); setBoundingBox(makeBoundingBox()); }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); setYRot(yRot); setXRot(xRot);
        xo = xOld = x; yo = yOld = y; zo = zOld = z; yRotO = yRot; xRotO = xRot;
    }
    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z, yRot, xRot); }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) { setPos(x, y, z); setRot(yRot, xRot); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float f) { yRot = f; }
    public void setXRot(float f) { xRot = f; }
    protected void setRot(float y, float x) { yRot = y % 360; xRot = x % 360; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float pt) { return calculateViewVector(xRot, yRot); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float p = xRot * (float) (Math.PI / 180), y = -yRot * (float) (Math.PI / 180);
        float cy = Mth.cos(y), sy = Mth.sin(y), cp = Mth.cos(p), sp = Mth.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    // ---- size ----
    public float getBbWidth() { return type == null ? 0.6F : type.getWidth(); }
    public float getBbHeight() { return type == null ? 1.8F : type.getHeight(); }
    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB b) { bb = b; }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    /** Plain movement: steps by the vector, stopping on top of the first solid block below. */
    public void move(MoverType type, Vec3 v) {
        // No horizontal or upward collision is tested; the game sweeps the box against block and
        // entity shapes on every axis.
        if (noPhysics) { setPos(getX() + v.x, getY() + v.y, getZ() + v.z); return; }
        double nx = getX() + v.x, ny = getY() + v.y, nz = getZ() + v.z;
        onGround = false;
        verticalCollision = false;
        if (v.y <= 0 && level != null) {
            // Scan down through the blocks passed this step for the first collision top at or below the feet.
            for (int y = (int) Math.floor(getY()); y >= (int) Math.floor(ny) - 1 && !onGround; y--) {
                BlockPos p = BlockPos.containing(nx, y, nz);
                VoxelShape shape = level.getBlockState(p).getCollisionShape(level, p);
                if (shape.isEmpty()) continue;
                double top = p.getY() + shape.bounds().maxY;
                if (top <= getY() + 1.0E-4 && ny <= top) { ny = top; onGround = verticalCollision = true; }
            }
        }
        setPos(nx, ny, nz);
        if (onGround) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
    }

    // ---- ticking ----
    public void tick() { baseTick(); }
    public void baseTick() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot;
        // Blocks' entityInside runs from here each tick; the game runs it at the end of move
        // instead.
        checkInsideBlocks();
    }
    protected void checkInsideBlocks() {
        if (level == null || bb == null) return;
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(bb.minX + 1.0E-7, bb.minY + 1.0E-7, bb.minZ + 1.0E-7),
                BlockPos.containing(bb.maxX - 1.0E-7, bb.maxY - 1.0E-7, bb.maxZ - 1.0E-7))) {
            BlockState s = level.getBlockState(p);
            if (!s.isAir()) s.entityInside(level, p, this);
        }
    }
    public void onAddedToLevel() {}
    public void onRemovedFromLevel() {}
    public void onClientRemoval() {}

    // ---- removal ----
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.entityRemoved(this);
        onRemovedFromLevel();
    }

    // ---- interaction ----
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * The game also lets damage that bypasses invulnerability through and treats fire-immune
     * entities as invulnerable to fire; this stub checks neither.
     */
    public boolean isInvulnerableTo(DamageSource source) { return invulnerable || isRemoved(); }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canChangeDimensions(Level from, Level to) { return true; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    /**
     * Reads the sneak key; the game checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }
    public ItemStack getPickResult() { return null; }

    /**
     * Plays nothing; the game plays the sound at the entity unless it is silent.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}
    public void playSound(net.minecraft.sounds.SoundEvent sound) {}
    public float getScale() { return 1.0F; }

    // ---- distances ----
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- names ----
    public Component getName() { return customName != null ? customName : type == null ? Component.literal(getClass().getSimpleName()) : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return uuid.toString(); }

    // ---- drops ----
    public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0); }
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0); }
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide) return null;
        // No pickup delay is set; the game gives dropped items its default delay.
        ItemEntity e = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(e);
        return e;
    }

    // ---- saving ----
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX())); pos.add(DoubleTag.valueOf(getY())); pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        // The game saves rotation as a two-float Rotation list, plus motion and other flags.
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        yRot = tag.getFloat("YRot");
        // NeoForgeData written by saveWithoutId is not read back; the game restores persistent
        // data from it.
        xRot = tag.getFloat("XRot");
        readAdditionalSaveData(tag);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + " @ " + position + "]"; }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
    }
}
