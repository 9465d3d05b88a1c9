/*
 * Checks whether external storage is mounted and whether its free space has fallen to a given
 * number of megabytes, optionally showing a toast when storage is absent.
 */
package cn.com.fenrimex.estar.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {
	/**
	 * 判断SDCard是否存在
	 * @return boolean
	 */
	public static boolean isSdcardExists(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 提示信息
	 * @param contxt
	 * @param mes 
	 * @return void
	 */
	public static void isSdcardExistsMessage(Context contxt,String mes){
		// The toast is shown only when storage is not mounted; mounted storage shows nothing.
		if(!isSdcardExists()){
			ToastUtil.TextToast(contxt, mes, 3000);
		}
		
	}
	
	/**
	 * 判断SD卡是否小于一定大小
	 * @param totalSize
	 * @return boolean  true-已经到安全容量；false-没有达到安全容量
	 */
	public static boolean comSDCardSize(long totalSize){
		String sDcString = Environment.getExternalStorageState();  
         boolean isLess=false;
        // Unmounted storage returns false, the same result as having enough free space.
        if (sDcString.equals(Environment.MEDIA_MOUNTED)) {  
               
              File pathFile = Environment.getExternalStorageDirectory();  
                 
              // Block counts and size are held as longs before multiplying, so the byte product
              // doesn't overflow an int.
              StatFs statfs = new StatFs(pathFile.getPath());  
                 
              //获取SDCard上BLOCK总数   
             long nTotalBlocks = statfs.getBlockCount();  
                 
              //获取SDCard上每个block的SIZE   
              long nBlocSize = statfs.getBlockSize();   
                 
              //获取可供程序使用的Block的数量   
              long nAvailaBlock = statfs.getAvailableBlocks();   
                 
              //获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)   
              long nFreeBolck = statfs.getFreeBlocks();   
                 
                //计算SDCard 总容量大小MB   
             long mSDTotalSize = nTotalBlocks * nBlocSize/1024/1024;   
                 
                //计算 SDCard 剩余大小MB   
               long nSdFreeSize = nAvailaBlock * nBlocSize /1024/1024;  
                 
                
              
              LogUtil.i("111","nTotalBlocks=" + nTotalBlocks + "----\n"  
                        + "--nBlocSize=" + nBlocSize + "----\n"  
                        + "--nAvailaBlock=" + nAvailaBlock + "----\n"  
                        + "--nFreeBolck=" + nFreeBolck + "----\n"  
                        + "--mSDTotalSize=" + mSDTotalSize + "----\n"  
                        + "--nSdFreeSize=" + nSdFreeSize);  
              // Compares the whole megabytes available to apps, not the free-block count that
              // includes reserved blocks: 10000 available blocks of 4096 bytes give 40960000
              // bytes, 39 MB after the two integer divisions, so totalSize 50 returns true.
              isLess=(nSdFreeSize <= totalSize);
         }
        return isLess;
	}

}
