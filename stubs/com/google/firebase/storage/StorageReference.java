// Stand-in for Firebase Storage: an object path in a bucket, kept as a file under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String bucket, path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path == null ? "" : path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String child) {
        return new StorageReference(bucket, path + "/" + child);
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }

    private static FirebaseException notFound() {
        return new FirebaseException("Object does not exist at location.");
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File file = file();
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        // The download URL is the local file: URI here, not the https URL that the real service
        // gives.
        return file().isFile() ? Tasks.forResult(Uri.fromFile(file())) : Tasks.forException(notFound());
    }

    public FileDownloadTask getFile(File destination) {
        if (!file().isFile()) return new FileDownloadTask(Tasks.forException(notFound()));
        try {
            Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        if (file.length() > maxDownloadSizeBytes) return Tasks.forException(new FirebaseException("The maximum allowed buffer size was exceeded."));
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        File file = file();
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }
}
