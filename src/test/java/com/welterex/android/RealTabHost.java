package com.welterex.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): lets the real TabHost run. Robolectric's own ShadowTabHost
 * replaces newTabSpec and addTab, which leaves MainActivity's FragmentTabHost without tab views.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs, which Robolectric's ShadowTabSpec also replaces. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
