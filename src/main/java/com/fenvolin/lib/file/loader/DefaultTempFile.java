/*
 * Holds a file being downloaded so readers can stream it while it is still written, and lets it be
 * saved exactly once. Content goes to the given temp file, or to an in-memory buffer when that
 * file cannot be opened for writing. A reference count tracks the writer, the pending save and
 * each open reader. Once the download is marked complete with deletion requested, or marked
 * failed, the backing file is deleted as the count reaches zero. Reader wrappers turn an early end
 * of data into zero-length reads until the download is marked complete or the expected size has
 * been read.
 */
package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.util.ByteArrayStream;
import com.fenvolin.lib.file.loader.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DefaultTempFile implements TempFile {

	/**
	 * Keeps the given path even when the memory buffer is used instead.
	 */
	private File mTempFile;
	private OutputStream mOutputStream;

	/**
	 * Non-null only when the temp file could not be opened for writing; reads, saves and deletion
	 * all branch on it.
	 */
	private ByteArrayStream mMemoryFile;

	/**
	 * Counts holders: the writer, the pending save and each open reader; deletion waits for zero.
	 */
	private int mRefCount = 0;
	private boolean mSaved = false;
	private boolean mDeleted = false;
	/**
	 * Until a completion call sets this, checkToDelete does nothing even at zero references.
	 */
	private boolean mShouldDelete = false;

	private boolean mDownloadCompleted = false;
	private boolean mDownloadFailed = false;
	private IOException mDownloadError;
	/**
	 * Expected total size from the creator; readers use it as the end-of-data threshold and
	 * available() reports it.
	 */
	private int mFileSize;

	private DefaultTempFile(File file, int fileSize) {
		mTempFile = file;
		mFileSize = fileSize;
		// Becomes two after addRef below: one reference released when the output wrapper closes,
		// one released by a successful save.
		mRefCount = 1;

		OutputStream outputStream;
		try {
			outputStream = new FileOutputStream(mTempFile);
		} catch (IOException e) {
			// Falls back to a memory buffer presized to the expected size; hasFile then returns
			// false.
			mMemoryFile = new ByteArrayStream(fileSize);
			outputStream = mMemoryFile;
		}
		mOutputStream = new OutputStreamWrapper(outputStream);
		addRef();
	}

	public static DefaultTempFile create(File file, int fileSize) {
		return new DefaultTempFile(file, fileSize);
	}

	public File getFile() {
		return mTempFile;
	}

	public boolean hasFile() {
		return mMemoryFile == null;
	}

	private synchronized void addRef() {
		mRefCount++;
	}

	private synchronized void removeRef() {
		mRefCount--;
		// This may have released the last reference, so deletion is rechecked on every release.
		checkToDelete();
	}

	@Override
	public void save(File file) throws IOException {
		// Claims the single save under the lock; a second save of either overload throws before
		// touching any data.
		synchronized (this) {
			if (mSaved) {
				throw new IOException("has saved");
			}
			mSaved = true;
		}
		boolean isOK = true;
		try {
			if (mMemoryFile != null) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					IoUtils.copyStream(mMemoryFile.openInputStream(), fos, null);
				} finally {
					IoUtils.closeSilently(fos);
				}
			}else {
				// More than one reference means the writer or a reader still uses the temp file,
				// so it is copied and left in place. Example: after the writer closes with no
				// reader open the count is 1 and the file is renamed; with one reader open it is 2
				// and the file is copied.
				if (mRefCount > 1) {
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						fos = new FileOutputStream(file);
						is = open();
						IoUtils.copyStream(is, fos, null);
					} finally {
						if(fos != null){
							IoUtils.closeSilently(fos);
						}
						if(is != null){
							IoUtils.closeSilently(is);
						}
					}
				}else {
					// The sole remaining holder can take the file by renaming it. If renaming
					// fails, the file is copied instead.
					if (!mTempFile.renameTo(file)) {
						InputStream is = new FileInputStream(mTempFile);
						try {
							FileOutputStream fos = new FileOutputStream(file);
							try {
								IoUtils.copyStream(is, fos, null);
							} finally {
								IoUtils.closeSilently(fos);
							}
						} finally {
							IoUtils.closeSilently(is);
						}
					}
				}
			}
		} catch (Throwable e){
			isOK = false;
			throw e;
		} finally {
			// Only a successful save releases the reference reserved for it.
			if(isOK){
				removeRef();
			}
			mSaved = true;
		}
	}

	@Override
	public void save(OutputStream output) throws IOException {
		synchronized (this) {
			if (mSaved) {
				throw new IOException("has saved");
			}
			mSaved = true;
		}
		boolean isOK = true;
		try {
			if (mMemoryFile != null) {
				IoUtils.copyStream(mMemoryFile.openInputStream(), output, null);
			} else {
				InputStream is = open();
				try {
					IoUtils.copyStream(is, output, null);
				} finally {
					IoUtils.closeSilently(is);
				}
			}
		} catch (Throwable e){
			isOK = false;
			throw e;
		} finally {
			if(isOK){
				removeRef();
			}
			mSaved = true;
		}
	}

	@Override
	public synchronized InputStream open() throws IOException {
		// After deletion no new reader may attach.
		if (mDeleted) {
			throw new IOException("deleted");
		}
		InputStream is;
		if (mMemoryFile != null) {
			is = mMemoryFile.openInputStream();
		} else {
			is = new FileInputStream(mTempFile);
		}
		// Each reader holds a reference until its wrapper is closed.
		addRef();
		return new InputStreamWrapper(is);
	}

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	private synchronized void checkToDelete() {
		if (mDeleted || !mShouldDelete) {
			return;
		}
		// Memory-backed content is only marked deleted, which makes later open calls throw.
		if (mRefCount == 0) {
			if (mMemoryFile == null) {
				try {
					// The delete result is ignored and any exception is swallowed.
					mTempFile.delete();
				} catch (Exception e) {}
			}
			mDeleted = true;
		}
	}

	public synchronized void setDownloadCompleted(boolean shouldDelete) {
		// Only the first completion call takes effect; later calls of either overload are ignored.
		if (mDownloadCompleted) {
			return;
		}
		mDownloadCompleted = true;
		mShouldDelete = shouldDelete;
		if (mShouldDelete) {
			checkToDelete();
		}
	}

	public synchronized void setDownloadCompleted(IOException error) {
		if (mDownloadCompleted) {
			return;
		}
		mDownloadCompleted = true;
		mDownloadFailed = true;
		mDownloadError = error;
		// A failed download is always scheduled for deletion, and readers throw the stored error
		// on their next array read.
		mShouldDelete = true;
		checkToDelete();
	}

	/**
	 * Reader over the temp content that hides an early end of data while the download runs, and
	 * releases one reference on close.
	 */
	private class InputStreamWrapper extends InputStream {

		private InputStream input;
		private boolean closed = false;
		private long positon;

		public InputStreamWrapper(InputStream is) {
			input = is;
		}
		@Override
		public int read() throws IOException {
			// Single-byte reads always throw; callers must read into arrays.
			throw new IOException("not support");
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			if (mDownloadCompleted && mDownloadFailed) {
				throw new IOException(mDownloadError);
			}

			int length = input.read(buffer);

			// A reader that catches up with the writer gets -1; while the download is unfinished
			// and fewer than mFileSize bytes were read, that becomes 0 so the caller keeps
			// polling. Example: size 1000 with 600 read turns -1 into 0 and position stays 600;
			// with size 0 the -1 passes straight through.
			if (!mDownloadCompleted && length == -1) {
				if (positon < mFileSize) {
					length = 0;
				}
			}

			positon += length;
			return length;
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			if (mDownloadCompleted && mDownloadFailed) {
				throw new IOException(mDownloadError);
			}

			int length = input.read(buffer, byteOffset, byteCount);

			if (!mDownloadCompleted && length == -1) {
				if (positon < mFileSize) {
					length = 0;
				}
			}

			positon += length;
			return length;
		}

		@Override
		public synchronized void reset() throws IOException {
			input.reset();
			positon = 0;
		}

		@Override
		public synchronized long skip(long byteCount) throws IOException {
			long count = input.skip(byteCount);
			positon += count;
			return count;
		}

		@Override
		public int available() throws IOException {
			// Reports the expected total size, not the bytes remaining or written so far.
			return mFileSize;
		}

		@Override
		public void close() throws IOException {
			// Repeated close calls release the reference only once.
			if (!closed) {
				closed = true;
				input.close();
				removeRef();
			}
		}

		@Override
		public synchronized void mark(int readlimit) {
			input.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			return input.markSupported();
		}
	}

	/**
	 * Pass-through writer whose first close releases the writer's reference.
	 */
	private class OutputStreamWrapper extends OutputStream {

		private OutputStream output;
		private boolean closed = false;

		public OutputStreamWrapper(OutputStream os) {
			output = os;
		}

		@Override
		public void write(int oneByte) throws IOException {
			output.write(oneByte);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			output.write(buffer);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			output.write(buffer, offset, count);
		}

		@Override
		public void flush() throws IOException {
			output.flush();
		}

		@Override
		public synchronized void close() throws IOException {
			if (!closed) {
				closed = true;
				output.close();
				removeRef();
			}
		}
	}
}
