package com.cydemex.client.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host glue: the real TabHost.TabSpec, in place of Robolectric's faked one. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
    public PassThroughTabSpec() {
    }
}
