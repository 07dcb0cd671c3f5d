/*
 * Entry screen that holds the app behind privacy-policy consent, stored as the boolean
 * privacycheck in shared preferences named after the package. When consent is already stored, the
 * consent layout stays hidden and SplashTask waits three seconds off the main thread before
 * calling navigateToMain. Without consent, the layout appears, and the start button stores consent
 * and navigates at once. Either way navigateToMain finishes this activity and starts MainActivity,
 * so back does not return here.
 */
package com.zalsaren.photoframes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.server.AdSdk;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

public class PrivacyActivity extends AppCompatActivity {
    TextView privacyText;
    Button startButton;
    RelativeLayout privacyLayout;

    // Waits briefly before moving on to the main screen.
    class SplashTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The wait happens on a worker thread so the main thread stays free; an interrupt
                // only cuts it short.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where starting an activity is allowed.
            navigateToMain();
        }
    }

    private void navigateToMain() {
        // finish only marks the activity to close after this callback, so startActivity on the
        // next line still runs from it.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSdk.initSdk(this);
        setContentView(R.layout.activity_privacy);

        privacyText = findViewById(R.id.myprivacytext);

        SharedPreferences prefs = getSharedPreferences(
                getPackageName(), MODE_PRIVATE);
        startButton = findViewById(R.id.getstart);

        privacyLayout = findViewById(R.id.privacyLayout);
        // The layout is hidden up front so returning users never see the consent text during the
        // splash wait.
        privacyLayout.setVisibility(View.GONE);
        privacyText.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML below tappable.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "By entering I accept to the <a href='"
                +getResources().getString(R.string.privacy_url)+"'> Privacy Policy</a>";
        privacyText.setText(Html.fromHtml(text));

        boolean consentGiven = prefs.getBoolean("privacycheck", false);
        if (consentGiven) {
            SplashTask task = new SplashTask();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Using the thread pool instead of the default serial executor keeps this task
                // from queuing behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("privacycheck", true);
                // commit writes synchronously, so consent is on disk before the next screen opens.
                editor.commit();
                navigateToMain();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdSdk.dismissFloat(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
