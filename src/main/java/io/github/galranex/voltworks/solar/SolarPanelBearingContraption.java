package io.github.galranex.voltworks.solar;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;

import io.github.galranex.voltworks.registry.VoltworksContraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The structure a solar panel bearing turns: the blocks in front of it, as a plain bearing takes
 * them. It only assembles when at least one solar panel is among them.
 */
public class SolarPanelBearingContraption extends BearingContraption {

    public SolarPanelBearingContraption() {
    }

    public SolarPanelBearingContraption(Direction facing) {
        super(false, facing);
    }

    @Override
    public boolean assemble(Level level, BlockPos pos) throws AssemblyException {
        return super.assemble(level, pos) && panelCount() > 0;
    }

    /** How many solar panels the structure carries. */
    public int panelCount() {
        int n = 0;
        for (StructureTemplate.StructureBlockInfo info : getBlocks().values())
            if (info.state().getBlock() instanceof SolarPanelBlock)
                n++;
        return n;
    }

    /** Direction the carried panels collect light from before any turn, or null without panels. */
    public @Nullable Direction collectingFace() {
        for (StructureTemplate.StructureBlockInfo info : getBlocks().values()) {
            BlockState state = info.state();
            if (state.getBlock() instanceof SolarPanelBlock)
                return state.getValue(SolarPanelBlock.FACING).getOpposite();
        }
        return null;
    }

    @Override
    public ContraptionType getType() {
        return VoltworksContraptions.SOLAR_PANEL_BEARING_CONTRAPTION.get();
    }
}
