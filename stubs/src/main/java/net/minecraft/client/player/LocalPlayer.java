// Stand-in for Minecraft's LocalPlayer (host stand-in, written from the mod's calls): mirrors the server player each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Local player. Stand-in: shares the server player's id and profile; {@link #syncFromServer} copies its position,
 * rotation, sneaking, selected slot and inventory; closing a container closes it on the server player too.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfileName());
        this.server = server;
        setId(server.getId());
        setUUID(server.getUUID());
    }

    /** Stand-in only: the server player mirrored. */
    public ServerPlayer serverPlayer() {
        return server;
    }

    /** Stand-in only: copies the server player's state the client code reads. */
    public void syncFromServer() {
        xo = getX();
        yo = getY();
        zo = getZ();
        setPos(server.getX(), server.getY(), server.getZ());
        xRotO = getXRot();
        yRotO = getYRot();
        setXRot(server.getXRot());
        setYRot(server.getYRot());
        yHeadRotO = yHeadRot;
        yHeadRot = server.yHeadRot;
        yBodyRotO = yBodyRot;
        yBodyRot = server.yBodyRot;
        setShiftKeyDown(server.isShiftKeyDown());
        setDeltaMovement(server.getDeltaMovement());
        Inventory from = server.getInventory();
        Inventory to = getInventory();
        to.selected = from.selected;
        for (int i = 0; i < from.getContainerSize() && i < to.getContainerSize(); i++) {
            ItemStack s = from.getItem(i);
            if (!ItemStack.matches(s, to.getItem(i))) to.setItem(i, s.copy());
        }
    }

    /** Plays (records) a sound for this client only. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.getSoundManager().play(new SimpleSoundInstance(sound, volume, pitch));
    }

    public void closeContainer() {
        if (server.containerMenu != server.inventoryMenu) server.closeContainer();
        containerMenu = inventoryMenu;
    }
}
