// Stand-in for the Wearable data layer of Google Play services, which no registry here serves:
// a call's result. The in-process stand-in has it at once, so await() returns it.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
