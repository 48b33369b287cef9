package com.jaldedor.credit;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow lays the tab indicators over the tab contents and never hides a tab: these
 * empty shadows (named in robolectric.properties) let the real TabHost and TabSpec run, as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
