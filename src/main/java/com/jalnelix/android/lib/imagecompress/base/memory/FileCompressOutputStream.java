/*
 * Byte-counting stream backed by a file, where reset also discards what was written by closing the
 * file and reopening it empty, so a retry starts from a blank file.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCompressOutputStream extends CompressOutputStream {
  protected File outFile;

  public FileCompressOutputStream(File outFile) throws IOException {
    super(new FileOutputStream(outFile));
    this.outFile = outFile;
  }

  @Override
  public synchronized void reset() {
    // If nothing was written yet the open stream is kept. Reopen errors are printed, not thrown.
    if (size != 0) {
      super.reset();
      try {
        out.close();
        out = new FileOutputStream(outFile);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
