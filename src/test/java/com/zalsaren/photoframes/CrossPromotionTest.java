/*
 * Runs MainActivity against a local HTTP server that serves files from stubs/promo and records
 * each requested path. The tests check the promotion fetch, the cached copy and sync time in
 * preferences, and the dialog that Back opens. Each test waits for AppsRetriever's loader thread
 * before and after starting the activity, so requests and stored values are settled when asserted.
 * The port comes from the PROMO_URL environment variable, which must be set for these tests to
 * run.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;
import com.sun.net.httpserver.HttpServer;
import com.zalsaren.photoframes.utils.AppsRetriever;
import com.zalsaren.photoframes.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The promotion list, fetched from stubs/promo served where PROMO_URL points. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    /**
     * One day in milliseconds; the cache test sets the last sync time relative to it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Waits out any load still running from an earlier test, so it cannot hit this server or
        // write preferences mid-test.
        TestSupport.idleUntil(() -> AppsRetriever.loadThread == null);
        // Only the port is taken from PROMO_URL; the server binds to the loopback address on that
        // port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getenv("PROMO_URL")).getPort()), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path picks the stub file, so /promo.json reads stubs/promo/promo.json.
            byte[] body = Files.readAllBytes(Paths.get("stubs/promo", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops with no delay so the port is free for the next test.
        server.stop(0);
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fetch runs on AppsRetriever's thread; idling until that thread is null makes the
        // request and the stored values visible.
        TestSupport.idleUntil(() -> AppsRetriever.loadThread == null);
        return main;
    }

    private Dialog back(MainActivity main) {
        main.onBackPressed();
        // Returns whatever dialog the back press built; null means none.
        return main.promoDialog;
    }

    @Test
    public void startFetchesTheAppsAndBackShowsThemWithStoreLinks() throws Exception {
        long before = System.currentTimeMillis();
        MainActivity main = startMain();
        assertEquals(List.of("/promo.json"), requests);
        // A sync time at or after the start shows that this fetch stamped it.
        assertTrue(PreferenceStore.getLong(context, "prev_sync_time", 0) >= before);

        Dialog dialog = back(main);
        assertTrue(dialog.isShowing());
        // Lets the dialog's list lay out and its logos load before the holders are read.
        TestSupport.idleFor(0);
        RecyclerView apps = dialog.findViewById(R.id.crossRecycler);
        assertEquals(3, apps.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = apps.findViewHolderForAdapterPosition(1);
        assertEquals("Ocean Frames", ((TextView) second.itemView.findViewById(R.id.promo_label)).getText().toString());
        // The logo pixel proves the image bytes came from the stub server, not just the label.
        assertEquals(Color.parseColor("#1565C0"), TestSupport.shownBitmap(second.itemView.findViewById(R.id.promo_logo)).getPixel(10, 10));
        assertTrue(requests.contains("/ocean.png"));

        second.itemView.performClick();
        assertEquals("market://details?id=com.example.oceanframes", shadowOf(main).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.rateBtn).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        dialog = back(main);
        dialog.findViewById(R.id.cancelBtn).performClick();
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(dialog.isShowing() || main.isFinishing());
        dialog = back(main);
        dialog.findViewById(R.id.exitBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFreshCacheIsKeptAnEmptyOneResetsTheSyncTimeAndAStaleOneIsFetchedAgain() throws Exception {
        // A cached list that is present but empty, synced a minute short of a day ago, so still
        // fresh.
        PreferenceStore.putString(context, "promo_apps", "{\"CrossPromotion\":{\"CrossApps\":[]}}");
        PreferenceStore.putLong(context, "prev_sync_time", System.currentTimeMillis() - DAY + 60000);
        MainActivity main = startMain();
        assertTrue(requests.isEmpty());

        Dialog dialog = back(main);
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.crossRecycler)).getAdapter().getItemCount());
        // Showing the empty list has reset the stored sync time to 0.
        assertEquals(0, PreferenceStore.getLong(context, "prev_sync_time", -1));

        // Exactly a day old counts as stale, so the next start fetches again.
        PreferenceStore.putLong(context, "prev_sync_time", System.currentTimeMillis() - DAY);
        startMain();
        assertEquals(List.of("/promo.json"), requests);
        assertTrue(PreferenceStore.getString(context, "promo_apps").contains("Sunset Frames"));
    }

    @Test
    public void aFailedFetchStoresNothingAndBackThenLeaves() throws Exception {
        // With the server down the fetch fails; nothing is cached, and Back finishes without a
        // dialog.
        server.stop(0);
        MainActivity main = startMain();
        assertNull(PreferenceStore.getString(context, "promo_apps"));
        assertNull(back(main));
        assertTrue(main.isFinishing());
    }
}
