package io.github.galranex.voltworks.reel.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galranex.voltworks.reel.ReelPlugItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Bridges the held item renderer's live view-space pose to the cord cable: when a cord-reel plug/lug
 * is held — first-person OR the local player's third-person, main hand OR off-hand — records the
 * plug/lug socket eye position AND a point 2 px out from it along the insertion axis, together with
 * the projection in use. These are later reprojected into the cable's frame as world anchors.
 */
public final class HeldEndTracker {
    private HeldEndTracker() {}

    /** A captured eye-frame point plus its projection (+frame) to reproject it later. */
    private record Shot(Vector3f eye, Vector3f eyeOut, Matrix4f projection, long frame) {}

    /**
     * Counts level renders. It is bumped at AFTER_SKY, so every shot is tagged with the frame it
     * was taken in.
     */
    private static long frame = 0L;
    /**
     * True only between AFTER_SKY and AFTER_LEVEL, so third-person item renders outside the level
     * pass are never captured.
     */
    private static boolean inLevel = false;

    /**
     * Whether the player currently being rendered is the local client player. Set on
     * {@link RenderPlayerEvent.Pre}, cleared on {@link RenderPlayerEvent.Post}.
     */
    private static boolean localPlayer = false;

    /**
     * These hold the latest shot per view. Each capture replaces it and nothing clears it, so
     * staleness is judged only by frame.
     */
    private static @Nullable Shot first;
    private static @Nullable Shot third;

    public static void init() {
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
                frame++;
                inLevel = true;
            } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) inLevel = false;
        });
        // This is a reference comparison with the client player, so other players' held reels
        // never overwrite the third-person shot.
        NeoForge.EVENT_BUS.addListener((RenderPlayerEvent.Pre e) ->
                localPlayer = e.getEntity() == Minecraft.getInstance().player);
        NeoForge.EVENT_BUS.addListener((RenderPlayerEvent.Post e) -> localPlayer = false);
    }

    /**
     * Records this cord reel's plug/lug eye position for the active 1st/3rd view. A first-person
     * context is always accepted; a third-person hand context only while rendering the level and
     * only when {@link #localPlayer} (i.e. it's the local player's own third-person item).
     */
    public static void capture(ItemStack stack, ItemDisplayContext ctx, PoseStack pose) {
        if (!(stack.getItem() instanceof ReelPlugItem)) return;
        // First-person contexts pass regardless of inLevel or localPlayer.
        boolean first = ctx.firstPerson();
        boolean thirdHand = ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        if (!first && !(thirdHand && inLevel && localPlayer)) return;
        boolean cord = ReelPlugItem.isCord(stack);
        Vector3f in  = HeldEnd.backPx(cord).get(new Vector3f());   // the socket
        Vector3f out = HeldEnd.outPx(cord).get(new Vector3f());    // 2 px out the insertion axis
        // The projection is copied, so the shot keeps this moment's matrix even if the shared one
        // is changed later.
        Matrix4f mv = RenderSystem.getModelViewMatrix();
        Shot s = new Shot(HeldEnd.eye(mv, pose.last().pose(), in),
                HeldEnd.eye(mv, pose.last().pose(), out),
                new Matrix4f(RenderSystem.getProjectionMatrix()), frame);
        // The last capture in a frame wins. With reels in both hands, whichever hand renders later
        // is kept.
        if (first) HeldEndTracker.first = s; else HeldEndTracker.third = s;
    }

    /** A cord's held-model anchors in world space: the socket ({@code at}) + its insertion direction. */
    public record Seen(Vector3d at, Vector3d out) {}

    /**
     * The held plug/lug for the active view, reprojected into the cable's current
     * ({@code cam, view, projection}) frame, as world anchors, or null if absent/stale.
     */
    public static @Nullable Seen world(boolean firstPerson, Vector3d cam, Matrix4f view, Matrix4f projection) {
        Shot s = firstPerson ? HeldEndTracker.first : HeldEndTracker.third;
        // Accepted only if shot in the current or the previous frame; otherwise null omits the arc.
        if (s == null || HeldEndTracker.frame - s.frame > 1L) return null;
        Vector3d at  = HeldEnd.world(cam, view, HeldEnd.reproject(s.eye, s.projection, projection));
        Vector3d tip = HeldEnd.world(cam, view, HeldEnd.reproject(s.eyeOut, s.projection, projection));
        Vector3d out = tip.sub(at, new Vector3d());
        // The direction is normalized unless its length is below 1e-6 (squared 1e-12); a near-zero
        // vector is returned as is, which avoids NaN.
        return new Seen(at, out.lengthSquared() > 1e-12 ? out.normalize() : out);
    }
}
