// Stand-in for the Firebase Realtime Database (in-memory tree loaded from the JSON file named by sgbauction.database).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(Tree.path(this.path, path));
    }

    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        return Tree.key(path);
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    /**
     * The returned task is already complete, while Firebase completes it only once the server
     * confirms the write.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Tree.write(path, update);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Tree.write(path, update);
        Tree.post(() -> listener.onComplete(null, this));
    }
}
