/*
 * Turns rotation-vector sensor readings into pitch and roll in degrees for one callback at a time.
 * startListening registers for the sensor, and stopListening unregisters it and clears the
 * callback. In between, each reading not marked unreliable becomes a rotation matrix. That matrix
 * is remapped for the current screen rotation, reduced to orientation angles and passed to the
 * callback.
 */
package com.welmerix.Bowler;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationListener implements SensorEventListener {

    private final SensorManager sensorManager;
    private final WindowManager windowManager;
    private final Sensor rotationSensor;

    private OrientationCallback listener;
    /**
     * Last accuracy the system reported. It starts at 0, the value of SENSOR_STATUS_UNRELIABLE, so
     * readings are ignored until a better accuracy is reported.
     */
    private int accuracy;

    public OrientationListener(SensorManager sensorManager, WindowManager windowManager) {
        this.sensorManager = sensorManager;
        this.windowManager = windowManager;
        // getDefaultSensor returns null on devices without this sensor. startListening then stores
        // the callback but registers nothing, so no readings arrive.
        this.rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * Runs once per accepted reading and calls the callback synchronously on the thread delivering
     * sensor events.
     */
    private void updateOrientation(float[] rotationVector) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

        final int worldAxisForDeviceAxisX;
        final int worldAxisForDeviceAxisY;

        // Remap the matrix based on current device/activity rotation.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            worldAxisForDeviceAxisX = SensorManager.AXIS_X;
            // Using world Z as the device's Y axis measures angles for a device held upright
            // rather than lying flat. Each other screen rotation turns this pair a further 90°.
            worldAxisForDeviceAxisY = SensorManager.AXIS_Z;
        } else if (rotation == Surface.ROTATION_90) {
            worldAxisForDeviceAxisX = SensorManager.AXIS_Z;
            worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_X;
        } else if (rotation == Surface.ROTATION_180) {
            worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_X;
            worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_Z;
        } else if (rotation == Surface.ROTATION_270) {
            worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_Z;
            worldAxisForDeviceAxisY = SensorManager.AXIS_X;
        } else {
            // An unrecognised rotation value is treated like ROTATION_0.
            worldAxisForDeviceAxisX = SensorManager.AXIS_X;
            worldAxisForDeviceAxisY = SensorManager.AXIS_Z;
        }

        // Temp matrix to hold remapped rotation vector
        float[] adjustedRotationMatrix = new float[9];
        SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisForDeviceAxisX,
                worldAxisForDeviceAxisY, adjustedRotationMatrix);

        // Convert to orientations
        float[] orientations = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientations);

        // -57.296 is about -180/π, converting radians to degrees and flipping the sign. For
        // example, orientations[1] = -0.5 gives about 28.65.
        float pitch = (float) (orientations[1] * -57.296);
        float roll = (float) (orientations[2] * -57.296);
        this.listener.onOrientationChanged(pitch, roll);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
        this.listener = null;
    }

    public void startListening(OrientationCallback callback) {
        // Passing the current callback again does nothing. A different callback replaces the old
        // one and registers again.
        if (this.listener != callback) {
            this.listener = callback;

            if (this.rotationSensor != null) {
                // 500000 is the requested interval between readings in microseconds, half a
                // second; the system treats it as a hint.
                sensorManager.registerListener(this, rotationSensor, 500000);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (this.accuracy != accuracy) {
            this.accuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive after stopListening, or while accuracy is unreliable, are dropped.
        if (this.listener == null) return;
        if (this.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;

        if (event.sensor == this.rotationSensor) {
            updateOrientation(event.values);
        }
    }
}
