package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games Services v2 (not served), answering through real Tasks. Snapshots are
 * kept by name for the life of the process: an open gives a copy of the kept one (a new empty one
 * is kept first when missing), and commitAndClose keeps the copy's bytes and the metadata change.
 */
public class SnapshotsClient
{
    private static final Map<String, Snapshot> kept = new HashMap<>();

    public static class DataOrConflict<T>
    {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /** The stand-in never has conflicts, so conflictPolicy is not used. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        Snapshot snapshot = kept.get(fileName);
        if (snapshot == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new IllegalStateException("No snapshot " + fileName));
            }
            snapshot = new Snapshot(new SnapshotMetadata(fileName, null), new byte[0]);
            kept.put(fileName, snapshot);
        }
        return Tasks.forResult(new DataOrConflict<>(snapshot.copy()));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), metadataChange);
        kept.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().bytes()));
        return Tasks.forResult(metadata);
    }

    /** Answers the deleted snapshot's name. */
    public Task<String> delete(SnapshotMetadata metadata) {
        kept.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getUniqueName());
    }
}
