// Stand-in for Firebase Storage: objects are files in the folder named by system property sgbauction.storage;
// a download URL is the file's own file: URI, which image loaders fetch, and is taken back besides gs:// URLs.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    static File root() {
        return new File(System.getProperty("sgbauction.storage", new File(System.getProperty("java.io.tmpdir"), "sgbauction-storage").getPath()));
    }

    public StorageReference getReference() {
        return new StorageReference("sgbauction-local.appspot.com", "");
    }

    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String folder = root().getAbsolutePath() + "/";
        if ("file".equals(uri.getScheme()) && uri.getPath().startsWith(folder)) return getReference().child(uri.getPath().substring(folder.length()));
        if (!"gs".equals(uri.getScheme()) || uri.getHost() == null) throw new IllegalArgumentException("Not a Storage URL: " + url);
        return new StorageReference(uri.getHost(), uri.getPath());
    }
}
