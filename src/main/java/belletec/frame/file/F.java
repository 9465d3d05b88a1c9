/*
 * Works out where an Android app keeps its files and tracks named sub-folders beneath that root.
 * The root is a folder named rootDir under external storage while it is mounted, and under the
 * app's data directory otherwise. All state is static and shared, and init must run before
 * getRootPath or getPath are used, because it sets rootDir and computes rootPath. getPath looks up
 * a mark's sub-path and appends it to getRootPath. The clear methods delete the root folder in
 * either location, rebuilding its path from rootDir.
 */
package belletec.frame.file;

import android.os.Environment;

import belletec.frame.init.C;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件管理类 管理程序使用到的文件目录，需要先对其进行初始化
 */
public class F
{

    /** 根目录 */
    private static String rootDir      = ".TMP";

    /** 根路径 */
    private static String rootPath     = null;

    /** 文件树 */
    private static Map<String, String> tree = null;

    /**
     * 管理器初始化
     * 
     * @param rootDir
     *            文件根目录，在sdcard或应用数据目录下
     */
    public static void init(String rootDir)
    {
        // rootDir must be assigned before initRootPath runs, since rootPath is built from it.
        F.rootDir = rootDir;
        tree = new HashMap<String, String>();

        initRootPath();
    }

    /**
     * 管理器初始化
     * 
     * @param rootDir
     *            文件根目录，在sdcard或应用数据目录下
     * @param tree
     *            文件目录树
     */
    public static void init(String rootDir, Map<String, String> tree)
    {
        F.rootDir = rootDir;
        // The caller's map itself is kept, so later putDir and removeDir calls change that map. A
        // null map is accepted, because putDir creates one when needed.
        F.tree = tree;

        initRootPath();
    }

    /**
     * 在文件目录树中加入一个节点
     * 
     * @param mark
     *            节点标识
     * @param dirPath
     *            节点路径
     */
    public static void putDir(String mark, String dirPath)
    {
        if (tree == null)
        {
            tree = new HashMap<String, String>();
        }

        tree.put(mark, dirPath);
    }

    /**
     * 在文件目录树中删除一个节点
     * 
     * @param mark
     *            节点标识
     */
    public static void removeDir(String mark)
    {
        if (tree != null)
        {
            tree.remove(mark);
        }
    }

    /**
     * 获得根路径，sdcard或应用数据路径下的rootDir路径
     */
    private static void initRootPath()
    {
        if (isSdcardExist())
        {
            // rootPath always ends with a separator. With external storage at /storage/emulated/0
            // and rootDir .TMP, the result is /storage/emulated/0/.TMP/.
            rootPath = new StringBuilder(Environment
                    .getExternalStorageDirectory().getPath()).append(File.separator)
                    .append(rootDir).append(File.separator).toString();
        }
        else
        {
            // getCacheDir().getParentFile() is the app's private data directory. C.context must be
            // non-null whenever this branch runs.
            rootPath = new StringBuilder(C.context.
                    getCacheDir().getParentFile().getPath()).append(File.separator)
                    .append(rootDir).append(File.separator).toString();
        }

        FolderHelper.checkFolder(rootPath);
    }

    /**
     * 判断sdcard是否存在
     */
    public static boolean isSdcardExist()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获得根路径
     * 
     * @return 根路径
     */
    public static String getRootPath()
    {
        // When checkFolder reports false, rootPath is recomputed. That recomputation picks the
        // other location if the storage state has changed since init.
        if (checkFolder(rootPath))
        {
            return rootPath;
        }
        else
        {
            initRootPath();

            return rootPath;
        }
    }

    /**
     * 获得某个目录的路径
     * 
     * @param mark
     *            目录在目录树中的节点标识
     * @return 目录路径
     */
    public static String getPath(String mark)
    {
        if (tree != null && !tree.isEmpty())
        {
            String path = tree.get(mark);
            if (path != null && !path.equals(""))
            {
                // The two parts are joined with no separator, so tree entries are relative to the
                // root. For example, root /x/.TMP/ plus img/ gives /x/.TMP/img/.
                path = new StringBuilder(getRootPath()).append(path).toString();
                // The result of this check is not used; the path is returned either way.
                checkFolder(path);
            }
            else
            {
                return null;
            }

            return path;
        }

        return null;
    }

    /** 检查目录 */
    public static boolean checkFolder(String folderPath)
    {
        return FolderHelper.checkFolder(folderPath);
    }

    /** 删除某个文件或者文件目录 */
    public static void deleteFile(String filePath)
    {
        FolderHelper.deleteFile(filePath);
    }

    /** 清除sdcard文件 */
    public static void clearSDFile()
    {
        if (isSdcardExist())
        {
            // The path is rebuilt from rootDir rather than taken from rootPath. This removes the
            // external folder even while the internal one is the active root.
            deleteFile(new StringBuilder(Environment.getExternalStorageDirectory().getPath()).
                    append(File.separator).append(rootDir).append(File.separator).toString());
        }
    }

    /** 清除缓存目录文件 */
    public static void clearCacheFile()
    {
        deleteFile(new StringBuilder(C.context.getCacheDir().getParentFile().getPath()).
                append(File.separator).append(rootDir).append(File.separator).toString());
    }

    /** 清除所有根目录下的文件 */
    public static void clearAllFile()
    {
        clearSDFile();
        clearCacheFile();
    }

}
