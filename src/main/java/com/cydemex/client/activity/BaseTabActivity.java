/*
 * An ActivityGroup base that registers a receiver in onCreate and closes itself when a broadcast
 * with the INIENT_FINISH action arrives. Every open instance reacts to the same broadcast.
 */
package com.cydemex.client.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * tab基类Activity，收到结束广播时关闭自身
 */
public class BaseTabActivity extends ActivityGroup {

    public static final String INIENT_FINISH = "com.android.cydemex.finish.activity.action";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFinishReceiver();
    }

    public void initFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INIENT_FINISH);
        // The filter admits only the finish action, so this receiver reacts to nothing else.
        registerReceiver(mFinishReceiver, intentFilter);
    }

    public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares with the constant first, so a broadcast with a null action simply fails the
            // test.
            if (INIENT_FINISH.equals(action)) {
               finish();
            }
        }
    };
    
}
