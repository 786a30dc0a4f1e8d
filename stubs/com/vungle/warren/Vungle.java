// Stand-in for the Vungle ad SDK, which no registry here serves: it keeps the consent it is given.
package com.vungle.warren;

public class Vungle
{
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    public static Consent consentStatus;
    public static String consentMessageVersion;

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        Vungle.consentStatus = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }
}
