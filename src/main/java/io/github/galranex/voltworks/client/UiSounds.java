/*
 * Names each editor sound together with its volume and pitch, and plays it as a UI sound.
 */
package io.github.galranex.voltworks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** The board editor's interaction sounds, each played as a UI sound. */
public enum UiSounds {
    CLICK(SoundEvents.UI_BUTTON_CLICK, 1, 1),

    /**
     * Plain SoundEvent constants are wrapped with Holder.direct, so every entry stores a Holder.
     */
    COMPONENT_ROTATE(Holder.direct(SoundEvents.ITEM_FRAME_ROTATE_ITEM), 0.75f, 0.75f),
    PLACE_TRACE(Holder.direct(SoundEvents.METAL_PLACE), 0.75f, 1.75f),

    DELETE_AREA(Holder.direct(SoundEvents.ITEM_FRAME_REMOVE_ITEM), 0.5f, 1),
    PLACE_COMPONENT(Holder.direct(SoundEvents.ITEM_FRAME_ADD_ITEM), 0.5f, 1),
    FAIL(SoundEvents.NOTE_BLOCK_BASS, 1, 0.5f),
    SELECT_COMPONENT(SoundEvents.UI_BUTTON_CLICK, 1, 1);

    private final Holder<SoundEvent> event;
    private final float volume, pitch;

    UiSounds(Holder<SoundEvent> event, float volume, float pitch) {
        this.event = event;
        this.volume = volume;
        this.pitch = pitch;
    }

    /**
     * forUI takes pitch before volume, so the fields go in that order.
     */
    public void play() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(event.value(), pitch, volume));
    }
}
