package io.github.galranex.voltworks.client;

import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.circuits.components.PotentiometerComponent;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client calls made from common board code; only reached on the client side. */
public final class ClientHooks {
    private ClientHooks() {}

    /** Opens the screen of a board part that has one (the potentiometer's slider). */
    public static void openComponentScreen(BoardBlockEntity board, UUID uuid) {
        PlacedComponent placed = board.component(uuid);
        if (placed != null && placed.component instanceof PotentiometerComponent)
            Minecraft.getInstance().setScreen(new PotentiometerScreen(board.getBlockPos(), placed));
    }

    /** Where the crosshair hits a block, or null when it does not. */
    public static @Nullable Vec3 hitLocation() {
        HitResult hit = Minecraft.getInstance().hitResult;
        return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                ? block.getLocation() : null;
    }
}
