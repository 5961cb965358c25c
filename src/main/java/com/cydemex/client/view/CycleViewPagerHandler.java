/*
 * A Handler on the constructing thread's Looper that only stores a Context and adds no message
 * handling.
 */
package com.cydemex.client.view;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
    Context context;

    public CycleViewPagerHandler(Context context) {
        super();
        this.context = context;
    }

}
