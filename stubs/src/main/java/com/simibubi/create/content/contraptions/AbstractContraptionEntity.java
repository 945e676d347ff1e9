// Stand-in for Create's AbstractContraptionEntity (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

/**
 * The entity carrying a {@link Contraption}. Local positions are relative to the anchor block at
 * {@link #getAnchorVec()}; the subclass says how they are turned. Saved data carries the contraption.
 */
public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected void setContraption(Contraption contraption) {
        this.contraption = contraption;
        if (contraption != null) contraption.onEntityCreated(this);
    }

    public Contraption getContraption() { return contraption; }

    /** The world position of the anchor block's lower corner. */
    public Vec3 getAnchorVec() { return position(); }

    /** Turns a vector about the anchor block's centre as the contraption is turned now. */
    public abstract Vec3 applyRotation(Vec3 localPos, float partialTicks);

    public abstract Vec3 reverseRotation(Vec3 localPos, float partialTicks);

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        Vec3 c = new Vec3(.5, .5, .5);
        return reverseRotation(globalVec.subtract(getAnchorVec()).subtract(c), partialTicks).add(c);
    }

    protected abstract StructureTransform makeStructureTransform();

    /** Puts the blocks back into the world where the contraption now stands, and removes this entity. */
    public void disassemble() {
        if (!isAlive() || level().isClientSide || contraption == null) return;
        StructureTransform transform = makeStructureTransform();
        contraption.stop(level());
        contraption.addBlocksToWorld(level(), transform);
        discard();
    }

    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {}

    @Override
    public void tick() {
        if (contraption == null) {
            if (!level().isClientSide) discard();
            return;
        }
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        super.tick();
        tickContraption();
        contraption.onEntityTick(level());
    }

    protected abstract void tickContraption();

    /** A player used the block at {@code localPos}: its moving interaction behaviour, if any, handles it. */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand hand) {
        if (contraption == null) return false;
        StructureBlockInfo info = contraption.getBlocks().get(localPos);
        if (info == null) return false;
        MovingInteractionBehaviour behaviour = MovingInteractionBehaviour.REGISTRY.get(info.state().getBlock());
        return behaviour != null && behaviour.handlePlayerInteraction(player, hand, localPos, this);
    }

    /** Finds the first carried block along the player's view and hands the click to it. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        BlockPos local = pickBlock(player);
        if (local == null) return InteractionResult.PASS;
        return handlePlayerInteraction(player, local, Direction.UP, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** Steps along the player's view ray in local space (1/16 block steps) to the first carried block. */
    public BlockPos pickBlock(Player player) {
        if (contraption == null) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 2));
        Vec3 from = toLocalVector(eye, 1);
        Vec3 to = toLocalVector(end, 1);
        int steps = (int) Math.ceil(from.distanceTo(to) * 16);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, steps == 0 ? 0 : i / (double) steps);
            BlockPos bp = BlockPos.containing(p);
            if (contraption.getBlocks().containsKey(bp)) return bp;
        }
        return null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Saved data holds the contraption twice: as saved ("Contraption") and as a client receives it when the entity
     * spawns ("SpawnContraption"); a client-side entity loads the latter, as from a spawn packet.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        boolean client = level().isClientSide;
        String key = client && tag.contains("SpawnContraption") ? "SpawnContraption" : "Contraption";
        if (tag.contains(key)) setContraption(Contraption.fromNBT(level(), tag.getCompound(key), client));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (contraption == null) return;
        tag.put("Contraption", contraption.writeNBT(level().registryAccess(), false));
        tag.put("SpawnContraption", contraption.writeNBT(level().registryAccess(), true));
    }
}
