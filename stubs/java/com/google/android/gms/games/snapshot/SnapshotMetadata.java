package com.google.android.gms.games.snapshot;

/* Stand-in for Play Games Services v2 (not served): see SnapshotsClient and GamesSignInClient. */
public class SnapshotMetadata
{
    private final String uniqueName;
    private final SnapshotMetadataChange change;

    /** change is null for a snapshot that was never committed. */
    public SnapshotMetadata(String uniqueName, SnapshotMetadataChange change) {
        this.uniqueName = uniqueName;
        this.change = change;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getProgressValue() {
        return change == null ? -1 : change.progressValue;
    }

    public long getPlayedTime() {
        return change == null ? -1 : change.playedTimeMillis;
    }
}
