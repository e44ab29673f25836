package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's old-API camera driver: Robolectric's ShadowCamera reports no field of
 * view, so this one fills in the view angles a driver reports, those of a phone's back camera
 * (60 x 45 degrees), the way the driver fills the parameters.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("horizontal-view-angle") == null) {
            parameters.set("horizontal-view-angle", "60.0");
            parameters.set("vertical-view-angle", "45.0");
        }
        return parameters;
    }
}
