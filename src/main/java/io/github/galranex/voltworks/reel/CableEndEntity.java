/*
 * Represents a free cable end as an entity simulated on the server in one of two modes, chosen by
 * the constructor. A reel end is tethered to its reel's outlet by the reel's stored length. A cord
 * end is tethered to whatever holds the cord's other end, by its reach. Tether targets are kept in
 * synched entity data so the client can also find the other end, while physics, ownership checks
 * and discards run only on the server. Each server tick lifts the end out of solid blocks, steps
 * LooseEndPhysics toward the anchor, applies friction, and then lets the reel or the LooseCords
 * registry decide whether the end survives. Interaction and removal are sent to that same owner.
 */
package io.github.galranex.voltworks.reel;

import io.github.galranex.voltworks.cord.LooseCords;
import io.github.galranex.voltworks.cord.PowerStripEntity;
import io.github.galranex.voltworks.cord.StripGeometry;
import io.github.galranex.voltworks.registry.VoltworksEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One loose end of a cable, as a physics entity simulated by {@link LooseEndPhysics}: either owned by a reel, or one end
 * of a loose cord (see {@link LooseCords}).
 */
public class CableEndEntity extends Entity {

    /**
     * Position of the owning reel. Cord ends keep the BlockPos.ZERO default.
     */
    private static final EntityDataAccessor<BlockPos> REEL =
            SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.BLOCK_POS);
    /** Loose-cord mode: the cord id, or "" for a reel-owned end. */
    private static final EntityDataAccessor<String> CORD =
            SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.STRING);
    /**
     * Which end of the cord this entity is. otherEnd looks for an entity with the same cord id and
     * a different value.
     */
    private static final EntityDataAccessor<Integer> END = SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.INT);
    /**
     * Tether length. It bounds cord physics and sizes the otherEnd search.
     */
    private static final EntityDataAccessor<Float> REACH = SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<BlockPos> OTHER_POS =
            SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * A value of 0 or more means the other end is plugged in at OTHER_POS, and otherAt resolves it
     * through LooseCords.plugWorld. A value of -1 means it is not plugged in.
     */
    private static final EntityDataAccessor<Integer> OTHER_SUPPLY = SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.INT);
    /** The network id of the player holding the other end, or -1. */
    private static final EntityDataAccessor<Integer> OTHER_PLAYER = SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.INT);
    /** The network id of a power strip at the other end, or -1. */
    private static final EntityDataAccessor<Integer> OTHER_STRIP = SynchedEntityData.defineId(CableEndEntity.class, EntityDataSerializers.INT);

    /**
     * Only the string form is synched, so on the client this is filled by parsing CORD on first
     * use.
     */
    @Nullable private UUID cordId;
    /**
     * Last found other end, reused until that entity is removed.
     */
    @Nullable private CableEndEntity otherCache;

    public CableEndEntity(EntityType<? extends CableEndEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Reel-mode constructor. CORD stays empty, so isCord() is false. The starting yaw is random.
     */
    public CableEndEntity(Level level, BlockPos reel, Vec3 pos, Vec3 motion) {
        this(VoltworksEntities.CABLE_END.get(), level);
        entityData.set(REEL, reel);
        setPos(pos.x, pos.y, pos.z);
        setDeltaMovement(motion);
        setYRot(level.random.nextFloat() * 360f);
    }

    /**
     * Cord-mode constructor. It sets the cached UUID and its synched string form together.
     */
    public CableEndEntity(Level level, UUID cord, int end, float reach, Vec3 pos, Vec3 motion) {
        this(VoltworksEntities.CABLE_END.get(), level);
        this.cordId = cord;
        entityData.set(CORD, cord.toString());
        entityData.set(END, end);
        entityData.set(REACH, reach);
        setPos(pos.x, pos.y, pos.z);
        setDeltaMovement(motion);
        setYRot(level.random.nextFloat() * 360f);
    }

    public boolean isCord() {
        return !entityData.get(CORD).isEmpty();
    }

    @Nullable
    public UUID cordId() {
        // An unparsable string returns null without caching, so it is parsed again on every call.
        if (cordId == null && isCord()) {
            try {
                cordId = UUID.fromString(entityData.get(CORD));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return cordId;
    }

    public int end() {
        return entityData.get(END);
    }

    public float reach() {
        return entityData.get(REACH);
    }

    /** The fixed end this one is tethered to, the player (if any) holding it, and the tether reach. */
    public void setOther(BlockPos pos, int supply, int player, float reach) {
        // This also overwrites REACH, so the tether length follows the latest call.
        entityData.set(OTHER_POS, pos);
        entityData.set(OTHER_SUPPLY, supply);
        entityData.set(OTHER_PLAYER, player);
        entityData.set(REACH, reach);
    }

    public void setOtherStrip(int strip) {
        entityData.set(OTHER_STRIP, strip);
    }

    @Nullable
    public PowerStripEntity otherStrip() {
        int id = entityData.get(OTHER_STRIP);
        // A -1 id, or an id that does not resolve to a power strip in this level, gives null.
        return id >= 0 && level().getEntity(id) instanceof PowerStripEntity s ? s : null;
    }

    public BlockPos otherPos() {
        return entityData.get(OTHER_POS);
    }

    public int otherSupply() {
        return entityData.get(OTHER_SUPPLY);
    }

    @Nullable
    public Player otherHolder() {
        int id = entityData.get(OTHER_PLAYER);
        return id >= 0 && level().getEntity(id) instanceof Player p ? p : null;
    }

    /** The other end of the same cord, if it's loaded and still there. */
    @Nullable
    public CableEndEntity otherEnd() {
        if (otherCache != null && !otherCache.isRemoved()) return otherCache;
        otherCache = null;
        UUID id = cordId();
        if (id == null) return null;
        // The search box reaches the tether length plus 8 blocks. With reach 6, an other end more
        // than 14 blocks away along any axis is not found.
        double r = reach() + 8;
        for (CableEndEntity e : level().getEntitiesOfClass(CableEndEntity.class, getBoundingBox().inflate(r),
                other -> other != this && id.equals(other.cordId()) && other.end() != end())) {
            otherCache = e;
            return e;
        }
        return null;
    }

    @Nullable
    public Vec3 otherAt(float pt) {
        // The anchor is resolved in priority order: plugged supply, holding player, power strip
        // input, then the other cord end. A plug in an unloaded chunk gives null instead of
        // falling through to the next option.
        int supply = otherSupply();
        if (supply >= 0) {
            return level().isLoaded(otherPos()) ? LooseCords.plugWorld(level(), otherPos(), supply, pt) : null;
        }
        Player p = otherHolder();
        // The anchor sits at 55% of the holder's height, about 0.99 blocks above the feet for a
        // player 1.8 blocks tall.
        if (p != null) return p.getPosition(pt).add(0, p.getBbHeight() * 0.55, 0);
        PowerStripEntity strip = otherStrip();
        if (strip != null) return strip.placement(pt).node(StripGeometry.INPUT);
        CableEndEntity o = otherEnd();
        return o == null ? null : o.getPosition(pt);
    }

    public BlockPos reelPos() {
        return entityData.get(REEL);
    }

    @Nullable
    public CableReelBlockEntity reel() {
        BlockPos pos = reelPos();
        if (!level().isLoaded(pos) || !(level().getBlockEntity(pos) instanceof CableReelBlockEntity be)) return null;
        // On the server, the reel must still list this entity as its loose end.
        return level().isClientSide || be.isLooseEnd(getUUID()) ? be : null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // An empty CORD means reel mode, and -1 means no other supply, player or strip.
        builder.define(REEL, BlockPos.ZERO);
        builder.define(CORD, "");
        builder.define(END, 0);
        builder.define(REACH, 1.0f);
        builder.define(OTHER_POS, BlockPos.ZERO);
        builder.define(OTHER_SUPPLY, -1);
        builder.define(OTHER_PLAYER, -1);
        builder.define(OTHER_STRIP, -1);
    }

    @Override
    public void tick() {
        super.tick();
        // Physics and ownership checks run only on the server. The client shows the synched
        // position.
        if (level().isClientSide) return;

        // Lift the end out of a full block it sank into, if the block above is free.
        BlockPos in = BlockPos.containing(getX(), getY() + 0.01, getZ());
        // The +0.01 makes an end resting exactly on top of a block at y=65.0 test block 65, not
        // the block below. An end at y=64.2 inside a full block, with a free block above, is set
        // to y=65.
        if (level().getBlockState(in).isCollisionShapeFullBlock(level(), in)
                && !level().getBlockState(in.above()).isCollisionShapeFullBlock(level(), in.above())) {
            setPos(getX(), in.getY() + 1, getZ());
        }
        org.joml.Vector3d pos = new org.joml.Vector3d(getX(), getY(), getZ());
        Vec3 dv = getDeltaMovement();
        org.joml.Vector3d vel = new org.joml.Vector3d(dv.x, dv.y, dv.z);

        // A reel end whose reel chunk is not loaded gets no reel and falls to the untethered case.
        CableReelBlockEntity be = isCord() ? null : level().isLoaded(reelPos()) ? reel() : null;
        // Partial tick 1 gives the other end's current position.
        Vec3 anchor = isCord() ? otherAt(1) : null;

        LooseEndPhysics.Step step;
        // Cord ends are tethered to the anchor at their reach. Reel ends are tethered to the
        // outlet by the reel's stored length. With neither, the step gets its own position and an
        // infinite length.
        if (anchor != null) {
            step = LooseEndPhysics.step(pos, vel, new org.joml.Vector3d(anchor.x, anchor.y, anchor.z), reach());
        } else if (be != null) {
            Vec3 o = be.outletWorld();
            step = LooseEndPhysics.step(pos, vel, new org.joml.Vector3d(o.x, o.y, o.z), be.stored());
        } else {
            step = LooseEndPhysics.step(pos, vel, pos, Double.POSITIVE_INFINITY);
        }

        setDeltaMovement(step.velocity().x , step.velocity().y, step.velocity().z);
        // Teleport steps set the position directly instead of moving with collision.
        if (step.teleport()) {
            setPos(step.move().x, step.move().y, step.move().z);
        } else {
            move(MoverType.SELF, new Vec3(step.move().x, step.move().y, step.move().z));
        }

        // Apply drag, and drop downward motion while on the ground.
        Vec3 after = getDeltaMovement();
        org.joml.Vector3d f = LooseEndPhysics.friction(new org.joml.Vector3d(after.x, after.y, after.z), onGround());
        setDeltaMovement(f.x, onGround() && f.y < 0 ? 0 : f.y, f.z);

        // This runs after the physics step, so an end discarded here has still moved this tick.
        serverTick();
    }

    private void serverTick() {
        if (isCord()) {
            // The registry's entityTick decides survival: true keeps the end, false discards it.
            // In a non-server level the end is neither ticked by the registry nor discarded.
            if (!(level() instanceof ServerLevel sl) || LooseCords.get(sl).entityTick(this)) return;
            discard();
            return;
        }
        BlockPos pos = reelPos();
        if (!level().isLoaded(pos)) return; // don't discard while the reel's chunk is unloaded
        CableReelBlockEntity be = reel();
        if (be == null) {
            discard(); // the reel is gone or no longer tracks this end
            return;
        }
        // Periodically report this end's position to the reel.
        if (tickCount % 20 == 0) be.looseSeen(blockPosition());
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client reports SUCCESS without acting, and the server does the pick-up or cut.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (isCord()) {
            // Cutters cut the cord; anything else picks the end up.
            if (player instanceof ServerPlayer sp && level() instanceof ServerLevel sl) {
                if (LooseCords.isCutters(player.getMainHandItem())) LooseCords.get(sl).cutEntity(sp, this);
                else LooseCords.get(sl).pickUp(sp, this);
            }
            return InteractionResult.SUCCESS;
        }
        CableReelBlockEntity be = reel();
        if (be == null) {
            // A reel end whose reel no longer tracks it is removed when interacted with.
            discard();
        } else if (player instanceof ServerPlayer sp) {
            be.pickUpLoose(sp, this);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isPickable() {
        // Being pickable lets the crosshair target the end, so interact can be reached.
        return !isRemoved();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // ignores all damage
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Cord ends notify only LooseCords and skip the reel notification below. Only destroying
        // removal reasons are reported, so an unload does not count as the end being gone.
        if (isCord() && reason.shouldDestroy() && level() instanceof ServerLevel sl) {
            // Let the loose cords registry handle the destroyed cord end.
            LooseCords.get(sl).entityGone(this);
            super.remove(reason);
            return;
        }
        // Tell the reel its loose end is gone.
        if (!level().isClientSide && reason.shouldDestroy() && level().isLoaded(reelPos())
                && level().getBlockEntity(reelPos()) instanceof CableReelBlockEntity be) {
            be.looseGone(getUUID());
        }
        super.remove(reason);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The reel position is always read, and the cord fields only when a Cord UUID is stored.
        // The other-player and strip network ids are not saved, so they keep their -1 defaults
        // after loading.
        entityData.set(REEL, BlockPos.of(tag.getLong("Reel")));
        if (tag.hasUUID("Cord")) {
            cordId = tag.getUUID("Cord");
            entityData.set(CORD, cordId.toString());
            entityData.set(END, tag.getInt("End"));
            entityData.set(REACH, tag.getFloat("Reach"));
            entityData.set(OTHER_POS, BlockPos.of(tag.getLong("OtherPos")));
            // A missing OtherSupply reads as -1, because getInt's default of 0 would mean plugged
            // into supply 0.
            entityData.set(OTHER_SUPPLY, tag.contains("OtherSupply") ? tag.getInt("OtherSupply") : -1);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The reel position is written even for cord ends, where it holds BlockPos.ZERO.
        tag.putLong("Reel", reelPos().asLong());
        UUID id = cordId();
        if (id != null) {
            tag.putUUID("Cord", id);
            tag.putInt("End", end());
            tag.putFloat("Reach", reach());
            tag.putLong("OtherPos", otherPos().asLong());
            tag.putInt("OtherSupply", otherSupply());
        }
    }
}
