package com.cydemex.client.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host glue: replaces Robolectric's TabHost shadow, which fakes tabs, with one that lets the real
 * TabHost start each tab's Intent content.
 */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
