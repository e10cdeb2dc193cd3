// Stand-in for the Facebook Share SDK's share dialog, which no registry here serves: show() shows nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", "Facebook share is not available here; nothing shown for " + content.getContentUrl());
    }
}
