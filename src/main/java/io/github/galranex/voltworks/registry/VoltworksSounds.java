/*
 * Registers the one buzzer sound event so other code can play it through the BUZZER holder.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.Voltworks;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VoltworksSounds {
    private VoltworksSounds() {
    }

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "voltworks");

    /**
     * createVariableRangeEvent makes the audible distance scale with the played volume instead of
     * a fixed range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BUZZER = SOUNDS.register("buzzer", () -> SoundEvent.createVariableRangeEvent(Voltworks.asResource("buzzer")));

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
