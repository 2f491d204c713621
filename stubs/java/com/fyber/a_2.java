package com.fyber;

import android.app.Activity;

import com.fyber.fairbid.ads.StandInAds;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

/**
 * Stand-in for the FairBid ad SDK's start-up (not served), under the names MyFyber calls: b(appId)
 * and the calls chained on it, then k(activity) starts it and reports one started network to the
 * listener given to m(). a_3.a keeps the muted state.
 */
public class a_2
{
    public static boolean started = false;
    private final String appId;
    private MediationStartedListener listener;

    private a_2(String appId) {
        this.appId = appId;
    }

    public static a_2 b(String appId) {
        return new a_2(appId);
    }

    public a_2 e() {
        return this;
    }

    public a_2 d() {
        return this;
    }

    public a_2 m(MediationStartedListener mediationStartedListener) {
        listener = mediationStartedListener;
        return this;
    }

    public void k(Activity activity) {
        started = true;
        StandInAds.post(() -> listener.onNetworkStarted(new MediatedNetwork("placeholder network for " + appId, "1.0")));
    }

    public static class a_3
    {
        public static boolean muted = false;

        public static void a(boolean isMuted) {
            muted = isMuted;
        }
    }
}
