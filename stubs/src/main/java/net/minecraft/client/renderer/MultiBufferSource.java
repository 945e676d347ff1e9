// Stand-in for Minecraft's MultiBufferSource (host stand-in, written from the mod's calls): counts vertices per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate() {
        return new BufferSource();
    }

    class BufferSource implements MultiBufferSource {
        /** Stand-in only: vertices received per render type, and those flushed by endBatch. */
        public final Map<RenderType, Integer> pending = new LinkedHashMap<>();
        public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new CountingConsumer(() -> pending.merge(type, 1, Integer::sum));
        }

        public void endBatch() {
            for (RenderType t : pending.keySet().toArray(new RenderType[0])) endBatch(t);
        }

        public void endBatch(RenderType type) {
            Integer n = pending.remove(type);
            if (n != null) drawn.merge(type, n, Integer::sum);
        }

    }

    /** Stand-in only: a vertex consumer that only counts addVertex calls. */
    class CountingConsumer implements VertexConsumer {
        private final Runnable onVertex;

        public CountingConsumer(Runnable onVertex) {
            this.onVertex = onVertex;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            onVertex.run();
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
