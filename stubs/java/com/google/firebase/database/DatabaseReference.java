// Stand-in for the cloud database's reference to one node: the path from the root of the JSON
// file that FirebaseDatabase names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private final String file;
    private final String path;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(String file, String path) {
        this.file = file;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No check of the path's characters, which the SDK rejects when invalid.
        return new DatabaseReference(file, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the file now and hands this node's value, or the reason it can't be read, to the
     * listener on the main thread, unless the listener was removed by then.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        DataSnapshot node = null;
        DatabaseError error = null;
        try {
            node = new DataSnapshot(new JSONTokener(new String(Files.readAllBytes(Paths.get(file)),
                    StandardCharsets.UTF_8)).nextValue());
            for (String key : path.split("/")) {
                if (!key.isEmpty()) node = node.child(key);
            }
        } catch (IOException | JSONException e) {
            error = new DatabaseError("Can't read " + file + ": " + e.getMessage());
        }
        final DataSnapshot snapshot = node;
        final DatabaseError failure = error;
        // One delivery only: later edits to the file never reach the listener, unlike the SDK's
        // live updates.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                if (failure != null) listener.onCancelled(failure);
                else listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
