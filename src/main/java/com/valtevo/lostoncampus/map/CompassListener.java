/*
 * Turns accelerometer and magnetometer readings into a compass heading that can point toward a
 * target location. start() registers for both sensors and stop() unregisters. In between, each
 * reading is smoothed into the gravity and geomagnetic arrays and converted to an azimuth through
 * a rotation matrix. When noTarget is false, the bearing from origin to target is subtracted. The
 * result goes to the listener when one is set and rotates compassImage. setOrigin replaces the
 * start point as the location changes.
 */
package com.valtevo.lostoncampus.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class CompassListener implements SensorEventListener {

    private OrientationListener listener;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private LatLng target;
    private LatLng origin;

    /**
     * Both filtered vectors start at zero, so early headings come from very small values and
     * settle only over many readings.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float heading = 0.0f;
    /**
     * This is the start angle of the next animation, so each rotation continues from where the
     * last one ended.
     */
    private float previousHeading = 0.0f;

    /**
     * While this is null, headings are still computed but nothing is animated.
     */
    public ImageView compassImage = null;

    /**
     * When true, the heading stays a plain azimuth from north with no target offset.
     */
    private boolean noTarget = false;

    public CompassListener(Context context, LatLng lastKnown, LatLng target) {
        // Set up compass sensors
        this.sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        this.target = target;
        if(lastKnown != null) this.origin = lastKnown;
        else this.origin = null;

        // noTarget depends only on target here. With a null lastKnown and a non-null target it
        // stays false, and bearing() then returns 0, which leaves the heading unchanged.
        if(target != null) noTarget = false;
        else noTarget = true;
    }


    private void updateRotation() {
        if(compassImage == null) return;

        // The angles are negated so the image turns against the device heading, pivoting on its
        // centre. For example, a heading moving from 10 to 30 animates the image from -10 to -30
        // degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(
                -previousHeading, -heading,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        previousHeading = heading;

        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(0);
        // The image keeps its final angle after the 500 ms run instead of snapping back.
        rotateAnimation.setFillAfter(true);

        compassImage.startAnimation(rotateAnimation);
    }

    /**
     * Returns the initial great-circle bearing in degrees clockwise from north, in the range [0,
     * 360). Example: heading due east along the equator, both latitudes are 0, so x = 0 and y =
     * sin(longDiff) > 0, and atan2 gives 90 degrees.
     */
    protected double bearing(LatLng startPoint, LatLng endPoint) {
        if(startPoint == null || endPoint == null) return 0; // If we dont know where we are, show north

        double longitude1 = startPoint.getLongitude();
        double longitude2 = endPoint.getLongitude();
        double latitude1 = Math.toRadians(startPoint.getLatitude());
        double latitude2 = Math.toRadians(endPoint.getLatitude());
        double longDiff = Math.toRadians(longitude2 - longitude1);
        double y = Math.sin(longDiff) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1)
                * Math.cos(latitude2) * Math.cos(longDiff);

        // atan2 yields -180 to 180 degrees. Adding 360 and taking the remainder maps, for example,
        // -90 to 270.
        return (Math.toDegrees((Math.atan2(y, x))) + 360) % 360;
    }

    /**
     * A known origin clears noTarget, so the heading is offset by the bearing to the target; a
     * null origin sets it.
     */
    public void setOrigin(LatLng lastKnown) {
        if(lastKnown != null) {
            this.origin = lastKnown;
            noTarget = false;
        } else {
            this.origin = lastKnown;
            noTarget = true;
        }
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Locking on this lets one reading at a time update the shared arrays and the heading.
        synchronized(this){
            // Filter our sensor values
            final float alpha = 0.97f;

            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            }
            if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            {
                geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * event.values[0];
                geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * event.values[1];
                geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * event.values[2];
            }


            // Either sensor type recomputes the heading, using the latest filtered values of the
            // other sensor.
            float[] R = new float[9];
            float[] I = new float[9];

            // When getRotationMatrix returns false, the heading, the listener and the image are
            // all left as they were.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                heading = (float) Math.toDegrees(orientation[0]); // orientation
                // Normalize the value to avoid negative angles
                heading = (heading + 360) % 360;

                // Offset the heading by the bearing from origin to target
                if(!noTarget) heading = (float) (heading - bearing(origin, target));


                // The offset heading is not normalized again, so it can be negative. For example,
                // an azimuth of 10 with a bearing of 90 gives -80.
                if (listener != null) {
                    listener.onHeadingChanged(heading);}


                updateRotation();
            }
        } // end of sync
    } // end of onSensor changed

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

 }
