package io.github.galranex.voltworks.client;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import io.github.galranex.voltworks.Voltworks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jetbrains.annotations.Nullable;

/**
 * Goggle readings for blocks carried by a contraption: the player's ray is taken into the
 * contraption's local space, and the first carried block it meets is read from the contraption's
 * client copy (where the board mirror lives).
 */
public final class ContraptionGoggles {
    private ContraptionGoggles() {}

    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, Voltworks.asResource("contraption_goggles"),
                ContraptionGoggles::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui)
            return;
        List<Component> lines = lines(mc);
        int x = g.guiWidth() / 2 + 12;
        int y = g.guiHeight() / 2 - lines.size() * 5;
        for (Component line : lines) {
            g.drawString(mc.font, line, x, y, 0xFFFFFF, true);
            y += 10;
        }
    }

    /** The goggle lines for the contraption block under the crosshair; empty without goggles. */
    public static List<Component> lines(Minecraft mc) {
        List<Component> lines = new ArrayList<>();
        LocalPlayer player = mc.player;
        if (player == null || !GogglesItem.isWearingGoggles(player))
            return lines;
        if (!(mc.hitResult instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof AbstractContraptionEntity entity)
                || entity.getContraption() == null)
            return lines;
        BlockPos local = target(player, entity);
        if (local == null)
            return lines;
        var mirror = entity.getContraption().getOrCreateClientContraptionLazy();
        if (mirror.getBlockEntity(local) instanceof IHaveGoggleInformation info
                && info.addToGoggleTooltip(lines, player.isShiftKeyDown()))
            return lines;
        lines.clear();
        return lines;
    }

    /** The first carried block along the player's look ray, in contraption-local coordinates. */
    private static @Nullable BlockPos target(LocalPlayer player, AbstractContraptionEntity entity) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 2.0));
        Vec3 a = entity.toLocalVector(eye, 1);
        Vec3 b = entity.toLocalVector(end, 1);
        double length = a.distanceTo(b);
        // Small steps are enough here: only whole cells are tested.
        for (double t = 0; t <= length; t += 0.05) {
            BlockPos pos = BlockPos.containing(a.lerp(b, length == 0 ? 0 : t / length));
            if (entity.getContraption().getBlocks().containsKey(pos))
                return pos;
        }
        return null;
    }
}
