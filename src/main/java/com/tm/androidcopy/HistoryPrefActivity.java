/*
 * Shows the historic-archiving screen: a styled action bar, the HistoryPrefFragment settings list
 * and an archive-now button. The button works once. A click stores a flag in default shared
 * preferences and starts GetOldMessagesService. On later openings the stored flag keeps the button
 * disabled, and a status line shows the archive_time text or, while that is empty, what archiving
 * is waiting for.
 */
package com.tm.androidcopy;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.microsoft.intune.mam.client.app.MAMAppCompatActivity;

import com.tm.androidcopysdk.CommonUtils;
import com.tm.androidcopysdk.GetOldMessagesService;
import com.tm.logger.Log;

public class HistoryPrefActivity extends MAMAppCompatActivity {
    private static final String TAG = "HistoryPrefActivity";

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        setContentView(R.layout.activity_history_pref);
        ColorDrawable back = new ColorDrawable();
        // Alpha byte 00 makes the action bar background fully transparent.
        back.setColor(0x00FFFFFF);
        getSupportActionBar().setBackgroundDrawable(back);
        SpannableString s = new SpannableString("Historic Archiving");
        int color = Color.parseColor("#27b2e7");
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan("ProximaSoft-Bold.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(s);
        // changeBackArrowColor returns null when the arrow drawable is missing, which leaves the
        // theme's default up indicator.
        getSupportActionBar().setHomeAsUpIndicator(changeBackArrowColor(HistoryPrefActivity.this, color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        FragmentManager fm = this.getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_history, new HistoryPrefFragment());
        ft.commit();

        Button archiveHistoryBtn = findViewById(R.id.button_archive_now);
        // Reads the literal key, while the click handler writes under
        // R.string.history_archive_clicked; both must name the same preference for the button to
        // stay disabled.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("history_archive_clicked", false)) {
            //Already clicked. Don't allow user to click again.
            archiveHistoryBtn.setClickable(false);
            archiveHistoryBtn.setEnabled(false);
            String archiveCompleteMsg = PreferenceManager.getDefaultSharedPreferences(this).getString("archive_time", "");
            // Without braces, only the status choice depends on the empty check, and setText runs
            // either way. Wi-Fi is checked before charging, so an unplugged device on Wi-Fi shows
            // the plug-in message.
            if (archiveCompleteMsg.equals(""))
                if (!CommonUtils.isWifiConnected(HistoryPrefActivity.this))
                    archiveCompleteMsg = "waiting for WIFI";
                else if (!CommonUtils.isCharging(HistoryPrefActivity.this))
                    archiveCompleteMsg = "waiting to be plugged in";
                else
                    archiveCompleteMsg = "archiving";
            ((TextView) HistoryPrefActivity.this.findViewById(R.id.history_archive_status)).setText(archiveCompleteMsg);
        } else {
            archiveHistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "archive History Btn clicked");
                    // commit() writes synchronously, so the flag is stored before the service is
                    // started.
                    PreferenceManager.getDefaultSharedPreferences(HistoryPrefActivity.this).edit().putBoolean(HistoryPrefActivity.this.getString(R.string.history_archive_clicked), true).commit();
                    GetOldMessagesService.startJobIntentService(HistoryPrefActivity.this);
                    // Disables the button for the rest of this visit; the stored flag does so on
                    // later openings.
                    archiveHistoryBtn.setClickable(false);
                    archiveHistoryBtn.setEnabled(false);
                }
            });
        }
    }

    public static Drawable changeBackArrowColor(Context c, int color) {

        Drawable upArrow = null;
        int backIconId = c.getResources().getIdentifier("ic_arrow_back_white_24dp", "drawable", c.getPackageName());
        if (backIconId != 0) {
            // SRC_ATOP tints only the arrow's opaque pixels.
            upArrow = c.getResources().getDrawable(backIconId);
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return upArrow;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
