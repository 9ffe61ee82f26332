/*
 * Stores strings, raw bytes and Serializable objects in a directory, one file per key, with the
 * key's hashCode as the file name. Strings and objects are turned into bytes and pass through
 * putBytes and getBytes. Instances are shared per directory and process through a static map.
 * Failures are logged, not thrown: reads return null or a default, and failed writes do nothing.
 * Objects are read back through a stream that refuses classes outside a few package prefixes.
 */
package ai.ling.repo;

import ai.ling.skel.utils.Logger;

import android.os.Environment;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FileCache {

    /**
     * Keyed by the absolute directory path with the process id appended. For example, /data/cache
     * and pid 1234 give /data/cache1234, so each process holds its own instance for the same
     * directory.
     */
    private static Map<String, FileCache> instances = new HashMap<String, FileCache>();
    private static File cacheDir = null;


    /**
     * Uses the external storage directory if setCacheDir was not called first. A later setCacheDir
     * changes the directory used by the following calls.
     */
    public static FileCache getDefault() {
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "");
        }
        return getInstance(cacheDir, MAX_CACHE_SIZE);
    }

    public static void setCacheDir(File dir) {
        cacheDir = dir;
    }

    public static FileCache getInstance(File dir, long maxCacheSize) {
        FileCache cache = instances.get(dir.getAbsolutePath() + processId());
        if (cache == null) {
            cache = new FileCache(dir, MAX_CACHE_SIZE);
            instances.put(dir.getAbsolutePath() + processId(), cache);
        }
        return cache;
    }

    private static String processId() {
        return "" + Process.myPid();
    }


    private static final long MAX_CACHE_SIZE = 30 * 1024 * 1024;

    private final File dir;

    private FileCache(File dir, long maxCacheSize) {
        if (!dir.exists()) {
            if (!dir.mkdirs())
                throw new RuntimeException("" + dir.getAbsolutePath());
        }
        this.dir = dir;
    }

    public void putString(String key, String value) {
        putBytes(key, value.getBytes());
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    /**
     * Returns defaultValue when the file is missing or unreadable, and also when the charset
     * lookup fails.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        try {
            byte[] bytes = getBytes(key);
            if (bytes != null)
                return new String(bytes, 0, bytes.length, "UTF-8");
            else
                return defaultValue;
        } catch (IOException e) {
            return defaultValue;
        }
    }

    public void putBytes(String key, byte[] value) {
        File file = getFile(key);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(value);
            out.flush();
            out.close();
        } catch (Exception e) {
            Logger.error("", e.getMessage());
        }
    }

    /**
     * Reads the whole file into one array sized from the file length. A missing file throws inside
     * the try block, is logged, and the method returns null.
     */
    public byte[] getBytes(String key) {
        File file = getFile(key);
        try {
            RandomAccessFile RAFile = new RandomAccessFile(file, "r");
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            RAFile.close();
            return byteArray;
        } catch (Exception e) {
            Logger.error("", e.getMessage());
            return null;
        }
    }

    /**
     * The object is serialised into memory first, so when writeObject fails (for example on a
     * non-serialisable field) nothing is written to disk.
     */
    public void putObject(String key, Serializable value) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(value);
            byte[] bytes = byteOut.toByteArray();
            objOut.close();
            putBytes(key, bytes);
        } catch (Exception e) {
            Logger.error("", e.getMessage());
        }
    }

    /**
     * Returns null if the file is missing, the bytes do not deserialise, or a class is rejected.
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller uses
     * the result.
     */
    public <T extends Serializable> T getObject(String key) {
        byte[] bytes = getBytes(key);
        if (bytes != null) {
            try {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
                ObjectInputStream objIn = new CachedTypesInputStream(byteIn);
                Object obj = objIn.readObject();

                byteIn.close();
                objIn.close();
                return (T) obj;
            } catch (Exception e) {
                Logger.error("", e.getMessage());
            }
        }
        return null;
    }

    public boolean remove(String key) {
        File file = getFile(key);
        return file.delete();
    }

    private File getFile(String key) {
        // Updates the modification time on every lookup, including reads and removes. This has no
        // effect when the file does not exist yet.
        File file = new File(dir, "" + key.hashCode());
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * The cache can lie in shared storage, so only the app's own, Java and Kotlin types are read back.
     */
    private static class CachedTypesInputStream extends ObjectInputStream {
        CachedTypesInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName().replaceFirst("^\\[+L?", "");
            if (name.length() > 1 && !name.matches("(ai\\.ling|java\\.lang|java\\.util|kotlin)\\..*")) {
                throw new InvalidClassException(name, "not a cached type");
            }
            return super.resolveClass(desc);
        }
    }
}
