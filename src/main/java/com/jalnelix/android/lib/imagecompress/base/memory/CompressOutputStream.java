/*
 * Wraps a delegate stream and counts the bytes that pass through it, so a compression loop can
 * compare the encoded size with a limit. reset zeroes the count before a retry. Writes themselves
 * are not synchronized. Only the counter is guarded by the lock.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 压缩后的数据写入到代理的 OutputStream 中，同时记录已经写入的字节数
 */
public class CompressOutputStream extends OutputStream {
  /**
   * 代理的 OutputStream
   */
  protected OutputStream out;

  /**
   * 目前已经写入的字节数
   */
  protected long size;

  public CompressOutputStream(OutputStream out) {
    if (out == null) {
      throw new IllegalArgumentException("Delegate output stream should not be null");
    }
    this.out = out;
  }

  @Override
  public void write(int b) throws IOException {
    // The count grows only after the delegate write returns, so a write that throws leaves size
    // unchanged.
    out.write(b);
    synchronized (this) {
      size++;
    }
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    out.write(buffer);
    synchronized (this) {
      size += buffer.length;
    }
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {
    out.write(buffer, offset, count);
    synchronized (this) {
      size += count;
    }
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  /**
   * Returns the bytes written since construction or since the last reset.
   */
  public synchronized long size() {
    return size;
  }

  /**
   * 清零已写入的字节数，以便重新写入
   */
  public synchronized void reset() {
    size = 0;
  }
}
