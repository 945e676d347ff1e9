package io.github.galranex.voltworks.cord;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Places a {@link PowerStripEntity}, either corded to a clicked socket or on any clicked block face.
 */
public class PowerStripItem extends Item {
    /** Horizontal distance from the socket's plug point at which a strip placed on a socket is set. */
    public static final double SOCKET_GAP = 1.5;

    public PowerStripItem(Properties properties) {
        super(properties);
    }

    /** Shares the power strip's block translation key. */
    @Override
    public String getDescriptionId() {
        // The item reuses the block's name key so both show the same name.
        return "block.voltworks.power_strip";
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client claims success without placing; the server does the real placement.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel sl)) return InteractionResult.FAIL;

        Player player = ctx.getPlayer();
        BlockPos pos = ctx.getClickedPos();
        Vec3 click = ctx.getClickLocation();
        // With no player the click point stands in for the viewer, so the horizontal offset and
        // yaw are measured from it.
        Vec3 viewer = player != null ? player.position() : click;

        BlockPos socket = null;
        Vec3 at;
        double yaw;
        if (level.getBlockState(pos).getBlock() instanceof SocketBlock) {
            socket = pos;
            Vec3 plug = LooseCords.plugWorld(level, pos, SocketBlock.CORD_POSITIVE);
            // Set the strip back from the plug toward the viewer, measured horizontally.
            Vec3 away = new Vec3(viewer.x - plug.x, 0, viewer.z - plug.z);
            // Below 0.01 blocks horizontally the direction is unusable, so the strip sits over the
            // plug; a viewer 3 east and 4 south gets an offset of (0.9, 1.2).
            away = away.lengthSqr() < 1.0E-4 ? Vec3.ZERO : away.normalize().scale(SOCKET_GAP);
            // Taking the lower height keeps the strip from being placed above a viewer standing
            // below the plug.
            at = new Vec3(plug.x + away.x, Math.min(viewer.y, plug.y), plug.z + away.z);

            // Face the plug.
            yaw = StripGeometry.yawToward(plug.x - at.x, plug.z - at.z, 0.0);
        } else {
            // Offset off any face but the top.
            Direction face = ctx.getClickedFace();
            // Side and bottom clicks are pushed 0.3 blocks out along the face normal, e.g. z - 0.3
            // on a north face, so the strip does not start inside the block.
            at = face == Direction.UP
                    ? click
                    : click.add(face.getStepX() * 0.3, face.getStepY() * 0.3, face.getStepZ() * 0.3);
            // Face the player.
            yaw = StripGeometry.yawToward(viewer.x - at.x, viewer.z - at.z, 0.0);
        }

        PowerStripEntity strip = new PowerStripEntity(level, at, yaw);
        // Nothing is registered or consumed if the entity could not be added.
        if (!level.addFreshEntity(strip)) return InteractionResult.FAIL;
        // Only a server player is passed on; any other user gives null.
        LooseCords.get(sl).placeStrip(strip, socket, player instanceof ServerPlayer sp ? sp : null);
        level.playSound(null, BlockPos.containing(at), SoundEvents.ITEM_FRAME_PLACE,
                SoundSource.BLOCKS, 0.7F, 1.1F);
        // The item is consumed only after the entity was added and registered.
        ctx.getItemInHand().consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
