/*
 * Reports total and free space for the system root and external storage, and renders exception
 * stack traces as size-bounded strings for ConfigCenter error logs. getStorageInfo calls both stat
 * methods, which build a StatFs and turn its block counts into byte totals through getStatFsSizes.
 * Both stat methods return null unless external storage is mounted, so without it the root figures
 * are also reported as errors.
 */
package com.fenvolin.weishop.configcenter.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 存储情况诊断
 *
 */

public class DiagnosticsUtil {

    /**
     * This logger is shared by ConfigStore's error reports and by getStackTraceString's own
     * fallback.
     */
    public static Logger logger = LoggerFactory.getLogger("ConfigCenter");


    /**
     * 获取存储信息
     */
    public static String[] getStorageInfo() {
        long[] rootStorageStats = getRootStorageStats();
        long[] externalStorageStats = getExternalStorageStats();

        // Label and value alternate in four slots. A null stats array gives error text, otherwise
        // "available/total", e.g. total 1000 and available 400 give "400Bytes/1000Bytes".
        String[] info = new String[] {
                "读取RootDirectory",
                rootStorageStats == null ? "读取RootDirectory出错" : rootStorageStats[1] + "Bytes/" + rootStorageStats[0] +"Bytes",
                "读取ExternalStorageDirectory",
                externalStorageStats == null ? "读取ExternalStorageDirectory出错" : externalStorageStats[1]+"Bytes/" + externalStorageStats[0] +"Bytes"
        };

        return info;
    }

    /**
     * 获取RootDirectory空间
     */
    public static long[] getRootStorageStats() {
        // The root directory is measured only when external storage is mounted. Otherwise null is
        // returned and getStorageInfo shows the error text.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File pathFile = Environment.getRootDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            return getStatFsSizes(stat);
        }

        return null;
    }

    /**
     * 获取SD卡ExternalRootDir空间
     */
    public static long[] getExternalStorageStats() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            return getStatFsSizes(stat);
        }

        return null;
    }

    /**
     * The counts land in long variables before multiplying, so the products don't overflow int.
     * For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, which would not fit
     * in an int.
     */
    static  long[] getStatFsSizes(StatFs stat) {
        long blockCount;//总block数
        long blockSize;//每个block的大小
        long blockAvail;//可用block数
        long total;
        long available;
        //获取单个数据块的大小(Byte)
        blockSize = stat.getBlockSize();
        //获取所有数据块数
        blockCount = stat.getBlockCount();
        //返回可用的数据块数
        blockAvail = stat.getAvailableBlocks();
        total=(blockCount*blockSize);
        // Integer division truncates, so 4,096,000,000 bytes logs as 3 GB.
        Log.d("CPP", "block大小:"+ blockSize+",block数目:"+ blockCount+",总大小:"+total+"kB " + total/(1024*1024*1024) +"GB");
        available=(blockAvail*blockSize);
        Log.d("CPP", "可用的block数目：:"+ blockAvail+ ",剩余空间:"+available+"KB " + available/(1024*1024*1024) +"GB\n");

        // Index 0 holds total bytes and index 1 holds available bytes, the order getStorageInfo
        // reads them in.
        return new long[]{total, available};
    }

    /**
     * 返回运行时异常堆栈字符串，异常信息最大允许950KB。
     * @param throwable 异常对象
     */
    public static String getStackTraceString(Throwable throwable){

        String allStackInfo ;
        try{
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);

            // printStackTrace already writes the "Caused by" chain. Each cause is then printed
            // again in full, so deeper causes appear several times in the result.
            Throwable cause = throwable.getCause();
            while(cause != null){
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            allStackInfo = stringWriter.toString();

            // 最大允许异常信息950KB
            byte[] allStackInfoBytes = allStackInfo.getBytes();
            int  maxStackInfoLength = 1024 * 950;
            if(allStackInfoBytes.length > maxStackInfoLength){
                allStackInfo = allStackInfo.substring(0, maxStackInfoLength - 1);
            }
        }catch(Throwable error){
            logger.eu("getAllStackInformation", "class CrashLog.java - method getAllStackInformation(Throwable) catch error ", error.getMessage());
            allStackInfo = "unknown: get stack information error";
        }

        return allStackInfo;
    }
}
