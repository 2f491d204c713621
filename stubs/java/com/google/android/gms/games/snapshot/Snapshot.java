/*
 * Pairs metadata with contents; the real Snapshot interface lacks copy().
 */
package com.google.android.gms.games.snapshot;

/* Stand-in for Play Games Services v2 (not served): see SnapshotsClient and GamesSignInClient. */
public class Snapshot
{
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    public Snapshot copy() {
        return new Snapshot(metadata, contents.bytes());
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
