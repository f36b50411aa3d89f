/*
 * Static helpers for local files, app assets, content Uris and zip archives on Android. Byte
 * copies go through saveStream (assets) or writeEntry (zip entries), file creation goes through
 * createUniqueFileWith with FileCreator.DEFAULT, and directory removal goes through
 * deleteRecursively. Nearly every stream is closed with closeQuietly. Many methods log or swallow
 * failures and return "", null or false. saveStream, the unzip methods and the object readers let
 * IOException reach the caller, and writeXorFile wraps failures in RuntimeException. The only
 * shared state is the immutable compiled IMAGE_PATTERN, so calls need no particular order.
 */
package com.privetra.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.privetra.common.util.ui.ToastUtils;
import com.privetra.track.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    private static final String TAG = "FileTool";

    /**
     * Matches a trailing image or font extension (png, jpg, jpeg, bmp, webp, gif, ttf, otf) in any
     * letter case; findExtensionIndex uses it, so only these extensions count as extensions in
     * stripExtension.
     */
    private static final Pattern IMAGE_PATTERN = Pattern
            .compile("^.*?\\.(png|jpg|jpeg|bmp|webp|gif|ttf|otf)$", Pattern.CASE_INSENSITIVE);

    /**
     * Sorts in place so that plain files come before directories, and entries of the same kind are
     * ordered by case-sensitive name comparison.
     */
    public static void sortFiles(File[] fileArray) {
        if (fileArray == null) {
            // noop.
            return;
        }
        Arrays.sort(fileArray, (f1, f2) -> compareFiles(f1, f2));
    }

    /**
     * When both are directories or both are files, the names decide; otherwise the plain file
     * sorts first (-1), e.g. file "z.txt" before directory "a".
     */
    private static int compareFiles(File file1, File file2) {
        if ((file1.isDirectory() && file2.isDirectory())
                || (file1.isFile() && file2.isFile())) {
            return file1.getName().compareTo(file2.getName());
        }
        return file1.isFile() ? -1 : 1;
    }

    /**
     * Reads entire stream and returns its content.
     *
     * @param is
     *            InputStream to read.
     * @return Stream content as a string.
     */
    public static String readStream(InputStream is) {
        // The "\A" delimiter (start of input) never matches again after position zero, so the
        // whole stream becomes one token; an empty stream has no token and yields "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Format file size in bytes according to locale.
     *
     * @param f File for which to get the size.
     * @return Formatted file size in "B", "KiB", "MiB", "GiB", "TiB", "PiB" or "EiB".
     */
    public static String formatFileSize(File f) {
        // A null file is formatted as zero bytes, without touching the disk.
        if (f == null) {
            return "0 B";
        }
        return formatBytes(f.length(), false);
    }

    public static String formatFileSize(long size) {
        return formatBytes(size, false);
    }

    /**
     * Uses binary units (1024) unless si is set. The exponent is the floor of log base unit of
     * bytes, e.g. 1536 gives log(1536)/log(1024) ≈ 1.06, so exp 1, prefix "Ki" and "1.5 KiB".
     * Values below one unit, including negatives, are printed as plain bytes. String.format uses
     * the default locale, so the decimal separator follows the device language.
     */
    private static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String readTextFile(File f) {
        // Missing or zero-length files return "" without opening a stream.
        if (!isNonEmptyFile(f)) {
            return "";
        }
        return readTextFile(f.getAbsolutePath());
    }

    /**
     * Read text file.
     *
     * @param filePath Path to the text file.
     * @return Text file content as a String.
     */
    public static String readTextFile(String filePath) {
        // Lines are rejoined with '\n' only between them, so "a\r\nb\n" becomes "a\nb": original
        // terminators and a final newline are not kept. On an IOException the text read so far is
        // returned.
        StringBuilder fileContents = new StringBuilder();
        BufferedReader reader = null;
        try {
            String line;
            boolean firstLine = true;
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(filePath)), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                if (!firstLine) {
                    fileContents.append('\n');
                }
                firstLine = false;
                fileContents.append(line);
            }
        } catch (IOException e) {
            System.err.println(e);
            Logger.logError(TAG, e, "");
        } finally {
            closeQuietly(reader);
        }
        return fileContents.toString();
    }

    /**
     * Leaves dir holding exactly one entry named filename, creating dir if needed; returns false
     * when the directory, file or rename cannot be made. String.valueOf turns a null filename into
     * "null" for the comparison and the rename.
     */
    public static boolean ensureSingleFileNamed(File dir, String filename) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            // Zero files, create one!
            return createFileNamed(dir, filename);
        } else if (files.length > 1) {
            // Multiple files, clear directory and create one.
            clearDirectory(dir);
            // clearDirectory deletes dir itself along with its contents, so the directory must be
            // recreated before the new file is made in it.
            dir.mkdirs();
            return createFileNamed(dir, filename);
        } else {
            // Only 1 file, check name.
            File oldFile = files[0];
            String oldName = oldFile.getName();
            if (String.valueOf(filename).equals(oldName)) {
                // Name is fine, done.
                return true;
            } else {
                // The single existing entry keeps its content and is only renamed.
                return oldFile.renameTo(new File(dir, String.valueOf(filename)));
            }
        }
    }

    public static void clearDirectory(File dir) {
        deleteRecursively(dir);
    }

    /**
     * Returns false when the file already exists, so false does not mean failure here. targetFile
     * needs a parent component, because new File(String) throws NullPointerException on the null
     * that getParent returns for a bare name.
     */
    public static boolean createFileIfMissing(File targetFile) {
        if (targetFile.exists()) {
            // no need.
            return false;
        }
        File parent = new File(targetFile.getParent());
        parent.mkdirs();
        return createFileNamed(parent, targetFile.getName());
    }

    /**
     * The created file can be a numbered variant such as "name-2" if the name is already taken, so
     * true only means some file was created.
     */
    private static boolean createFileNamed(File dir, String filename) {
        try {
            return createUniqueFile(dir, filename).exists();
        } catch (Exception e) {
            // FileCreator.DEFAULT passes on an IOException without declaring it.
            if (!(e instanceof IOException)) {
                // Only the IOException that FileCreator.DEFAULT smuggles out unchecked is turned
                // into false; any other exception keeps propagating.
                throw e;
            }
            Logger.log(TAG, "%s/%s, %s", dir, filename, e);
            Logger.logError(TAG, e, "");
            return false;
        }
    }

    /**
     * Only the path part of the parsed Uri is used, so this deletes local files only. After a
     * deletion the toast helper's result is returned, otherwise false.
     */
    public static boolean deleteUriFile(Context context, String imageUri) {
        if (imageUri == null) {
            return false;
        }
        File imageFile = new File(Uri.parse(imageUri).getPath());
        if (imageFile.exists() && imageFile.delete()) {
            return ToastUtils.showDeletedToast(context);
        }
        return false;
    }

    public static String computeMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return computeMd5(file);
    }

    /**
     * Maps the whole file read-only and digests it. The hex text comes from a positive BigInteger,
     * which drops leading zeros, so a digest starting with byte 0x0a gives 31 characters instead
     * of 32. Any failure yields null.
     */
    public static String computeMd5(File file) {
        String md5 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5Digest.digest());
            md5 = bi.toString(16);
        } catch (Exception e) {
            // silently ignore
        } finally {
            closeQuietly(in);
        }
        return md5;
    }

    public static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * Checks the file's absolute path rather than its contents.
     */
    public static boolean isImageFile(File zip) {
        if (zip == null) {
            return false;
        }
        return isImagePath(zip.getAbsolutePath());
    }

    /**
     * The type comes from the file name's extension through the platform file-name map, not from
     * the bytes, and only existing non-empty files can pass.
     */
    public static boolean isImagePath(String file) {
        if (!isNonEmptyFile(file)) {
            return false;
        }
        String mime = getMimeType(file);
        return AppUtils.startsWith(mime, "image/");
    }

    /**
     * FileNameMap returns null when the extension is not known.
     */
    public static String getMimeType(String path) {
        return URLConnection.getFileNameMap().getContentTypeFor(path);
    }

    public static boolean isNonEmptyFile(String file) {
        // Paths that are only whitespace are rejected before a File is built.
        if (TextUtils.isEmpty(file) || file.trim().length() <= 0) {
            return false;
        }
        return isNonEmptyFile(new File(file));
    }

    /**
     * name may hold subdirectories (copyAssetsRecursive passes asset-relative paths), which is why
     * the parent is taken from the combined file and created first. Copies in 1 KiB chunks and
     * returns the absolute path written.
     */
    public static String saveStream(String zipFolder, String name, InputStream is) throws IOException {
        final File file = new File(zipFolder, name);
        File parentDir = new File(file.getParent());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        Logger.log(TAG, "Saving:%s", file);
        // If this throws it's an actual exception, let the caller handle this.
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bis = new BufferedInputStream(is);
            final int BUFFER_SIZE = 1024;
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
        } finally {
            // Closing bis also closes the caller's stream is, so callers cannot reuse it
            // afterwards.
            closeQuietly(bos);
            closeQuietly(bis);
        }
        return file.getAbsolutePath();
    }

    /**
     * Create, if necessary, and return the given file.
     *
     * @param file File to create.
     * @return file Created file.
     */
    public static File ensureFileExists(File file) {
        // getParentFile returns null for a bare relative name, so file needs a parent component.
        // If createNewFile fails the error is only logged and the returned file may still not
        // exist.
        if (!file.exists()) {
            // Make the parent directory, first.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.logError(TAG, e, "");
            }
        }
        return file;
    }

    /**
     * Create, if necessary, and return the file at the given path.
     *
     * @param filepath Path to the file.
     * @return file Created file.
     */
    public static File ensureFileExists(String filepath) {
        return ensureFileExists(new File(filepath));
    }

    /**
     * Copies the direct children of one asset folder into targetRoot under their own names. Any
     * failure, such as a child that is itself a folder and cannot be opened, stops the remaining
     * copies. The count is logged only when every copy succeeded.
     */
    public static void copyAssetFiles(Context context, String assetSubpath, String targetRoot) {
        final AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list(assetSubpath);
            if (files == null) {
                return;
            }
            for (String fileName : files) {
                final InputStream is = assetManager.open(assetSubpath + File.separator + fileName);
                saveStream(targetRoot, fileName, is);
                closeQuietly(is);
            }
            Logger.log(TAG, "Cp:%d files", files.length);
        } catch (Exception e) {
            Logger.logError(TAG, e, assetSubpath);
        }
    }

    /**
     * Trailing separators are removed from both roots, and "" or "/" means the asset root.
     * Example: assetRoot "fonts/" and targetRoot "/data/x/" become "fonts" and "/data/x", and
     * child "a.ttf" is saved as "/data/x/fonts/a.ttf", so the asset folder layout is rebuilt under
     * targetRoot.
     */
    public static void copyAssetsRecursive(Context context, String assetRoot, String targetRoot) {
        if (TextUtils.isEmpty(targetRoot)) {
            return;
        }
        if (targetRoot.endsWith(File.separator)) {
            targetRoot = targetRoot.substring(0, targetRoot.length() - 1);
        }
        if (TextUtils.isEmpty(assetRoot) || assetRoot.equals(File.separator)) {
            assetRoot = "";
        } else if (assetRoot.endsWith(File.separator)) {
            assetRoot = assetRoot.substring(0, assetRoot.length() - 1);
        }
        final AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list(assetRoot);
            if (files.length > 0) {
                for (String subAssetFile : files) {
                    if (!TextUtils.isEmpty(assetRoot)) {
                        subAssetFile = assetRoot + File.separator + subAssetFile;
                    }
                    String[] subAssets = assetManager.list(subAssetFile);
                    // AssetManager.list returns no children for a plain file, so an empty listing
                    // marks an entry to copy, while a listing with children marks a folder to
                    // recurse into.
                    if (TextUtils.isEmpty(subAssetFile) || subAssets.length <= 0) {
                        final InputStream is = assetManager.open(subAssetFile);
                        saveStream(targetRoot, subAssetFile, is);
                        closeQuietly(is);
                    } else {
                        // Each nested call catches and logs its own failures, so an error inside
                        // one subfolder does not stop its siblings at this level.
                        copyAssetsRecursive(context, subAssetFile, targetRoot);
                    }
                }
            } else {
                // Reached when assetRoot itself names a single asset file; it is copied to
                // targetRoot under its asset path.
                final InputStream is = assetManager.open(assetRoot);
                saveStream(targetRoot, assetRoot, is);
                closeQuietly(is);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e, assetRoot);
        }
    }

    /**
     * The archive path and each output path are built by plain concatenation, so zipFolder should
     * end with a separator, e.g. "/data/x/" + "a.zip". File entries are written without creating
     * parent folders, so an entry in a subfolder needs that folder to exist already, for example
     * from an earlier directory entry. Returns true once every entry is written.
     */
    public static boolean unzipFile(String zipFolder, String zipName) throws IOException {
        InputStream is = new FileInputStream(zipFolder + zipName);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze;
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        // With a trailing separator (or an empty string) zipFolder itself is the containment base.
        // Otherwise zipFolder acts as a name prefix such as "/data/pre_", and its parent "/data"
        // becomes the base.
        File baseDir = (zipFolder.isEmpty() || zipFolder.endsWith(File.separator))
                ? new File(zipFolder)
                : new File(zipFolder).getAbsoluteFile().getParentFile();
        while ((ze = zis.getNextEntry()) != null) {
            String filename = zipFolder + ze.getName();
            Logger.log(TAG, "Un-zip In:" + filename);
            try {
                // Every entry is checked before anything is written for it. An entry like "../y"
                // under "/data/x/" resolves outside the base, so both streams are closed and the
                // IOException propagates.
                checkInsideFolder(baseDir, new File(filename));
            } catch (IOException e) {
                closeQuietly(zis);
                closeQuietly(is);
                throw e;
            }
            if (ze.isDirectory()) {
                File folder = new File(filename);
                folder.mkdirs();
                continue;
            }
            writeEntry(zis, is, buffer, filename);
            zis.closeEntry();
        }
        closeQuietly(zis);
        closeQuietly(is);
        return true;
    }

    /**
     * Writes the current entry of zis to path. On an IOException the output and both zip streams
     * are closed before it is rethrown.
     */
    private static void writeEntry(ZipInputStream zis, InputStream is, byte[] buffer, String path) throws IOException {
        FileOutputStream fout = null;
        int count;
        try {
            fout = new FileOutputStream(path);
            while ((count = zis.read(buffer)) != -1) {
                fout.write(buffer, 0, count);
            }
        } catch (IOException e) {
            closeQuietly(fout);
            closeQuietly(zis);
            closeQuietly(is);
            throw e;
        }
        closeQuietly(fout);
    }

    /**
     * Extracts next to the zip file itself. For file entries the first path segment is dropped, so
     * "pkg/res/a.png" is written as "<zip folder>/res/a.png", while a name without a separator is
     * kept as is. Directory entries are created with their full names, unstripped.
     */
    public static boolean unzipStripRoot(File zipFile) throws IOException {
        InputStream is = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry ze;
        String zipFileFolder = zipFile.getParent() + File.separator;
        File baseDir = new File(zipFileFolder);
        while ((ze = zis.getNextEntry()) != null) {
            String filename = ze.getName();
            if (ze.isDirectory()) {
                try {
                    checkInsideFolder(baseDir, new File(zipFileFolder + filename));
                } catch (IOException e) {
                    closeQuietly(zis);
                    closeQuietly(is);
                    throw e;
                }
                File folder = new File(zipFileFolder + filename);
                folder.mkdirs();
                continue;
            }
            int rootIndex = filename.indexOf(File.separator);
            if (rootIndex > -1) {
                filename = filename.substring(rootIndex + 1);
            }
            try {
                checkInsideFolder(baseDir, new File(zipFileFolder + filename));
            } catch (IOException e) {
                closeQuietly(zis);
                closeQuietly(is);
                throw e;
            }
            // Unlike unzipFile, parent folders of each file entry are created here, so archives
            // need no separate directory entries.
            new File(zipFileFolder + filename).getParentFile().mkdirs();
            writeEntry(zis, is, buffer, zipFileFolder + filename);
            Logger.log(TAG, "Un-zip In:" + zipFileFolder + filename);
            zis.closeEntry();
        }
        closeQuietly(zis);
        closeQuietly(is);
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator-terminated
     * prefix stops a sibling such as "/data/x2" from passing as inside "/data/x", and the base
     * folder itself is accepted.
     */
    private static void checkInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + target);
        }
    }

    /**
     * The whole transformed content is held in memory before the write. A missing or unreadable
     * input becomes RuntimeException("No bytes."), and write errors are wrapped in
     * RuntimeException.
     */
    public static void writeXorFile(String pathIn, String pathOut, byte[] xorKey) {
        final byte[] result = xorFile(pathIn, xorKey);
        if (result == null) {
            throw new RuntimeException("No bytes.");
        }
        FileOutputStream fop = null;
        try {
            File currentFile = new File(pathOut);
            if (!currentFile.exists()) {
                currentFile.createNewFile();
            }
            fop = new FileOutputStream(currentFile);
            fop.write(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(fop);
        }
    }

    /**
     * Chunk sizes are whatever read returns, up to 2048 bytes. If a 5000-byte stream arrives in
     * full buffers, bytes 0, 2048 and 4096 are XORed with key bytes 0, 1, 0 for a two-byte key.
     * Because XOR undoes itself, running the output through again with the same key and the same
     * chunking restores the input. Read errors return null, and is is always closed.
     */
    public static byte[] xorStream(InputStream is, byte[] xorKey) {
        try {
            byte[] buffer = new byte[2048];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int keyIndex = 0;
            int count;
            // Only the first byte of each chunk is XORed, with the next key byte.
            while ((count = is.read(buffer)) != -1) {
                buffer[0] = (byte) (buffer[0] ^ xorKey[keyIndex++]);
                output.write(buffer, 0, count);
                if (keyIndex >= xorKey.length) {
                    keyIndex = 0;
                }
            }
            return output.toByteArray();
        } catch (IOException ex) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    public static byte[] xorFile(String pathIn, byte[] xorKey) {
        InputStream is = null;
        try {
            is = new FileInputStream(pathIn);
            return xorStream(is, xorKey);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Same steps as ensureFileExists, without returning the file; failures are only logged.
     */
    public static void createFileWithParents(File f) {
        if (!f.exists()) {
            // Make the parent directory, first.
            new File(f.getParent()).mkdirs();
            // Make the file, next.
            try {
                f.createNewFile();
            } catch (IOException e) {
                Logger.logError(TAG, e, "");
            }
        }
    }

    /**
     * Resolve a Uri to a local file. Content that the resolver rejects is
     * copied to the cache directory.
     *
     * @param context Context used for the content resolver and cache directory.
     * @return File for the Uri, or null.
     */
    public static File getFileFromUri(Context context, Uri imageUri) {
        //check if the uri is null or have scheme
        if (imageUri == null || context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // A file Uri maps straight to its path, with no query.
        if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
            return new File(imageUri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) { //if it is content
            // Asks for both the media data path and the display name, then reads just one of them
            // depending on the provider.
            String[] filePathColumns = {android.provider.MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
            Cursor imageCursor = null;
            try {
                imageCursor = contentResolver.query(imageUri, filePathColumns, null, null, null);
                if (imageCursor != null && imageCursor.moveToFirst()) {
                    int columnIndex;
                    //if it is from google pics get the original file name
                    if (imageUri.toString().startsWith("content://com.google.android.gallery3d")) {
                        // For this gallery provider the display name is used, which is a bare file
                        // name rather than a full path, so the returned File is relative.
                        columnIndex = imageCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                    } else {
                        columnIndex = imageCursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
                    }
                    if (columnIndex != -1) {
                        String picturePath = imageCursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(picturePath)) {
                            return new File(picturePath);
                        }
                    }
                }
                return null;
            } catch (IllegalArgumentException ignored) { //gallery lock used "content" sometimes
                return copyUriToCache(context, contentResolver, imageUri);
            } catch (SecurityException ex) {
                return null;
            } finally {
                //close the cursor before returning
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
        } else {
            return null;
        }
    }

    private static String createTempImagePath(final Context context) throws IOException {
        String randomGen = "image";
        String ext = "tmp";
        File dir = context.getCacheDir();
        // The suffix has no leading dot, so names look like "image123tmp". createTempFile also
        // creates the empty file that the copy then overwrites.
        final File outFile = File.createTempFile(randomGen, ext, dir);
        return outFile.getAbsolutePath();
    }

    /**
     * Copies the Uri's bytes through its file descriptor into a fresh cache file in 4 KiB chunks.
     * Any IOException returns null, and all three handles are closed either way.
     */
    private static File copyUriToCache(Context context, ContentResolver contentResolver, Uri imageUri) {
        // If null, return null.
        if (imageUri == null) {
            return null;
        }
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(imageUri, "r");
            final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Just copy file.
            inStream = new FileInputStream(fileDescriptor);
            final String tmpFileName = createTempImagePath(context);
            outStream = new FileOutputStream(tmpFileName);
            final byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
            return new File(tmpFileName);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
            closeQuietly(parcelFileDescriptor);
        }
    }

    /**
     * Catches Throwable, so errors raised while closing are swallowed too.
     */
    public static void closeQuietly(final Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable ignored) {
            // Don't care.
        }
    }

    /**
     * Null entries and paths that do not exist are skipped. For any non-null array the result is
     * true, because deleteFiles returns true.
     */
    public static boolean deletePaths(String... filePaths) {
        if (filePaths == null) {
            return false;
        }
        List<File> filesToDel = new ArrayList<>();
        for (String path : filePaths) {
            if (path == null) {
                continue;
            }
            File f = new File(path);
            if (f.exists()) {
                filesToDel.add(f);
            }
        }
        return deleteFiles(filesToDel);
    }

    /**
     * Always returns true; the result of each deleteRecursively call is discarded.
     */
    public static boolean deleteFiles(List<File> files) {
        for (File file : files) {
            deleteRecursively(file);
        }
        return true;
    }

    public static boolean deleteFiles(File... files) {
        if (files == null) {
            return false;
        }

        return deleteFiles(Arrays.asList(files));
    }

    /**
     * Files are deleted directly. For folders, subfolders are emptied depth-first and the folder
     * is then removed at the final delete, whose result alone is returned. A path that does not
     * exist reaches that delete and yields false.
     */
    public static boolean deleteRecursively(File fileOrFolder) {
        if (fileOrFolder == null) {
            return false;
        }
        if (fileOrFolder.exists()) {
            if (fileOrFolder.isFile()) {
                return fileOrFolder.delete();
            } else {
                File[] entries = fileOrFolder.listFiles();
                if (entries != null) {
                    int sz = entries.length;
                    for (int i = 0; i < sz; i++) {
                        File subFile = entries[i];
                        if (subFile.isDirectory()) {
                            deleteRecursively(subFile);
                        } else {
                            //noinspection ResultOfMethodCallIgnored
                            subFile.delete();
                        }
                    }
                }
            }
        }

        return fileOrFolder.delete();
    }

    /**
     * Java deserialization of a bundled asset. The cast to T is unchecked, so a mismatched type
     * only fails as a ClassCastException where the caller assigns the result.
     */
    public static <T> T readAssetObject(final Context context, final String srcAsset)
            throws IOException, ClassNotFoundException {
        ObjectInputStream input = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(srcAsset);
            input = new ObjectInputStream(is);
            return (T) input.readObject();
        } finally {
            closeQuietly(input);
            closeQuietly(is);
        }
    }

    /**
     * Same as readAssetObject, reading from a file; closing the object stream also closes fis, and
     * the second close is harmless.
     */
    public static <T> T readFileObject(File f)
            throws IOException, ClassNotFoundException {
        ObjectInputStream input = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            input = new ObjectInputStream(fis);
            return (T) input.readObject();
        } finally {
            closeQuietly(input);
            closeQuietly(fis);
        }
    }

    /**
     * Create a new file in given directory with specified name, appending
     * "-2", "-3", ... before the extension when the name is taken. Return
     * <tt>null</tt> if no free name is found.
     *
     * @param directory Directory to create the file in.
     * @param name Preferred file name.
     * @return New file.
     */
    public static File createUniqueFile(File directory, String name) {
        return createUniqueFileWith(FileCreator.DEFAULT, directory, name);
    }

    /**
     * Tries the name as given, then inserts "-N" before the last dot starting at 2: "photo.jpg"
     * gives "photo-2.jpg", "photo-3.jpg", and "README" gives "README-2". For ".nomedia" the dot
     * sits at index 0, giving "-2.nomedia". Returns null only if every index below
     * Integer.MAX_VALUE is taken.
     */
    static File createUniqueFileWith(FileCreator fileCreator, File directory, String name) {
        File f = new File(directory, name);
        if (fileCreator.createNewFile(f)) {
            return f;
        }
        // It exists.
        int lastDotIndex = name.lastIndexOf('.');
        String ext;
        if (lastDotIndex != -1) {
            ext = name.substring(0, lastDotIndex) + "-%d"
                    + name.substring(lastDotIndex);
        } else {
            ext = name + "-%d";
        }
        int index = 2;
        while (index < Integer.MAX_VALUE) {
            String currentName = ext.replace("%d", "" + index);
            f = new File(directory, currentName);
            if (fileCreator.createNewFile(f)) {
                return f;
            }
            index++;
        }
        // All were taken.
        return null;
    }

    /**
     * A null or missing file gives "", without parsing the name.
     */
    public static String getBaseName(final File f) {
        if (f == null || !f.exists()) {
            return "";
        }
        String fileFullName = f.getName();
        return getBaseName(fileFullName);
    }

    public static String getBaseName(String name) {
        return FileUtils.stripExtension(name);
    }

    /**
     * Only extensions recognised by IMAGE_PATTERN are removed: "a/b/c.png" gives "c" and
     * "photo.PNG" gives "photo". "notes.txt" is returned unchanged. A name with a path but no
     * recognised extension, such as "a/b/c", comes back whole, directories included, because
     * extIndex -1 is below filePathStart. ".png" keeps its full name because extIndex 0 is treated
     * as no extension.
     */
    public static String stripExtension(final String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }
        final int filePathStart = fullName.lastIndexOf(File.separator);
        final int extIndex = findExtensionIndex(fullName);
        String baseName;
        if (filePathStart < 0) {
            if (extIndex <= 0) {
                // no path, no extension.
                baseName = fullName;
            } else {
                baseName = fullName.substring(0, extIndex);
            }
        } else {
            // Has path; strip extension.
            if (filePathStart >= extIndex) {
                baseName = fullName;
            } else {
                try {
                    baseName = fullName.substring(filePathStart + 1, extIndex);
                } catch (Exception ignored) {
                    baseName = fullName;
                }
            }
        }

        return baseName;
    }

    public static int findExtensionIndex(final String filename) {
        final Matcher matcher = IMAGE_PATTERN.matcher(filename);
        if (matcher.find()) {
            // Returns the index of the dot before the matched extension: for "a.jpeg" the match
            // ends at 6 and the group has length 4, so 6 - 1 - 4 = 1.
            return matcher.end() - 1 - matcher.group(1).length();
        }
        return -1;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    interface FileCreator {
        boolean createNewFile(File target);

        /**
         * Creates only when nothing exists at the path; an IOException escapes through sneakyThrow
         * and is caught by createFileNamed.
         */
        FileCreator DEFAULT = (file) -> {
            try {
                return !file.exists() && file.createNewFile();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        };
    }

    public static boolean delete(File[] files) {
        return deleteFiles(files);
    }

    /**
     * Requires a non-empty file, not mere existence, so an empty file reports false.
     */
    public static boolean exists(String file) {
        return isNonEmptyFile(file);
    }

    public static <T> T readObject(File f) throws IOException, ClassNotFoundException {
        return readFileObject(f);
    }
}
