/*
 * Base activity for the app's screens. It keeps one progress dialog per activity, builds alert
 * dialogs and shows them through DialogShower, and returns the application as DaguerreApp.
 * setContentView always calls initViews right after the layout is set. onCreate stores the package
 * name and the analytics instance, then checks the package name against code tables in AdManager.
 * onDestroy dismisses the progress dialog and checks the name again through
 * AdManager.isValidPackage. When either check fails, a task is posted on a Handler after a random
 * delay.
 */
package com.calvotor.style.daguerre.activity;

import util.AdManager;
import util.DialogShower;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.application.DaguerreApp;

import ui.DismissListener;
import ui.ProgressDisplay;

import app.DaguerreAppHolder;

import java.util.Formatter;

public abstract class BaseActivity extends AppCompatActivity implements ProgressDisplay, DaguerreAppHolder {

    /**
     * Created on first use by showProgress and then reused, so later calls only change the
     * message. onDestroy dismisses it and clears the field.
     */
    public ProgressDialog progressDialog;

    /**
     * Set to this in onCreate and null before that.
     */
    public BaseActivity hostActivity;
    public FirebaseAnalytics analytics;
    public String packageName = "";

    @Override
    public final void showProgress(int msgResource) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so the back key does not close it; only hideProgress or onDestroy
            // does.
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(this.getString(msgResource));
        DialogShower.show(this, progressDialog);
    }

    @Override
    public final DaguerreApp getDaguerreApp() {
        // Throws IllegalStateException instead of returning null when the Application is another
        // class, so callers can use the result without a null check.
        Application app = getApplication();
        if (app instanceof DaguerreApp) {
            return (DaguerreApp) app;
        } else {
            throw new IllegalStateException("app not valid instance " + app);
        }
    }

    /**
     * Resolves each string id to its text and passes the texts as the arguments of the format
     * string. For example, a format "%1$s and %2$s" with two ids gives both texts joined by " and
     * ". A format with more placeholders than ids throws from Formatter.
     */
    public final String formatStrings(int stringFormatId, int... stringIds) {
        String[] texts = new String[stringIds.length];
        for (int i = 0; i < stringIds.length; i++) {
            texts[i] = getString(stringIds[i]);
        }

        return new Formatter()
            .format(getString(stringFormatId), (Object[]) texts)
            .toString();
    }

    /**
     * The only button is a negative one with a null click handler. Pressing it dismisses the
     * dialog, so the listener runs on that press as well as on any other dismissal.
     */
    public final void showDialogRes(int titleResId, String message,
        DialogInterface.OnDismissListener listener) {
        AlertDialog dialog =
            new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(message)
                .setNegativeButton(R.string.dialog_button_confirm, null)
                .create();
        dialog.setOnDismissListener(listener);
        DialogShower.show(this, dialog);
    }

    public final void showMessage(int titleResId, String message,
        DialogInterface.OnDismissListener listener) {
        showDialogRes(titleResId, message, listener);
    }

    /**
     * Same as showDialogRes, except that the title is a literal string and the listener is a
     * DismissListener, which setOnDismissListener accepts.
     */
    public final void showDialog(String title, String message, DismissListener listener) {
        AlertDialog dialog =
            new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.dialog_button_confirm, null)
                .create();
        dialog.setOnDismissListener(listener);
        DialogShower.show(this, dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = this;
        this.packageName = getApplicationContext().getPackageName();
        this.analytics = FirebaseAnalytics.getInstance(this);
        String pkg = this.packageName;
        // Compare the package name, char by char as bitwise complements, with the expected prefix and suffix codes
        boolean valid = true;
        int[][] prefixCodes = AdManager.prefixCodes;
        // The loop stops at whichever is shorter, the package name or the first code row. A char
        // passes if its complement equals the entry at that position in either of the two rows.
        for (int index = 0; index < prefixCodes[0].length && index < pkg.length(); index++) {
            int code = ~pkg.charAt(index);
            if (code != prefixCodes[0][index] && code != prefixCodes[1][index]) {
                valid = false;
                break;
            }
        }
        if (valid) {
            // Runs only if the prefix passed. It walks from the last char backwards, so offset 0
            // is the final char, and each position accepts any of three codes.
            for (int index = pkg.length() - 1, offset = 0;
                index >= 0 && offset < AdManager.suffixCodes[0].length; index--, offset++) {
                int[][] suffixCodes = AdManager.suffixCodes;
                int code = ~pkg.charAt(index);
                if (code != suffixCodes[0][offset] && code != suffixCodes[1][offset]
                    && code != suffixCodes[2][offset]) {
                    valid = false;
                    break;
                }
            }
        }
        // The delay is a random whole number of milliseconds from 0 to 5000. new Handler() binds
        // to the looper of the thread running onCreate.
        if (!valid) {
            long delay = Math.round(Math.random() * 5000.0);
            new Handler().postDelayed(new com.facebook.j_2(delay, 1), delay);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window. The field is then
        // set to null, so a later showProgress creates a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (!AdManager.isValidPackage(packageName)) {
            long delay = Math.round(Math.random() * 5000.0);
            new Handler().postDelayed(new com.facebook.j_2(delay, 2), delay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Final, so every subclass gets initViews called right after its layout is set, and views can
     * already be found inside initViews.
     */
    @Override
    public final void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        initViews();
    }

    /**
     * Called only from setContentView(int). A subclass that sets its layout any other way never
     * has it called.
     */
    public abstract void initViews();

    /**
     * Masks uiMode down to its night bits, so only an explicit night setting counts. Undefined and
     * not-night both give false.
     */
    public final boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void showLoading(int msgResource) {
        showProgress(msgResource);
    }

    public final void hideLoading() {
        hideProgress();
    }

    @Override
    public final void hideProgress() {
        // Dismisses the dialog but keeps it, so the next showProgress reuses it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
