package com.htc.lockscreenlite.wrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtcKeyguardViewMediatorReflectionTest {

    @Test
    public void queryAnswersInTheBundle() {
        HtcKeyguardViewMediatorReflection mediator = new HtcKeyguardViewMediatorReflection() {
            @Override
            public boolean isShowing() {
                return true;
            }
        };
        Handler handler = new Handler(Looper.getMainLooper(), mediator);
        Bundle bundle = new Bundle();
        Message msg = Message.obtain(handler, 10001, bundle);
        assertFalse(mediator.handleMessage(msg));
        assertTrue(bundle.getBoolean("return"));
    }
}
