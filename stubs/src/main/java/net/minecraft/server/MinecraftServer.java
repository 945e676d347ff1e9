// Stand-in for Minecraft's MinecraftServer: one overworld, commands, players, the tick loop (host stand-in, written from the mod's calls).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    private final List<Runnable> pending = new ArrayList<>();

    public MinecraftServer() {
        Bootstrap.bootStrap();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Commands getCommands() { return commands; }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.EMPTY; }
    public boolean isSameThread() { return true; }
    public boolean isDedicatedServer() { return false; }
    public boolean isRunning() { return true; }
    /** Runs the task at once (the stand-in is single-threaded). */
    public void execute(Runnable r) { r.run(); }
    /** Runs the task at the start of the next tick. */
    public void tell(Runnable r) { pending.add(r); }

    /** One server tick: ServerTickEvent.Pre, each level (LevelTickEvent.Pre, scheduled ticks, block entities, entities, LevelTickEvent.Post), ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        List<Runnable> run = new ArrayList<>(pending);
        pending.clear();
        run.forEach(Runnable::run);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, level));
            level.tick(hasTime);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
    }
    /** Stand-in: makes a player named "Player" in that level without the login event (the boot fires it). */
    public ServerPlayer createPlayer(ServerLevel level) {
        ServerPlayer p = new ServerPlayer(this, level, "Player");
        level.joinPlayer(p);
        return p;
    }
}
