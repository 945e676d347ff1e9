// Stand-in for Minecraft's BlockItemStateProperties (host stand-in, written from the mod's calls).
package net.minecraft.world.item.component;

import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    /**
     * The map is sent as one comma-joined key=value string, whereas the game's codec writes it as
     * a map of string pairs.
     */
    public static final StreamCodec<ByteBuf, BlockItemStateProperties> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(
            s -> {
                Map<String, String> m = new HashMap<>();
                for (String kv : s.split(",")) if (kv.contains("=")) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                return new BlockItemStateProperties(m);
            },
            p -> String.join(",", p.properties.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList()));

    public BlockItemStateProperties { properties = Map.copyOf(properties); }

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> p, T value) {
        Map<String, String> m = new HashMap<>(properties);
        m.put(p.getName(), p.getName(value));
        return new BlockItemStateProperties(m);
    }
    public <T extends Comparable<T>> T get(Property<T> p) {
        String v = properties.get(p.getName());
        return v == null ? null : p.getValue(v).orElse(null);
    }
    public BlockState apply(BlockState state) {
        for (Property<?> p : state.getProperties()) state = applyOne(state, p);
        return state;
    }
    private <T extends Comparable<T>> BlockState applyOne(BlockState s, Property<T> p) {
        String v = properties.get(p.getName());
        return v == null ? s : p.getValue(v).map(x -> s.setValue(p, x)).orElse(s);
    }
    public boolean isEmpty() { return properties.isEmpty(); }
}
