/*
 * Removes files and folders under a directory whose modification time is older than a given number
 * of days, recursing into each expired folder. While the static flag isAddDir is true, the names
 * of deleted folders are appended to the static queueDir for other code to read.
 */
package org.bi.util;

import java.io.File;
import java.util.LinkedList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 文件工具类
 * 
 */
public class FileUtil {

	private static Logger logger = LogManager.getLogger(FileUtil.class);

	/**
	 * 为true时，删除的文件夹名称放入queueDir
	 */
	public static boolean isAddDir = false;

	/**
	 * 删除的文件夹名称（下载日志编号）
	 */
	public static LinkedList<String> queueDir = new LinkedList<String>();

	/**
	 * 删除目录下修改时间早于days天的文件和文件夹
	 * 
	 * @param path
	 *            目录
	 * @param delSelf
	 *            是否同时删除该目录本身
	 * @param days
	 *            过期天数
	 * @return 目录不存在或全部删除成功时为true
	 */
	public static boolean deletDirs(String path, boolean delSelf, int days) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			logger.info("目录[" + path + "]不存在");
			return true;
		}
		boolean retVal = true;
		// The 24L makes the sum long: 30 days is 2,592,000,000 ms, which would overflow int. With
		// 7 days, the cutoff is now minus 604,800,000 ms.
		long overTime = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		File[] files = dir.listFiles();
		for (File file : files) {
			// Only the top-level entry's own time is checked; an expired folder is removed along
			// with everything in it, whatever its contents' times.
			if (file.lastModified() < overTime) {
				boolean isDir = file.isDirectory();
				boolean deleted = deleteFile(file);
				if (deleted && isDir && isAddDir) {
					queueDir.add(file.getName());
				}
				// The result is false if any expired entry could not be deleted, but the loop
				// still tries the rest.
				retVal = deleted && retVal;
			}
		}
		if (delSelf) {
			// A folder that still holds entries newer than the cutoff cannot be deleted, so
			// delSelf then yields false.
			retVal = dir.delete() && retVal;
		}
		return retVal;
	}

	/**
	 * 删除文件或整个文件夹
	 */
	private static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				// Results for children are ignored; a child that survives leaves the folder
				// non-empty, so the delete below fails and reports it.
				deleteFile(child);
			}
		}
		boolean retVal = file.delete();
		logger.info("删除过期文件[" + file.getPath() + "]:" + retVal);
		return retVal;
	}
}
