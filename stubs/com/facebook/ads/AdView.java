/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: only the members the
 * app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A plain banner view: a load answers onAdLoaded with a test ad that shows a grey strip. */
public class AdView extends TextView implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.getHeight() * density)));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Test ad");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once here; the real SDK loads over the network first.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
