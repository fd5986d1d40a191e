package com.galvitor.popcorn.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway with no server to reach. */
@RunWith(RobolectricTestRunner.class)
public class PopcornGatewayTest {

    @Test
    public void unreachableServerGivesTheErrorsCallersCheckFor() {
        assertEquals("Network Error Occured", PopcornGateway.fetchMessages("token", null));
        assertNull(PopcornGateway.loginUser("ann", "secret"));
        assertEquals("error", PopcornGateway.reportPost("token", "1"));
    }
}
