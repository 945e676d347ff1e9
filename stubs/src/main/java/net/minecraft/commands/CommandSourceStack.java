// Stand-in for Minecraft's CommandSourceStack (host stand-in, written from the mod's calls).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    /** Stand-in only: every message this stack sent (successes and failures), in order. */
    public final List<Component> messages = new ArrayList<>();

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source; this.worldPosition = worldPosition; this.rotation = rotation; this.level = level;
        this.permissionLevel = permissionLevel; this.textName = textName; this.displayName = displayName;
        this.server = server; this.entity = entity;
    }


    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public Vec3 getPosition() { return worldPosition; }
    public Vec2 getRotation() { return rotation; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public Component getDisplayName() { return displayName; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    /**
     * Ignores allowLogging and the source's acceptsSuccess, unlike Minecraft, which checks both
     * and may tell operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { deliver(message.get()); }
    /**
     * Delivered even when the source's acceptsFailure is false, which Minecraft checks first.
     */
    public void sendFailure(Component message) { deliver(Component.empty().append(message).withStyle(ChatFormatting.RED)); }
    public void sendSystemMessage(Component message) { deliver(message); }
    private void deliver(Component c) {
        messages.add(c);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(c);
        else source.sendSystemMessage(c);
    }
}
