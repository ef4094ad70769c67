// Stand-in for Huawei Ads Kit (com.huawei.hms.ads.nativead): the view that shows a native ad's media.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
