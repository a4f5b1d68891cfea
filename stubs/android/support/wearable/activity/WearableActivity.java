// Stand-in for the Wear support library's WearableActivity, which no registry here serves: an
// Activity with the ambient-mode calls that the watch screens make. No ambient screen exists here.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }

    public void onUpdateAmbient() {
    }
}
