/*
 * Named sound presets for circuit events, each pairing a vanilla sound event with a base volume
 * and pitch. Callers pick a constant and call a play method, which scales the base values by the
 * given multipliers and plays the sound in the blocks category with no excluded player;
 * playOnServer only acts on the server side, while playAt accepts any non-null level and an
 * arbitrary position.
 */
package io.github.galranex.voltworks.circuits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public enum CircuitSounds {
    RELAY_CLICK(SoundEvents.LEVER_CLICK, 1f, 1f),
    COMPONENT_EXPLODE(SoundEvents.FIREWORK_ROCKET_BLAST, 0.25f, 2f),
    FUSE_POPS(SoundEvents.FIREWORK_ROCKET_BLAST, 0.5f, 1.6f),
    THYRATRON_FIRE(SoundEvents.FIREWORK_ROCKET_BLAST, 0.35f, 1.85f),
    MICROSWITCH_ON(SoundEvents.WOODEN_BUTTON_CLICK_ON, 1f, 2f),
    MICROSWITCH_OFF(SoundEvents.WOODEN_BUTTON_CLICK_OFF, 1f, 2f), MICROBUTTON_ON(SoundEvents.WOODEN_BUTTON_CLICK_ON, 0.75f, 2f), MICROBUTTON_OFF(SoundEvents.WOODEN_BUTTON_CLICK_OFF, 0.75f, 2f),
    FUSE_INSTALL(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.8f, 0.7f);

    private final SoundEvent event;
    private final float volume;
    private final float pitch;

    /**
     * Lets constants be built from registry holders such as those in SoundEvents by unwrapping
     * them to the plain event.
     */
    CircuitSounds(Holder<SoundEvent> event, float volume, float pitch) {
        this(event.value(), volume, pitch);
    }

    CircuitSounds(SoundEvent event, float volume, float pitch) {
        this.event = event;
        this.volume = volume;
        this.pitch = pitch;
    }

    public void playOnServer(Level level, BlockPos pos) {
        this.playOnServer(level, pos, 1f, 1f);
    }

    /**
     * Multipliers scale the preset values, so FUSE_POPS with a pitch multiplier of 1.1 plays at
     * pitch 1.6 * 1.1 = 1.76.
     */
    public void playOnServer(Level level, BlockPos pos, float volMultiplier, float pitchMultiplier) {
        if (level == null || level.isClientSide()) return;
        level.playSound(null, pos, this.event, SoundSource.BLOCKS, this.volume * volMultiplier, this.pitch * pitchMultiplier);
    }

    public void playAt(Level level, Vec3 pos, float volMultiplier, float pitchMultiplier) {
        if (level == null) return;
        level.playSound(null, pos.x, pos.y, pos.z, this.event, SoundSource.BLOCKS,
                this.volume * volMultiplier, this.pitch * pitchMultiplier);
    }
}
