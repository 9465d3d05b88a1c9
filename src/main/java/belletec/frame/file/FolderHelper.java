/*
 * Package-private helpers that make sure a folder exists, or delete a file or a whole folder tree
 * depth-first while ignoring failures.
 */
package belletec.frame.file;

import java.io.File;

/**
 * 目录辅助类
 */
class FolderHelper
{

    /**
     * 检查目录，不存在则创建
     * 
     * @return 检查后目录存在返回true；路径为null或无法创建返回false
     */
    static boolean checkFolder(String folderPath)
    {
        if (folderPath == null)
        {
            return false;
        }
        File folder = new File(folderPath);
        if (!folder.isDirectory())
        {
            folder.mkdirs();
        }
        // The answer is read back from the file system, so it is also true when the folder
        // appeared some other way and false when mkdirs failed.
        return folder.isDirectory();
    }

    /**
     * 删除文件或目录（含其下所有文件），错误忽略
     */
    static void deleteFile(String filePath)
    {
        if (filePath != null)
        {
            delete(new File(filePath));
        }
    }

    private static void delete(File file)
    {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there. Children go first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        file.delete();
    }
}
