/*
 * Gives a preference activity an AppCompat action bar by routing its lifecycle callbacks, content
 * view and title changes to one AppCompatDelegate that is created on first use. The delegate's
 * view factory and onCreate run before the superclass's creation. Post-create, post-resume, stop
 * and destroy reach the delegate after the superclass has handled them. getSupportActionBar
 * returns the delegate's bar.
 */
package com.tm.androidcopy;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.microsoft.intune.mam.client.app.MAMPreferenceActivity;

/**
 * A PreferenceActivity that carries an AppCompat delegate, so that it has an AppCompat action bar.
 */
public abstract class AppCompatPreferenceActivity extends MAMPreferenceActivity {

    private AppCompatDelegate mDelegate;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        // The view factory has to be in place before super.onMAMCreate runs, so that views
        // inflated during creation already go through AppCompat's factory.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onMAMCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout goes only to the delegate and not to super, so it lands inside the delegate's
        // decor next to the action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onMAMDestroy() {
        super.onMAMDestroy();
        getDelegate().onDestroy();
    }

    /**
     * Created on first use with a null callback. Every other method reaches the same single
     * delegate through this getter.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
