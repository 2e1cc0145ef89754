/*
 * Checks that CommonUtils.fetchCampaignStats returns the demo key's counts in a Size, and returns
 * null for an unknown key.
 */
package com.lorlevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import backend.AdBackendStub;

import com.lorlevex.LorleVex;
import com.lorlevex.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void fetchCampaignStatsCountsTheStandInsCampaigns() throws Exception {
        AdBackendStub.start();
        // Creates the SDK singleton with the application context before the fetch. This test does
        // not call Sdk.reset.
        LorleVex.getInstance(RuntimeEnvironment.getApplication());
        Size stats = CommonUtils.fetchCampaignStats("demo_app_key");
        assertEquals(4, stats.getWidth());
        assertEquals(2, stats.getHeight());
        assertNull(CommonUtils.fetchCampaignStats("no_such_key"));
    }
}
