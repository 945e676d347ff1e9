/*
 * Checks a cable request in a fixed order: held item, point count, end faces, loaded and supported
 * points in one wall space, reach, then routed length. The spool is used up only after the link is
 * stored; any failure shows a translated message and plays the deny sound instead.
 */
package io.github.galranex.voltworks.redstone;

import com.simibubi.create.AllSoundEvents;

import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.util.Spools;
import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRouter;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

/** Validates and routes a requested redstone cable, then adds its link. */
public final class RedstoneWirePlacement {
    private RedstoneWirePlacement() {
    }

    public static void place(ServerPlayer player, PlaceRedstoneWirePayload p) {
        ServerLevel level = player.serverLevel();

        if (!(player.getMainHandItem().getItem() instanceof RedstoneCableItem)) {
            deny(player, "invalid", null);
            return;
        }

        List<WallCell> points = p.points();
        // The configured maximum applies on top of the 512 cap from decoding.
        if (points.size() < 2 || points.size() > VoltworksConfig.wallWireMaxPoints()) {
            deny(player, "need_point", null);
            return;
        }
        WallCell first = points.getFirst();
        WallCell last = points.getLast();
        if (!first.onBlockFace() || !last.onBlockFace()) {
            deny(player, "bad_face", null);
            return;
        }
        for (WallCell c : points) {
            if (!level.isLoaded(c.pos()) || !WallRouter.supports(level, c)) {
                deny(player, "no_path", c.pos());
                return;
            }
            if (!WallSpace.sameSpace(level, c.pos(), first.pos())) {
                deny(player, "invalid", c.pos());
                return;
            }
        }
        // Reach is the interaction range plus 3, and the test allows one more block: with a range
        // of 4.5, the last point may be up to 8.5 blocks from the eyes.
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 3.0;
        if (WallSpace.distance(level, player.getEyePosition(), last.point()) > reach + 1.0) {
            deny(player, "invalid", null);
            return;
        }

        // A maximum of 10.3 blocks becomes floor(164.8) = 164 pixels for the router.
        double maxLen = VoltworksConfig.wallWireMaxLength();
        // Routing works in pixels, 16 to a block.
        int maxPixels = (int) Math.floor(maxLen * 16.0);
        List<WallCell> cells = WallRouter.route(level, points, maxPixels);
        if (cells == null) {
            deny(player, "no_path", last.pos());
            return;
        }
        // The length is checked again in blocks against the same maximum; 170 pixels gives 10.625
        // blocks and is refused under a 10.3 limit.
        double len = WallRouter.pixels(cells) / 16.0;
        if (len > maxLen) {
            deny(player, "too_long", last.pos());
            return;
        }

        // add returns a reason such as face_busy or exists, which deny turns into a message.
        // Because the spool is consumed only after success, a refused link costs nothing.
        String problem = RedstoneLinks.get(level).add(cells, len);
        if (problem != null) {
            deny(player, problem, last.pos());
            return;
        }

        Spools.consume(player, player.getMainHandItem());
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, BlockPos.containing(WallSpace.toWorld(level, last.pos().getCenter())));
        player.displayClientMessage(
                Component.translatable("voltworks.redstone_cable.linked",
                        String.format(Locale.ROOT, "%.2f", len)), true);
    }

    private static void deny(ServerPlayer player, String key, @Nullable BlockPos pos) {
        // The reason is appended to the key prefix, so face_busy shows
        // voltworks.redstone_cable.face_busy.
        player.displayClientMessage(Component.translatable("voltworks.redstone_cable." + key), true);
        AllSoundEvents.DENY.playOnServer(player.level(),
                pos != null ? BlockPos.containing(WallSpace.toWorld(player.level(), pos.getCenter())) : player.blockPosition());
    }
}
