/*
 * Keeps editor strings in a disk cache under the app cache directory, keyed by the hex MD5 of the
 * lower-cased URL. The single enum instance opens the cache and digest once. set hashes the URL
 * and writes the string as UTF-16 bytes, get hashes it the same way and decodes the bytes back,
 * and clearAll evicts every entry.
 */
package com.evernote.note.composer.richtext;

import android.widget.Toast;

import com.evernote.Evernote;
import com.obnevio.oldEverTask.R;

import app.breadcrumb.LogGate;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum EditorResourceCache {
  INSTANCE;
  private final Logger2 LOGGER = new Logger2(EditorResourceCache.class.getSimpleName(), null);
  private DiskLruCache lruCache;
  private MessageDigest digest;

  EditorResourceCache() {
    // Cache version 1, one value per entry (always index 0), capped at 4 * 1024 * 1024 = 4194304
    // bytes.
    lruCache = DiskLruCache.create(FileSystem.SYSTEM,
            new File(Evernote.getAppContext().getCacheDir().getAbsolutePath() + "/EditorResourceCache"),
            1,
            1,
            4 * 1024 * 1024);

    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // If MD5 is unavailable, digest stays null and set only logs an error.
      LOGGER.error(e, null);
    }
  }

  public synchronized void clearAll() {
    try {
      lruCache.evictAll();
    } catch (Exception e) {
      // An eviction failure shows a long toast instead of propagating.
      Toast.makeText(Evernote.getAppContext(), R.string.error_clearing_cache, Toast.LENGTH_LONG).show();
    }
  }

  public String get(String url) throws Exception {
    // Lower-casing here and in set makes URLs that differ only in case share one entry.
    String key = getKeyHash(url.toLowerCase());

    DiskLruCache.Snapshot snapshot = lruCache.get(key);

    if (snapshot != null) {
      try {
      // An empty entry counts as a miss, and the finally block closes the snapshot on every path.
      if (snapshot.getLength(0) > 0) {
        Buffer buffer = new Buffer();
        BufferedSource src = Okio.buffer(snapshot.getSource(0));
        src.readAll(buffer);

        LogGate.logMessage(LOGGER, "cache for url: " + url);

        return new String(buffer.readByteArray(), "UTF-16");
      }
      } finally {
        snapshot.close();
      }
    }
    return null;
  }

  /**
   * Synchronized because one MessageDigest is shared by all callers; digest() resets it for the
   * next call.
   */
  public synchronized String getKeyHash(String url) {
    digest.update(url.getBytes());
    byte[] hash = digest.digest();
    StringBuilder hexString = new StringBuilder(hash.length);
    for (byte byteField : hash) {
      // Masking gives 0 to 255, and one-digit results are zero-padded, e.g. byte 0x0A becomes
      // "0a", so 16 hash bytes give 32 characters.
      String hex = Integer.toHexString(0xFF & byteField);
      if (hex.length() == 1) {
        hexString.append('0');
      }
      hexString.append(hex);
    }
    return hexString.toString();
  }

  // ,e.g.  set("firstkey", "cache for this key");
  public void set(String url, String data) throws Exception {
    if (lruCache != null && digest != null) {
      url = getKeyHash(url.toLowerCase());

      DiskLruCache.Editor editor = lruCache.edit(url);
      BufferedSink bufferedSink = Okio.buffer(editor.newSink(0));
      bufferedSink.writeAll(Okio.source(new ByteArrayInputStream(data.getBytes("UTF-16"))));
      bufferedSink.flush();
      bufferedSink.close();
      editor.commit();
    } else {
      LOGGER.error("set failed, init failed " + "lruCache: " + lruCache + " digest: " + digest, null);
    }
  }
}
