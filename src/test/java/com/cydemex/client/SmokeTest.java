package com.cydemex.client;

import android.app.Activity;

import com.cydemex.client.activity.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void welcomeStarts() {
        Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(a.getWindow().getDecorView());
    }
}
