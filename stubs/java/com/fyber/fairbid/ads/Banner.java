package com.fyber.fairbid.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the FairBid ad SDK (not served): plain placeholder ads, see StandInAds. */
public class Banner
{
    /** Size of the placeholder banner, in pixels. */
    private static final int WIDTH = 320, HEIGHT = 50;
    private static BannerListener listener;
    private static final Map<String, View> banners = new HashMap<>();

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    /**
     * The first show into a container puts a placeholder banner there and answers onRequestStart,
     * onLoad and onShow; a hidden banner is shown again with onShow; a shown one stays as it is.
     * A tap on the placeholder answers onClick.
     */
    public static void show(String placementId, BannerOptions options, Activity activity) {
        View banner = banners.get(placementId);
        boolean load = banner == null || banner.getParent() != options.container;
        if (!load && banner.getVisibility() == View.VISIBLE) {
            return;
        }
        if (load) {
            destroy(placementId);
            banner = new View(activity);
            banner.setBackgroundColor(0xFF2E7D32);
            banner.setOnClickListener(view -> listener.onClick(placementId));
            options.container.addView(banner, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
            banners.put(placementId, banner);
        }
        banner.setVisibility(View.VISIBLE);
        StandInAds.post(() -> {
            if (load) {
                listener.onRequestStart(placementId, StandInAds.nextRequestId(placementId));
                listener.onLoad(placementId);
            }
            listener.onShow(placementId, new ImpressionData(PlacementType.BANNER));
        });
    }

    public static void hide(String placementId) {
        View banner = banners.get(placementId);
        if (banner != null) {
            banner.setVisibility(View.INVISIBLE);
        }
    }

    public static void destroy(String placementId) {
        View banner = banners.remove(placementId);
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
