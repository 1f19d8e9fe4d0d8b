package com.vellevik.logutil;

/**
 * Result of {@link LgtUploadLogUtils#uploadLocalFile}: called from the native upload once the
 * file has been sent or the upload has failed.
 */
public interface IUploadLocalFileListener {

    /** The file [fileName] was uploaded. */
    void onSuccess(String fileName);

    /** The upload of [fileName] failed with [code] and [message]. */
    void onFailure(String fileName, int code, String message);
}
