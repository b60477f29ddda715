// Stand-in for Firebase Dynamic Links: the link is the launching intent's data.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent.getData();
        // Any intent data is returned as the link here, while the real service resolves dynamic
        // links.
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }
}
