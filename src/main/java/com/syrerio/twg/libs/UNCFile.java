package com.syrerio.twg.libs;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * The UNCFile class.
 *
 */
public class UNCFile extends File implements Serializable {

    /**
     * True when bmfsfunc loaded. When false, every overridden method delegates to the mapped file
     * field instead of the native calls.
     */
    private static boolean native_found = true;
    /**
     * Every constructor builds this from getPath(), so it is never null. It is read only when
     * native_found is false.
     */
    private File file = null;
    private static NativeUNCFileProvider provider;

    /**
     * Kept fixed so that serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = 301077366599181567L;

    static {
        // A SecurityException is rethrown, so class initialization fails. A missing library is
        // tolerated and switches the class to the File-based fallback.
        try {
            System.loadLibrary("bmfsfunc");
        }
        catch (SecurityException x) {
            native_found = false;
            throw x;
        }
        catch (UnsatisfiedLinkError u) {
            native_found = false;
        }
        // The provider is only set up for the fallback. With the native library loaded, paths are
        // never mapped.
        if (!native_found)
            initProvider();
    }

    /**
     * Creates a new <code>UNCFile</code> instance using the specified path.
     *
     * @param path The path for the new object.
     */
    public UNCFile(String path) {
        super(path);
        // Mapping uses getPath(), which is the path as File normalized it, not the raw argument.
        file = mapPath(getPath());
    }

    /**
     * Creates a new <code>UNCFile</code> instance using the specified parent
     * path and name of the file.
     *
     * @param parent The parent path.
     * @param name   The name of the new file object.
     */
    public UNCFile(String parent, String name) {
        super(parent, name);
        file = mapPath(getPath());
    }

    /**
     * Creates a new <code>UNCFile</code> instance using the specified File
     * object and file name.
     *
     * @param file_obj The File object which points to the directory which
     *                 will contain the named file object.
     * @param name     The name of the file within the specified directory.
     */
    public UNCFile(File file_obj, String name) {
        super(file_obj, name);
        file = mapPath(getPath());
    }

    /**
     * Extracts the actual local path used by the UNCFile object.
     *
     * @return The local path used by the UNCFile, which is not necessarily
     * the same as the getPath method.
     */
    public String getLocalPath() {
        if (native_found)
            return getPath();
        else
            return file.getPath();
    }

    /**
     * Extracts the parent path of this file.
     *
     * @return the parent path of this file.
     */
    public String getParent() {
        if (!native_found)
            return file.getParent();

        String path = getPath();
        int index = path.lastIndexOf(separatorChar);
        if (index < 0)
            return null;

        // The UNC root is the first separator at index 2 or later, after the leading pair.
        // "\\srv\share\dir" gives "\\srv\share", while "\\srv\share" itself has no parent.
        if (isUNC()) {
            int root = path.indexOf(separatorChar, 2);
            if (root < 0)
                return null;
            if (root < index)
                return path.substring(0, index);
            else
                return null;
        }
        // When the only separator is the root one, it is kept: "C:\dir" gives "C:\", and "C:\"
        // gives null.
        if (isAbsolute() && (path.indexOf(separatorChar) == index)) {
            if (index < path.length() - 1)
                return path.substring(0, index + 1);
            else
                return null;
        }
        else {
            // Otherwise the last separator and what follows are dropped: "C:\a\b" gives "C:\a",
            // and relative "a\b" gives "a".
            return path.substring(0, index);
        }
    }

    /********* Private Native file handling methods. ****************/

    private native boolean exists0_unc();

    private native boolean canWrite0_unc();

    private native boolean canRead0_unc();

    private native boolean isFile0_unc();

    private native boolean isDirectory0_unc();

    private native boolean isUNC();

    private native boolean isAbsolute0_unc();

    private native long lastModified0_unc();

    private native long length0_unc();

    private native boolean mkdir0_unc();

    private native boolean renameTo0_unc(File dest);

    private native boolean delete0_unc();

    private native boolean rmdir0_unc();

    private native String[] list0_unc();

    private native String canonPath_unc(
            String path)
            throws IOException;

    /**
     * Tests to determine if this file exists.
     *
     * @return True if the file exists, false otherwise.
     */
    public boolean exists() {
        if (!native_found)
            return file.exists();

        // The native calls bypass java.io.File, so the SecurityManager check that File would make
        // is done here first, on getPath(). The other native-backed methods follow the same order.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return exists0_unc();
    }


    /**
     * Tests if the application can write to this file.
     *
     * @return True if the file can be written, false otherwise.
     */
    public boolean canWrite() {
        if (!native_found)
            return file.canWrite();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkWrite(getPath());
        }

        return canWrite0_unc();
    }

    /**
     * Tests if the application can read from the file.
     *
     * @return True if the file can be read, false otherwise.
     */
    public boolean canRead() {
        if (!native_found)
            return file.canRead();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return canRead0_unc();
    }
    

    /**
     * Tests if this file is a file or not.
     *
     * @return True if this object is a file, false otherwise.
     *
     */
    public boolean isFile() {
        if (!native_found)
            return file.isFile();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return isFile0_unc();
    }

    /**
     * Tests if this object is a directory.
     *
     * @return True if this object is a directory, false otherwise.
     *
     */
    public boolean isDirectory() {
        if (!native_found)
            return file.isDirectory();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return isDirectory0_unc();
    }

    /**
     * Tests if this object has an absolute path.
     *
     * @return True if this object has an absolute path, false otherwise.
     */
    public boolean isAbsolute() {
        if (!native_found)
            return file.isAbsolute();

        // No security check is made here, unlike the other queries.
        return isAbsolute0_unc();
    }



    /**
     * Gets the last modification time for this file object.
     *
     * @return The last modification time in milliseconds
     */
    public long lastModified() {
        if (!native_found)
            return file.lastModified();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return lastModified0_unc();
    }

    /**
     * Gets the length of this file.
     *
     * @return The length of this file.
     */
    public long length() {
        if (!native_found)
            return file.length();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return length0_unc();
    }

    /**
     * Creates a directory based on the path set with this object.
     *
     * @return <code>true</code> if the directory was created,
     *         <code>false</code> otherwise.
     *
     */
    public boolean mkdir() {
        if (!native_found)
            return file.mkdir();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkWrite(getPath());
        }

        return mkdir0_unc();
    }

    /**
     * Renames the file to the given new name.
     *
     * @return True if the file was renamed, false otherwise.
     *
     */
    public boolean renameTo(File dest) {
        // A UNCFile destination is replaced by its mapped file so that both sides use mapped
        // paths. Any other File is used as given.
        if (!native_found)
            return file.renameTo(dest instanceof UNCFile ? ((UNCFile) dest).file : dest);

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            // Both the source and the destination need write permission.
            security.checkWrite(getPath());
            security.checkWrite(dest.getPath());
        }
        return renameTo0_unc(dest);
    }

    /**
     * Creates all of the directories needed to build this directory.
     *
     * @return True if the directory was created, false otherwise.
     *
     */
    public boolean mkdirs() {
        if (!native_found)
            return file.mkdirs();

        // An existing path returns false, as File.mkdirs does.
        if (exists())
            return false;
        if (mkdir()) // This is the safe one anyway so, try this first, cuts
            return true; // down on the number of futile recursive calls
        // Recursion climbs until getParent returns null or a parent can be created. If the parent
        // already exists, its mkdirs returns false from the exists check, so the whole call
        // returns false once mkdir has failed.
        String parent = getParent();
        return ((parent != null)
                && ((new UNCFile(parent)).mkdirs())
                && (mkdir()));
    }

    /**
     * Gets the list of all files in this directory.
     *
     */
    public String[] list() {
        if (!native_found)
            return file.list();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkRead(getPath());
        }
        return list0_unc();
    }

    /**
     * Deletes this file.
     *
     * @return True if the file was deleted, false otherwise.
     *
     */
    public boolean delete() {
        if (!native_found)
            return file.delete();

        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkDelete(getPath());
        }
        // isDirectory() adds its own read check. Directories and files are removed by separate
        // native calls.
        if (isDirectory()) {
            return rmdir0_unc();
        }
        return delete0_unc();
    }

    /**
     * Maps the path according to the NativeUNCFileProvider being used.
     *
     * @param path the path to be mapped.
     */
    private File mapPath(String path) {
        // Paths pass through unchanged in native mode, or when no provider was configured or it
        // could not be created.
        if (native_found || path == null || provider == null)
            return new File(path);

        return new File(provider.getMappedPath(path));
    }

    /**
     * Initialize the NativeUNCFileProvider being used.
     *
     */
    static void initProvider() {
        String clsname = TWGEnvironment.getNativeUNCFileProviderClassName();
        Exception except = null;

        // With no class name configured, provider stays null and paths are not mapped.
        if (clsname == null)
            return;

        // The class must implement NativeUNCFileProvider and have an accessible no-argument
        // constructor. Load failures are kept in except but neither reported nor rethrown, so
        // provider stays null and mapPath leaves paths unchanged.
        try {
            Class cls = Class.forName(clsname);
            provider = (NativeUNCFileProvider)cls.newInstance();
        }
        catch (ClassNotFoundException e) {
            except = e;
        }
        catch (ClassCastException e) {
            except = e;
        }
        catch (InstantiationException e) {
            except = e;
        }
        catch (IllegalAccessException e) {
            except = e;
        }
    }
}
