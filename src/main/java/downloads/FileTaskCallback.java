/*
 * saveFile calls exactly one of the two methods per download, from its worker thread.
 */
package downloads;

import errors.FileResult;
import filesystem.FileHandle;

public interface FileTaskCallback {
    void onSuccess(FileHandle fileHandle);

    void onFailure(FileHandle fileHandle, FileResult error);
}
