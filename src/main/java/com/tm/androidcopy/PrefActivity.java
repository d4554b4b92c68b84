/*
 * Hosts the settings screen as a PrefFragment, with the same transparent, tinted action bar as the
 * history screen. Contacts-permission results also return here. Both the permission callback and
 * the activity-result callback re-check READ_CONTACTS, record a grant through
 * ContactsUtils.setPref, then post a ContactsEvent on the default EventBus so subscribers refresh.
 */
package com.tm.androidcopy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;

import com.tm.androidcopysdk.CommonUtils;
import com.tm.androidcopysdk.utils.ContactsUtils;
import com.tm.logger.Log;

import org.greenrobot.eventbus.EventBus;

public class PrefActivity extends AppCompatPreferenceActivity {
    private static final String TAG = "SettingsActivity";
    private void setupActionBar() {
        getSupportActionBar();
    }

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        ColorDrawable back = new ColorDrawable();
        back.setColor(0x00FFFFFF);
        getSupportActionBar().setBackgroundDrawable(back);
        // The title comes from the action bar's current title, so the activity's label is kept and
        // only restyled.
        SpannableString s = new SpannableString(getSupportActionBar().getTitle());
        int color = Color.parseColor("#27b2e7");
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan("ProximaSoft-Bold.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(s);
        // Same tint helper as HistoryPrefActivity's; a null result keeps the theme's default
        // arrow.
        getSupportActionBar().setHomeAsUpIndicator(changeBackArrowColor(PrefActivity.this, color));

        // android.R.id.content is the activity's root content area, so the fragment fills the
        // screen without a layout file.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new PrefFragment()).commit();
    }

    public static Drawable changeBackArrowColor(Context c, int color) {

        Drawable upArrow=null;
        int backIconId = c.getResources().getIdentifier("ic_arrow_back_white_24dp", "drawable", c.getPackageName());
        if(backIconId!=0) {
            upArrow = c.getResources().getDrawable(backIconId);
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return upArrow;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The event is posted whatever the outcome, so subscribers re-check either way.
        if (requestCode == MainActivity.MY_PERMISSIONS_CONTACTS_REQUEST &&
                CommonUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {

            // Contacts permission granted!
            Log.d("contacts permission", " PERMISSION_GRANTED from settings");
            // A grant is recorded only for the contacts request code and only if READ_CONTACTS is
            // now held; a denial leaves the stored value untouched.
            ContactsUtils.setPref(this, true);
        }

        ContactsEvent event = new ContactsEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void onMAMActivityResult(int requestCode, int resultCode, Intent data) {
        super.onMAMActivityResult(requestCode, resultCode, data);
        Log.d("PrefActivity", "onActivityResult");

        // No request code check here: any returning activity triggers the re-check, so a
        // permission granted on another screen is picked up too.
        if (CommonUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {

            // Contacts permission granted!
            Log.d("contacts permission", " PERMISSION_GRANTED -->");
            ContactsUtils.setPref(this, true);
        }

        ContactsEvent event = new ContactsEvent();
        EventBus.getDefault().post(event);
    }
}
