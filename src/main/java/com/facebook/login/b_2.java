/*
 * Dialog click listener holding the video editor: any click, whatever the dialog or the button
 * index, calls the editor's a with 0 and "watermark".
 */
package com.facebook.login;

import android.content.DialogInterface;

import com.calvotor.daguerre.activity.VideoEditActivity;

/**
 * Case 4: the watermark dialog's pro button opens the subscription page.
 */
public final class b_2 implements DialogInterface.OnClickListener {
    public final VideoEditActivity a;
    public final int b;

    public b_2(VideoEditActivity activity, int kind) {
        a = activity;
        b = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        a.a(0, "watermark");
    }
}
