/*
 * Builder-made metadata update; unlike the real class, it exposes no getters, and Builder lacks
 * setCoverImage.
 */
package com.google.android.gms.games.snapshot;

/* Stand-in for Play Games Services v2 (not served): see SnapshotsClient and GamesSignInClient. */
public class SnapshotMetadataChange
{
    final long progressValue;
    final long playedTimeMillis;
    final String description;

    private SnapshotMetadataChange(Builder builder) {
        progressValue = builder.progressValue;
        playedTimeMillis = builder.playedTimeMillis;
        description = builder.description;
    }

    public static class Builder
    {
        private long progressValue = -1;
        private long playedTimeMillis = -1;
        private String description;

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(this);
        }
    }
}
