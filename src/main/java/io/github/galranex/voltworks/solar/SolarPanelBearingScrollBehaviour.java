package io.github.galranex.voltworks.solar;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The bearing's value box: how many of the carried panels are wired in series (at least 1); the
 * rest form parallel strings. Its own type, so the block can find it among the behaviours.
 */
public class SolarPanelBearingScrollBehaviour extends ScrollValueBehaviour {
    public static final BehaviourType<SolarPanelBearingScrollBehaviour> TYPE = new BehaviourType<>();
    public static final int MAX_SERIES = 64;

    public SolarPanelBearingScrollBehaviour(SmartBlockEntity be) {
        super(Component.translatable("voltworks.solar_panel_bearing.series"), be, new Slot());
        between(1, MAX_SERIES);
    }

    /** Panels in series, never below 1. */
    public int series() {
        return Math.max(1, getValue());
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    /** The box sits on the side faces, not on the front plate or the shaft face. */
    private static class Slot extends ValueBoxTransform.Sided {
        @Override
        protected Vec3 getSouthLocation() {
            return new Vec3(0.5, 0.5, 15.5 / 16.0);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            return direction.getAxis() != state.getValue(SolarPanelBearingBlock.FACING).getAxis();
        }
    }
}
