package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games Services v2 (not served), answering through real Tasks. Snapshots are
 * kept by name for the life of the process: an open gives a copy of the kept one (a new empty one
 * is kept first when missing), and commitAndClose keeps the copy's bytes and the metadata change.
 * A snapshot stays open, and cannot be opened again, until commitAndClose, discardAndClose or
 * delete. Deleting needs the network: only a test's own call sets offline.
 */
public class SnapshotsClient
{
    private static final Map<String, Snapshot> kept = new HashMap<>();
    private static final Set<String> opened = new HashSet<>();
    public static boolean offline = false;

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
        if (opened.contains(fileName)) {
            return Tasks.forException(new IllegalStateException("Snapshot " + fileName + " is already open"));
        }
        Snapshot snapshot = kept.get(fileName);
        if (snapshot == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new IllegalStateException("No snapshot " + fileName));
            }
            snapshot = new Snapshot(new SnapshotMetadata(fileName, null), new byte[0]);
            kept.put(fileName, snapshot);
        }
        opened.add(fileName);
        return Tasks.forResult(new DataOrConflict<>(snapshot.copy()));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        opened.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), metadataChange);
        kept.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().bytes()));
        opened.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata);
    }

    /** Answers the deleted snapshot's name. */
    public Task<String> delete(SnapshotMetadata metadata) {
        if (offline) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
        }
        opened.remove(metadata.getUniqueName());
        kept.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getUniqueName());
    }
}
