// Stand-in for the Google Mobile Ads SDK: an empty banner view that reports onAdLoaded after loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    AdSize adSize;
    String adUnitId;
    AdListener adListener;
    public AdRequest lastRequest = null;
    public boolean isPaused = false;

    public AdView(Context context) {
        super(context);
    }

    /** As big as its ad size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(adSize == null ? 0 : (int) (adSize.width * density), widthMeasureSpec),
                resolveSize(adSize == null ? 0 : (int) (adSize.height * density), heightMeasureSpec));
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The SDK loads over the network and later reports success or failure; this stub records the
     * request and calls onAdLoaded at once.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        if (adListener != null)
            adListener.onAdLoaded();
    }

    public void resume() {
        isPaused = false;
    }

    public void pause() {
        isPaused = true;
    }

    public void destroy() {
        adListener = null;
    }
}
