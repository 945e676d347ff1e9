// Stand-in for catnip's SchematicLevel (host stand-in, written from the mod's calls).
package net.createmod.catnip.levelWrappers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A level holding a schematic's blocks for preview, placed at {@link #anchor}. Abstract: no schematic previews are made here. */
public abstract class SchematicLevel extends Level {
    public final BlockPos anchor;
    protected final Level original;

    public SchematicLevel(BlockPos anchor, Level original) {
        super(true, original.dimension());
        this.anchor = anchor;
        this.original = original;
    }

    public Level getLevel() { return original; }
}
