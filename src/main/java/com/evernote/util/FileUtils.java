/*
 * Static helpers for files, directories and content URIs on Android. They copy, move and delete
 * trees, read whole streams or raw resources, measure attachments and check them against account
 * limits, hash folders with MD5, and export an attachment into a folder or, from API level Q on,
 * into the shared Downloads collection. Long copies and digests poll an InterruptFlag between
 * reads and abort with FileInterruptedException, so another thread can cancel them by setting the
 * flag. moveFile falls back to copyFile, which wraps copyStreamToFile, and the directory copiers
 * call copyFile for each file. Static state is limited to constants and the class logger.
 */
package com.evernote.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.ProgressFileOutputStream;
import com.obnevio.oldEverTask.R;
import io.reactivex.Maybe;
import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class FileUtils {

    /**
     * Extends IOException, so callers that already handle IOException also catch a cancelled copy
     * or digest. checkAndThrow, copyOrMoveDirectory and updateFolderDigest throw it.
     */
    public static class FileInterruptedException extends IOException {
        public FileInterruptedException(String msg) {
            super(msg);
        }
    }

    /**
     * Shared between the thread doing the work and the thread that cancels it. The field is
     * volatile, so a set made by one thread is seen on the worker's next check without locking.
     */
    public static class InterruptFlag {
        private volatile boolean interrupted = false;

        /**
         * Use this to interrupt operation
         */
        public void setInterrupted(boolean interrupted) {
            this.interrupted = interrupted;
        }

        /**
         * Use this to get interrupted operation status
         */
        public boolean isInterrupted() {
            return interrupted;
        }

        public InterruptFlag(boolean interrupted) {
            this.interrupted = interrupted;
        }

        /**
         * This checks flag value and throw FileInterruptedException if flag interrupted
         */
        public static void checkAndThrow(InterruptFlag interruptFlag, String throwMessage) throws FileInterruptedException {
            // A null flag means the operation cannot be cancelled, so nothing is thrown. The
            // message is logged as a warning and also becomes the exception text.
            if (interruptFlag != null && interruptFlag.isInterrupted()) {
                LOG.warn("InterruptOP.checkAndThrow(): " + throwMessage, null);
                throw new FileInterruptedException(throwMessage);
            }
        }
    }

    /**
     * Compute MD5 digest of a folder or file
     *
     * @param file        file or folder
     * @param buffer      buffer to reuse
     * @param interruptOP flag to interrupt operation
     */
    public static byte[] computeMd5(File file, byte[] buffer, InterruptFlag interruptOP, boolean skipHidden) throws IOException {
        // A fresh MD5 instance is fed by updateFolderDigest, which visits directory entries in
        // sorted name order, so the same tree gives the same 16-byte result whatever order the
        // file system lists it in. skipHidden drops only top-level names starting with '.'. buffer
        // must hold at least one byte, because a zero-length read returns 0 and never reaches end
        // of stream.
        try {
            MessageDigest md5er = MessageDigest.getInstance("MD5");
            updateFolderDigest(file, md5er, buffer, interruptOP, skipHidden);
            return md5er.digest();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this branch is not expected to run. It is
            // mapped to IOException so that callers handle a single checked type.
            throw new IOException("MD5 algorithm not supported", e);
        }
    }

    public static final int DEFAULT_FLAGS = 0;

    protected static final Logger2 LOG = Logger2.forClass(FileUtils.class);

    /**
     * Projection for the attachment query in exportAttachment, which reads column 0 as the file
     * name and column 1 as the MIME type. DISPLAY_NAME_MIME_COLUMNS below holds the same two
     * column names.
     */
    static final String[] NAME_MIME_COLUMNS = new String[]{"filename", "mime"};

    static final String[] DISPLAY_NAME_MIME_COLUMNS = new String[]{"filename", "mime"};

    public static long getLastModified(final Uri uri) {
        // Only the URI's path is used, read as a local file. File.lastModified gives 0 for a path
        // that does not exist, so -1 comes only from a null uri or an exception. For example, an
        // opaque URI has a null path, new File(null) throws NullPointerException, and the catch
        // turns that into -1.
        if (uri == null) {
            return -1;
        }

        long filetime = -1;

        try {
            File f = new File(uri.getPath());
            filetime = f.lastModified();
        } catch (final Exception e) {
            LOG.error(e, null);
        }

        return filetime;
    }

    @NonNull
    public static byte[] readUriBytes(final Context context, final Uri uri) throws IOException {
        byte[] fileContent;
        // The whole stream is read into memory. FileNotFoundException from openInputStream
        // propagates to the caller. The stream is closed in finally even when reading throws, and
        // a close failure is only logged so it cannot replace the result or the original error.
        ContentResolver cr = context.getContentResolver();
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(cr.openInputStream(uri), 4096);
            fileContent = NoteStoreClientFactory.toByteArray(bis);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LOG.error("bis.close()::error" + e.toString(), e);
                }
            }
        }
        return fileContent;
    }

    public static boolean exceedsSizeLimit(@NonNull AccountInfo2 accountInfo, long sizeToCheck, boolean forPaid) {
        // Non-public builds can switch the check off with a test preference. Public builds always
        // run it.
        boolean skipCheck = !Evernote.isPublicBuild() && PreferenceRegistry.TestPrefs.editorDoNotCheckSize.value();
        if (skipCheck) {
            return false;
        }
        // For paid checks, a non-premium account is measured against the fixed 314572800-byte cap
        // instead of its own upload limit. Premium accounts, and all checks with forPaid false,
        // use getUploadLimit.
        long paidUploadLimit = accountInfo.isPremium() ? accountInfo.getUploadLimit() : 314572800L;
        long uploadCap = forPaid ? paidUploadLimit : accountInfo.getUploadLimit();
        // The comparison is inclusive. With forPaid true on a non-premium account, sizeToCheck
        // 314572800 returns true and 314572799 returns false.
        return sizeToCheck >= uploadCap;
    }

    /**
     * return uriSize if the size of uri is within size limit.
     * return -1 when size limit exceeds
     * return -2 for too big, need to notify
     */
    public static long checkUriSizeLimit(final Context context, @NonNull AccountInfo2 accountInfo, final Uri uri, final long prevUsage, boolean forPaid) {
        // The size comes from getContentLength, which counts the stream when the descriptor gives
        // no length and returns 0 when counting fails. It is measured before the test-preference
        // check, so the real size is returned even when limits are switched off.
        long size = FileUtils.getContentLength(context, uri);
        boolean checkCap = Evernote.isPublicBuild() || !PreferenceRegistry.TestPrefs.editorDoNotCheckSize.value();
        if (!checkCap) {
            return size;
        }

        long paidUploadLimit = accountInfo.isPremium() ? accountInfo.getUploadLimit() : 314572800L;
        long uploadCap = forPaid ? paidUploadLimit : accountInfo.getUploadLimit();

        // The cap is compared with the running total, and only a strictly larger total fails. For
        // example, uploadCap 100, prevUsage 60 and size 50 give 110, so -1 is returned; size 40
        // gives exactly 100 and passes. Note that exceedsSizeLimit uses >= instead.
        if (uploadCap < prevUsage + size) {
            return -1;
        }

        // The per-resource maximum applies only when forPaid is false. Because the test is strict
        // less-than, a size equal to getResourceSizeMax fails. In that case a toast showing the
        // formatted maximum is raised here, before -2 is returned.
        boolean underResourceCap = forPaid || (size < accountInfo.getResourceSizeMax());
        if (!underResourceCap) {
            String longestLengthKB = context.getString(R.string.single_resource_size_exceed, MemoryUtils.formatBytes(accountInfo.getResourceSizeMax()));
            ToastUtils.showText(longestLengthKB, 1);
            return -2;
        }

        return size;
    }

    public static void copyDirContents(File srcDir, File destDir) {
        // Path should be valid directory
        if (!srcDir.exists() || !srcDir.isDirectory() || destDir == null) {
            throw new IllegalArgumentException();
        }

        // Create destination if it is not exists.
        if (destDir.exists()) {
            if (!destDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        } else {
            destDir.mkdirs();
        }

        // list() returns null on an I/O error, and that is treated as nothing to move.
        String[] children = srcDir.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            // destChild is the source entry inside srcDir. Its destination is newFile.
            File destChild = new File(srcDir.getPath(), child);
            if (destChild.exists() && destChild.canRead()) {
                File newFile = new File(destDir, child);
                FileUtils.moveFile(destChild, newFile);
            }
        }
    }

    /**
     * @return true if the file was moved; false if it could be neither renamed nor copied and deleted
     */
    public static boolean moveFile(File srcFile, File dstFile) {
        LOG.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + dstFile.getPath(), null);
        // Steps, from cheapest to most expensive: rename; create the parent directories and rename
        // again; then copy and delete. Each step runs only if the one before it failed.
        if (!srcFile.exists()) {
            // we can't move a file that doesn't exist
            return false;
        }

        // Try a simple rename; should work if the destination
        // director already exists.
        if (srcFile.renameTo(dstFile)) {
            return true;
        }

        // If the target doesn't exist, try creating it
        // and renaming again.
        if (!dstFile.getParentFile().exists()) {
            try {
                dstFile.getParentFile().mkdirs();
            } catch (Exception e) {
                LOG.error("moveFile(): error", e);
            }
        }

        // Try again now that the directory is created.
        if (srcFile.renameTo(dstFile)) {
            return true;
        }

        // Well that simply won't work; copy and delete.
        if (copyFile(srcFile, dstFile) == -1) {
            return false;
        }

        // When the source cannot be removed, the copy is deleted, so on this path a false result
        // leaves the source as it was.
        if (!srcFile.delete()) {
            LOG.error("moveFile() failed to delete " + srcFile.getPath(), null);

            // clean-up the copied file
            dstFile.delete();
            return false;
        }

        return true;
    }

    public static boolean moveFileByPath(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        // Path-string wrapper that logs the move at info level. The result is the same as
        // moveFile's.
        LOG.info("Move " + src + " to " + dst, null);
        return FileUtils.moveFile(srcFile, dstFile);
    }

    /**
     * Unlike moveFile, this does not create missing parent directories before falling back to a
     * copy.
     */
    public static boolean moveFileOrCopy(File srcFile, File dstFile) throws IOException {
        LOG.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + dstFile.getPath(), null);
        // If the rename fails, the copy goes through copyStream, whose IOException reaches the
        // caller instead of becoming a return value. Opening the source also throws
        // FileNotFoundException when it cannot be read.
        if (!srcFile.exists()) {
            // we can't move a file that doesn't exist
            return false;
        }

        // Try a simple rename; should work if the destination
        // director already exists.
        if (srcFile.renameTo(dstFile)) {
            return true;
        }

        // Well that simply won't work; copy and delete.
        LOG.info("Copy " + srcFile + " of length " + srcFile.length() + " to " + dstFile, null);
        // copyStream takes ownership of fis and closes it in its finally block, whether or not the
        // copy succeeds.
        FileInputStream fis = new FileInputStream(srcFile);
        if (FileUtils.copyStream(fis, dstFile) == -1) {
            return false;
        }

        if (!srcFile.delete()) {
            LOG.error("moveFile() failed to delete " + srcFile.getPath(), null);

            // clean-up the copied file
            dstFile.delete();
            return false;
        }

        return true;
    }

    public static StringBuilder readRawResource(final Context context, int resourceId) throws IOException {
        // The resource's full name is used as the log label. The reader decodes with the default
        // charset, and readFully closes it.
        Reader reader = new InputStreamReader(context.getResources().openRawResource(resourceId));
        return FileUtils.readFully(reader, context.getResources().getResourceName(resourceId), 0);
    }

    public static StringBuilder readAll(Reader reader) throws IOException {
        // A bufSize of 0 lets the StringBuilder start at its default capacity and grow as needed.
        return FileUtils.readFully(reader, null, 0);
    }

    public static StringBuilder readFully(Reader reader, @Nullable String debugMessage, int bufSize) throws IOException {
        try {
            // bufSize is only an initial capacity hint; values of 0 or less use the default.
            // Reading always uses an 8192-char buffer and continues until read returns -1.
            StringBuilder sb = (bufSize > 0) ? new StringBuilder(bufSize) : new StringBuilder();
            char buf[] = new char[8192];
            int amount;
            while ((amount = reader.read(buf)) >= 0) {
                sb.append(buf, 0, amount);
            }
            if (null == debugMessage) {
                LOG.info("Reading length " + sb.length(), null);
            } else {
                LOG.info("Read " + debugMessage + " of length " + sb.length(), null);
            }
            return sb;
        } finally {
            // The reader is closed even when reading throws, so the caller hands over ownership of
            // it.
            reader.close();
        }
    }

    /**
     * delete the directory, including nested sub-directories
     *
     * @param dir
     */
    public static void deleteDirectory(File dir) {
        // Null or non-directory input is ignored here, so a plain file passed to this method is
        // not deleted.
        if (dir != null && dir.isDirectory()) {
            deleteDirectoryRecursively(dir);
        }
    }

    /**
     * deletes the directory recursively
     */
    public static void deleteDirectoryRecursively(File dir) {
        // Children are removed depth first, so each directory is empty by the time its own delete
        // runs. Individual failures are only logged at debug level. dir must not be null. For a
        // plain file, listFiles returns null and the file itself is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectoryRecursively(file);
                } else {
                    boolean deleteSuccess = file.delete();
                    LOG.debug("Deleting " + file.getPath() + " : " + deleteSuccess, null);
                }
            }
        }
        boolean deleteSuccess = dir.delete();
        LOG.debug("Deleting " + dir.getPath() + " : " + deleteSuccess, null);
    }

    /**
     * Delete old files.
     *
     * @param dir       directory whose files need to be considered for deletion
     * @param threshold remove all files that are older than this threshold (in millis) and
     *                  if the dir itself is empty
     */
    public static void deleteOldFiles(File dir, long threshold, boolean removeEmptyDir) {
        // A non-directory dir does nothing. Subdirectories are always recursed with removeEmptyDir
        // true, so nested folders emptied by the sweep are removed even when the top-level call
        // passes false. Each call takes its own current time.
        if (dir.isDirectory()) {
            long currentTS = System.currentTimeMillis();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        FileUtils.deleteOldFiles(file, threshold, true);
                    } else {
                        long ts = file.lastModified();
                        long delta = currentTS - ts;
                        // Age is compared inclusively. For example, with a threshold of 86400000
                        // ms, a file last modified 90000000 ms ago gives delta 90000000 and is
                        // deleted; one modified 3600000 ms ago is kept.
                        if (delta >= threshold) {
                            boolean deleteSuccess = file.delete();
                            LOG.debug("Deleting " + file.getPath() + " : " + deleteSuccess, null);
                        }
                    }
                }
            }
            // delete this folder if it is empty and we are being asked to do
            if (removeEmptyDir) {
                // Listing again after the sweep shows what is left. A null listing (I/O error) is
                // treated like an empty one, so the delete is attempted and simply fails if
                // entries remain.
                files = dir.listFiles();
                if (files == null || files.length == 0) {
                    boolean deleteSuccess = dir.delete();
                    LOG.debug("Deleting " + dir.getPath() + " : " + deleteSuccess, null);
                }
            }
        }
    }

    public static long getContentLength(final Context context, final Uri uri) {
        long length;
        InputStream inputStream = null;
        AssetFileDescriptor fd = null;
        try {
            // A null descriptor or any error opening it leaves length at -1.
            // AssetFileDescriptor.getLength also returns -1 (UNKNOWN_LENGTH) when the provider
            // does not know the size. Either way, the stream count below runs.
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            length = fd.getLength();
        } catch (Exception e) {
            length = -1;
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                }
            }
        }

        try {
            // no length from the descriptor; count the bytes of the stream instead
            if (length == -1) {
                // The stream is counted in 8192-byte reads without being stored. Only the raw
                // InputStream is closed in finally; the BufferedInputStream around it holds no
                // other resource.
                inputStream = context.getContentResolver().openInputStream(uri);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                byte buf[] = new byte[8192];
                length = 0;
                int amount;
                while ((amount = bis.read(buf, 0, buf.length)) != -1) {
                    length += amount;
                }
            }
        } catch (Exception e) {
            LOG.error("Error=" + e.toString(), e);
            // A failure while counting returns 0, the same value an empty stream counts to. A
            // descriptor length is returned directly without opening a stream.
            return 0;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return length;
    }

    public static void writeStringToFile(final String filepath, final String str) throws IOException {
        // The bytes use the default charset. The file is deleted and recreated rather than
        // truncated, and parent directories are created when missing; getParentFile is
        // dereferenced, so filepath needs a parent component. IOExceptions propagate after the
        // stream is closed.
        final byte[] bytes = str.getBytes();
        FileOutputStream out = null;
        File fileTemp = new File(filepath);
        if (fileTemp.exists()) {
            fileTemp.delete();
        }
        final File parentDir = fileTemp.getParentFile();
        if (!parentDir.isDirectory()) {
            parentDir.mkdirs();
        }
        fileTemp.createNewFile();
        try {
            out = new FileOutputStream(fileTemp);
            out.write(bytes);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        LOG.info("saveToFile - writing " + filepath + " of length " + bytes.length, null);
    }

    public static File saveBitmapAsPng(boolean external, Context context, String fileName, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        // getFilesDir is app-private internal storage. getExternalCacheDir is the app's external
        // cache.
        File folder = external ? context.getExternalCacheDir() : context.getFilesDir();
        File file = new File(folder, fileName);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output. Write errors
            // are only printed and the File is still returned, so a non-null result does not prove
            // the image was written.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private static void appendIndent(int count, StringBuffer sb) {
        // The shared buffer is reset, not appended to, so each logged line starts fresh with a dot
        // followed by count spaces. For example, count 8 gives '.' plus eight spaces.
        sb.setLength(0);
        sb.append('.');
        while (count-- > 0) {
            sb.append(' ');
        }
    }

    /**
     * verify that the file path passed in contain dirs higher up in the
     * hierarchy that are valid
     *
     * @param file
     */
    public static void verifyPathExists(File file) {
        // Ancestors are pushed from the file upward, so popping visits them from the root down,
        // and the first path reported is the highest missing ancestor. For /a/b/c with only /a
        // present, /a/b is reported and /a/b/c is not checked. At most one report is made per
        // call, and any Throwable is caught, so the method never throws.
        try {
            // save it on a stack
            Stack<File> fileStack = new Stack<File>();
            while (file != null) {
                fileStack.push(file);
                file = file.getParentFile();
            }
            // pop each item out to see if it exists; report the first missing one
            while (!fileStack.isEmpty()) {
                File theFile = fileStack.pop();
                if (!theFile.exists()) {
                    String msg = "Path " + theFile.getAbsolutePath() + " does not exist!";
                    LOG.debug(msg, null);
                    ErrorReporter.report(new Exception(msg));
                    break;
                }
            }
        } catch (Throwable e) {
            // intentionally empty
        }
    }

    public static void appendToFile(String filepath, String str) throws IOException {
        File fileTemp = new File(filepath);
        // A missing file is created through writeStringToFile, which also creates parent
        // directories. Write errors in append mode are logged and rethrown.
        if (!fileTemp.exists()) {
            writeStringToFile(filepath, str);
            return;
        }
        FileWriter out = null;
        try {
            // The true argument opens the file in append mode, so existing content is kept.
            // FileWriter uses the default charset, the same one getBytes() uses in
            // writeStringToFile.
            out = new FileWriter(fileTemp, true);
            out.write(str);
            out.flush();
        } catch (Exception e) {
            LOG.error("appendToFile - exception thrown: ", e);
            // Rethrowing from catch (Exception) compiles under a method that declares IOException
            // because Java's precise rethrow sees that the try body can throw only IOException
            // plus unchecked exceptions.
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void appendDirTree(@Nullable File dir, int indent, StringBuffer sb) {
        // Logs one line per entry under the '@QA+' tag. Directories are indented 8 spaces per
        // level and marked with the DIR suffix; files are one level deeper than their directory,
        // so at indent 1 a directory line has 8 spaces and its files 16. dir is dereferenced at
        // once, and logDirSnapshot checks it for null before calling.
        appendIndent(8 * indent, sb);
        sb.append(dir.getName());
        sb.append("    ===== DIR ====");
        Log.i("@QA+", sb.toString());
        File[] children = dir.listFiles();
        if (children != null) {
            for (File file : children) {
                if (file.isDirectory()) {
                    appendDirTree(file, indent + 1, sb);
                } else {
                    appendIndent(8 * (indent + 1), sb);
                    sb.append(file.getName());
                    Log.i("@QA+", sb.toString());
                }
            }
        }
    }

    /**
     * logs Dir tree
     *
     * @param dir the directory to be logged
     */
    public static void logDirSnapshot(@Nullable File dir, String preamble) {
        String message = "logDirDeepSnapshot()";
        int indent = 0;
        StringBuffer sb = new StringBuffer(1000);
        // The preamble is logged as its own line before the tree. A null dir is logged as an error
        // and sent to ErrorReporter instead of being walked.
        sb.append(preamble);
        Log.i("@QA+", sb.toString());
        if (dir != null) {
            appendDirTree(dir, indent, sb);
        } else {
            message += " - dir is null";
            Log.e("@QA+", message);
            ErrorReporter.report(new Exception(message));
        }
    }

    /**
     * Copy Directory
     *
     * @param sourceParentDir The parent directory to be copied
     * @param targetDir       The destination directory
     */
    public static void copyDirectory(File sourceParentDir, File targetDir) {
        // Throws IllegalArgumentException when the source is not an existing directory or the
        // target exists as a file. Otherwise the tree is mirrored: target directories are created
        // and each readable file is copied with copyFile. copyFile's result is not checked, so a
        // file that fails to copy does not stop the walk.
        if (!sourceParentDir.exists() || !sourceParentDir.isDirectory()) {
            throw new IllegalArgumentException();
        }

        // Create destination if it is not exists.
        if (targetDir.exists()) {
            if (!targetDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        } else {
            targetDir.mkdirs();
        }

        String[] children = sourceParentDir.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            File source = new File(sourceParentDir.getPath(), child);
            if (source.exists() && source.canRead()) {
                if (source.isDirectory()) {
                    copyDirectory(source, new File(targetDir, child));
                } else {
                    copyFile(source, new File(targetDir, child));
                }
            }
        }
    }

    /**
     * Copies directory
     *
     * @param sourceParentDir
     * @param targetDir
     */
    public static void copyDirectoryFiltered(File sourceParentDir, FilenameFilter filter, boolean recursive, File targetDir) {
        if (!sourceParentDir.exists() || !sourceParentDir.isDirectory()) {
            throw new IllegalArgumentException();
        }

        // Create destination if it is not exists.
        if (targetDir.exists()) {
            if (!targetDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        } else {
            targetDir.mkdirs();
        }

        String[] children;
        if (filter != null) {
            // The filter applies to directory names as well as file names. A subdirectory is
            // entered only if its name passes the filter and recursive is true. For example, a
            // filter accepting names ending ".jpg" never lists a subdirectory "photos", so nothing
            // under it is copied. The target directory is created even when nothing matches.
            children = sourceParentDir.list(filter);
        } else {
            children = sourceParentDir.list();
        }
        if (children == null) {
            return;
        }
        for (String child : children) {
            File source = new File(sourceParentDir.getPath(), child);
            if (source.exists() && source.canRead()) {
                if (source.isDirectory()) {
                    if (recursive) {
                        copyDirectoryFiltered(source, filter, true, new File(targetDir, child));
                    }
                } else {
                    copyFile(source, new File(targetDir, child));
                }
            }
        }
    }

    /**
     * Copy the source file to the destination Return - length of the copy or -1 if error
     *
     * @param src
     * @param dst
     */
    public static long copyFile(File src, File dst) {
        long ret = -1;
        // Only opening the source can throw here (FileNotFoundException, which becomes -1).
        // copyStreamToFile handles stream errors itself and closes the input stream. The logged
        // length is src.length() taken before the copy, which is 0 for a missing file.
        try {
            LOG.info("Copy " + src + " of length " + src.length() + " to " + dst, null);
            InputStream is = new FileInputStream(src);
            ret = FileUtils.copyStreamToFile(is, dst);
        } catch (IOException e) {
            LOG.error("copyFile error", e);
            return -1;
        }
        return ret;
    }

    /**
     * Copy the source stream to the destination Return - length of the copy or -1 if error
     *
     * @param isrc
     * @param dst
     */
    public static long copyStreamToFile(InputStream isrc, File dst) {
        // dst is truncated (append false) and filled in 8192-byte chunks. Zero-length reads are
        // skipped, and the loop ends only when read returns -1. The input stream is closed in
        // every case, so the caller hands over ownership.
        long totalLength = 0;
        FileOutputStream os = null;
        boolean success = false;
        try {
            LOG.info("Copying to " + dst, null);
            if (!dst.exists()) {
                dst.createNewFile();
            }

            os = new FileOutputStream(dst, false);

            byte[] buf = new byte[8192];
            int amount;
            while ((amount = isrc.read(buf)) >= 0) {
                if (amount > 0) {
                    totalLength += amount;
                    os.write(buf, 0, amount);
                }
            }
            os.flush();

            LOG.info("Copied totalLength=" + totalLength, null);
            success = true;
        } catch (IOException e) {
            LOG.error("copyFile error", e);
        } finally {
            if (os != null) {
                // The sync runs before close, even after a failed copy. Its error is ignored, so
                // the close still happens.
                try {
                    // ensure data is written to disk
                    os.getFD().sync();
                } catch (IOException e) {
                }
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (isrc != null) {
                try {
                    isrc.close();
                } catch (IOException e) {
                }
            }
        }
        // success is set only after the flush, so an exception anywhere above, including in
        // createNewFile, gives -1 even if some bytes were written.
        return success ? totalLength : -1;
    }

    public static long copyFileByPath(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        // Path-string wrapper over copyFile, with the same -1-on-error result.
        return FileUtils.copyFile(srcFile, dstFile);
    }

    /**
     * Copy the source stream to the destination Return - length of the copy
     *
     * @param srcFile
     * @param dstFile
     */
    public static long copyStream(InputStream srcFile, File dstFile) throws IOException {
        // Uses the same copy loop as copyStreamToFile but does not catch errors. An IOException
        // propagates after the finally block has synced and closed both streams. On success the
        // byte count is returned, counted up from 0.
        long totalLength = 0;
        InputStream is = srcFile;
        FileOutputStream os = null;
        try {
            LOG.info("Copying to " + dstFile, null);
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }

            os = new FileOutputStream(dstFile, false);

            byte[] buf = new byte[8192];
            int amount;
            while ((amount = is.read(buf)) >= 0) {
                if (amount > 0) {
                    totalLength += amount;
                    os.write(buf, 0, amount);
                }
            }
            os.flush();

            LOG.info("Copied totalLength=" + totalLength, null);
        } finally {
            if (os != null) {
                try {
                    // ensure data is written to disk
                    os.getFD().sync();
                } catch (IOException e) {
                }
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return totalLength;
    }

    /**
     * Recursively copy a directory structure, optionally deleting the source
     * as we go.
     *
     * @param src           the source directory
     * @param dst           the destination
     * @param buf           the buffer
     * @param digest        if non-null, update this MD5 hash during the copy
     * @param interruptOP   flag to interrupt operation
     * @param skipDotPrefix skip entries that begin with the "." prefix
     * @param deleteOnExit  delete the src after successful copy
     */
    public static boolean copyOrMoveDirectory(File src,
                                        File dst,
                                        byte[] buf,
                                        MessageDigest digest,
                                        InterruptFlag interruptOP,
                                        boolean skipDotPrefix,
                                        boolean deleteOnExit) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        // Checked once per entry before anything is opened, and again before every read below, so
        // cancelling stops the work between chunks. Files already copied, and sources already
        // deleted when deleteOnExit is set, stay as they are.
        if (interruptOP != null && interruptOP.isInterrupted()) {
            LOG.error("copyFolder: interrupted", null);
            throw new FileInterruptedException("FileUtils.copyFolder: interrupted");
        }

        if (!src.isDirectory()) {   // a file
            // A non-directory src is copied to dst, replacing any existing content. The caller's
            // buf sets the chunk size and must not be empty, since a zero-length read returns 0
            // and the loop would never end.
            try {
                in = new BufferedInputStream(new FileInputStream(src));
                out = new BufferedOutputStream(new FileOutputStream(dst));

                // Transfer bytes from in to out
                int len;
                while (true) {
                    if (interruptOP != null && interruptOP.isInterrupted()) {
                        LOG.error("copyStream: interrupted", null);
                        throw new FileInterruptedException("FileUtils.safeCopy: interrupted");
                    }
                    if ((len = in.read(buf, 0, buf.length)) < 0) {
                        break;
                    }

                    if (len != 0) {
                        out.write(buf, 0, len);
                        // The digest sees only file contents, in sorted order. File names and
                        // empty directories do not change it.
                        if (digest != null) {
                            digest.update(buf, 0, len);
                        }
                    }
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.error("copyFile: in.close()::error" + e.toString(), e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LOG.error("copyFile: out.close()::error" + e.toString(), e);
                    }
                }
            }
        } else {
            // mkdir, not mkdirs, is used, so dst's parent must already exist. In recursive calls
            // it does, because the parent directory is created first.
            if (!dst.exists()) {
                dst.mkdir();
            }
            String[] children = src.list();
            if (children != null && children.length > 0) {
                if (digest != null) {
                    Arrays.sort(children); // make sure we consistently create the byte stream in the same order
                }
                for (String aChildren : children) {
                    // skip files with the "." prefix if requested (top level only)
                    boolean expandChild = !skipDotPrefix || !aChildren.startsWith(".");
                    if (expandChild) {
                        // Skipped dot entries are neither copied nor deleted. With deleteOnExit
                        // set, the source directory still holds them, so its own delete below
                        // fails and is logged.
                        copyOrMoveDirectory(new File(src, aChildren), new File(dst, aChildren), buf, digest,
                                interruptOP, false, deleteOnExit);
                    }
                }
            }
        }
        // Files are deleted right after their copy, and directories after all their children, so a
        // directory delete succeeds only if every child was removed. A failed delete is only
        // logged. Copy errors surface as exceptions, so true is the only value the method returns.
        if (deleteOnExit) {
            if (!src.delete()) {
                LOG.error("copyFolder: delete()==false for " + src.getPath(), null);
            }
        }
        return true;
    }

    public static boolean copyUriToFile(Context outerContext, Uri uri, File file) {

        InputStream in = null;
        OutputStream out = null;

        try {

            // Copies the URI's stream into file in 1024-byte chunks and returns false on any
            // IOException, including a URI that cannot be opened.
            ContentResolver cr = outerContext.getContentResolver();
            in = cr.openInputStream(uri);
            out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            // The condition read > 0 stops on the first read that returns 0 as well as at end of
            // stream.
            int read = in.read(buffer);
            while (read > 0) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            return true;
        } catch (IOException e) {
            LOG.error("ndkndkndk copyUriToFile", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deletes file or folder (including contents)
     *
     * @param dir The file or folder to be deleted
     * @return true if successfully deleted
     */
    public static boolean deleteRecursively(File dir) {
        // Returns false when dir does not exist. Otherwise children are removed depth first with
        // failures ignored, and the result reflects only the final delete of dir, which fails if
        // anything is left inside. A plain file works too: listFiles returns null and the file
        // itself is deleted.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        } else {
            return false;
        }

        return dir.delete();
    }

    public static boolean deleteRecursivelyByPath(String dir) {
        // Path-string wrapper over deleteRecursively.
        File f = new File(dir);
        return FileUtils.deleteRecursively(f);
    }

    /**
     * delete a file or folder asynchronously, after renaming it
     *
     * @param file
     */
    public static void asyncDeleteFileOrDir(File file) {
        if (null == file) {
            return;
        }
        if (file.exists()) {
            // The entry is first renamed to its absolute path plus "_" and the current millis.
            // This frees the original name at once, so new content can be created there while a
            // background thread deletes the renamed entry. If the rename fails, nothing is deleted
            // and only an error is logged.
            File tombstone = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
            if (file.renameTo(tombstone)) {
                final File renamed = tombstone;
                // A new unmanaged thread is started for each call, and its completion is not
                // reported. Directories go through deleteDirectory; anything else uses a single
                // delete.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (renamed.isDirectory()) {
                            FileUtils.deleteDirectory(renamed);
                        } else {
                            renamed.delete();
                        }
                    }
                }).start();
            } else {
                LOG.error("asyncDeleteFileOrDirAfterRenaming(): error to rename file: " + file.getAbsolutePath(), null);
            }
        }
    }

    /**
     * Delete file silently without producing any exception
     *
     * @param file
     */
    public static void deleteSilently(File file) {
        if (null == file) {
            return;
        }
        try {
            if (file.exists()) {
                // The rename and delete both run on the calling thread. If the rename fails, the
                // original stays and the delete targets a path that does not exist. File.delete is
                // not recursive, so a non-empty directory is renamed but not removed. Exceptions
                // are swallowed.
                File tombstone = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
                file.renameTo(tombstone);
                tombstone.delete();
            }
        } catch (final Exception e) {
            // DO NOT log this exception;
        }
    }

    /**
     * Deletes the files with the given suffix
     */
    public static void deleteFilesWithSuffixes(String fileDirPath, final List<String> suffixes) {
        // Matching is case-sensitive and on the bare name, and directories match too. For example,
        // suffix ".tmp" accepts "a.tmp" but not "a.TMP" or "a.tmp.bak". Only direct entries are
        // considered. fileDirPath is expected to name an existing directory, since the array from
        // listFiles is iterated without a null check.
        FileFilter fileFilter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                String filename = pathname.getName();
                for (String suffix : suffixes) {
                    if (filename.endsWith(suffix)) {
                        return true;
                    }
                }
                return false;
            }
        };
        File fileDir = new File(fileDirPath);
        File[] files = fileDir.listFiles(fileFilter);
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * compute checksum.
     * for a folder it is the combined checksum of all files in sorted order
     */
    private static void updateFolderDigest(File src, MessageDigest digest, byte[] buf, InterruptFlag interruptOP, boolean skipDotPrefix) throws IOException {
        // Walks the tree the same way copyOrMoveDirectory does when given a digest, but only
        // reads. Names are sorted, only top-level dot entries are skipped, and file bytes are fed
        // in that order. Only contents are hashed, so adding an empty directory, or renaming a
        // file in a way that keeps its sort position, does not change the result.
        if (interruptOP != null && interruptOP.isInterrupted()) {
            LOG.error("doFolderMD5: interrupted", null);
            throw new FileInterruptedException("FileUtils.copyFolder: interrupted");
        }

        if (src.isDirectory()) {
            String[] children = src.list();
            if (children != null && children.length > 0) {
                Arrays.sort(children); // make sure we consistently create the byte stream in the same order
                for (String aChildren : children) {
                    // skip files with the "." prefix if requested (top level only)
                    boolean expandChild = !skipDotPrefix || !aChildren.startsWith(".");
                    if (expandChild) {
                        updateFolderDigest(new File(src, aChildren), digest, buf, interruptOP, false);
                    }
                }
            }
        } else {   // a file
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(src));

                int len;
                // The interrupt is checked after each read and before that chunk is hashed. A
                // cancelled run leaves the digest partly updated.
                while ((len = in.read(buf)) != -1) {
                    if (interruptOP != null && interruptOP.isInterrupted()) {
                        LOG.error("doFolderMD5: interrupted", null);
                        throw new FileInterruptedException("FileUtils.doFolderMD5: interrupted");
                    }
                    if (len > 0) {
                        digest.update(buf, 0, len);
                    }
                }

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.error("doFolderMD5: in.close()::error" + e.toString(), e);
                    }
                }
            }
        }
    }

    /**
     * Exports an attachment to the destination directory.
     *
     * @return the path of the exported file, or null on failure
     */
    public static String exportAttachment(Account outerAccount, final Context context, final String src, final boolean isEndnote, final String destDir) {
        // Resolves a file name and MIME type for src and picks a name that does not clash in
        // destDir, then copies the bytes. Below API level Q they go straight into destDir. From Q
        // on they go into the shared Downloads collection through MediaStore, and destDir is used
        // only for the clash check and the returned path.
        String realFileName = null;
        String realMimeType = null;
        Cursor c = null;
        ProgressFileOutputStream os = null;
        boolean success = false;
        try {

            String uri = src;
            Runnable callback = NetworkUtils.callback;
            if (src.startsWith("file://")) {
                Uri srcUri = Uri.parse(src);
                realFileName = srcUri.getLastPathSegment();
            } else {
                // Strip the trailing "/data" from the URI
                if (src.endsWith("/data")) {
                    uri = src.substring(0, src.length() - 5);
                }

                if (isEndnote) {
                    c = outerAccount.getProvider().query(Uri.parse(uri), DISPLAY_NAME_MIME_COLUMNS, null, null, null);
                } else {
                    c = outerAccount.getProvider().query(Uri.parse(uri), NAME_MIME_COLUMNS, null, null, null);
                }
                if (c != null && c.moveToFirst()) {
                    if (isEndnote) {
                        realFileName = c.getString(0);
                        realMimeType = c.getString(1);
                    } else {
                        realFileName = c.getString(0);
                        realMimeType = c.getString(1);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Query errors are swallowed by the empty catch above, and the name and type then fall
            // back to the rules below. The cursor is always closed.
            if (c != null) {
                c.close();
                c = null;
            }
        }
        String mimeType = realMimeType;
        // When no MIME type came from the query, MimeUtil derives one from src. It may still be
        // empty, in which case no extension is found below.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeUtil.getMimeTypeForUri(Uri.parse(src), context);
        }
        // With no name, the current millis is used, plus an extension when the MIME type maps to
        // one, so image/png gives "<millis>.png". A name without a dot gets the mapped extension
        // appended unless it already ends with it: "photo" with image/jpeg becomes "photo.jpg",
        // while "scanpng" with image/png stays as it is.
        if (TextUtils.isEmpty(realFileName)) {
            String fileSuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (fileSuffix == null) {
                realFileName = String.valueOf(System.currentTimeMillis());
            } else {
                realFileName = System.currentTimeMillis() + "." + fileSuffix;
            }

        } else if (realFileName.lastIndexOf(".") == -1) {
            String fileSuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (fileSuffix != null && !realFileName.endsWith(fileSuffix)) {
                realFileName = realFileName + "." + fileSuffix;
            }
        }

        if (realFileName != null) {
            File destFolder = new File(destDir);
            // Clash handling runs only when destDir exists and already holds a file with the
            // chosen name.
            if (destFolder.exists()) {
                File file = new File(destFolder, realFileName);
                if (file.exists()) {
                    int dotIndex = realFileName.lastIndexOf(".");
                    // A name whose only dot is at index 0 (such as ".hidden") is never given a
                    // revision suffix and is written over the existing file. Without a dot (dotIndex
                    // == -1) the whole name is the base and the suffix stays null.
                    if (dotIndex != 0) {
                        String fileName;
                        if (dotIndex > 0) {
                            fileName = realFileName.substring(0, dotIndex);
                        } else {
                            fileName = realFileName;
                        }
                        String suffix;
                        int suffixLen = 0;
                        int fileNameLen = fileName.length();
                        if (dotIndex > 0) {
                            suffix = realFileName.substring(dotIndex);
                            suffixLen = suffix.length();
                        } else {
                            suffix = null;
                        }
                        final ArrayList<Integer> revisionVersions = new ArrayList<Integer>();
                        // The array returned by list is discarded, so this call matters only for
                        // what the filter puts into revisionVersions.
                        destFolder.list(new RevisionFilter(dotIndex, suffixLen, fileName, fileNameLen, suffix, revisionVersions));
                        if (!revisionVersions.isEmpty()) {
                            // After sorting, nextVersion climbs from the smallest number through
                            // consecutive values and stops at the first gap, and the new name uses
                            // one more than the end of that first run. For example, [1,2,4] gives
                            // (3), [2,3] gives (4) and [1] gives (2). When the list is empty, the
                            // clashing name is kept.
                            Collections.sort(revisionVersions);
                            int nextVersion = revisionVersions.get(0);
                            for (int version : revisionVersions) {
                                if (version > nextVersion) {
                                    if (version == nextVersion + 1) {
                                        nextVersion = version;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // For example, fileName "scan", nextVersion 2 and suffix ".pdf" give
                            // "scan (3).pdf".
                            realFileName = String.format("%s (%d)%s", fileName, nextVersion + 1, suffix);
                        }
                    }
                }
            }
            // characters replaced by '_' in the exported file name
            String invalidChars = "|\\?*<\":>+[]/'";
            // The two branches differ only in where the bytes land. Both open src read-only,
            // replace forbidden characters, copy in 8192-byte chunks and close every handle in
            // finally.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor pfd = null;
                FileInputStream fis = null;
                try {
                    pfd = resolver.openFileDescriptor(Uri.parse(src), "r");
                    // Each character of invalidChars found in the name is replaced by '_', so
                    // "a:b?.txt" becomes "a_b_.txt". This runs after the clash check.
                    for (int i = 0; i < invalidChars.length(); ++i) {
                        if (realFileName.contains(invalidChars.subSequence(i, i + 1))) {
                            realFileName = realFileName.replace(invalidChars.charAt(i), '_');
                        }
                    }
                    File file = new File(destDir, realFileName);
                    fis = new FileInputStream(pfd.getFileDescriptor());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    os = new ProgressFileOutputStream(file, false, src, 2, context);
                    byte[] buf = new byte[8192];
                    int amount;
                    while ((amount = fis.read(buf)) >= 0) {
                        if (amount > 0) {
                            os.write(buf, 0, amount);
                        }
                    }
                    os.flush();
                    // success is set only after every byte is written and flushed. Later sync and
                    // close errors are ignored and do not change it.
                    success = true;
                } catch (Exception e) {
                    LOG.error("exportAttachmentWithNotification() error", e);
                } finally {
                    if (os != null) {
                        try {
                            // ensure data is written to disk
                            os.getFD().sync();
                        } catch (IOException e) {
                        }
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor pfd = null;
                FileInputStream fis = null;
                OutputStream outputStream = null;
                try {
                    pfd = resolver.openFileDescriptor(Uri.parse(src), "r");

                    for (int i = 0; i < invalidChars.length(); ++i) {
                        if (realFileName.contains(invalidChars.subSequence(i, i + 1))) {
                            realFileName = realFileName.replace(invalidChars.charAt(i), '_');
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.DownloadColumns.DISPLAY_NAME, realFileName);
                    // IS_PENDING 1 hides the new Downloads entry from other apps while it is
                    // written. It is set back to 0 below, whenever an entry was inserted.
                    values.put(MediaStore.DownloadColumns.IS_PENDING, 1);
                    values.put(MediaStore.DownloadColumns.MIME_TYPE, mimeType);
                    // The returned path is built from destDir and realFileName, not from fileUri.
                    Uri fileUri = resolver.insert(
                            MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                    if (fileUri != null) {
                        fis = new FileInputStream(pfd.getFileDescriptor());
                        outputStream = resolver.openOutputStream(fileUri);
                        if (outputStream != null) {
                            byte[] buf = new byte[8192];
                            int amount;
                            while ((amount = fis.read(buf)) >= 0) {
                                if (amount > 0) {
                                    outputStream.write(buf, 0, amount);
                                }
                            }
                            outputStream.flush();
                        }
                    }
                    values.clear();
                    values.put(MediaStore.DownloadColumns.IS_PENDING, 0);
                    if (fileUri != null) {
                        resolver.update(fileUri, values, null, null);
                    }

                    // Success is reported only when an entry was inserted and written.
                    success = outputStream != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.error("exportAttachmentWithNotification() error in android11", e);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (Exception e) {
                        }
                    }
                }

            }

            // The path is destDir, '/', and the sanitised name, and it is returned only on
            // success.
            return success ? (destDir + "/" + realFileName) : null;
        }
        return null;
    }

    public static long countChars(String filepath) throws IOException {
        // Counts decoded chars in the default charset, not bytes. A multi-byte character counts as
        // one char, or two for characters outside the Basic Multilingual Plane, which take two
        // UTF-16 units. Closing fr releases the file; the BufferedReader around it holds no other
        // resource.
        FileReader fr = null;
        long totalLength = 0;
        final char[] buf = new char[2048];

        try {
            fr = new FileReader(filepath);
            BufferedReader is = new BufferedReader(fr);

            int amount = is.read(buf);
            while (amount != -1) {
                totalLength += amount;
                amount = is.read(buf);
            }

        } finally {
            if (fr != null) {
                fr.close();
            }
        }

        return totalLength;
    }

    public static byte[] readFileHeader(Context context, File file) {
        BufferedInputStream bis = null;
        ContentResolver cr = context.getContentResolver();
        // Always returns a 4096-byte array holding up to the first 4096 bytes. A single read may
        // fill fewer, and the unfilled tail and every error case leave zeros, so the result never
        // shows how many bytes are real.
        byte[] fileContent = new byte[4096];
        try {
            bis = new BufferedInputStream(cr.openInputStream(Uri.fromFile
                    (file)), 4096);
            bis.read(fileContent);
        } catch (Exception e) {
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LOG.error("bis.close()::error" + e.toString(), e);
                }
            }
        }
        return fileContent;
    }

    /**
     * @param context
     * @param uri
     * @return the length reported by the asset file descriptor, or 0 on error
     */
    public static long getUriLength(Context context, Uri uri) {
        // The descriptor is always closed. Errors give 0.
        long length = 0;
        AssetFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            // getLength returns -1 (UNKNOWN_LENGTH) when the provider does not know the size, and
            // that value is passed through. Unlike getContentLength, no stream counting is done.
            length = fd.getLength();
        } catch (Exception e) {
        } finally {
            if (null != fd) {
                try {
                    fd.close();
                } catch (IOException e1) {

                }
            }
        }
        return length;
    }

    /**
     * @param pathname
     * @return the file length, or 0 if the file does not exist
     */
    public static long getFileSize(final String pathname) {
        File file = new File(pathname);
        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }

    public static Maybe<byte[]> readFileBytesRx(final String pathname) {
        // Existence is checked now, when the Maybe is built, not at subscription. A missing file
        // gives an empty Maybe at once. Otherwise FileChecksumTask runs each time the Maybe is
        // subscribed to; its exceptions become onError and a null result completes empty.
        File file = new File(pathname);
        if (!file.exists()) {
            return Maybe.empty();
        }

        FileChecksumTask cbTask = new FileChecksumTask(file);
        return Maybe.fromCallable(cbTask);
    }

    public static String getDisplayName(final Context context, final Uri uri) {
        String displayName = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getPath();
            int cut = displayName.lastIndexOf('/');
            if (cut != -1 && displayName != null) {
                displayName = displayName.substring(cut + 1);
            }
        }
        return displayName;
    }

    @Nullable
    public static List<File> getFilesInDirectory(@Nullable String fileDirPath, boolean isSorted) throws Exception {
        // Returns null for a null path, a missing path or a non-directory, and logs each case as
        // an error.
        if (fileDirPath == null) {
            LOG.error("getFilesInDirectory - path param is null; returning null", null);
            return null;
        }
        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {
            LOG.error("getFilesInDirectory - file for path = " + fileDirPath + " does not exist; returning null", null);
            return null;
        }
        if (!fileDir.isDirectory()) {
            LOG.error("getFilesInDirectory - file for path = " + fileDirPath + " is not a directory; returning null", null);
            return null;
        }
        //get all the items in the directory into a new file map where the file's full path is the key
        File[] files = fileDir.listFiles();
        // Paths in one directory are unique, so keying by absolute path drops nothing. With
        // isSorted, the TreeMap orders by full path in case-sensitive String order, so "B.txt"
        // comes before "a.txt". Otherwise the order is the HashMap's iteration order.
        Map<String, File> fileMap = new HashMap<String, File>();
        for (File file : files) {
            fileMap.put(file.getAbsolutePath(), file);
        }
        if (isSorted) {
            fileMap = new TreeMap<String, File>(fileMap);
            return new ArrayList<File>(fileMap.values());
        } else {
            return new ArrayList<File>(fileMap.values());
        }
    }

    /**
     * Returns the subset of files in the directory which contain fileNameSearchString in the file name.
     *
     * @param fileDirPath            the path to the directory of possible files
     * @param fileNameSearchString   the String to search for in the file names
     * @param sortListAlphanumerical if true will sort the files in alphanumerical order. else the files will not be sorted
     * @return a list of Files containing fileNameSearchString
     * @throws Exception
     */
    public static List<File> getFilesContaining(String fileDirPath, String fileNameSearchString, boolean sortListAlphanumerical) throws Exception {
        //get all the items in the directory into a new file map where the file's full path is the key
        List<File> files = getFilesInDirectory(fileDirPath, sortListAlphanumerical);
        // Null and empty listings both become a new empty list, so callers never receive null.
        // Names that do not contain the search string are removed in place, which keeps the sort
        // order. Matching is case-sensitive and on the bare name, not the path, and an empty
        // search string keeps every entry.
        if (files == null || files.isEmpty()) {
            LOG.warn("getFilesInDirectoryWithStringInFileName - getFilesInDirectory returned null or empty map; returning empty map", null);
            return new ArrayList<File>();
        } else {
            Iterator<File> it = files.iterator();
            while (it.hasNext()) {
                if (!it.next().getName().contains(fileNameSearchString)) {
                    it.remove();
                }
            }
        }
        return files;
    }
}
