// Stand-in for Minecraft's SyncedDataHolder (host stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
