package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Stand-in for the FairBid ad SDK (not served); this class holds the state that Interstitial and
 * Rewarded share. A request answers on the main looper with onRequestStart, then onAvailable (a
 * placeholder ad is ready) or onUnavailable: before com.fyber.a_2 has started the SDK, or after a
 * test's own call sets fill to false.
 * Showing a ready ad answers onShow, then the placement's own end (onHide), and uses the ad up.
 */
public class StandInAds
{
    /** Whether requests are filled; only a test's own call sets it to false. */
    public static boolean fill = true;
    /** Requests sent so far, all placements together. */
    public static int requests = 0;
    private static final Set<String> ready = new HashSet<>();

    /** Runs it on the main looper, as the SDK answers. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Counts a request and names it after its placement. */
    static String nextRequestId(String placementId) {
        return placementId + "#" + (++requests);
    }

    static void request(String placementId, BiConsumer<String, String> onRequestStart,
                        Consumer<String> onAvailable, Consumer<String> onUnavailable) {
        String requestId = nextRequestId(placementId);
        post(() -> {
            onRequestStart.accept(placementId, requestId);
            if (fill && com.fyber.a_2.started) {
                ready.add(placementId);
                onAvailable.accept(placementId);
            } else {
                ready.remove(placementId);
                onUnavailable.accept(placementId);
            }
        });
    }

    static boolean isAvailable(String placementId) {
        return ready.contains(placementId);
    }

    static void show(String placementId, PlacementType type, BiConsumer<String, ImpressionData> onShow,
                     BiConsumer<String, ImpressionData> onShowFailure, Runnable onEnd) {
        ImpressionData impressionData = new ImpressionData(type);
        boolean wasReady = ready.remove(placementId);
        post(() -> {
            if (wasReady) {
                onShow.accept(placementId, impressionData);
                onEnd.run();
            } else {
                onShowFailure.accept(placementId, impressionData);
            }
        });
    }
}
