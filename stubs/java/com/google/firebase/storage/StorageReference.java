// Stand-in for cloud storage's reference to one file: a path below the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /** The file's file: Uri, or a failure where there is no such file. */
    public Task<Uri> getDownloadUrl() {
        // The task is already complete, where the SDK's finishes later with an https link.
        if (file.isFile()) return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
        return Tasks.forException(new FileNotFoundException("Object does not exist at " + file));
    }
}
