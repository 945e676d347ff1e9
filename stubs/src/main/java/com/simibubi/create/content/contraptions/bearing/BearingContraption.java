// Stand-in for Create's BearingContraption (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.AllContraptionTypes;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** The structure in front of a bearing facing {@link #facing}; its anchor is the block in front of the bearing. */
public class BearingContraption extends Contraption {
    protected Direction facing;
    protected boolean isWindmill;

    public BearingContraption() {}

    public BearingContraption(boolean isWindmill, Direction facing) {
        this.isWindmill = isWindmill;
        this.facing = facing;
    }

    /** {@code pos} is the bearing's position. */
    @Override
    public boolean assemble(Level world, BlockPos pos) throws AssemblyException {
        BlockPos offset = pos.relative(facing);
        anchor = offset;
        if (!searchMovedStructure(world, offset, null)) return false;
        startMoving(world);
        expandBoundsAroundAxis(facing.getAxis());
        // Create's class counts sails here and throws an AssemblyException when a windmill has too
        // few; this stub does no such check, so isWindmill is only stored and saved.
        return !blocks.isEmpty();
    }

    @Override
    protected boolean isExcluded(Level world, BlockPos pos) {
        return anchor != null && facing != null && pos.equals(anchor.relative(facing.getOpposite()));
    }

    @Override
    public boolean canBeStabilized(Direction facing, BlockPos localPos) {
        return facing.getOpposite() != this.facing || !BlockPos.ZERO.equals(localPos);
    }

    @Override
    public ContraptionType getType() { return AllContraptionTypes.BEARING.get(); }

    @Override
    public CompoundTag writeNBT(net.minecraft.core.HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = super.writeNBT(registries, spawnPacket);
        if (facing != null) tag.putInt("Facing", facing.get3DDataValue());
        tag.putBoolean("Windmill", isWindmill);
        return tag;
    }

    @Override
    public void readNBT(Level world, CompoundTag nbt, boolean spawnData) {
        facing = nbt.contains("Facing") ? Direction.from3DDataValue(nbt.getInt("Facing")) : null;
        isWindmill = nbt.getBoolean("Windmill");
        super.readNBT(world, nbt, spawnData);
    }
}
