// Stand-in for Minecraft's SoundEvents (host stand-in, written from the mod's calls): the vanilla sounds the code names, registered.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Ids here are built straight from these short names, so several differ from the game's sound
     * ids: the game's BUCKET_EMPTY is item.bucket.empty, while this registers bucket.empty.
     */
    public static final SoundEvent BUCKET_EMPTY = register("bucket.empty");
    public static final SoundEvent BUCKET_FILL = register("bucket.fill");
    public static final SoundEvent DYE_USE = register("dye.use");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("firework.rocket.blast");
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = register("fishing.bobber.retrieve");
    public static final SoundEvent FISHING_BOBBER_THROW = register("fishing.bobber.throw");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("item.frame.add.item");
    public static final SoundEvent ITEM_FRAME_PLACE = register("item.frame.place");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("item.frame.remove.item");
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = register("item.frame.rotate.item");
    public static final SoundEvent ITEM_PICKUP = register("item.pickup");
    public static final SoundEvent LEASH_KNOT_BREAK = register("leash.knot.break");
    public static final SoundEvent LEVER_CLICK = register("lever.click");
    public static final SoundEvent METAL_PLACE = register("metal.place");
    public static final SoundEvent WOODEN_BUTTON_CLICK_OFF = register("wooden.button.click.off");
    public static final SoundEvent WOODEN_BUTTON_CLICK_ON = register("wooden.button.click.on");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerForHolder("note.block.bass");

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
