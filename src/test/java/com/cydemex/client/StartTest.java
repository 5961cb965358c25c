package com.cydemex.client;

import android.app.Activity;

import com.cydemex.client.activity.main.MainActivity;
import com.cydemex.client.host.HostedTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends HostedTest {
    @Test
    public void splashOpensMainTabs() {
        Activity top = launchToMain();
        assertTrue(top.getClass().getName(), top instanceof MainActivity);
    }
}
