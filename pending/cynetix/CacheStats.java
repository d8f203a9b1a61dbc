package cynetix;

/**
 * A snapshot of a store's size: data maps allocated and mapped, deleted and live keys, and bytes
 * on disk.
 */
public class CacheStats {
    private final int totalMaps;
    private final int mappedMaps;
    private final int keysDelete;
    private final int keysAlive;
    private final int diskSize;

    public CacheStats(int totalMaps, int mappedMaps, int keysDelete, int keysAlive, int diskSize) {
        this.totalMaps = totalMaps;
        this.mappedMaps = mappedMaps;
        this.keysDelete = keysDelete;
        this.keysAlive = keysAlive;
        this.diskSize = diskSize;
    }

    public int getTotalMaps() {
        return totalMaps;
    }

    public int getMappedMaps() {
        return mappedMaps;
    }

    public int getKeysDelete() {
        return keysDelete;
    }

    public int getKeysAlive() {
        return keysAlive;
    }

    public int getDiskSize() {
        return diskSize;
    }
}
