// Stand-in for Create's ClientContraption (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions.render;

import java.util.HashMap;
import java.util.Map;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

/** Block entities made from a contraption's carried block data, kept by local position (client side). */
public class ClientContraption {
    private final Contraption contraption;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ClientContraption(Contraption contraption) {
        this.contraption = contraption;
    }

    public BlockEntity getBlockEntity(BlockPos localPos) {
        return blockEntities.computeIfAbsent(localPos, this::create);
    }

    private BlockEntity create(BlockPos localPos) {
        StructureBlockInfo info = contraption.getBlocks().get(localPos);
        if (info == null || !(info.state().getBlock() instanceof EntityBlock eb)) return null;
        BlockEntity be = eb.newBlockEntity(localPos, info.state());
        if (be == null) return null;
        Level level = contraption.entity == null ? null : contraption.entity.level();
        if (level != null) {
            be.setLevel(level);
            if (info.nbt() != null) be.loadWithComponents(info.nbt(), level.registryAccess());
        }
        return be;
    }
}
