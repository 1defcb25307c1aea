// Stand-in for cloud storage: its bucket is a folder on this machine, named by the system
// property firebase.storage.root (default: the sample in stubs/sample).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /**
     * A fresh instance per call, unlike the SDK's one per app.
     */
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("firebase.storage.root",
                "stubs/sample/storage")));
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
