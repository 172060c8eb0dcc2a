/*
 * Drives a running lock screen through HostDriver, sets operator names and service state on each
 * SimCard slot, idles the host so the change reaches the view, and then reads the operator_name
 * TextView. tearDown finishes the host after every test, so no lock screen is left over for the
 * next test.
 */
package com.htc.lockscreenlite.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.htc.lockscreen.framework.wrapper.ServiceStateWrapper;
import com.htc.lockscreen.telephony.SimCard;
import com.htc.lockscreenlite.HostDriver;
import com.htc.lockscreenlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The operator text on the lock screen: the host's telephony reports each slot's names and
 * service, the monitor hands them to TelephoneStateCtrl, which builds the text OperatorView shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorTextTest {
    private final HostDriver host = new HostDriver();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void twoSimsShowBothNetworksSideBySide() {
        // The slot count is set before host.start(), so the lock screen is built with two SIM
        // slots.
        SimCard.setNumOfSim(2);
        host.start();
        SimCard.get(0).setOperator("Alpha", "AlphaMobile");
        // With a null second name, slot 1 shows only "Beta". The padding rule then makes it "Beta
        // " (four letters plus one space), matching the five letters of "Alpha".
        SimCard.get(1).setOperator("Beta", null);
        host.idle();
        // the shorter name is padded to the longer one's width, joined by an ideographic space
        assertEquals("Alpha\u3000Beta ", operatorText());
    }

    @Test
    public void serviceLossReplacesTheNames() {
        host.start();
        SimCard sim = SimCard.get(0);
        sim.setOperator("Alpha", "AlphaMobile");
        host.idle();
        // With one slot, both names are joined by a plain space.
        assertEquals("Alpha AlphaMobile", operatorText());

        // Losing service replaces the names with a status text. Returning to STATE_IN_SERVICE
        // brings the same names back without setting them again, so they are kept while service is
        // lost.
        sim.setServiceState(ServiceStateWrapper.STATE_OUT_OF_SERVICE);
        host.idle();
        assertEquals("No service", operatorText());

        sim.setServiceState(ServiceStateWrapper.STATE_EMERGENCY_ONLY);
        host.idle();
        assertEquals("Emergency calls only", operatorText());

        sim.setServiceState(ServiceStateWrapper.STATE_IN_SERVICE);
        host.idle();
        assertEquals("Alpha AlphaMobile", operatorText());
    }

    private String operatorText() {
        return ((TextView) host.find(R.id.operator_name)).getText().toString();
    }
}
