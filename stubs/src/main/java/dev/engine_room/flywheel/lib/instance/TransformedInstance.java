// Stand-in for Flywheel's TransformedInstance (host stand-in, written from the mod's calls): a plain record of state.
package dev.engine_room.flywheel.lib.instance;

public class TransformedInstance {
    public boolean visible = true;
    public int changes;

    public TransformedInstance setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public void setChanged() {
        changes++;
    }

}
