/*
 * Holds a picture's location as a fixed root from Plugins.getImagePath() plus a relative directory
 * and a file name, and builds absolute paths by plain string joining. initPath checks that the
 * directory and name resolve inside the root, creates the directory, and then stores both.
 * initFile works the other way, splitting an absolute file path back into directory and name.
 * clear drops the directory and name between uses.
 */
package com.fenrimex.cpichealth.picture;

import belletec.plugins.Plugins;

import java.io.File;
import java.io.IOException;

public class PictureFileHelper 
{
    /**
     * dir must be empty or end with a separator because parts are joined without one, e.g. root +
     * "docs/" + "scan.jpg".
     */
    private String root = null, dir = null, name = null;
	
    public PictureFileHelper()
    {        
    	root = Plugins.getImagePath();
    }
    
    public String getRoot()
    {
    	return root;
    }
    
    public String getDir()
    {
    	return dir;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public String getRelativePath()
    {
    	return dir + name;
    }
    
    public String getCompleteDir()
    {
    	return root + dir;
    }
    
    public String getCompletePath()
    {
    	return root + dir + name;
    }
    
    public String getCompletePath(String relativePath)
    {
    	return root + relativePath;
    }
 
    public File getFile()
    {
    	return new File(getCompletePath());
    }
    
    public long getFileSize()
    {
    	return getFile().length();
    }
    
    public void clear()
    {
    	dir = null;
    	name = null;
    }
    
	public void initPath(String imageDir, String imageName) {		
		
		String newDir = ISNULL(imageDir) ? "" : imageDir;
		String newName = imageName == null ? "" : imageName;
		// Compares canonical forms, so ".." parts are resolved first: dir "../other/" lands
		// outside the root and throws before any directory is created.
		if(!isUnderRoot(root + newDir) || !isUnderRoot(root + newDir + newName))
			throw new IllegalArgumentException("path is wrong !!!");
		
		dir = newDir;
		
		MKDIRS(root + dir);
		
		name = imageName;
	}	
    
    public void initFile(File file) throws Exception
    {
    	String path = file.getAbsolutePath();
    	if(!path.startsWith(root))
    		throw new Exception("path is wrong !!!");
    	
    	// For example, root "/r/" and file "/r/docs/scan.jpg" give "docs/scan.jpg", then dir
    	// "docs/" and name "scan.jpg". A file directly in the root gives dir "" because
    	// lastIndexOf returns -1.
    	path = path.substring(root.length());
    	int index = path.lastIndexOf("/");
    	
    	dir = path.substring(0, index + 1);
    	name = path.substring(index + 1);
    }
    
    private boolean isUnderRoot(String path)
	{
		try {
			String base = new File(root == null ? "" : root).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling such as "/r2" from passing as a path under
			// "/r"; an IOException while resolving counts as outside.
			if (target.equals(base))
				return true;
			if (!base.endsWith(File.separator))
				base += File.separator;
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
    
    private boolean ISNULL(String string)
	{
		return (string == null || string.equals("")|| string.equals("null")) ? true:false;
	}
    
    private void MKDIRS(String path)
	{
		File dir = new File(path);
		dir.mkdirs();
	}
}
