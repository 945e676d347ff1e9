// Stand-in for Create's AllSoundEvents (host stand-in, written from the mod's calls).
package com.simibubi.create;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Named sounds. Sound is not played here; each entry counts how often the server asked for it. */
public class AllSoundEvents {
    public static final SoundEntry WRENCH_ROTATE = new SoundEntry("wrench_rotate");
    public static final SoundEntry WRENCH_REMOVE = new SoundEntry("wrench_remove");
    public static final SoundEntry DENY = new SoundEntry("deny");

    public static class SoundEntry {
        private final ResourceLocation id;
        public int timesPlayed;

        SoundEntry(String name) { id = Create.asResource(name); }

        public ResourceLocation getId() { return id; }

        public void playOnServer(Level world, Vec3i pos) { playOnServer(world, pos, 1, 1); }

        public void playOnServer(Level world, Vec3i pos, float volume, float pitch) {
            if (!world.isClientSide) timesPlayed++;
        }
    }
}
