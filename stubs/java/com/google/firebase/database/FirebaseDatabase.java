// Stand-in for the cloud realtime database: its tree is a JSON file on this machine, named by the
// system property firebase.database.file (default: the sample in stubs/sample).
package com.google.firebase.database;

public class FirebaseDatabase {
    private final String file;

    private FirebaseDatabase(String file) {
        this.file = file;
    }

    /**
     * A fresh instance per call, unlike the SDK's one per app.
     */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(System.getProperty("firebase.database.file",
                "stubs/sample/database.json"));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file, "");
    }
}
