/*
 * Checks the solar panel, the solar panel bearing and SolarPhysics in the world. A constant-speed
 * motor serves as the load, so its voltage stands for the panel output; volts sets the day time
 * and clear weather, waits and reads it. The panel test compares noon, rain, glass, a stone roof
 * and night, then extends a row. The bearing tests assemble panels into a contraption, expect it
 * to face the sun and put the panels back when stopped. physicsRules pins cell temperature, the
 * current-voltage curve, air mass, cloud cover and the sky trace.
 */
package io.github.galranex.voltworks.solar;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.simibubi.create.AllItems;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.motor.ConstantSpeedMotorBlockEntity;
import io.github.galranex.voltworks.registry.VoltworksBlocks;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SolarTest {
    /** Places a motor at {@code at} as the load, wires it to nodes 0/1 of {@code src} and returns it. */
    private static ConstantSpeedMotorBlockEntity load(BlockPos src, BlockPos at) {
        // Motor nodes 0 and 1 go to the same-numbered nodes of src.
        Play.place(VoltworksItems.CONSTANT_SPEED_MOTOR_ITEM.get(), at);
        Play.wire(new InWorldNode(0, src), new InWorldNode(0, at));
        Play.wire(new InWorldNode(1, src), new InWorldNode(1, at));
        return (ConstantSpeedMotorBlockEntity) Play.level().getBlockEntity(at);
    }

    private static double volts(ConstantSpeedMotorBlockEntity m, long dayTime, int ticks) {
        // Each call sets clear weather again, so readings differ only by day time and what stands
        // above the panel.
        Play.level().setDayTime(dayTime);
        Play.level().setWeatherParameters(1000, 0, false, false);
        Play.ticks(ticks);
        return m.voltage.getSigned();
    }

    @Test
    void panelSuppliesByDayLessInRainUnderARoofAndAtNight() {
        BlockPos p = new BlockPos(7040, 64, 0);
        Play.player(p.above(3));
        Play.place(VoltworksItems.SOLAR_PANEL_ITEM.get(), p); // looking down: collects from above
        ConstantSpeedMotorBlockEntity m = load(p, p.offset(0, 0, 3));
        double noon = volts(m, 6000, 10), rain;
        // finally brings clear weather back even if the rain reading throws.
        try {
            Play.level().setWeatherParameters(0, 1000, true, false);
            Play.ticks(10);
            rain = m.voltage.getSigned();
        } finally {
            Play.level().setWeatherParameters(1000, 0, false, false);
        }
        // Glass two blocks above must leave the reading at its noon value.
        Play.level().setBlockAndUpdate(p.above(2), Blocks.GLASS.defaultBlockState());
        double glazed = volts(m, 6000, 60);
        // Stone in the same spot must do worse than rain.
        Play.level().setBlockAndUpdate(p.above(2), Blocks.STONE.defaultBlockState());
        double roofed = volts(m, 6000, 60);
        // The roof comes off before night so that night alone sets the reading to zero.
        Play.level().removeBlock(p.above(2), false);
        double night = volts(m, 18000, 10);
        assertTrue(noon > 20 && noon < SolarPhysics.VOC, "noon " + noon);
        assertTrue(rain > 1 && rain < noon - 1, "rain " + rain);
        assertEquals(noon, glazed, 0.01, "clear glass lets full light through");
        assertTrue(roofed < rain, "roofed " + roofed);
        assertEquals(0, night, 0.01);

        // A panel used on a panel continues the row in the panel's plane, facing the same way.
        Play.hold(VoltworksItems.SOLAR_PANEL_ITEM.get());
        // Using the panel's top face near its east edge (x + 0.9) puts the new panel to the east.
        Play.useAt(p, new Vec3(p.getX() + 0.9, p.getY() + 1, p.getZ() + 0.5), Direction.UP);
        assertEquals(Direction.DOWN, Play.level().getBlockState(p.east()).getValue(SolarPanelBlock.FACING));
    }

    @Test
    void bearingTurnsPanelsTowardTheSunAndReleasesThem() {
        // The panels go on the bearing's front, one block south.
        BlockPos b = new BlockPos(7060, 64, 0), front = b.relative(Direction.SOUTH);
        Play.player(b.offset(0, 0, 6));
        Play.place(VoltworksItems.SOLAR_PANEL_BEARING_ITEM.get(), b); // faces the player: south
        // The player moves above the bearing to place the panels.
        Play.player(b.offset(0, 3, 1));
        Play.place(VoltworksItems.SOLAR_PANEL_ITEM.get(), front);
        Play.place(VoltworksItems.SOLAR_PANEL_ITEM.get(), front.east());
        // Sneaking, so the spool's clicks on the bearing lay wire instead of toggling it.
        Play.host().player.setShiftKeyDown(true);
        // The motor is wired to bearing nodes 0 and 1.
        ConstantSpeedMotorBlockEntity m = load(b, b.offset(0, 0, 4));
        Play.host().player.setShiftKeyDown(false);
        SolarPanelBearingBlockEntity be = (SolarPanelBearingBlockEntity) Play.level().getBlockEntity(b);
        Play.level().setWeatherParameters(1000, 0, false, false);
        Play.level().setDayTime(3000); // morning: the sun stands about 55° high in the east
        Play.hold(ItemStack.EMPTY);
        // A bare-handed use on the bearing starts it.
        Play.use(b, Direction.NORTH);
        Play.ticks(60);
        assertTrue(be.isRunning());
        // Running, the front block is air and parallel is 2, one for each panel taken into the
        // contraption.
        assertTrue(Play.level().getBlockState(front).isAir());
        assertEquals(2, be.parallel);
        // Turned about 35° toward the sun: more light than a flat panel gets (about 830 W/m²).
        assertEquals(-34, be.getInterpolatedAngle(0), 2);
        assertTrue(be.irradiance > 950, "irradiance " + be.irradiance);
        assertTrue(m.voltage.getSigned() > 20, "volts " + m.voltage.getSigned());
        Play.level().setDayTime(9000); // afternoon: it follows the sun over to the west
        Play.ticks(80);
        // At 9000 the angle mirrors the morning one, +34 instead of -34.
        assertEquals(34, be.getInterpolatedAngle(0), 2);

        // A second use stops the bearing and puts the panels back; a third starts it again.
        Play.use(b, Direction.NORTH);
        Play.ticks(2);
        assertFalse(be.isRunning());
        assertTrue(Play.level().getBlockState(front).getBlock() instanceof SolarPanelBlock);
        Play.use(b, Direction.NORTH);
        Play.ticks(20);
        assertTrue(be.isRunning());
        Play.hold(AllItems.WRENCH.get());
        // A use with the wrench also stops it, and the east panel returns to its block.
        Play.use(b, Direction.NORTH);
        Play.ticks(2);
        assertFalse(be.isRunning());
        assertTrue(Play.level().getBlockState(front.east()).getBlock() instanceof SolarPanelBlock);
    }

    @Test
    void bearingsOfEveryFacingTurnTheirContraptionTowardTheSun() {
        ServerLevel level = Play.level();
        level.setWeatherParameters(1000, 0, false, false);
        level.setDayTime(4000);
        SolarPanelBearingBlockEntity[] bearings = new SolarPanelBearingBlockEntity[6];
        for (Direction d : Direction.values()) {
            // Bearings stand ten blocks apart, one per facing, indexed by Direction.ordinal.
            BlockPos b = new BlockPos(7200 + 10 * d.ordinal(), 64, 0);
            level.setBlockAndUpdate(b, VoltworksBlocks.SOLAR_PANEL_BEARING.get().defaultBlockState().setValue(SolarPanelBearingBlock.FACING, d));
            // panels collecting from a side square to the axis: up for a north-south axis, north otherwise
            Direction collecting = d.getAxis() == Direction.Axis.Z ? Direction.UP : Direction.NORTH;
            // The panel goes directly in front of the bearing, its FACING set opposite to the
            // collecting side.
            level.setBlockAndUpdate(b.relative(d), VoltworksBlocks.SOLAR_PANEL.get().defaultBlockState().setValue(SolarPanelBlock.FACING, collecting.getOpposite()));
            bearings[d.ordinal()] = (SolarPanelBearingBlockEntity) level.getBlockEntity(b);
            // toggleAssembly is called directly here, with no player use.
            bearings[d.ordinal()].toggleAssembly();
        }
        Play.ticks(100);
        double a = level.getSunAngle(0);
        // Unit sun direction in the x-y plane: at angle 0 it points straight up, and it turns
        // toward -x as the angle grows.
        Vec3 sun = new Vec3(-Math.sin(a), Math.cos(a), 0);
        for (SolarPanelBearingBlockEntity be : bearings) {
            var entity = be.movedContraption;
            Vec3 normal = Vec3.atLowerCornerOf(((SolarPanelBearingContraption) entity.getContraption()).collectingFace().getNormal());
            Vec3 axis = Vec3.atLowerCornerOf(Direction.get(Direction.AxisDirection.POSITIVE, entity.getRotationAxis()).getNormal());
            // best is the length of the sun vector with its part along the axis removed: the
            // highest dot product a unit normal turning only about that axis can reach, so the
            // rotated collecting normal must be aimed at the sun's projection.
            double best = sun.subtract(axis.scale(axis.dot(sun))).length();
            assertEquals(best, entity.applyRotation(normal, 1).dot(sun), 0.01, be.getBlockState().getValue(SolarPanelBearingBlock.FACING).toString());
        }
    }

    @Test
    void physicsRules() {
        // At 800 irradiance and 20 ambient the cell sits at 45, 25 above the air.
        assertEquals(45, SolarPhysics.cellTemp(800, 20), 1e-9);
        // The assertions read the pair as the current at 0 V and the slope against voltage, so
        // current at V is c[0] - c[1] × V; in the dark the first is 0 and the slope is 0.02.
        assertArrayEquals(new double[]{0, 0.02}, SolarPhysics.ivCurve(0, 25, 0));
        // At STC the linearised curve gives Isc at 0 V and about 0 A at Voc; series scales the
        // voltage, parallel the current.
        double[] sc = SolarPhysics.ivCurve(1000, 25, 0);
        assertEquals(SolarPhysics.ISC, sc[0], 1e-6);
        double[] oc = SolarPhysics.ivCurve(1000, 25, SolarPhysics.VOC);
        assertEquals(0, oc[0] - oc[1] * SolarPhysics.VOC, 0.01);
        // Two in series and three in parallel: at 2 × VOC the current is about 0, and at 0 V it is
        // 3 × ISC.
        double[] big = SolarPhysics.ivCurve(1000, 25, 2 * SolarPhysics.VOC, 2, 3);
        assertEquals(0, big[0] - big[1] * 2 * SolarPhysics.VOC, 0.03);
        assertEquals(3 * SolarPhysics.ISC, SolarPhysics.ivCurve(1000, 25, 0, 2, 3)[0], 1e-6);
        // At 75 the current at VOC - 2 is already below zero.
        double[] hot = SolarPhysics.ivCurve(1000, 75, SolarPhysics.VOC - 2);
        assertTrue(hot[0] - hot[1] * (SolarPhysics.VOC - 2) < 0, "a hot cell's Voc falls below VOC - 2");

        ServerLevel level = Play.level();
        // Day time is saved so finally can restore it with clear weather.
        long time = level.getDayTime();
        try {
            level.setDayTime(6000);
            // Noon (6000) gives air mass 1 and midnight (18000) an infinite one; rain with thunder
            // covers 0.925 of the sky, rain alone 0.85.
            assertEquals(1, SolarPhysics.airMass(level), 1e-9);
            assertEquals(0, SolarPhysics.cloudCover(level));
            level.setWeatherParameters(0, 1000, true, true);
            assertEquals(0.925f, SolarPhysics.cloudCover(level));
            level.setWeatherParameters(0, 1000, true, false);
            assertEquals(0.85f, SolarPhysics.cloudCover(level));
            level.setDayTime(18000);
            assertEquals(Double.POSITIVE_INFINITY, SolarPhysics.airMass(level));
        } finally {
            level.setWeatherParameters(1000, 0, false, false);
            level.setDayTime(time);
        }
        BlockPos at = new BlockPos(7100, 64, 0);
        Vec3 c = at.getCenter();
        // A trace of zero length, or straight up through open air, lets all light through (1).
        assertEquals(1f, SolarPhysics.trace(level, c, c, at));
        assertEquals(1f, SolarPhysics.trace(level, c, c.add(0, 10, 0), at));
        // Stone four blocks up blocks the trace (0) and hides the sky; it is removed again
        // afterwards.
        level.setBlockAndUpdate(at.above(4), Blocks.STONE.defaultBlockState());
        assertEquals(0f, SolarPhysics.trace(level, c, c.add(0, 10, 0), at));
        assertFalse(SolarPhysics.skyVisible(level, at));
        level.removeBlock(at.above(4), false);
    }
}
