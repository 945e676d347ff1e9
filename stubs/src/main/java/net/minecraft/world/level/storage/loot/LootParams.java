// Stand-in for Minecraft's LootParams (host stand-in, written from the mod's calls).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) { this.level = level; this.params = params; }
    public ServerLevel getLevel() { return level; }
    @SuppressWarnings("unchecked")
    public <T> T getParameter(LootContextParam<T> p) { T t = (T) params.get(p); if (t == null) throw new java.util.NoSuchElementException(p.name()); return t; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }
        public ServerLevel getLevel() { return level; }
        public <T> Builder withParameter(LootContextParam<T> p, T v) { params.put(p, v); return this; }
        public <T> Builder withOptionalParameter(LootContextParam<T> p, T v) { if (v == null) params.remove(p); else params.put(p, v); return this; }
        @SuppressWarnings("unchecked")
        public <T> T getParameter(LootContextParam<T> p) { T t = (T) params.get(p); if (t == null) throw new IllegalArgumentException("No parameter " + p.name()); return t; }
        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParam<T> p) { return (T) params.get(p); }
        /**
         * The paramSet argument is ignored here, so nothing is checked, unlike Minecraft, whose
         * create throws an IllegalArgumentException when a required parameter is missing or one
         * outside the set is given.
         */
        public LootParams create(Object paramSet) { return new LootParams(level, new HashMap<>(params)); }
    }
}
