/*
 * Plays one scene in the world: a battery feeds a run of seven factory lights, then is broken,
 * then feeds a single light directly. The test reads the POWER property on the middle light and on
 * the block two below it, and expects a FactoryLightGlowBlock five below while lit and air right
 * below once unpowered. The lone light must stop being a FactoryLightBlock within ten ticks.
 */
package io.github.galranex.voltworks.light;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.registry.VoltworksItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FactoryLightTest {
    @Test
    void poweredItLightsAndGlowsUnpoweredItGoesOverdrivenItBurnsOut() {
        // The lights run east from first to last, one per block for seven blocks, so last is six
        // blocks east of first.
        BlockPos bat = new BlockPos(7180, 64, 0), first = bat.offset(2, 0, 3), last = first.offset(6, 0, 0);
        Play.player(first.offset(-8, 1, 0));
        for (int i = 0; i <= 6; i++) Play.place(VoltworksItems.FACTORY_LIGHT_ITEM.get(), first.offset(i, 0, 0));
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        // Seven lights in a run share the battery's voltage: about 42 V each, near their rating.
        Play.wire(new InWorldNode(0, bat), new InWorldNode(0, last));
        // Battery node 0 goes to the last light and node 1 to the first, so the supply reaches the
        // run at both of its ends.
        Play.wire(new InWorldNode(1, bat), new InWorldNode(1, first));
        Play.ticks(200);
        BlockPos mid = first.offset(3, 0, 0);
        // The middle light (index 3) is sampled; its POWER must fall in 1..3, and the block two
        // below must carry that same value.
        int power = Play.level().getBlockState(mid).getValue(FactoryLightBlock.POWER);
        assertTrue(power >= 1 && power <= 3, "power " + power);
        assertEquals(power, Play.level().getBlockState(mid.below(2)).getValue(FactoryLightBlock.POWER));
        assertTrue(Play.level().getBlockState(mid.below(5)).getBlock() instanceof FactoryLightGlowBlock);

        // Breaking the battery cuts the supply; after 100 ticks POWER is 0 and the block just
        // below the light is air.
        Play.player(bat.offset(0, 3, -3)).destroyBlock(bat);
        Play.ticks(100);
        assertEquals(0, Play.level().getBlockState(mid).getValue(FactoryLightBlock.POWER));
        assertEquals(Blocks.AIR, Play.level().getBlockState(mid.below()).getBlock());

        // A lone light straight on the battery is overdriven and, with overheating on, burns out.
        BlockPos lone = bat.offset(0, 0, 8);
        Play.place(VoltworksItems.FACTORY_LIGHT_ITEM.get(), lone);
        // The battery is placed again at its old spot, now for the lone light only.
        Play.place(VoltworksItems.BATTERY_ITEM.get(), bat);
        Play.wire(new InWorldNode(0, bat), new InWorldNode(0, lone));
        Play.wire(new InWorldNode(1, bat), new InWorldNode(1, lone));
        Play.ticks(10);
        // Ten ticks is all the overdriven light gets before it must have become some other block.
        assertFalse(Play.level().getBlockState(lone).getBlock() instanceof FactoryLightBlock);
    }
}
