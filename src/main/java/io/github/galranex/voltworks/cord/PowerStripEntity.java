package io.github.galranex.voltworks.cord;

import io.github.galranex.voltworks.reel.LooseEndPhysics;
import io.github.galranex.voltworks.reel.ReelPlugItem;
import io.github.galranex.voltworks.registry.VoltworksEntities;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * A free-standing power strip, optionally corded to a socket. Left alone it hangs and falls with the
 * shared {@link LooseEndPhysics}; a player can also carry it in their hands.
 */
public class PowerStripEntity extends Entity {
    /** The socket block the strip's cord runs to, or empty when it has none. */
    private static final EntityDataAccessor<Optional<BlockPos>> SOCKET =
            SynchedEntityData.defineId(PowerStripEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);

    /** Entity id of the player carrying the strip, or {@code -1}. */
    private static final EntityDataAccessor<Integer> CARRIER =
            SynchedEntityData.defineId(PowerStripEntity.class, EntityDataSerializers.INT);

    /** The socket this strip is currently registered under in {@link StripLinks} on the client. */
    @Nullable
    private BlockPos linked;

    /**
     * Client interpolation target from the last server update; lerpSteps counts the client ticks
     * left to reach it, and 0 means the strip is not interpolating.
     */
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYaw;

    /** One stable reference, so the same supplier that was put into {@link StripLinks} can be removed. */
    private final Supplier<StripLinks.Placement> link = () -> placement(StripLinks.partialTick);

    public PowerStripEntity(EntityType<? extends PowerStripEntity> type, Level level) {
        super(type, level);
    }

    public PowerStripEntity(Level level, Vec3 at, double yaw) {
        this(VoltworksEntities.POWER_STRIP.get(), level);
        setPos(at.x, at.y, at.z);
        setYaw(yaw);
        // Matching the previous yaw to the new one keeps the first rendered frame from sweeping in
        // from a yaw of 0.
        yRotO = getYRot();
    }

    /** The strip's yaw in radians. */
    public double yaw() {
        // The entity stores rotation in degrees; this converts it, so 90° reads as π/2.
        return Math.toRadians(getYRot());
    }

    public void setYaw(double yaw) {
        // Wrapping keeps the stored degrees within [-180, 180), so 3π/2 rad (270°) is stored as
        // -90°.
        setYRot((float) Mth.wrapDegrees(Math.toDegrees(yaw)));
    }

    public double yaw(float pt) {
        // rotLerp takes the short way across the wrap, so 170° to -170° turns through 180° rather
        // than back through 0°.
        return Math.toRadians(Mth.rotLerp(pt, yRotO, getYRot()));
    }

    /**
     * Where the strip is drawn: in the carrier's hands on the client while it is carried, otherwise at
     * its interpolated position and yaw.
     */
    public StripLinks.Placement placement(float pt) {
        Player p = carrier();
        // Only the client draws from the hands; on the server carry() has already moved the entity
        // there.
        if (p != null && level().isClientSide) {
            Vec3 at = held(p, pt);
            return new StripLinks.Placement(at, heldYaw(p, at, pt));
        }
        return new StripLinks.Placement(getPosition(pt), yaw(pt));
    }

    @Nullable
    public Player carrier() {
        int id = entityData.get(CARRIER);
        // An id of -1, or one naming an absent or dead entity, reads as not carried.
        return id >= 0 && level().getEntity(id) instanceof Player p && p.isAlive() ? p : null;
    }

    private void setCarrier(@Nullable Player p) {
        entityData.set(CARRIER, p == null ? -1 : p.getId());
    }

    /** The plug point of this strip's own socket, or null when it has none or it is not loaded. */
    @Nullable
    private Vec3 socketAnchor() {
        BlockPos socket = socket();
        // An unloaded socket gives null, so a held strip is then not clamped to cord reach.
        return socket != null && level().isLoaded(socket)
                ? LooseCords.plugWorld(level(), socket, SocketBlock.CORD_POSITIVE)
                : null;
    }

    /** Where the carrier's hands hold the strip, kept within cord reach of its socket. */
    private Vec3 held(Player p, float pt) {
        Vec3 eye = p.getEyePosition(pt);
        Vec3 look = p.getViewVector(pt);
        Vector3d target = StripGeometry.holdTarget(
                new Vector3d(eye.x, eye.y, eye.z), new Vector3d(look.x, look.y, look.z));
        Vec3 anchor = socketAnchor();
        if (anchor != null) {
            target = StripGeometry.clampToCord(target, new Vector3d(anchor.x, anchor.y, anchor.z));
        }
        return new Vec3(target.x, target.y, target.z);
    }

    /** The yaw of a held strip: facing its socket, or the carrier when there is none. */
    private double heldYaw(Player p, Vec3 at, float pt) {
        Vec3 anchor = socketAnchor();
        Vec3 toward = anchor != null ? anchor : p.getPosition(pt);
        // With no socket the strip turns toward the carrier's feet position rather than their eye.
        return StripGeometry.yawToward(toward.x - at.x, toward.z - at.z, yaw(pt));
    }

    @Nullable
    public BlockPos socket() {
        return entityData.get(SOCKET).orElse(null);
    }

    public void setSocket(@Nullable BlockPos socket) {
        entityData.set(SOCKET, Optional.ofNullable(socket));
    }

    public boolean carriedBy(Player p) {
        return entityData.get(CARRIER) == p.getId();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults are the "none" values that socket(), carrier() and carry() test for.
        builder.define(SOCKET, Optional.empty());
        builder.define(CARRIER, -1);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }

        if (!(level() instanceof ServerLevel sl)) return;
        LooseCords cords = LooseCords.get(sl);
        // Cord bookkeeping runs every server tick, carried or not, and supplies the tether point
        // or null.
        Vec3 anchor = cords.stripTick(this);

        if (!carry(sl)) {
            Vec3 before = position();
            fall(anchor);
            // Once it has moved, turn the strip to face its anchor.
            Vec3 moved = position().subtract(before);
            // A squared threshold of 1.0E-6 means a move under 0.001 blocks leaves the yaw alone,
            // so a resting strip does not twitch.
            if (anchor != null && moved.lengthSqr() > 1.0E-6) {
                setYaw(StripGeometry.yawToward(anchor.x - getX(), anchor.z - getZ(), yaw()));
            }
        }
    }

    /**
     * Moves a carried strip into the carrier's hands. Returns true while it is held; a carrier that is
     * gone or in another level is cleared.
     */
    private boolean carry(ServerLevel sl) {
        // The raw id is checked first so an uncarried strip never looks up an entity.
        if (entityData.get(CARRIER) < 0) return false;
        Player p = carrier();
        // Carrier gone (or in another level): drop the strip where it stands.
        if (!(p instanceof ServerPlayer sp) || p.level() != sl) {
            setCarrier(null);
            return false;
        }

        // A partial tick of 1.0 is the carrier's current-tick pose, which is all the server has.
        Vec3 at = held(sp, 1.0F);

        // Held too far from the eye, the strip slips out of the hands.
        Vec3 eye = sp.getEyePosition();
        if (StripGeometry.slips(
                new Vector3d(eye.x, eye.y, eye.z), new Vector3d(at.x, at.y, at.z))) {
            setCarrier(null);
            sp.displayClientMessage(Component.translatable("voltworks.power_strip.slipped")
                    .withStyle(ChatFormatting.RED), true);
            sl.playSound(null, sp.blockPosition(), SoundEvents.LEASH_KNOT_BREAK,
                    SoundSource.PLAYERS, 0.8F, 1.2F);
            return false;
        }

        // Velocity is zeroed so a strip that slips or is put down starts falling from rest.
        setDeltaMovement(Vec3.ZERO);
        setPos(at.x, at.y, at.z);
        setYaw(heldYaw(sp, at, 1.0F));
        return true;
    }

    private void fall(@Nullable Vec3 anchor) {
        // Inside a full block with a free block above: lift the strip onto the block's top.
        BlockPos in = BlockPos.containing(getX(), getY() + 0.01, getZ());
        if (level().getBlockState(in).isCollisionShapeFullBlock(level(), in)
                && !level().getBlockState(in.above()).isCollisionShapeFullBlock(level(), in.above())) {
            setPos(getX(), in.getY() + 1, getZ());
        }

        // Tethered to the anchor when there is one, otherwise unbounded.
        Vector3d pos = new Vector3d(getX(), getY(), getZ());
        Vec3 dv = getDeltaMovement();
        Vector3d vel = new Vector3d(dv.x, dv.y, dv.z);
        LooseEndPhysics.Step step = anchor != null
                ? LooseEndPhysics.step(pos, vel, new Vector3d(anchor.x, anchor.y, anchor.z),
                        StripGeometry.CENTER_REACH)
                : LooseEndPhysics.step(pos, vel, pos, Double.POSITIVE_INFINITY);
        setDeltaMovement(step.velocity().x, step.velocity().y, step.velocity().z);
        if (step.teleport()) {
            // A teleport step is placed directly and skips block collisions.
            setPos(step.move().x, step.move().y, step.move().z);
        } else {
            // A real move, so block collisions apply.
            move(MoverType.SELF, new Vec3(step.move().x, step.move().y, step.move().z));
        }
        // Friction; a grounded strip stops falling.
        Vec3 after = getDeltaMovement();
        Vector3d f = LooseEndPhysics.friction(
                new Vector3d(after.x, after.y, after.z), onGround());
        // Cancelling downward velocity on the ground stops it building up tick after tick.
        setDeltaMovement(f.x, onGround() && f.y < 0 ? 0 : f.y, f.z);
    }

    private void clientTick() {
        Player p = carrier();
        if (p != null) {
            // Carried: follow the carrier's hands directly.
            Vec3 at = held(p, 1.0F);
            setPos(at.x, at.y, at.z);
            setYaw(heldYaw(p, at, 1.0F));
            // Clearing pending interpolation keeps a released strip from replaying a stale server
            // position.
            lerpSteps = 0;
        } else if (lerpSteps > 0) {
            // Otherwise step toward the last position sent by the server.
            setPos(getX() + (lerpX - getX()) / lerpSteps,
                    getY() + (lerpY - getY()) / lerpSteps,
                    getZ() + (lerpZ - getZ()) / lerpSteps);
            // Wrapping the difference turns the short way: from 170° toward -170° is +20°, not
            // -340°.
            setYRot(getYRot() + Mth.wrapDegrees(lerpYaw - getYRot()) / lerpSteps);
            lerpSteps--;
        }

        // Keep the StripLinks registration in step with the current socket.
        BlockPos socket = socket();
        // The old registration must go before a new one is added, or a link would linger under the
        // previous socket.
        if (linked != null && !linked.equals(socket)) {
            // Removal needs the same supplier instance that was put in, hence the single final
            // field.
            StripLinks.remove(level(), linked, link);
            linked = null;
        }
        if (socket != null && linked == null) {
            linked = socket;
            StripLinks.put(level(), socket, link);
        }
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYaw = yRot;
        // The server's step count is ignored: one step means the next client tick jumps straight
        // to the sent position.
        lerpSteps = 1;
    }

    @Override
    public void onClientRemoval() {
        // Without this the StripLinks entry would outlive the entity on the client.
        if (linked != null) StripLinks.remove(level(), linked, link);
        linked = null;
        super.onClientRemoval();
    }

    @Override
    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) {
        // Only the main hand interacts.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack held = player.getMainHandItem();
        boolean cutters = LooseCords.isCutters(held);
        boolean cord = LooseCords.isLooseCord(held);
        // An item that is both a loose cord and a reel plug is handled as a cord.
        boolean reelPlug = !cord && held.getItem() instanceof ReelPlugItem;
        // Any other held item leaves the strip for the item's own use.
        if (!held.isEmpty() && !cutters && !cord && !reelPlug) return InteractionResult.PASS;
        // The client reports success so the hand swings; all changes happen on the server.
        if (!(level() instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }

        LooseCords cords = LooseCords.get(sl);
        // The hit vector is relative to the entity; undoing the yaw gives a point in the strip's
        // own frame.
        Vector3d px = StripGeometry.unturn(yaw(), new Vector3d(hit.x, hit.y, hit.z));
        int outlet = StripGeometry.outletAt(px);

        // Plugging takes precedence over cutting.
        if (cord) {
            // Into the outlet aimed at, otherwise the nearest one.
            if (cords.plugHeldStrip(sp, held, this, outlet >= 0 ? outlet : nearest(px))) {
                // A successful plug empties the whole held stack.
                held.setCount(0);
            }
            return InteractionResult.SUCCESS;
        }
        if (reelPlug) {
            if (cords.plugReelStrip(sp, held, this, outlet >= 0 ? outlet : nearest(px))) {
                held.setCount(0);
            }
            return InteractionResult.SUCCESS;
        }

        if (cutters) {
            // Use the aimed outlet; if that does nothing, stow the strip.
            if (!cords.useStripOutlet(sp, this, outlet, true)) cords.stowStrip(sp, this);
            return InteractionResult.SUCCESS;
        }

        // Empty-handed: a carried strip is put down, sneaking picks it up, otherwise the outlet is
        // used, a plug pulled, or the strip is carried.
        if (carriedBy(sp)) {
            setCarrier(null);
            sl.playSound(null, blockPosition(), SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
            return InteractionResult.SUCCESS;
        }
        if (sp.isShiftKeyDown()) {
            cords.pickUpStrip(sp, this);
            return InteractionResult.SUCCESS;
        }
        // The strip is only picked up for carrying when neither the outlet nor a plug pull did
        // anything.
        if (!cords.useStripOutlet(sp, this, outlet, false) && !cords.pullPlug(sp, this)) {
            setCarrier(sp);
            sl.playSound(null, blockPosition(), SoundEvents.ITEM_FRAME_ADD_ITEM,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
            sp.displayClientMessage(Component.translatable("voltworks.power_strip.carried"), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** The outlet whose centre is nearest to {@code px} along x. */
    private static int nearest(Vector3d px) {
        int best = StripGeometry.OUTLETS[0];
        for (int supply : StripGeometry.OUTLETS) {
            if (Math.abs(px.x - StripGeometry.centerX(supply))
                    < Math.abs(px.x - StripGeometry.centerX(best))) {
                best = supply;
            }
        }
        return best;
    }

    @Override
    public boolean isPickable() {
        // Being pickable lets clicks reach interactAt.
        return !isRemoved();
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        // Attacks and damage are both ignored, so hitting never breaks the strip.
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        // A strip cannot travel between levels; a carrier in another level drops it in carry().
        return false;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(VoltworksItems.POWER_STRIP_ITEM.get());
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only destroying removals notify the cord data, with a flag marking a kill; unloading
        // leaves the strip's cords in place.
        if (reason.shouldDestroy() && level() instanceof ServerLevel sl) {
            LooseCords.get(sl).stripGone(this, reason == RemovalReason.KILLED);
        }
        super.remove(reason);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The carrier is never saved, so a reloaded strip always starts uncarried.
        if (tag.contains("Socket")) setSocket(BlockPos.of(tag.getLong("Socket")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        BlockPos socket = socket();
        // The socket is stored as a packed long, which BlockPos.of reverses on load.
        if (socket != null) tag.putLong("Socket", socket.asLong());
    }
}
