/*
 * Turns accelerometer and magnetic field readings into a compass azimuth in degrees and hands it
 * to a weakly held delegate. start looks up and registers both sensors, then onSensorChanged keeps
 * the newest reading of each and reports an azimuth whenever both exist; stop unregisters them.
 * stop uses the sensor manager set by start, so start must run first.
 */
package com.galrodor.lbs.indoorpositioning.sdk.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galrodor.lbs.indoorpositioning.sdk.common.RunnableService;

import java.lang.ref.WeakReference;

public class CompassService implements SensorEventListener, RunnableService {
    /**
     * Held weakly, so this service never keeps the listener alive; once it is cleared, readings
     * are simply not reported.
     */
    public WeakReference<CompassServiceDelegate> delegate = null;
    private boolean running = false;
    private Context context;
    private SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    float[] accelerometerValues;
    float[] magnetometerValues;

    public CompassService(Context context) {
        // Keeps the application context rather than the caller's, so a long-lived service does not
        // pin an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Listen to the accelerometer and magnetic field sensors.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        running = true;
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Keep the latest values of each sensor.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = sensorEvent.values;
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = sensorEvent.values;
        }
        float azimuth;
        float[] values = new float[3];
        float[] R = new float[9];
        // Nothing is reported until each sensor has delivered at least one reading.
        if (accelerometerValues != null && magnetometerValues != null) {
            // getRotationMatrix returns false when the readings give no usable orientation, such
            // as during free fall; that event is then dropped.
            if (SensorManager.getRotationMatrix(R, new float[9], accelerometerValues, magnetometerValues)) {
                SensorManager.getOrientation(R, values);
                // Azimuth is in radians, from -π to π.
                azimuth = values[0];
                //Convert to degree
                double degrees = azimuth * 57.2957795;
                //Check delegate reference
                if (delegate != null) {
                    CompassServiceDelegate dg = delegate.get();
                    //Check delegate reference valid
                    if (dg != null) {
                        //Notify delegate
                        dg.didReceiveAzimuth(degrees);
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
