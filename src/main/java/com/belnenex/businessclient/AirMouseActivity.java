package com.belnenex.businessclient;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnenex.businessclient.tvremote.RemoteController;
import com.belnenex.clientpro.R;

/**
 * The air mouse: turning the phone (its gyroscope) moves the box's pointer, scaled by the
 * sensitivity that the bar sets.
 */
public class AirMouseActivity extends AppCompatActivity implements SensorEventListener {

    /** Pointer pixels per sensor event at a turn of one radian a second, at a factor of 1. */
    private static final float PIXELS_PER_RADIAN = 20.0F;

    /** The bar's value over 100; kept for the next air mouse screen. */
    static float sensitivity = 0.5F;

    TextView factorView;
    private float scale;
    private RemoteController remoteController;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airmouse_layout);
        remoteController = new RemoteController((ContextApp) getApplication());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        factorView = (TextView) findViewById(R.id.airmouse_factor);
        SeekBar bar = (SeekBar) findViewById(R.id.airmouse_sensitivity);
        bar.setProgress((int) (sensitivity * 100));
        AirMouseSeekBarListener listener = new AirMouseSeekBarListener(this);
        bar.setOnSeekBarChangeListener(listener);
        listener.onProgressChanged(bar, bar.getProgress(), false);
    }

    /**
     * The factor shown is twice the sensitivity; the pointer moves by it.
     */
    void updateSensitivity(float sensitivity) {
        scale = PIXELS_PER_RADIAN * sensitivity * 2.0F;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    /**
     * Turning left (about z) moves the pointer left, tilting the top up (about x) moves it up.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int dx = Math.round(-event.values[2] * scale);
        int dy = Math.round(-event.values[0] * scale);
        if (dx != 0 || dy != 0) {
            remoteController.moveMouse(dx, dy);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
