/*
 * Downloads one URL for a LoadingTaskGroup and reports each stage to the LoadingManager. With no
 * tasks left in the group it only calls loadCheck. Otherwise it streams the download into a
 * DefaultTempFile, announcing it with loadFound before copying. It then hands the temp file to the
 * disk cache and reports loadCompleted with the cached file or the temp-backed one; any exception
 * ends in loadFailed.
 */
package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.download.FileDownloader;
import com.fenvolin.lib.file.loader.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DownloadRunnable implements Runnable {

	private LoadingTaskGroup mGroup;
	private FileDownloader mDownloader;
	private DiskCache mDiskCache;
	private LoadingManager mLoadingManager;

	public DownloadRunnable(LoadingTaskGroup group, FileDownloader downloader, DiskCache diskCache, LoadingManager loadingManager) {
		mGroup = group;
		mDownloader = downloader;
		mDiskCache = diskCache;
		mLoadingManager = loadingManager;
	}

	@Override
	public void run() {
		boolean ok = false;try {


			String url = mGroup.getUrl();
			if(!mGroup.hasTask()){
				mLoadingManager.loadCheck(url);
				ok = true;
				return;
			}

			InputStream inputStream = null;
			try {
				inputStream = mDownloader.download(url);
				// The expected size is whatever available() on the download stream reports.
				DefaultTempFile tempFile = DefaultTempFile.create(mDiskCache.getTempFile(url), inputStream.available());
				TempLoadingFile tempLoadingFile = new TempLoadingFile(url, tempFile);
				LoadingFile loadingFile = tempLoadingFile;

				mLoadingManager.loadFound(loadingFile);
				OutputStream outputStream = null;
				try {
					outputStream = tempFile.getOutputStream();
					IoUtils.copyStream(inputStream, outputStream, mGroup);
				} catch (Exception e) {
					// Readers of the temp file learn of the error before it is rethrown to the
					// outer catch.
					tempLoadingFile.loadError(new IOException(e));
					throw e;
				} finally {
					if (outputStream != null) {
						// Closing releases the writer's reference before the temp file goes to the
						// cache.
						IoUtils.closeSilently(outputStream);
					}
				}

				File file = null;
				try {
					file = mDiskCache.save(url, tempFile);
				} catch (IOException e) {}

				tempLoadingFile.loadCompleted(file);
				if(file != null){
					loadingFile = new LoadingFile(url, file);
				}else{
					loadingFile = tempLoadingFile;
				}
				mLoadingManager.loadCompleted(loadingFile);
			} catch (Exception e){
				mLoadingManager.loadFailed(new LoadingErrorReason(url, e));
			} finally {
				if (inputStream != null) {
					IoUtils.closeSilently(inputStream);
				}
			}
			ok = true;


		} finally {
			// References are cleared only when run reaches the end without an escaping exception.
			if(ok){
				mGroup = null;
				mDiskCache = null;
				mDownloader = null;
				mLoadingManager = null;
			}}

	}
}
