package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evernote.ui.helper.NetworkUtils;

import app.draft.DraftLockManager;
import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UriFileUtils {
  protected static final Logger2 LOG = Logger2.forClass(UriFileUtils.class);

  /**
   * Attempts to copy the uri to the given file.
   *
   * @param context The caller's context.
   * @param uri     The data referred to by the uri will be copied to a file.
   * @param file    The destination file where the data will be copied.
   * @return The number of bytes copied.
   * @throws FileNotFoundException
   */
  public static long copyUriToFile(Context context, String lockId, Uri uri, File file)
          throws FileNotFoundException {
    ParcelFileDescriptor pfd = null;
    try {
      long result;
      pfd = context.getContentResolver().openFileDescriptor(uri, "r");
      // The draft lock is taken only for URIs that need it and only when a lock id is given;
      // otherwise the copy runs unlocked.
      if (NetworkUtils.requiresLock(uri) && lockId != null) {
        DraftLockManager manager = DraftLockManager.getInstance();
        try {
          manager.lock(lockId);
          result = FileUtils.copyStreamToFile(
                  new FileInputStream(pfd.getFileDescriptor()), file);
        } finally {
          try {
            // Unlock failures are ignored so they neither hide the copy result nor replace an
            // exception from the copy.
            manager.unlock(lockId);
          } catch (IOException e) {
          }
        }
      } else {
        result = FileUtils.copyStreamToFile(
                new FileInputStream(pfd.getFileDescriptor()), file);
      }
      return result;
    } finally {
      if (pfd != null) {
        try {
          // The descriptor is closed on every path, including when opening the stream or copying
          // throws.
          pfd.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * <p>Load a URI to memory and read it into a byte array.</p>
   *
   * @param context The caller's context.
   * @param uri     The data located by the uri will be loaded into the byte[].
   * @return The byte[] byte array contents. null if error occurred.
   */
  public static byte[] readUriBytes(String lockId, Context context, Uri uri) {
    try {
      DraftLockManager manager = DraftLockManager.getInstance();
      try {
        // Unlike copyUriToFile, the lock is always taken here, whatever the URI.
        manager.lock(lockId);
        return FileUtils.readUriBytes(context, uri);
      } finally {
        try {
          manager.unlock(lockId);
        } catch (IOException e) {
        }
      }
    } catch (IOException e) {
      // An IOException from locking or reading gives null instead of a throw.
      LOG.warn("Unable to open uri: " + uri, e);
      return null;
    }
  }


  /**
   * Copies the source file to the given path while holding the lock.
   *
   * @param path
   */
  public static boolean copyFileToPath(String lockId, File srcFile, String path) throws IOException {
    if (path == null) {
      // Checked before the lock is taken, so a null path never locks.
      throw new IOException("Null destination path!");
    }

    File dest = new File(path);
    DraftLockManager manager = DraftLockManager.getInstance();

    try {
      manager.lock(lockId);
      // The lock is held only for the copy and released even when it throws.
      return FileUtils.copyFile(srcFile, dest) >= 0;
    } finally {
      try {
        manager.unlock(lockId);
      } catch (IOException e) {
      }
    }
  }
}
