// Stand-in for Create's Contraption (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.content.contraptions.render.ClientContraption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

/**
 * Blocks taken out of the world to move together. {@link #blocks} is keyed by the position relative to
 * {@link #anchor}; each entry keeps the state and the block entity's saved data. Blocks leave the world through
 * {@link #removeBlocksFromWorld} and come back through {@link #addBlocksToWorld} under a {@link StructureTransform}.
 */
public abstract class Contraption {
    /**
     * Fixed at 2048 here; Create reads this limit from its server config (maxBlocksMoved), whose
     * default is the same number.
     */
    public static final int MAX_BLOCKS = 2048;

    public AbstractContraptionEntity entity;
    public AABB bounds;
    public BlockPos anchor;
    public boolean stalled;
    public boolean disassembled;
    protected Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
    private ClientContraption clientContraption;

    public abstract boolean assemble(Level world, BlockPos pos) throws AssemblyException;

    public abstract boolean canBeStabilized(Direction facing, BlockPos localPos);

    public abstract ContraptionType getType();

    public Map<BlockPos, StructureBlockInfo> getBlocks() { return blocks; }

    public void onEntityCreated(AbstractContraptionEntity entity) { this.entity = entity; }

    /**
     * Empty here, as are startMoving and stop; in Create these work through the contraption's
     * actors, and stop calls each actor behaviour's stopMoving.
     */
    public void onEntityTick(Level world) {}

    public void startMoving(Level world) {}

    public void stop(Level world) {}

    /**
     * Collects the structure starting at {@code pos}: the start block, and every neighbour a collected sticky block
     * sticks to (both sides must agree, as for slime blocks). {@link #anchor} must be set first.
     */
    protected boolean searchMovedStructure(Level world, BlockPos pos, Direction forcedDirection) throws AssemblyException {
        if (anchor == null) anchor = pos;
        BlockState first = world.getBlockState(pos);
        if (first.isAir()) return true;
        Queue<BlockPos> frontier = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        frontier.add(pos);
        visited.add(pos);
        while (!frontier.isEmpty()) {
            if (blocks.size() >= MAX_BLOCKS) throw AssemblyException.structureTooLarge();
            BlockPos p = frontier.poll();
            BlockState state = world.getBlockState(p);
            if (!isMovable(world, p, state)) throw AssemblyException.unmovableBlock(p, state);
            addBlock(world, p, state);
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (visited.contains(n)) continue;
                BlockState ns = world.getBlockState(n);
                // Only mutually sticky neighbours are followed; Create also follows super glue,
                // chassis and its block attachment checks.
                if (ns.isAir() || !isAttached(world, p, state, n, ns)) continue;
                visited.add(n);
                frontier.add(n);
            }
        }
        return true;
    }

    /** Whether the block at {@code other} moves with the block at {@code pos}. */
    protected boolean isAttached(Level world, BlockPos pos, BlockState state, BlockPos other, BlockState otherState) {
        if (isExcluded(world, other)) return false;
        return state.getBlock().isStickyBlock(state) && state.getBlock().canStickTo(state, otherState)
                && otherState.getBlock().canStickTo(otherState, state);
    }

    /** Positions the search must not take (for example the controlling block). */
    protected boolean isExcluded(Level world, BlockPos pos) { return false; }

    protected boolean isMovable(Level world, BlockPos pos, BlockState state) {
        // Only unbreakable blocks (negative destroy speed) are refused; Create's movement check
        // also refuses blocks tagged as non-movable, among other cases.
        return state.getDestroySpeed(world, pos) >= 0;
    }

    protected void addBlock(Level world, BlockPos pos, BlockState state) {
        BlockEntity be = world.getBlockEntity(pos);
        CompoundTag data = be == null ? null : be.saveWithFullMetadata(world.registryAccess());
        BlockPos local = pos.subtract(anchor);
        blocks.put(local, new StructureBlockInfo(local, state, data));
        AABB box = new AABB(local);
        bounds = bounds == null ? box : bounds.minmax(box);
    }

    /**
     * Grows the box by one amount on every axis; Create keeps the box's extent along the given
     * axis and sizes only the other two from the radius.
     */
    public void expandBoundsAroundAxis(Direction.Axis axis) {
        if (bounds == null) return;
        double r = 0;
        for (BlockPos p : blocks.keySet()) {
            double x = axis == Direction.Axis.X ? 0 : Math.abs(p.getX()) + 1;
            double y = axis == Direction.Axis.Y ? 0 : Math.abs(p.getY()) + 1;
            double z = axis == Direction.Axis.Z ? 0 : Math.abs(p.getZ()) + 1;
            r = Math.max(r, Math.sqrt(x * x + y * y + z * z));
        }
        bounds = bounds.inflate(Math.ceil(r));
    }

    /** Takes the blocks out of the world; {@code offset} is added to {@code anchor}. */
    public void removeBlocksFromWorld(Level world, BlockPos offset) {
        for (BlockPos local : blocks.keySet()) {
            BlockPos at = local.offset(anchor).offset(offset);
            world.removeBlockEntity(at);
            world.setBlock(at, Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_CLIENTS | Block.UPDATE_MOVE_BY_PISTON | Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_KNOWN_SHAPE);
        }
        for (BlockPos local : blocks.keySet()) {
            BlockPos at = local.offset(anchor).offset(offset);
            world.blockUpdated(at, Blocks.AIR);
        }
    }

    /** Puts the blocks back where {@code transform} maps them; a block whose spot is taken drops as an item. */
    public void addBlocksToWorld(Level world, StructureTransform transform) {
        if (disassembled) return;
        disassembled = true;
        HolderLookup.Provider registries = world.registryAccess();
        for (StructureBlockInfo info : blocks.values()) {
            BlockPos target = transform.apply(info.pos());
            BlockState state = transform.apply(info.state());
            BlockState present = world.getBlockState(target);
            // Here the moved block drops whenever the spot is taken; Create usually breaks the
            // occupant and places the moved block, dropping it only where the spot is unbreakable
            // or it lacks a collision shape the occupant has.
            if (!present.canBeReplaced() && !present.isAir()) {
                Block.dropResources(state, world, target);
                continue;
            }
            world.setBlock(target, state, Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
            if (info.nbt() != null) {
                BlockEntity be = world.getBlockEntity(target);
                if (be != null) {
                    CompoundTag tag = info.nbt().copy();
                    tag.putInt("x", target.getX());
                    tag.putInt("y", target.getY());
                    tag.putInt("z", target.getZ());
                    be.loadWithComponents(tag, registries);
                    be.setChanged();
                }
            }
        }
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag nbt = new CompoundTag();
        ResourceLocation type = CreateBuiltInRegistries.CONTRAPTION_TYPE.getKey(getType());
        nbt.putString("Type", type == null ? "" : type.toString());
        if (anchor != null) nbt.putLong("Anchor", anchor.asLong());
        nbt.putBoolean("Stalled", stalled);
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks.values()) {
            CompoundTag c = new CompoundTag();
            c.putLong("Pos", info.pos().asLong());
            Block block = info.state().getBlock();
            c.putString("Block", BuiltInRegistries.BLOCK.getKey(block).toString());
            // States are stored by index in the block's state list; Create writes a palette of
            // block states instead.
            c.putInt("State", block.getStateDefinition().getPossibleStates().indexOf(info.state()));
            if (info.nbt() != null) c.put("Data", info.nbt());
            list.add(c);
        }
        nbt.put("Blocks", list);
        return nbt;
    }

    public void readNBT(Level world, CompoundTag nbt, boolean spawnData) {
        blocks.clear();
        bounds = null;
        clientContraption = null;
        anchor = nbt.contains("Anchor") ? BlockPos.of(nbt.getLong("Anchor")) : BlockPos.ZERO;
        stalled = nbt.getBoolean("Stalled");
        ListTag list = nbt.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(c.getString("Block")));
            var states = block.getStateDefinition().getPossibleStates();
            int index = c.getInt("State");
            BlockState state = index >= 0 && index < states.size() ? states.get(index) : block.defaultBlockState();
            BlockPos local = BlockPos.of(c.getLong("Pos"));
            blocks.put(local, new StructureBlockInfo(local, state, c.contains("Data") ? c.getCompound("Data") : null));
            AABB box = new AABB(local);
            bounds = bounds == null ? box : bounds.minmax(box);
        }
    }

    /** A contraption of the type named in {@code nbt}, read from it. */
    public static Contraption fromNBT(Level world, CompoundTag nbt, boolean spawnData) {
        ContraptionType type = CreateBuiltInRegistries.CONTRAPTION_TYPE.get(ResourceLocation.parse(nbt.getString("Type")));
        if (type == null) throw new IllegalStateException("Unknown contraption type " + nbt.getString("Type"));
        Contraption contraption = type.factory.get();
        contraption.readNBT(world, nbt, spawnData);
        return contraption;
    }

    /** The client's copy of the carried block entities, made on first use. */
    public ClientContraption getOrCreateClientContraptionLazy() {
        if (clientContraption == null) clientContraption = new ClientContraption(this);
        return clientContraption;
    }
}
