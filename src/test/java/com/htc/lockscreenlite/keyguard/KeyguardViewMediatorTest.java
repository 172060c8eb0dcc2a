package com.htc.lockscreenlite.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyguardViewMediatorTest {
    private final HostDriver host = new HostDriver();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void doKeyguardTimeoutShowsTheLockScreenWindow() {
        host.start();
        host.send(HostDriver.DO_KEYGUARD_TIMEOUT, null);
        assertNotNull(host.find(R.id.lockiconview));
        assertTrue(host.query(HostDriver.IS_SHOWING));
    }

    @Test
    public void keyguardDoneRemovesTheWindowAndTellsTheHost() {
        host.start();
        host.send(HostDriver.DISMISS, null);
        host.idle();
        assertEquals(1, host.keyguardDone.size());
        assertNull(host.window());
        assertFalse(host.query(HostDriver.IS_SHOWING));
    }
}
