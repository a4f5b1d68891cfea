// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// the reason a connection failed. The in-process stand-in never fails, so it carries nothing.
package com.google.android.gms.common;

public class ConnectionResult {
}
