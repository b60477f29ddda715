// Stand-in for Firebase Storage: a download to a file, finished when returned.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    public static class TaskSnapshot {
    }

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
