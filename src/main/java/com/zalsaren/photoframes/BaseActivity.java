/*
 * Base activity that app screens extend for shared helpers: ad banners and interstitials, progress
 * dialogs, permission checks, store links and an app-promotion dialog. For a banner, initBanner
 * finds the container and loadBannerAd fills it, showing the container only once an ad arrives.
 * For an interstitial, loadInterstitialAd records keepAds and requests the ad; the load callback
 * calls onInterstitialReady unless keepAds is set, and dismissal closes any progress dialog and
 * calls onAdDismissed. Subclasses override the empty hooks onTimedOut, onMessage,
 * onInterstitialReady and onAdDismissed. loadCrossPromotion refreshes the cached "promo_apps"
 * JSON, which showPromotionDialog reads into a grid.
 */
package com.zalsaren.photoframes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.zalsaren.photoframes.custom.CrossAppsModel;
import com.zalsaren.photoframes.custom.ResponseModel;
import com.zalsaren.photoframes.utils.AppsRetriever;
import com.zalsaren.photoframes.utils.PreferenceStore;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created by loadInterstitialAd and set to null in onPause when keepAds is false, so after a
     * pause showInterstitial and showAdIfLoaded do nothing until the ad is loaded again.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private LinearLayout bannerContainer;

    Dialog promoDialog;
    /**
     * When true, a loaded interstitial does not fire onInterstitialReady and stays waiting for an
     * explicit show, and onPause and onBackPressed keep the ad references.
     */
    private boolean keepAds = false;
    public boolean showAds = true;
    public com.google.android.gms.ads.InterstitialAd gmsInterstitial;

    private ProgressDialog progressDialog;
    private com.google.android.gms.ads.AdView gmsAdView;
    private List<CrossAppsModel> crossApps = null;
    /**
     * Holds the delay of the latest timed progress call; each posted runnable is scheduled with
     * the value read at post time, so a later call does not move an earlier timer.
     */
    private long delayMillis;


    /**
     * Needs bannerContainer set first, which initBanner does. The container is hidden before the
     * request so the layout reserves no space; it becomes visible only in onAdLoaded and stays
     * hidden on error.
     */
    private void loadBannerAd() {
        bannerContainer.setVisibility(View.GONE);
        // The placement id comes from a string resource and the banner is the fixed 50dp height
        // size.
        bannerAd = new AdView(getHostActivity(), getResources().getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("BaseActivity", "Banner onError: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Add test device
        AdSettings.addTestDevice("99bb82b7-98e6-449c-a5a1-40ac4e14f3cf");
        // Request an ad
        bannerAd.loadAd();
    }


    /**
     * Closes the progress dialog first, then hands the message to the onMessage hook that
     * subclasses override.
     */
    private void dismissAndNotify(String message) {
        dismissProgress();
        onMessage(message);
    }

    /**
     * Copies the drawing cache bitmap because that bitmap belongs to the view and can be cleared
     * once the cache is turned off; the returned copy outlives setDrawingCacheEnabled(false).
     */
    protected Bitmap captureView(View view){
        view.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap b = view.getDrawingCache();
        Bitmap bCopy = Bitmap.createBitmap(b);
        view.setDrawingCacheEnabled(false);

        return bCopy;
    }

    /**
     * Shows a non-cancelable dialog, then after the delay closes it and calls onTimedOut. Example:
     * showTimedProgress(3000, "Saving") keeps the dialog up for three seconds before the hook
     * runs. The Handler binds to the calling thread's looper, so call this from the UI thread.
     */
    public void showTimedProgress(long delayMillis, final String message) {
        showProgress(message);
        this.delayMillis = delayMillis;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                onTimedOut();
            }
        }, this.delayMillis);
    }

    /**
     * Same timing as showTimedProgress, but on expiry the notification text goes to onMessage
     * instead of calling onTimedOut.
     */
    public void showTimedProgressAndNotify(long delayMillis, final String message, final String notification) {
        showProgress(message);
        this.delayMillis = delayMillis;
        new Handler().postDelayed(() -> {
            dismissAndNotify(notification);
        }, this.delayMillis);
    }

    /**
     * Hook called from the interstitial load callback when keepAds is false; empty by default.
     */
    public void onInterstitialReady(InterstitialAd interstitialAd) {
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void onMessage(String message) {
    }

    /**
     * Replaces any previous interstitial with a new one for the given placement id and requests
     * it; the result arrives later through the listener below.
     */
    public void loadInterstitialAd(boolean keepAds, String adid) {
        this.keepAds = keepAds;
        interstitialAd = new InterstitialAd(this, adid);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("BaseActivity", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("BaseActivity", "Interstitial ad dismissed.");
                // A progress dialog shown before the ad is closed here, before subclasses react in
                // onAdDismissed.
                dismissProgress();
                onAdDismissed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("BaseActivity", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("BaseActivity", "Interstitial ad is loaded and ready to be displayed!");
                // With keepAds true the ad is only cached; showInterstitial or showAdIfLoaded must
                // display it later.
                if (!BaseActivity.this.keepAds) {
                    onInterstitialReady(interstitialAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("BaseActivity", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("BaseActivity", "Interstitial ad impression logged!");
            }
        });

        // Add test device
        AdSettings.addTestDevice("99bb82b7-98e6-449c-a5a1-40ac4e14f3cf");
        // Request an ad
        interstitialAd.loadAd();
    }

    /**
     * Runtime permissions exist only from API 23 (M), so older devices always get true; true is
     * also returned for a null context, null array or no permissions, and false as soon as one
     * permission is not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any exception from dismiss is swallowed, so this can be called from onDestroy and ad
     * callbacks without crashing; a null or hidden dialog is a no-op.
     */
    protected void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes the id of a LinearLayout in the current content view, so call it after setContentView.
     */
    public void initBanner(int adcontainerStub) {

        bannerContainer = findViewById(adcontainerStub);
        loadBannerAd();
    }

    /**
     * Indeterminate and not cancelable by the user; only the latest dialog is kept in
     * progressDialog, which is what dismissProgress closes.
     */
    protected void showProgress(String message) {
        progressDialog = ProgressDialog.show(this, "", message, true, false);
    }

    public void onAdDismissed() {
    }

    /**
     * The market scheme opens the store app directly; if no app handles it, startActivity throws
     * and the catch opens the same listing as a web URL instead.
     */
    public void openStoreListing(String packageName) {
        try {
            String appPackage = "market://details?id=" + packageName;
            Intent intentApp = new Intent(Intent.ACTION_VIEW);
            intentApp.setData(Uri.parse(appPackage));
            startActivity(intentApp);
        } catch (Exception e) {
            String otherPackage = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intentOther = new Intent(Intent.ACTION_VIEW);
            intentOther.setData(Uri.parse(otherPackage));
            startActivity(intentOther);
        }
    }

    /**
     * Shows the interstitial only when it is loaded and not invalidated; otherwise, including
     * after onPause cleared it, nothing happens.
     */
    public void showInterstitial() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //override in the activity
    public void onTimedOut() {

    }

    /**
     * Does nothing when offline. Otherwise it starts AppsRetriever when no promo JSON is cached or
     * when at least a day has passed since the stored sync time.
     */
    protected void loadCrossPromotion() {

        if (AppsRetriever.isOnline(this)) {
            boolean isJsonNull = PreferenceStore.getString(this, "promo_apps") == null;
            // The interval is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The default of 0 makes
            // the first run true.
            boolean isItOneDay = (PreferenceStore.getLong(this, "prev_sync_time", 0L) + (24 * 60 * 60 * 1000) <= System.currentTimeMillis());
            Log.e("BaseActivity", "loadCrossPromotion: isJsonNull :" + isJsonNull);
            Log.e("BaseActivity", "loadCrossPromotion: isItOneDay :" + isItOneDay);
            if (isJsonNull || isItOneDay) {
                AppsRetriever.startLoading(this);
            }
        }
    }

    public void showPromotionDialog() {
        Log.e("BaseActivity", "showDialog: Called");
        promoDialog = new Dialog(this, R.style.AppTheme_NoActionBar);

        promoDialog.setContentView(R.layout.dialog_promotion);

        RecyclerView mPromoRecycler = promoDialog.findViewById(R.id.crossRecycler);
        // Gson returns null for a null string, so a missing cache yields a null model. A null
        // model or empty app list resets prev_sync_time to 0, which makes the next
        // loadCrossPromotion fetch again; crossApps then keeps its earlier value, and a null list
        // shows an empty grid.
        ResponseModel crossResponseModel = new Gson().fromJson(PreferenceStore.getString(this, "promo_apps"), ResponseModel.class);
        Log.e("BaseActivity", "showDialog:crossResponseModel " + crossResponseModel);
        if (crossResponseModel == null || crossResponseModel.getCrossPromotion().getCrossApps() == null || crossResponseModel.getCrossPromotion().getCrossApps().size() == 0) {
            PreferenceStore.putLong(this, "prev_sync_time", 0L);
        } else {
            crossApps = crossResponseModel.getCrossPromotion().getCrossApps();
        }
        // Promoted apps are laid out three per row.
        mPromoRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        mPromoRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter casts this activity to CrossPromoClickListener, so a subclass that opens
        // this dialog must implement that interface or construction throws ClassCastException.
        mPromoRecycler.setAdapter(new CrossPromoAdapter(R.layout.promo_list_item, crossApps, this));

        // Exit closes the dialog and finishes the activity, while cancel below only closes the
        // dialog.
        promoDialog.findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoDialog.dismiss();
                finish();
            }
        });

        promoDialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoDialog.dismiss();
            }
        });
        promoDialog.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store page for rating before closing the dialog.
                openStoreListing(getPackageName());
                promoDialog.dismiss();
            }
        });
        promoDialog.show();
    }

    /**
     * Returns this activity; loadBannerAd uses it as the ad's context.
     */
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Builds the share message as the app name, a newline, then this app's store web link.
     */
    public String getShareText() {
        return (getResources().getString(R.string.app_name) + "\n " + "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    /**
     * Same checks as showInterstitial, but after a successful show it also stores the current time
     * in milliseconds under "ad_sync_time"; nothing is written when no ad is shown.
     */
    public void showAdIfLoaded() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                    PreferenceStore.putLong(this, "ad_sync_time", System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!keepAds)
            gmsInterstitial = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        // The progress dialog is closed before the window goes away, then each ad view that exists
        // is destroyed before super.onDestroy.
        dismissProgress();
        if (gmsAdView != null)
            gmsAdView.destroy();
        if (bannerAd != null)
            bannerAd.destroy();

        if (interstitialAd != null)
            interstitialAd.destroy();

        super.onDestroy();
    }

    /**
     * The home/up button finishes the activity and returns true; every other item returns false
     * whatever super returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return false;
    }

    /**
     * With keepAds false both interstitial references are dropped, so an ad loaded before the
     * pause is not shown after resume and must be requested again.
     */
    @Override
    public void onPause() {
        if (gmsAdView != null)
            gmsAdView.pause();
        if (!keepAds) {
            gmsInterstitial = null;
            interstitialAd = null;
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (gmsAdView != null)
            gmsAdView.resume();

    }
}
