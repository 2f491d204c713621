/*
 * Connects the Qt side to Google Play Games. It signs the player in, keeps cloud saves as named
 * snapshots and opens leaderboard and achievement screens. initGooglePlayGameServices has to run
 * first: it creates the marker instance, initializes the SDK, builds the sign-in and snapshot
 * clients and checks authentication, sending the answer to onConnected or onDisconnected, which
 * set isLoggedIn and the isLoggedToGS app property. Snapshot work is asynchronous: requests chain
 * Play Games tasks, and fetch and push results come back through the native setFetchSaveReady and
 * setPushSaveReady callbacks, posted to the UI thread of MyQtActivity.m_instance. All state lives
 * in public static fields shared by every method, and that activity instance must already exist.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices {

    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request codes passed to startActivityForResult when the leaderboard and achievement screens
     * are opened.
     */
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * Built in initGooglePlayGameServices; logIn calls signIn on it only once m_instance exists,
     * so init has run by then.
     */
    public static GamesSignInClient mGamesSignInClient;
    /**
     * Fetched again from PlayGames at the start of every save operation and in onConnected, so
     * each call works with the current client for the activity.
     */
    public static SnapshotsClient mSnapshotsClient;
    /**
     * Marker only: non-null means initGooglePlayGameServices has run, which decides whether logIn
     * initializes or starts the interactive sign-in.
     */
    public static MyGooglePlayGameServices m_instance;
    /**
     * Set true by onConnected and false by onDisconnected; showLeaderboard, showAchievements,
     * submitScore and unLockAchivement act only while it is true.
     */
    public static boolean isLoggedIn = false;

    /**
     * When false, deleteSave, fetchSave and pushSave return at once and send nothing back to the
     * native side.
     */
    public static boolean doCloudSave = true;
    /**
     * Snapshot name that onConnected fetches automatically while doFetchSaveAtConnect is true.
     */
    public static String fetchKeyAtConnect = "globalJSON";
    /**
     * Cleared by onConnected after its first automatic fetch, so later connects skip that fetch
     * unless something sets it true again.
     */
    public static boolean doFetchSaveAtConnect = true;

    /**
     * Native receiver for fetchSave results, called on the UI thread with the key and the snapshot
     * text, or with an empty string when the client is missing or the read fails.
     */
    public static native void setFetchSaveReady(String key, String data);

    /**
     * Called on the UI thread with whether the open and commitAndClose succeeded.
     */
    public static native void setPushSaveReady(String key, boolean isSaveSuccess);

    /**
     * Deletes the snapshot named key by opening it (creating it if absent), taking its metadata
     * and passing that to delete; the outcome is only logged, and nothing is reported to the
     * native side.
     */
    public static void deleteSave(String key) {

        if (!doCloudSave) return;

        try {
            // Create the Snapshots Client once signed in.
            mSnapshotsClient =
                    PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if (mSnapshotsClient == null) {
                MyGooglePlayGameServices.logIn();
                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before deleteSave.");
            }

            // The failure listener only logs; the continuation still runs on a failed task, and
            // its getResult call then throws, which fails the continuation task rather than
            // reaching the outer catch.
            mSnapshotsClient.open(key, true, 1)
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) {
                            android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: " + key + ", error: " + e + " }");
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
                        @Override
                        public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                            // The opened snapshot's metadata is what delete needs to identify the
                            // file.
                            Snapshot snapshot = task.getResult().getData();
                            SnapshotMetadata snapshotMetadata = snapshot.getMetadata();
                            try {
                                // The delete task becomes the continuation's value; its completion
                                // listener logs either the string result of the delete or the
                                // exception.
                                return mSnapshotsClient.delete(snapshotMetadata).addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "deleteSave " + key + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                                    }
                                });
                            } catch (Exception e) {
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                            }
                            // Reached only when setting up the delete call threw.
                            return null;
                        }
                    });

        } catch (Throwable t) {
            // Catches synchronous failures while the task chain is being built; failures inside
            // the tasks end in their listeners.
            android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Failed to deleteSave.", t);
        }
    }

    /**
     * Loads the snapshot named key as text in three steps: open it, read all its bytes in a
     * continuation, then decode them in a completion listener that posts the text to
     * setFetchSaveReady on the UI thread.
     */
    public static void fetchSave(String key)
    {
        if (!doCloudSave) return;

        try {
            // Create the Snapshots Client once signed in.
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if (mSnapshotsClient == null) {
                MyGooglePlayGameServices.logIn();
                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before fetchSave.");
                // The native side gets an empty string for this key straight away.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyGooglePlayGameServices.setFetchSaveReady(key, "");
                    }
                });
                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
            }

            // true lets open create the snapshot when none exists yet under key.
            mSnapshotsClient.open(key, true, 4)
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) {
                            android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: " + key + ", error: " + e + " }");
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            // If open failed, getResult throws here, so the continuation task
                            // fails and the completion listener's own getResult throws into its
                            // catch, which only logs.
                            Snapshot snapshot = task.getResult().getData();

                            try {
                                // readFully returns the whole contents; the finally block then
                                // discards the snapshot whether or not the read worked, since it
                                // is only read and never committed.
                                return snapshot.getSnapshotContents().readFully();
                            } catch (IOException e) {
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);
                                // On a read error the native side gets an empty string here, and
                                // null is what flows on to the completion listener.
                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyGooglePlayGameServices.setFetchSaveReady(key, "");
                                    }
                                });
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                            } finally {
                                mSnapshotsClient.discardAndClose(snapshot);
                            }

                            // Reached only after the IOException path; new String(null) then
                            // throws in the completion listener, whose catch just logs, so the
                            // empty report above is the only one for this fetch.
                            return null;
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                        @Override
                        public void onComplete(Task<byte[]> task) {
                            try {
                                // Read the result here so a failed task is caught below instead of on the UI thread
                                final String data = new String(task.getResult());
                                // The bytes were decoded with the platform default charset, the
                                // same one pushSave uses to encode, and the text reaches
                                // setFetchSaveReady on the UI thread.
                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyGooglePlayGameServices.setFetchSaveReady(key, data);
                                    }
                                });
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()" + data);
                            } catch (Exception e) {
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                            }
                        }
                    });
        } catch (Throwable t) {
            android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Failed to fetchSave.", t);
        }
    }

    /**
     * Shows an OK dialog for a failed Play Games request. The status code is read from an
     * ApiException and stays 0 for any other exception; details, status and the exception then
     * fill the ERROR_FORMAT string resource.
     */
    private static void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // Example: an ApiException with status 4 and the leaderboards title as details puts that
        // title, 4 and the exception's text into the format.
        String message = MyQtActivity.m_instance.getString(AppResources.Strings.ERROR_FORMAT,
                details, status, e);

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyQtActivity.setShowOkDialogFor("Hangman", message,
                        MyQtActivity.m_instance.getResources().getString(AppResources.Strings.OK));
            }
        });
    }

    // Google Play Games signin stuff
    public static void initGooglePlayGameServices() {
        // The marker instance is created only once, but the SDK is initialized and both clients
        // are rebuilt on every call.
        if (m_instance == null) {
            m_instance = new MyGooglePlayGameServices();
        }

        // Runs before the getGamesSignInClient and getSnapshotsClient calls below, which depend on
        // the SDK being initialized.
        PlayGamesSdk.initialize(MyQtActivity.m_instance);

        // Create the client used to sign in.
        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);
        // Create the Snapshots Client once signed in.
        mSnapshotsClient =
                PlayGames.getSnapshotsClient(MyQtActivity.m_instance);


        // Checks for an existing authentication without showing a sign-in screen; a failed task
        // counts as not authenticated, and each branch calls exactly one of onConnected or
        // onDisconnected.
        mGamesSignInClient
                .isAuthenticated()
                .addOnCompleteListener(
                        task -> {
                            boolean isAuthenticated =
                                    (task.isSuccessful() && task.getResult().isAuthenticated());
                            if (isAuthenticated) {
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "isAuthenticated(): success");
                                MyGooglePlayGameServices.onConnected();
                            } else {
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "isAuthenticated(): failure", task.getException());
                                MyGooglePlayGameServices.onDisconnected();
                            }
                        });
    }


    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    public static void logIn() {
        android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "logIn(): connecting");
        // Before any setup, logIn only runs initGooglePlayGameServices, whose silent check may
        // connect; the interactive signIn starts only on later calls, once m_instance exists.
        if (m_instance == null) {
            MyGooglePlayGameServices.initGooglePlayGameServices();
        } else {
            // Start the sign in flow:
            try {
                // The result is handled as the check in initGooglePlayGameServices handles it.
                mGamesSignInClient.signIn().addOnCompleteListener(
                        task -> {
                            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                                MyGooglePlayGameServices.onConnected();
                            } else {
                                MyGooglePlayGameServices.onDisconnected();
                            }
                        });
            } catch (Exception ex) {
                android.util.Log.d("Hangman: Android", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }

    private static void onConnected() {
        android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

        // Set on whatever thread runs the task listener, while onDisconnected clears it from a
        // UI-thread runnable.
        isLoggedIn = true;

        // The snapshot client is fetched again now that the player is authenticated.
        mSnapshotsClient =
                PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // The flag is cleared right after fetchSave starts its asynchronous request, not when the
        // fetch finishes, so a failed automatic fetch is not repeated on the next connect.
        if (MyGooglePlayGameServices.doFetchSaveAtConnect) {
            fetchSave(MyGooglePlayGameServices.fetchKeyAtConnect);
            MyGooglePlayGameServices.doFetchSaveAtConnect = false;
        }

        // Tells the Qt side through the isLoggedToGS property, set on the UI thread.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
            }
        });
    }

    private static void onDisconnected() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "onDisconnected()");

                // The flag and the property change together inside the runnable, so isLoggedIn
                // stays true until the UI thread runs it.
                isLoggedIn = false;

                MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
            }
        });
    }

    public static void onStop() {
        // Only logs; no client is released and no sign-out happens here.
        android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    /**
     * Writes dataString into the snapshot named key and commits it with metadata: progress as the
     * progress value, time as played milliseconds, and a description stamped with the current
     * date. A failed open, a missing client and a failed or successful commit each end in
     * setPushSaveReady on the UI thread.
     */
    public static void pushSave(final String key, final String dataString, final long progress, final long time) {
        if (!doCloudSave) return;

        try {
            // Create the Snapshots Client once signed in.
            mSnapshotsClient =
                    PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if (mSnapshotsClient == null)
                MyGooglePlayGameServices.logIn();

            // true creates the snapshot on the first save under key.
            mSnapshotsClient.open(key, true, 3)
                    .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            if (task.isSuccessful()) {
                                Snapshot snapshot = task.getResult().getData();
                                // getBytes uses the platform default charset, matching the decode
                                // in fetchSave; writeBytes replaces the snapshot contents with
                                // these bytes.
                                snapshot.getSnapshotContents().writeBytes(dataString.getBytes());

                                // Example: progress 3 and time 120000 store a progress value of 3
                                // and two minutes of played time with the snapshot.
                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setProgressValue(progress)
                                        .setPlayedTimeMillis(time)
                                        .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                                        .build();

                                // Read again here because the field is static and shared with
                                // every other method.
                                if (mSnapshotsClient != null) {
                                    // Commit the operation
                                    mSnapshotsClient.commitAndClose(snapshot, metadataChange)
                                            .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                                @Override
                                                public void onComplete(Task<SnapshotMetadata> task) {
                                                    // Only a successful commit task reports true; every
                                                    // other result on this path reports false.
                                                    if (task.isSuccessful()) {
                                                        android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");
                                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyGooglePlayGameServices.setPushSaveReady(key, true);
                                                            }
                                                        });
                                                    } else {
                                                        android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyGooglePlayGameServices.setPushSaveReady(key, false);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                } else {
                                    android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyGooglePlayGameServices.setPushSaveReady(key, false);
                                        }
                                    });
                                }
                            } else {
                                // A failed open reports false and logs the exception.
                                Exception e = task.getException();
                                android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()", e);
                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyGooglePlayGameServices.setPushSaveReady(key, false);
                                    }
                                });
                            }
                        }
                    });
        } catch (Throwable t) {
            android.util.Log.d("Hangman: Android-MyGooglePlayGameServices", "Failed to pushSave.", t);
        }
    }

    public static void showLeaderboard(String leaderboardId) {
        if (MyGooglePlayGameServices.isLoggedIn()) {
            try {
                // An empty id opens the list of all leaderboards, and any other value opens that
                // single leaderboard. A null id throws here and is only logged by the outer catch.
                if (leaderboardId.length() > 0) {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getLeaderboardIntent(leaderboardId)
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(final Intent intent) {
                                    // The screen starts on the UI thread with RC_LEADERBOARD_UI; a
                                    // failure to start it is only logged, while a failure to get
                                    // the intent goes to handleException.
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                            } catch (Exception ex) {
                                                android.util.Log.d("Hangman: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                            }
                                        }
                                    });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                public void onFailure(Exception e) {
                                    MyGooglePlayGameServices.handleException(e, MyQtActivity.m_instance.getString(AppResources.Strings.LEADERBOARDS_TITLE));
                                }
                            });
                } else {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(final Intent intent) {
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                            } catch (Exception ex) {
                                                android.util.Log.d("Hangman: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                            }
                                        }
                                    });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                public void onFailure(Exception e) {
                                    MyGooglePlayGameServices.handleException(e, MyQtActivity.m_instance.getString(AppResources.Strings.LEADERBOARDS_TITLE));
                                }
                            });
                }
            } catch (Exception ex) {
                android.util.Log.d("Hangman: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }

        } else {
            // Not signed in: an OK dialog whose message is just the leaderboards title string.
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyQtActivity.setShowOkDialogFor("Hangman",
                            MyQtActivity.m_instance.getResources().getString(AppResources.Strings.LEADERBOARDS_TITLE),
                            MyQtActivity.m_instance.getResources().getString(AppResources.Strings.OK));
                }
            });
        }
    }

    public static void showAchievements() {
        if (MyGooglePlayGameServices.isLoggedIn()) {
            // Same pattern as showLeaderboard without the try blocks: the intent opens with
            // RC_ACHIEVEMENT_UI, and a failure to get it shows the error dialog.
            PlayGames.getAchievementsClient(MyQtActivity.m_instance)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(final Intent intent) {
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            });

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) {
                            MyGooglePlayGameServices.handleException(e, MyQtActivity.m_instance.getString(AppResources.Strings.ACHIEVEMENTS_TITLE));
                        }
                    });
        } else {
            // Not signed in: an OK dialog whose message is just the achievements title string.
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyQtActivity.setShowOkDialogFor("Hangman",
                            MyQtActivity.m_instance.getResources().getString(AppResources.Strings.ACHIEVEMENTS_TITLE),
                            MyQtActivity.m_instance.getResources().getString(AppResources.Strings.OK));
                }
            });
        }
    }

    public static void submitScore(String leaderboardId, int score) {
        // Fire-and-forget: no listener is attached, and a score submitted while signed out is
        // dropped without notice.
        if (MyGooglePlayGameServices.isLoggedIn()) {
            PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).submitScore(leaderboardId, score);
        }
    }

    public static void unLockAchivement(String achievementId) {
        // Same gating as submitScore; the unlock result is not observed.
        if (MyGooglePlayGameServices.isLoggedIn()) {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).unlock(achievementId);
        }
    }
}
