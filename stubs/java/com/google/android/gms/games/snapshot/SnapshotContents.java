package com.google.android.gms.games.snapshot;

import java.io.IOException;

/* Stand-in for Play Games Services v2 (not served): see SnapshotsClient and GamesSignInClient. */
public class SnapshotContents
{
    private byte[] bytes;

    /** Keeps the array it is given: callers pass a fresh one. */
    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return bytes();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
