// Stand-in for the ironSource SDK's integration check (see IronSource): it records the call.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

public class IntegrationHelper
{
    public static void validateIntegration(Activity activity) {
        IronSource.calls.add("validateIntegration");
    }
}
