// Stand-in for Firebase Storage: an upload, finished when returned.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
    }

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
