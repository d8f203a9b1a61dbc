/*
 * Persists byte arrays and Android bitmaps under byte-array keys in append-only memory-mapped
 * files: one index file, plus numbered data files of a fixed size that hold one header-prefixed
 * record per value. A map from key to file positions is rebuilt from the index on construction and
 * drives every lookup. appendEntry and removeEntry are the only paths that write records; they
 * patch flag bytes in both files and force them to disk. Flag value 1 marks the most recently
 * appended entry so a reopen knows where to resume, and 0x20 marks deleted records, which stay on
 * disk until applyFilter copies the surviving entries into tmp_ files and renames them into place.
 * When maxMemoryMaps is limited, data files are mapped on demand and the least recently used
 * mapping is released.
 */
package cynetix;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evernote.util.ErrorReporter;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Key/value store for bitmaps and byte arrays backed by memory mapped index and data files.
 * all stored items will be appended into a mapfile
 * writes are acknowledged only when synced/force
 */
public class MappedDiskCache implements ImageCodec {
    protected static final Logger2 LOG = Logger2.getLogger(MappedDiskCache.class);

    /**
     * Config ordinals stored in a bitmap record's trailer are compared against these in
     * decodeBitmap to rebuild the Config; any other value, including the -1 written for a null
     * config, falls back to ARGB_8888.
     */
    private static final int ARGB_8888_ORDINAL = Config.ARGB_8888.ordinal();
    private static final int RGB_565_ORDINAL = Config.RGB_565.ordinal();
    private static final int ARGB_4444_ORDINAL = Config.ARGB_4444.ordinal();
    private static final int ALPHA_8_ORDINAL = Config.ALPHA_8.ordinal();


    /**
     * Thrown by createDataFile and openIndexFile when the free-space check fails before a new file
     * would be created.
     */
    static public class CacheFullException extends Exception {
        public CacheFullException(final String message) {
            super(message);
        }
    }

    /**
     * Header written in front of each value in a data file: 'E','V','D', a flags byte at offset 3
     * (value 1 = last record appended, 0x20 = deleted), a short key length, the key and an int
     * value length; appendEntry writes the value bytes separately, right after it.
     */
    static private class DataRecord {
        byte[] key;
        int dataLength;
        byte[] header = new byte[3];
        byte flags;

        DataRecord() {
        }

        void writeTo(MappedByteBuffer bb) throws IOException {
            header[0] = 'E';
            header[1] = 'V';
            header[2] = 'D';
            // write the header byte[3]
            bb.put(header);
            // write the flags.
            bb.put(flags);
            // The key length is stored as a short; readBytes, decodeBitmap and openIndexFile read
            // it back and skip exactly that many bytes to reach the value length.
            bb.putShort((short) key.length);
            bb.put(key);
            bb.putInt(dataLength);
        }

        /**
         * how much space does this take up in the dat file
         */
        public int size() {
            // Counts the header bytes only, not the value: for a 20-byte key this is 3 + 1 + 2 +
            // 20 + 4 = 30.
            return 3 + 1 + 2 + key.length + 4;
        }
    }

    /**
     * One index record, 19 bytes plus the key: magic, flags at offset 3, last access time at 4,
     * map id at 12, data position at 13, key length at 17, then the key. removeEntry, readBytes
     * and decodeBitmap patch offsets 3 and 4 in place, so the field order here must stay as it is.
     */
    static private class IndexEntry {
        byte[] key;
        byte flags;
        long lastAccessTime;
        /**
         * The map id is held in one byte on disk; appendEntry narrows currentMapId with byteValue
         * before storing it.
         */
        byte mapId = -1;// memorymap index
        int dataPos = -1;

        byte[] header = new byte[3];

        IndexEntry() {
        }

        void writeTo(MappedByteBuffer bb) throws IOException {
            header[0] = 'E';
            header[1] = 'V';
            header[2] = 'I';
            // write the header byte[3]
            bb.put(header);
            // write the flags.
            bb.put(flags);
            bb.putLong(lastAccessTime);
            bb.put(mapId);
            bb.putInt(dataPos);
            bb.putShort((short) key.length);
            bb.put(key);
        }

        /**
         * Reads one entry at the buffer's current position and leaves the position just past the
         * key. A wrong magic throws, and openIndexFile treats that on the first entry as an index
         * with nothing appended yet.
         */
        void readFrom(MappedByteBuffer bb) throws IOException {
            bb.get(header);
            if (header[0] != 'E' || header[1] != 'V' || header[2] != 'I') {
                throw new IOException("invalid header");
            }
            flags = bb.get();
            lastAccessTime = bb.getLong();
            mapId = bb.get();
            dataPos = bb.getInt();
            int keylen = bb.getShort();
            key = new byte[keylen];
            bb.get(key);
        }
    }

    /**
     * Index file header of 39 bytes: 'E','V','M', five ints and two longs. openIndexFile writes it
     * for a new index and reads it back on reopen; after that, removeEntry rewrites just
     * deleteCount, at offset 3.
     */
    static private class IndexHeader {
        byte[] header = new byte[3];
        int deleteCount;
        int entryCount;
        int mapCount;
        int indexPos;
        int dataPos;
        long createdTime;
        long lastAccessTime;

        IndexHeader() {
        }

        void writeTo(MappedByteBuffer bb) throws IOException {
            header[0] = 'E';
            header[1] = 'V';
            header[2] = 'M';
            bb.put(header);
            bb.putInt(deleteCount);
            bb.putInt(entryCount);
            bb.putInt(mapCount);
            bb.putInt(indexPos);
            bb.putInt(dataPos);
            bb.putLong(createdTime);
            bb.putLong(lastAccessTime);
        }
    }

    /**
     * In-memory location of a live key: its data file, where its data record starts and where its
     * index entry starts, so that deletes and touches can patch the flag and time bytes directly.
     */
    static private class CacheEntry {
        int mapId;// map index
        int dataPos;// data pos in fileschannel
        int indexPos;// index entry pos
        long lastAccessTime;// lastaccessed time
        ByteBuffer key;// key

    }

    /**
     * A mapped data file plus the uptime of its last use, which evictMemoryMap compares to choose
     * the least recently used map.
     */
    static private class MapSlot {
        protected MappedByteBuffer buffer;
        protected long lastAccessTime;
    }

    /**
     * dataSize and indexSize are the fixed lengths at which each data file and the index are
     * mapped, so they bound the largest record and the number of index entries. maxMemoryMaps of
     * -1 keeps every data file mapped; any other value caps how many are mapped at once.
     */
    public static class CacheOptions {
        public short maxMemoryMaps = -1;// unlimited
        public String directory;
        public String name;
        public int dataSize;// size in bytes of each data file
        public int indexSize;// size of index

    }

    // various bookkeeping variables
    private int deleteCount;// how many entries were deleted so far

    /**
     * Holds live keys only. Keys are wrapped byte arrays, and ByteBuffer equality and hashing
     * compare the remaining content, so arrays with the same bytes find the same entry as long as
     * the wrapped array is not changed afterwards.
     */
    private HashMap<ByteBuffer, CacheEntry> entries = new HashMap<ByteBuffer, CacheEntry>();


    /**
     * Offset of the flags byte of the index entry appended last, or -1 before any; appendEntry
     * toggles value 1 there to move the last-entry marker to the new entry.
     */
    private int lastIndexPos = -1;// index of last entry in indexfile, used to clear bit

    /**
     * Data files currently mapped, keyed by map id. Inside openIndexFile it briefly holds null
     * values, used only as the set of ids the index refers to.
     */
    private HashMap<Integer, MapSlot> memoryMaps = new HashMap<Integer, MapSlot>();

    /**
     * The data file being appended to; its position is the append cursor, which is why every read
     * saves and restores the position.
     */
    private MappedByteBuffer dataBuffer;
    /**
     * Its position is where the next index entry will be written.
     */
    private MappedByteBuffer indexBuffer;
    /**
     * An Integer because it is used as a key into memoryMaps; it stays -1 until a data file is
     * opened or created.
     */
    private Integer currentMapId = -1;// current map index that is filling up
    private int nextMapId = 1; // map id that will be used by next allocated map
    /**
     * Offset of the flags byte of the last record in the current data file, or -1 when that file
     * has no record yet.
     */
    private int lastDataPos = -1;// flags position of the last data record

    /**
     * Scratch objects reused for every read and write of a record; each call overwrites their
     * fields, so they rely on the cache's methods being synchronized.
     */
    private IndexHeader indexHeader = new IndexHeader();
    private IndexEntry indexEntry = new IndexEntry();
    private DataRecord dataRecord = new DataRecord();
    private final BitmapFactory.Options decodeOptions;

    /**
     * Parallel state for the copy that applyFilter builds in tmp_ files; it never registers maps
     * in memoryMaps, and resetState(true) clears it.
     */
    private HashMap<ByteBuffer, CacheEntry> compactEntries = new HashMap<ByteBuffer, CacheEntry>();
    private int compactLastIndexPos = -1;// index of last entry in indexfile, used to clear bit

    private MappedByteBuffer compactDataBuffer;
    private MappedByteBuffer compactIndexBuffer;
    private Integer compactCurrentMapId = -1;// current map index that is filling up
    private int compactNextMapId = 1; // map id that will be used by next allocated map
    private int compactLastDataPos = -1;// flags position of the last data record


    /**
     * Set on reopen to the current map's id and incremented by each createDataFile(false);
     * getMetadata and applyFilter's space estimate use it.
     */
    private int mapCount;// how many map files till now

    // parameters
    private final int dataSize;// in bytes max size of datafiles
    private final int indexSize;// in bytes max size of indexfile
    private final short maxMaps;// max open map files allowed
    private final String directory;// directory on disk where files will be stored
    private final String name;// unique identifier for this cache, prefixed to all keystore files

    /**
     * all files will be created under directory for those with prefix name
     *
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    public MappedDiskCache(CacheOptions options) throws Exception {
        LOG.debug("ctor", null);
        // The directory and name are needed to build every file path.
        if (options.directory == null || options.name == null) {
            throw new IllegalArgumentException();
        }
        // A missing directory is created; an existing path that is not a directory is rejected.
        File f = new File(options.directory);
        if (!f.exists()) {
            f.mkdirs();
        } else if (!f.isDirectory()) {
            throw new IllegalArgumentException("not a directory");
        }
        // RGB_565 is only a preference for encoded entries decoded through BitmapFactory; raw
        // pixel entries use the config stored with them.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Config.RGB_565;

        directory = options.directory;
        name = options.name;
        indexSize = options.indexSize;
        dataSize = options.dataSize;
        maxMaps = options.maxMemoryMaps;

        // For example, directory /c and name img give /c/img_index.dat; data file paths come from
        // dataFilePath.
        File indexFile = new File(directory + File.separator + name + "_" + "index.dat");

        // Either reads an existing index and maps its data files, or writes a fresh index header
        // and creates the first data file.
        openIndexFile(indexFile, false);
    }

    /**
     * Drops either the live state or the compaction state without forcing any buffer; deleteCount
     * and mapCount are left as they are. applyFilter resets both states after a successful copy,
     * before the files are renamed.
     */
    private void resetState(boolean bCompact) {
        if (!bCompact) {
            indexBuffer = null;
            entries.clear();
            lastIndexPos = -1;
            memoryMaps.clear();
            dataBuffer = null;
            currentMapId = -1;
            nextMapId = 1;
            lastDataPos = -1;
        } else {
            compactIndexBuffer = null;
            compactEntries.clear();
            compactLastIndexPos = -1;
            compactDataBuffer = null;
            compactCurrentMapId = -1;
            compactNextMapId = 1;
            compactLastDataPos = -1;
        }
    }

    /**
     * creates and maps the next data file
     */
    private void createDataFile(boolean bCompact) throws Exception {
        LOG.debug("createDatafile: compact =" + bCompact, null);
        File dataFile = null;
        if (!bCompact) {
            dataFile = new File(dataFilePath(nextMapId, bCompact));
        } else {
            // The previous compaction data file is full at this point, so it is flushed and
            // released before the next one is mapped; the live path instead keeps older maps in
            // memoryMaps.
            if (compactDataBuffer != null) {
                compactDataBuffer.force();
                compactDataBuffer = null;
            }
            dataFile = new File(dataFilePath(compactNextMapId, bCompact));
        }
        // A leftover file with the same id is deleted and recreated without the free-space check;
        // only a file that did not exist must pass hasFreeSpace.
        if (dataFile.exists()) {
            boolean ret = dataFile.delete();
            LOG.debug("data file already existed:" + dataFile.getAbsolutePath() + " ret = " + ret, null);
        } else if (!hasFreeSpace()) {
            throw new CacheFullException("data file:no space left");
        }
        LOG.debug("createDatafile:" + dataFile.getAbsolutePath(), null);
        RandomAccessFile raf = null;
        FileChannel fc = null;
        try {
            raf = new RandomAccessFile(dataFile, "rw");
            fc = raf.getChannel();
            // Mapping dataSize bytes read-write grows the file to that length. The mapping stays
            // valid after the file and channel are closed; the second close in finally has no
            // effect on a closed file and covers a failed map.
            MappedByteBuffer bb = fc.map(MapMode.READ_WRITE, 0, dataSize);
            raf.close();
            fc.close();
            if (!bCompact) {
                // The new file becomes the append target with no last record, so the next append
                // toggles no flag inside it.
                currentMapId = nextMapId;
                lastDataPos = -1;
                dataBuffer = bb;
                MapSlot slot = new MapSlot();
                slot.buffer = bb;
                slot.lastAccessTime = SystemClock.uptimeMillis();
                // Registered right away so that appendEntry can refresh this slot's access time.
                memoryMaps.put(nextMapId, slot);
                nextMapId++;// map ids are 1 based
                this.mapCount++;
            } else {
                compactCurrentMapId = compactNextMapId;
                compactLastDataPos = -1;
                compactDataBuffer = bb;
                compactNextMapId++;
            }
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (fc != null) {
                fc.close();
            }
        }
        if (!bCompact) {
            LOG.debug("created new datafile:" + dataFile + " next memory map counter:" + nextMapId, null);
        } else {
            LOG.debug("compact:created new datafile:" + dataFile + " next memory map counter:" + compactNextMapId, null);
        }
    }

    /**
     * marks the entry as deleted in its data file and in the index
     */
    private void removeEntry(CacheEntry entry, ByteBuffer key) throws Exception {
        // delete the entry
        entries.remove(key);
        // The running count is written into the index header below, so it survives a reopen, where
        // openIndexFile loads it again.
        deleteCount++;
        MapSlot slot = memoryMaps.get(entry.mapId);
        // With a limited number of maps, the record's data file may be unmapped, so it is mapped
        // first and another map may be evicted; with maxMaps -1 no loading is attempted here.
        if (slot == null && maxMaps != -1) {
            loadMemoryMap(entry.mapId);// load the map as its not loaded
        }
        slot = memoryMaps.get(entry.mapId);
        MappedByteBuffer mbb = slot.buffer;
        slot.lastAccessTime = SystemClock.uptimeMillis();

        // mark the data record as deleted
        byte flags = mbb.get(entry.dataPos + 3);
        flags |= 0x20;
        mbb.put(entry.dataPos + 3, flags);
        mbb.force();

        // change the index as well
        flags = indexBuffer.get(entry.indexPos + 3);
        flags |= 0x20;
        // Offset 3 of the index file is IndexHeader.deleteCount, just after the 'EVM' magic.
        indexBuffer.putInt(3, this.deleteCount);// set the delete count
        indexBuffer.put(entry.indexPos + 3, flags);
        indexBuffer.force();

    }


    /**
     * deletes any stale files if any
     */
    private void deleteStaleFiles() {
        // Deletes every .dat file in the directory whose name contains this cache's name, except
        // tmp_ files, so it removes the live index and data files. It runs when no index exists,
        // so that orphaned data files are not picked up, and during compaction before the tmp_
        // copies are renamed.
        try {
            final File folder = new File(directory);
            if (folder.exists() == false) {
                return;
            }
            final File[] listOfFiles = folder.listFiles();
            for (final File file : listOfFiles) {
                final String fname = file.getName();
                if (TextUtils.isEmpty(fname) || !fname.endsWith(".dat") || fname.indexOf(name) == -1 || fname.startsWith("tmp_")) {
                    continue;
                }
                boolean ret = file.delete();
                LOG.debug("deleted:" + ret + " :" + file.getAbsolutePath(), null);
            }
        } catch (final Throwable t) {
            LOG.error("deleteKeystore", t);
        }
    }

    /**
     * Follows the key's index entry to its data record and returns a copy of the value; returns
     * null for an empty or unknown key. bCompact only suppresses the access-time touch, so
     * compaction can copy entries without changing the order that mode 1 sorts by; sink is not
     * read.
     */
    private byte[] readBytes(byte[] fileName, BitmapSink sink, boolean bCompact) throws Exception {
        // get the index
        byte[] data = null;
        if (fileName == null || fileName.length == 0) {
            return null;
        }
        ByteBuffer filename = ByteBuffer.wrap(fileName);
        CacheEntry entry = entries.get(filename);
        if (entry == null) {
            return null;
        }
        if (!bCompact) {// only touch in case of non compact
            entry.lastAccessTime = System.currentTimeMillis();
            // Offset 4 of the index entry is its lastAccessTime long.
            indexBuffer.putLong(entry.indexPos + 4, entry.lastAccessTime);
        }
        MapSlot slot = memoryMaps.get(entry.mapId);
        if (slot == null && maxMaps != -1) {
            loadMemoryMap(entry.mapId);// load the map as its not loaded
        }

        slot = memoryMaps.get(entry.mapId);
        MappedByteBuffer mbb = slot.buffer;
        slot.lastAccessTime = SystemClock.uptimeMillis();
        // The mapped buffer may be the live append target, so its position is saved and restored
        // in finally; without this, the next append would land after the record just read.
        int opos = mbb.position();
        mbb.position(entry.dataPos);
        try {
            byte[] bheader = new byte[3];
            mbb.get(bheader);
            if (bheader[0] != 'E' || bheader[1] != 'V' || bheader[2] != 'D') {
                throw new IOException("invalid header");
            }
            mbb.get(); //flags
            int keylen = mbb.getShort(); // keylen
            // Skips the key, whose length precedes it, to reach the value length.
            mbb.position(mbb.position() + keylen);
            int datalen = mbb.getInt();
            data = new byte[datalen];
            mbb.get(data, 0, datalen);
        } finally {
            mbb.position(opos);
        }
        return data;
    }

    /**
     * checks that the filesystem on which this cache is saved has room for a data file, the
     * index file and 1mb more
     */
    private boolean hasFreeSpace() {
        // check if there is enough space
        boolean canstore = true;
        // Example: 100 MB free with a 10 MB data size and a 1 MB index leaves 100 - 12 = 88 MB, so
        // the result is true. If free space equals the requirement exactly, reqd is 0 and the
        // result is false.
        try {
            StatFs fstats = new StatFs(directory);
            long bsize = fstats.getBlockSize();
            long freespace = bsize * fstats.getAvailableBlocks();
            long reqd = freespace - (dataSize + indexSize + (1 * 1024 * 1024));
            if (reqd > 0) {
                canstore = true;
                LOG.debug("space available = " + freespace + " directory = " + directory, null);
            } else {
                canstore = false;
            }
        } catch (Exception e) {
            // space is assumed available when the stats can't be read
        }
        return canstore;
    }

    /**
     * loads the data file of the given map id into memory, evicting another map if needed
     */
    private void loadMemoryMap(int mapId) throws Exception {
        LOG.debug("loadUnloadMemoryMap:" + mapId, null);
        // Evicts first so that adding this map does not push memoryMaps past maxMaps.
        evictMemoryMap();
        LOG.debug("loadMemoryMap:" + mapId, null);
        File datafile = new File(dataFilePath(mapId, false));
        // A missing file means the index points at data that is gone; this is reported as an
        // exception instead of mapping a new empty file.
        if (!datafile.exists()) {
            LOG.debug("loadMemoryMap: data file does not exist" + datafile.getAbsolutePath(), null);
            throw new Exception("loadMemoryMap:data file not found," + datafile.getAbsolutePath());
        }
        RandomAccessFile raf = null;
        FileChannel fc = null;
        try {
            raf = new RandomAccessFile(datafile, "rw");
            fc = raf.getChannel();
            MappedByteBuffer bb = fc.map(MapMode.READ_WRITE, 0, dataSize);
            raf.close();
            fc.close();
            LOG.debug("loadMemoryMap: loadedMap in memory" + datafile.getAbsolutePath(), null);
            MapSlot slot = new MapSlot();
            slot.buffer = bb;
            slot.lastAccessTime = SystemClock.uptimeMillis();
            memoryMaps.put(mapId, slot);
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (fc != null) {
                fc.close();
            }
        }

    }

    /**
     * opens the index file; reads its entries if it exists, else writes a new header and creates
     * a data file
     */
    private void openIndexFile(File indexFile, boolean bCompact) throws Exception {
        // The constructor calls this with bCompact false and applyFilter with true. The compaction
        // path always builds a fresh index, so only the live path ever reads existing entries.
        boolean indexfileexists = true;
        IndexEntry entry = indexEntry;
        if (!bCompact) {
            if (indexFile.exists()) {
                LOG.debug("index file exists", null);

            } else {
                LOG.debug("index file does not exist", null);
                indexfileexists = false;
                // Without an index, any old data files of this cache could not be reached, so they
                // are removed before new ones are created.
                deleteStaleFiles();
                if (hasFreeSpace() == false) {
                    LOG.error("disk space not available", null);
                    throw new CacheFullException("openIndexfile: no space left");
                }
            }
        } else {
            // Clears tmp_ files left by an earlier compaction; it matches every tmp_*.dat in the
            // directory, whatever the cache name.
            try {
                final File folder = new File(directory);
                if (folder.exists()) {
                    final File[] listOfFiles = folder.listFiles();
                    for (final File file : listOfFiles) {
                        final String fname = file.getName();
                        if (TextUtils.isEmpty(fname) || !fname.endsWith(".dat") || !fname.startsWith("tmp_")) {
                            continue;
                        }
                        boolean ret = file.delete();
                        LOG.debug("deleted tmp:" + ret + " :" + file.getAbsolutePath(), null);
                    }
                }
            } catch (final Throwable t) {
                LOG.error("deleteTempKeystore", t);
            }
            indexfileexists = false;
        }
        LOG.debug("opening index file compact = " + bCompact, null);
        RandomAccessFile indexraf = null;
        FileChannel fc = null;
        try {
            indexraf = new RandomAccessFile(indexFile.getAbsolutePath(), "rw");
            fc = indexraf.getChannel();
            if (!bCompact) {
                // Mapping indexSize bytes extends a new file to that size, with zero bytes past
                // what has been written; a zero magic is what ends the first read of a fresh
                // index.
                indexBuffer = fc.map(MapMode.READ_WRITE, 0, indexSize);
            } else {
                compactIndexBuffer = fc.map(MapMode.READ_WRITE, 0, indexSize);
            }
            indexraf.close();
            indexraf = null;
            fc.close();
        } catch (Exception e) {
            if (indexraf != null) {
                indexraf.close();
            }
            if (fc != null) {
                fc.close();
            }
            if (!bCompact) {
                indexBuffer = null;
            } else {
                compactIndexBuffer = null;
            }
            throw e;
        }

        LOG.debug("index file opened", null);
        if (indexfileexists) {
            LOG.debug("reading existing entries", null);
            LOG.debug("readIndexEntries", null);
            // read the headers
            IndexHeader header = this.indexHeader;
            MappedByteBuffer bb = indexBuffer;
            // The buffer starts at position 0, so this reads the 39-byte header and leaves the
            // position at the first entry.
            bb.get(header.header);
            if (header.header[0] != 'E' || header.header[1] != 'V' || header.header[2] != 'M') {
                throw new IOException("invalid info header");
            }
            header.deleteCount = bb.getInt();
            header.entryCount = bb.getInt();
            header.mapCount = bb.getInt();
            header.indexPos = bb.getInt();
            header.dataPos = bb.getInt();
            header.createdTime = bb.getLong();
            header.lastAccessTime = bb.getLong();
            int currentMapIdInner = 0;
            // Only deleteCount is taken from the header; the entry scan below rebuilds everything
            // else.
            deleteCount = indexHeader.deleteCount;
            // read the index entries
            boolean bbeginning = true;
            boolean bcurrentMap = false;
            boolean bdeleted = false;
            // Walks the entries in file order until it reaches the one with value 1 set, which
            // appendEntry keeps on the newest entry; the buffer then sits just after it, where the
            // next entry will go. Deleted entries are walked over but not loaded.
            do {
                entry.flags = 0;
                entry.mapId = -1;
                entry.dataPos = -1;
                int indexEntryStart = bb.position();
                try {
                    entry.readFrom(bb);
                } catch (Exception e) {
                    if (bbeginning == false) {
                        LOG.error("NOT-BEGIN", e);
                        throw e;
                    }
                    LOG.error("BEGIN", e);
                    // assume a new file, or incomplete file
                    memoryMaps.put(nextMapId, null);
                    currentMapId = nextMapId++;
                    bb.position(indexEntryStart);
                    break;
                }
                // Value 1 marks the last appended entry and ends the loop; 0x20 marks a deleted
                // one.
                bcurrentMap = (entry.flags & 1) == 1;
                bdeleted = ((entry.flags & 0x20) == 0x20);
                if (bdeleted == false) {
                    // get the filename
                    byte[] filename = entry.key;
                    ByteBuffer fbb = ByteBuffer.wrap(filename);
                    CacheEntry cacheentry = new CacheEntry();
                    cacheentry.mapId = entry.mapId;
                    cacheentry.dataPos = entry.dataPos;
                    cacheentry.indexPos = indexEntryStart;
                    cacheentry.lastAccessTime = entry.lastAccessTime;
                    cacheentry.key = fbb;
                    entries.put(fbb, cacheentry);
                    // A null value records only that this map id is referenced; the loop below
                    // maps the ids it needs.
                    memoryMaps.put(cacheentry.mapId, null);
                    if (bcurrentMap == true) {
                        // Same convention as appendEntry: the flags byte, three bytes past the
                        // entry start.
                        lastIndexPos = indexEntryStart + 3;// position of the flags byte
                        currentMapId = cacheentry.mapId;
                        // Holds the record start for now; it moves to the flags byte once the
                        // record has been parsed below.
                        lastDataPos = cacheentry.dataPos;
                        nextMapId = currentMapId + 1;
                        LOG.debug("last index entry pos:" + lastIndexPos + " current memory map index:" + currentMapId + " data_last_header_pos:" + lastDataPos + " next memory map id:"
                                + nextMapId, null);
                        currentMapIdInner = currentMapId;
                    }
                } else {
                    // A deleted last entry still fixes the current map and the append point,
                    // because its record still occupies the data file.
                    if (bcurrentMap == true) {
                        lastIndexPos = indexEntryStart + 3;// position of the flags byte
                        currentMapId = (int) entry.mapId;
                        currentMapIdInner = currentMapId;
                        lastDataPos = entry.dataPos;
                        nextMapId = currentMapId + 1;
                        memoryMaps.put(currentMapId, null);
                        LOG.debug("last index+deleted entry pos:" + lastIndexPos + " current memory map index:" + currentMapId + " data_last_header_pos:" + lastDataPos + " next memory map id:"
                                + nextMapId, null);
                    }
                }
                bbeginning = false;
            } while (bcurrentMap == false);
            // load the last memory map
            Iterator<Integer> context = memoryMaps.keySet().iterator();
            HashMap<Integer, MapSlot> newmaps = new HashMap<Integer, MapSlot>();
            while (context.hasNext()) {
                boolean bload = true;
                Integer mapIndex = context.next();
                if (maxMaps != -1) {
                    bload = currentMapId == mapIndex;
                }


                if (bload) {
                    String datafilePath = dataFilePath(mapIndex, false);

                    File datafile = new File(datafilePath);
                    if (!datafile.exists()) {
                        LOG.error("data file:" + datafilePath + " does not exist", null);
                        throw new IOException("data file:" + datafilePath + " does not exist");
                    }

                    RandomAccessFile raf = new RandomAccessFile(datafilePath, "rw");
                    FileChannel datafc = raf.getChannel();
                    MappedByteBuffer buffer = datafc.map(MapMode.READ_WRITE, 0, dataSize);
                    raf.close();
                    datafc.close();
                    MapSlot slot = new MapSlot();
                    slot.buffer = buffer;
                    slot.lastAccessTime = SystemClock.uptimeMillis();
                    newmaps.put(mapIndex, slot);
                    LOG.debug("datafile opened:" + datafilePath + " mappedbuffer:" + buffer, null);
                    // For the current map, the append cursor must sit just past the last record,
                    // so its header is parsed for the key and value lengths. Example: a record at
                    // 100 with a 10-byte key and a 500-byte value ends at 100 + 3 + 1 + 2 + 10 + 4
                    // + 500 = 620, and lastDataPos becomes 103.
                    if (currentMapId == mapIndex) {
                        dataBuffer = buffer;
                        if (lastDataPos != -1) {
                            dataBuffer.position(lastDataPos);
                            // there should be a proper header here
                            byte[] bheader = new byte[3];
                            bb = dataBuffer;
                            bb.get(bheader);
                            if (bheader[0] != 'E' || bheader[1] != 'V' || bheader[2] != 'D') {
                                throw new IOException("invalid header");
                            }
                            bb.get();
                            int keylen = bb.getShort(); // keylen
                            bb.position(bb.position() + keylen);
                            int datalen = bb.getInt();
                            // reposition to skip data
                            bb = dataBuffer;
                            bb.position(bb.position() + datalen);
                            lastDataPos = lastDataPos + 3;
                            LOG.debug("last data[" + mapIndex + "] entry pos:" + lastDataPos, null);
                        } else {
                            LOG.debug("last data[" + mapIndex + "] entry pos:" + lastDataPos, null);
                            // With no record yet, the current map is a fresh file whose cursor
                            // stays at 0. That happens only in the first-entry case above, where
                            // the current map is the only referenced id, so the scan stops.
                            break;
                        }

                    }
                }
            }
            // The placeholder set is replaced by the maps actually opened, so from here on
            // memoryMaps holds only mapped slots.
            memoryMaps.clear();
            memoryMaps = newmaps;
            // Taken from the current map's id; it stays 0 in the first-entry case above.
            this.mapCount = currentMapIdInner;
            // Falls back to a new data file when no current map was mapped above.
            if (dataBuffer == null) {
                // create a new datafile
                createDataFile(false);
            }
        } else {
            // write an empty header
            this.indexHeader.deleteCount = 0;
            // For a new index, the header goes at offset 0 and leaves the position at 39, where
            // the first entry is written; then a data file is created with the next id, which is 1
            // for a freshly reset state.
            if (!bCompact) {
                indexHeader.writeTo(indexBuffer);
                indexBuffer.force();
            } else {
                indexHeader.writeTo(compactIndexBuffer);
                compactIndexBuffer.force();
            }
            LOG.debug("creating new data file compact = " + bCompact, null);
            createDataFile(bCompact);// create the datafile
        }
    }

    private void switchCompactedFiles() {
        // Completes a compaction: deletes this cache's live .dat files, then renames every
        // tmp_*.dat by dropping its four-character prefix. For example, tmp_img_data_1.dat becomes
        // img_data_1.dat and tmp_img_index.dat becomes img_index.dat. Errors are logged, not
        // thrown.
        try {
            deleteStaleFiles();
            final File folder = new File(directory);
            if (folder.exists() == false) {
                return;
            }
            final File[] listOfFiles = folder.listFiles();
            for (final File file : listOfFiles) {
                String fname = file.getName();
                if (TextUtils.isEmpty(fname) || fname.endsWith(".dat") == false || !fname.startsWith("tmp_")) {
                    continue;
                }
                fname = fname.substring(4);
                String newpath = file.getParent() + File.separatorChar + fname;
                boolean ret = file.renameTo(new File(newpath));
                LOG.debug("switched file " + file.getName() + " to " + newpath + " ret = " + ret, null);
            }

        } catch (final Throwable t) {
            LOG.error("deleteTempKeystore", t);
        }
    }

    /**
     * evicts the memory map which hasnt been accessed for the longest time
     */
    private void evictMemoryMap() {
        // check if need to release some map buffer
        if (memoryMaps.size() >= maxMaps) {
            // A linear scan for the smallest lastAccessTime that skips the map being appended to,
            // so the live append target is never chosen; it only runs once memoryMaps has reached
            // maxMaps, and callers reach it only when maxMaps is not -1.
            Set<Entry<Integer, MapSlot>> entries = this.memoryMaps.entrySet();
            long lastAccessedTime = -1;
            int indexToEvict = -1;
            for (Entry<Integer, MapSlot> entry : entries) {
                if (indexToEvict == -1) {
                    MapSlot slot = entry.getValue();
                    if (slot.buffer == dataBuffer) {
                        continue;
                    }
                    indexToEvict = entry.getKey();
                    lastAccessedTime = slot.lastAccessTime;
                } else {
                    MapSlot slot = entry.getValue();
                    if (slot.buffer == dataBuffer) {
                        continue;
                    }
                    if (slot.lastAccessTime < lastAccessedTime) {
                        indexToEvict = entry.getKey();
                        lastAccessedTime = slot.lastAccessTime;
                    }
                }
            }
            MapSlot slot = memoryMaps.get(indexToEvict);
            // Flushes pending writes before the mapping is dropped; the file stays on disk and
            // loadMemoryMap can map it again.
            slot.buffer.force();
            slot.buffer = null;
            memoryMaps.remove(indexToEvict);
        }
    }


    @Override
    public synchronized void writeEntry(byte[] key, byte[] data) throws Exception {
        // Stores bytes that are already encoded using saveBitmap's 12-byte trailer layout, with
        // 1000 in the config slot as a marker. Example: 5000 bytes become a 5012-byte record
        // ending in 5000, 0, 1000; decodeBitmap reads the first int as the byte count and decodes
        // those bytes with BitmapFactory.
        byte[] record = new byte[data.length + 12];
        ByteBuffer os = ByteBuffer.wrap(record);
        os.put(data);

        // saving length, height 0 and the compressed marker 1000 for reverse decoding
        os.putInt(data.length);
        os.putInt(0);
        os.putInt(1000);
        LOG.debug("store compressed bitmap bytes written = " + record.length, null);
        append(key, record);
    }

    @Override
    public synchronized boolean delete(byte[] fileName) throws Exception {
        // Deletes the key when it is present and reports whether it was.
        LOG.debug("delete", null);
        // get the filename
        if (fileName == null || fileName.length == 0) {
            return false;
        }
        ByteBuffer filename = ByteBuffer.wrap(fileName);
        CacheEntry entry = entries.get(filename);
        if (entry == null) {
            return false;
        }
        // Marks the record deleted on disk; only applyFilter reclaims the space.
        removeEntry(entry, filename);
        return true;
    }

    @Override
    public synchronized boolean applyFilter(int mode, float factor) throws Exception {
        // Compacts by copying entries into tmp_ files and swapping them in. Mode 1 keeps the
        // items_at_start / factor most recently accessed entries, so 100 entries with factor 4
        // keep 25. Any other mode copies every live entry and runs only if something was deleted.
        // Returns false when it skips or fails.
        LOG.debug("compact:", null);
        try {
            StatFs fstats = new StatFs(directory);
            long bsize = fstats.getBlockSize();
            long freespace = bsize * fstats.getAvailableBlocks();
            // The copy can need as much room again as the current files: 3 maps of 4 MB and a 1 MB
            // index need 3 * 4 + 1 + 1 = 14 MB free.
            long reqd = dataSize * mapCount + indexSize + (1 * 1024 * 1024);
            if (freespace < reqd) {
                LOG.debug("compact: space not available = " + freespace + " reqd = " + reqd + " " + "directory = " + directory, null);
                return false;
            }
            long t1 = 0, t2 = 0;
            int items_at_start = entries.size();
            int topbuckets = items_at_start;
            Iterator<Entry<ByteBuffer, CacheEntry>> iterator = null;
            ArrayList<CacheEntry> listCopy = null;
            if (mode == 1) {
                t1 = System.nanoTime();
                // Fewer than 10 entries, before or after dividing by factor, is not worth
                // compacting.
                if (items_at_start < 10) {
                    LOG.debug("compact:not compacting too few items:" + items_at_start + " min =10", null);
                    return false;
                }
                topbuckets = (int) (items_at_start / factor);
                if (topbuckets < 10) {
                    LOG.debug("compact:not compacting too few items: newSize = " + topbuckets + " min =10 factor = " + factor, null);
                    return false;
                }
                Collection<CacheEntry> values = entries.values();
                listCopy = new ArrayList(values);
                // Sorted newest first, so indexes below topbuckets are the entries that are kept.
                Collections.sort(listCopy, new Comparator() {
                    public int compare(Object lhs, Object rhs) {
                        CacheEntry l = (CacheEntry) lhs;
                        CacheEntry r = (CacheEntry) rhs;
                        return Long.compare(r.lastAccessTime, l.lastAccessTime);
                    }
                });
                t2 = System.nanoTime();
                LOG.debug("compact: time to sort = " + (t2 - t1) / 1000000 + " total size = " + items_at_start + " new size = " + topbuckets, null);
            } else {
                if (deleteCount == 0) {
                    LOG.debug("compact:not compacting no entries deleted", null);
                    return false;
                }
                topbuckets = entries.size();
                t2 = System.nanoTime();
                // The iterator yields entries.size() items, one per pass of the copy loop.
                iterator = entries.entrySet().iterator();
            }
            int csize = topbuckets;
            String folder = directory + File.separator + "tmp_" + name + "_index.dat";
            File f = new File(folder);
            // Deletes leftover tmp_ files, maps tmp_<name>_index.dat and creates the first
            // compaction data file, without touching the live state.
            openIndexFile(f, true);// open compact index
            for (int i = 0; i < csize; i++) {
                String fname = null;
                CacheEntry entr = null;
                if (mode == 1) {
                    entr = listCopy.get(i);// copy over old timestamps
                } else {
                    Map.Entry<ByteBuffer, CacheEntry> centry = iterator.next();
                    entr = centry.getValue();
                }
                byte[] filename = entr.key.array();
                fname = new String(filename);
                LOG.debug("compact:item alive:" + fname + " lastAccessTime:" + entr.lastAccessTime, null);
                // Reads from the live files with bCompact true, which does not touch access times,
                // so the copy keeps the timestamps the sort used.
                byte[] data = readBytes(filename, null, true);
                if (data == null) {
                    LOG.error("compact:could not find key:" + fname, null);
                } else {
                    // Written to the tmp_ files with the entry's original lastAccessTime.
                    appendEntry(filename, data, true, entr.lastAccessTime);
                    data = null;
                    LOG.debug("compact:item written" + fname + " lastAccessTime:" + entr.lastAccessTime, null);
                }
            }
            // Clears the live index, data maps and entries as well as the compaction state, so
            // after this the instance holds no mapped files.
            resetState(false);
            resetState(true);
            switchCompactedFiles();
            if (mode == 1) {
                // Entries past csize are not copied; they are only logged, and they disappear when
                // switchCompactedFiles deletes the old files.
                for (int i = csize; i < items_at_start; i++) {
                    CacheEntry centry = listCopy.get(i);
                    LOG.debug("compact:item discarding:" + new String(centry.key.array()) + " lastAccessTime:" + centry.lastAccessTime, null);
                }

            }
            t1 = System.nanoTime();
            LOG.debug("compact: time to compact = " + (t1 - t2) / 1000000, null);
            return true;
        } catch (Throwable t) {
            // Drops the compaction state; the next call deletes any leftover tmp_ files through
            // openIndexFile.
            LOG.error("compact:err compaction", t);
            ErrorReporter.report(t);
            resetState(true);
            return false;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        LOG.debug("close()", null);
        // Forces the index and every mapped data file before dropping the references, so all
        // appended records reach disk.
        if (indexBuffer != null) {
            indexBuffer.force();
            indexBuffer = null;
        }
        Iterator<Integer> it = memoryMaps.keySet().iterator();
        while (it.hasNext()) {
            MapSlot slot = memoryMaps.get(it.next());
            slot.buffer.force();
        }
        dataBuffer = null;
        entries.clear();
        memoryMaps.clear();
        currentMapId = -1;
    }

    @Override
    public synchronized CacheStats getMetadata() {
        // Disk size is the data file count times dataSize plus indexSize: 3 data files of 4 MB and
        // a 1 MB index report 13 MB.
        int mapsAllocated = this.mapCount;

        // with unlimited maps every data file stays mapped
        if (maxMaps == -1) {
            mapsAllocated = memoryMaps.size();
        }

        int metamaps = memoryMaps.size();
        int del = this.deleteCount;
        int mem = entries.size();
        int bsize = mapsAllocated * dataSize;
        int disk = bsize + indexSize;
        return new CacheStats(mapsAllocated, metamaps, del, mem, disk);
    }


    /**
     * stores the bitmap pixels followed by width, height and config ordinal
     */
    @Override
    public synchronized void saveBitmap(byte[] key, final Bitmap value) throws Exception {
        // getByteCount is the size of the pixel buffer; 100 x 50 in ARGB_8888 gives 20000 bytes,
        // so the record is 20012 bytes.
        int datalen = value.getByteCount();
        int width = value.getWidth();
        int height = value.getHeight();
        Config config = value.getConfig();
        //height or width can be 0
        if (width != 0 && height != 0) {
            byte[] record = new byte[datalen + 12];
            ByteBuffer os = ByteBuffer.wrap(record);
            // Copies the pixels and advances the wrapper's position, so the trailer ints land
            // right after them.
            value.copyPixelsToBuffer(os);
            //saving width height and config for reverse decoding
            os.putInt(width);
            os.putInt(height);
            os.putInt(config != null ? config.ordinal() : -1);
            LOG.debug("store bitmap bytes written = " + record.length + " width =" + width + " ht = " + height, null);
            append(key, record);
        } else {
            throw new IOException("invalid bitmap ht =" + height + " width=" + width);
        }
    }

    /**
     * reads back a bitmap stored by saveBitmap or writeEntry, or null if the key is unknown
     */
    @Override
    public synchronized Bitmap decodeBitmap(byte[] key) throws Exception {
        Bitmap b = null;
        // get the filename
        if (key == null || key.length == 0) {
            return null;
        }
        ByteBuffer filename = ByteBuffer.wrap(key);
        CacheEntry entry = entries.get(filename);

        if (entry == null) {
            return null;
        }

        // touch the date
        entry.lastAccessTime = System.currentTimeMillis();
        // Touches the access time as readBytes does, both in memory and at offset 4 of the index
        // entry; mode 1 compaction sorts by this value.
        indexBuffer.putLong(entry.indexPos + 4, entry.lastAccessTime);

        MapSlot slot = memoryMaps.get(entry.mapId);
        if (slot == null && maxMaps != -1) {
            loadMemoryMap(entry.mapId);// load the map as its not loaded
        }

        slot = memoryMaps.get(entry.mapId);
        MappedByteBuffer mbb = slot.buffer;
        slot.lastAccessTime = SystemClock.uptimeMillis();
        // The position is saved and restored so that reading from the current map does not move
        // the append cursor.
        int opos = mbb.position();
        mbb.position(entry.dataPos);
        try {
            byte[] bheader = new byte[3];
            mbb.get(bheader);
            if (bheader[0] != 'E' || bheader[1] != 'V' || bheader[2] != 'D') {
                throw new IOException("invalid header");
            }
            mbb.get(); //flags
            int keylen = mbb.getShort(); // keylen
            mbb.position(mbb.position() + keylen);
            int datalen = mbb.getInt();
            int currentPosition = mbb.position();
            // The last 12 bytes of every value hold width, height and config, written by
            // saveBitmap or writeEntry.
            mbb.position(currentPosition + datalen - 12);//skip to config bytes
            int width = mbb.getInt();
            int height = mbb.getInt();
            int config = mbb.getInt();
            // Raw pixels need both dimensions positive; with the 1000 marker, width is the byte
            // count of the encoded image and height is 0.
            if (config != 1000) {
                if (width <= 0 || height <= 0) {
                    throw new Exception("corruption_uncompressed:invalid byte count width =" + width + " ht = " + height + " config = " + config);
                }
            } else {
                if (width <= 0) {
                    throw new Exception("corruption_compressed:invalid byte count width =" + width + " ht = " + height + " config = " + config);
                }
            }
            mbb.position(currentPosition);//back to the start of the data
            //create directly a bitmap, copy the pixels and return
            if (config != 1000) {
                b = Bitmap.createBitmap(width, height, config == ARGB_8888_ORDINAL ? Config.ARGB_8888 : config == RGB_565_ORDINAL ? Config.RGB_565 :
                        config == ARGB_4444_ORDINAL ? Config.ARGB_4444 : config == ALPHA_8_ORDINAL ? Config.ALPHA_8 : Config.ARGB_8888);
                // Reads the bitmap's byte count from the mapped buffer, starting at the pixel
                // data.
                b.copyPixelsFromBuffer(mbb);
            } else {
                byte[] bReal = new byte[width];
                mbb.get(bReal);
                // Encoded bytes are decoded with the RGB_565 preference set in the constructor.
                b = BitmapFactory.decodeByteArray(bReal, 0, width, decodeOptions);
                bReal = null;
            }
            return b;
        } finally {
            mbb.position(opos);
        }
    }

    /**
     * reads the stored bytes of a key, or null if the key is unknown
     */
    @Override
    public synchronized byte[] transform(byte[] key) throws Exception {
        return readBytes(key, null, false);
    }


    /**
     * Example: directory /c, name img and id 2 give /c/img_data_2.dat, or /c/tmp_img_data_2.dat
     * for a compaction file; switchCompactedFiles relies on tmp_ being the first four characters.
     */
    protected String dataFilePath(Integer mapIndex, boolean bCompact) {
        if (!bCompact) {
            return directory + File.separator + name + "_" + "data_" + mapIndex + ".dat";
        } else {
            return directory + File.separator + "tmp_" + name + "_" + "data_" + mapIndex + ".dat";
        }
    }


    /**
     * Passes 0 as lastAccessed, which the live path ignores and replaces with the current time.
     */
    public synchronized void append(byte[] key, byte[] data) throws Exception {
        appendEntry(key, data, false, 0);
    }

    /**
     * stores bytes under filename, overwrites entry if any
     */
    public synchronized void appendEntry(byte[] fileName, byte[] data, boolean bCompact, long lastAccessed) throws Exception {
        // Empty keys and values are rejected, matching the readers, which return null for an empty
        // key.
        if (fileName == null || data == null || fileName.length == 0 || data.length == 0) {
            throw new IllegalArgumentException();
        }


        ByteBuffer filename = ByteBuffer.wrap(fileName);
        // On the live path, an existing key is marked deleted first so that only the newest copy
        // is live; compaction gets no duplicates because it copies from the live map.
        if (!bCompact) {
            CacheEntry oldentry = entries.get(filename);
            if (oldentry != null) {
                LOG.debug(filename.toString() + " exists, deleted old entry", null);
                removeEntry(oldentry, filename);
            }
        }
        IndexEntry ientry = indexEntry;
        ientry.key = fileName;
        ientry.flags = 0;
        ientry.mapId = -1;
        ientry.dataPos = -1;
        if (!bCompact) {
            // Needs 19 fixed bytes plus the key, matching IndexEntry.writeTo. A 20-byte key needs
            // 39 bytes, so at position 1000 in a 1039-byte index the entry is refused.
            if ((indexBuffer.position() + (3 + 1 + 8 + 1 + 4 + 2 + fileName.length)) >= indexSize) {
                throw new IOException("please increase size of index file,no space left");
            }
        } else {
            if ((compactIndexBuffer.position() + (3 + 1 + 8 + 1 + 4 + 2 + fileName.length)) >= indexSize) {
                throw new IOException("compact please increase size of index file,no space left");
            }
        }
        DataRecord datar = dataRecord;
        datar.key = fileName;
        datar.flags = 0;
        datar.dataLength = -1;
        // A record that could not fit even in an empty data file is refused outright, since a new
        // file would not help.
        if (datar.size() + data.length >= dataSize) {
            throw new IOException("please increase size of data, key + data >" + dataSize);
        }
        // decide to create a new file
        if (!bCompact) {
            // Rolls over to a new data file when this record would reach the end of the current
            // one; with limited maps, another map is evicted first to make room for the new
            // mapping.
            if ((dataBuffer.position() + data.length + dataRecord.size()) >= dataSize) {
                // decide to drop memory map
                if (maxMaps != -1) {
                    evictMemoryMap();
                }
                createDataFile(false);
            }
        } else {
            if ((compactDataBuffer.position() + data.length + dataRecord.size()) >= dataSize) {
                createDataFile(true);
            }
        }

        // change the last entry to indicate none last
        int position = 0;
        int dataPosition = 0;
        if (!bCompact) {
            // Only the newest entry carries value 1, so XOR clears it on the previous entry before
            // the new entry is written with it set.
            if (lastIndexPos != -1) {
                byte flagscurrentmap = indexBuffer.get(lastIndexPos);
                flagscurrentmap = (byte) (flagscurrentmap ^ 1);
                //unset the last entry flag
                indexBuffer.put(lastIndexPos, flagscurrentmap);
            }
            // The index entry records where the data record will start: the data file's current
            // append position.
            ientry.dataPos = dataBuffer.position();
            ientry.mapId = currentMapId.byteValue();
            ientry.flags |= 1;
            // record the last access time
            ientry.lastAccessTime = System.currentTimeMillis();
            position = indexBuffer.position();
            ientry.writeTo(indexBuffer);
            // The index entry is written and forced before its data record.
            indexBuffer.force();
            lastIndexPos = position + 3;// position of the flags byte
            // After a rollover lastDataPos is -1, so the first record in the new file toggles
            // nothing.
            if (lastDataPos != -1) {
                byte flagsdata = dataBuffer.get(lastDataPos);
                flagsdata = (byte) (flagsdata ^ 1);
                //unset the last entry flag
                dataBuffer.put(lastDataPos, flagsdata);
            }
            datar.dataLength = data.length;
            datar.flags |= 1;
            dataPosition = dataBuffer.position();
            dataRecord.writeTo(dataBuffer);
            // Points at the flags byte of the record just written, three bytes past its start.
            lastDataPos = dataPosition + 3;
            dataBuffer.put(data);
            dataBuffer.force();
            // Keeps the current map's use time fresh for evictMemoryMap.
            if (maxMaps != -1) {
                MapSlot slot = memoryMaps.get(currentMapId);
                slot.lastAccessTime = SystemClock.uptimeMillis();
            }
        } else {
            // Same steps on the compaction buffers, but using the caller's lastAccessed and
            // leaving memoryMaps alone.
            if (compactLastIndexPos != -1) {
                byte flagscurrentmap = compactIndexBuffer.get(compactLastIndexPos);
                flagscurrentmap = (byte) (flagscurrentmap ^ 1);
                //unset the last entry flag
                compactIndexBuffer.put(compactLastIndexPos, flagscurrentmap);
            }
            ientry.dataPos = compactDataBuffer.position();
            ientry.mapId = compactCurrentMapId.byteValue();
            ientry.flags |= 1;
            // record the last access time
            ientry.lastAccessTime = lastAccessed;
            position = compactIndexBuffer.position();
            ientry.writeTo(compactIndexBuffer);
            compactIndexBuffer.force();
            compactLastIndexPos = position + 3;// position of the flags byte
            if (compactLastDataPos != -1) {
                byte flagsdata = compactDataBuffer.get(compactLastDataPos);
                flagsdata = (byte) (flagsdata ^ 1);
                //unset the last entry flag
                compactDataBuffer.put(compactLastDataPos, flagsdata);
            }
            datar.dataLength = data.length;
            datar.flags |= 1;
            dataPosition = compactDataBuffer.position();
            dataRecord.writeTo(compactDataBuffer);
            compactLastDataPos = dataPosition + 3;
            compactDataBuffer.put(data);
            compactDataBuffer.force();
        }

        // create an index entry
        CacheEntry centry = new CacheEntry();
        centry.mapId = ientry.mapId;
        centry.dataPos = dataPosition;
        centry.indexPos = position;
        centry.key = filename;
        if (!bCompact) {
            centry.lastAccessTime = System.currentTimeMillis();
            // Live entries go to entries and compaction entries to compactEntries, which
            // resetState(true) clears after the swap.
            entries.put(filename, centry);
        } else {
            centry.lastAccessTime = lastAccessed;
            compactEntries.put(filename, centry);
        }

    }

}
