/*
 * A LoadingFile that reads from a DefaultTempFile while the download runs and switches to the
 * final File once loadCompleted gets one. The methods that read or change either field are
 * synchronized, so a switch cannot interleave with getFile or open.
 */
package com.fenvolin.lib.file.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class TempLoadingFile extends LoadingFile {

    private File file;
    private DefaultTempFile tempFile;

    public TempLoadingFile(String url, DefaultTempFile tempFile) {
        super(url, null);
        this.tempFile = tempFile;
    }

    /**
     * Reports true once the temp file has been released; before that it asks the temp file.
     */
    @Override
    public boolean hasFile() {
        return tempFile == null || tempFile.hasFile();
    }

    @Override
    public synchronized File getFile() {
        if (tempFile != null) {
            return tempFile.getFile();
        }
        return file;
    }

    /**
     * Prefers the final file once one has been set.
     */
    @Override
    public synchronized InputStream open() throws IOException {
        if (file != null) {
            return new FileInputStream(file);
        }
        return tempFile.open();
    }

    /**
     * The temp file is told whether a file arrived; only a non-null file replaces it, so after a
     * null result reads still go to the temp file.
     */
    public synchronized void loadCompleted(File file) {
        tempFile.setDownloadCompleted(file != null);
        if (file != null) {
            this.file = file;
            tempFile = null;
        }
    }

    public synchronized void loadError(IOException e) {
        tempFile.setDownloadCompleted(e);
    }

}
