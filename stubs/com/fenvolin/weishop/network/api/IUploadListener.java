package com.fenvolin.weishop.network.api;

/**
 * Stand-in for the network bundle's upload listener (outside code, not in the repository): the uploaded
 * file's URL (and its key on the server as {@code url_}), or the error; called on the upload's thread.
 */
public interface IUploadListener {
    void onSuccess(String localFilePath, String url, String url_);

    void onFail(String localFilePath, Throwable t);

    void onUploadProgress(long alreadyUploadSize, long totalSize);
}
