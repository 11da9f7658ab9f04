/*
 * Shared single instance that collects lux values from the device's default light sensor between
 * start and stopAndAverage and returns their mean. start clears earlier readings and registers
 * this object at the fastest rate, onSensorChanged appends the first value of each event, and
 * stopAndAverage unregisters and averages. stopAndAverage needs a prior start, because
 * sensorManager is only set there.
 */
package fensano.library.utilities.common;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects readings of the light sensor and returns their average.
 */
public class LightSensor implements SensorEventListener {
	private static LightSensor instance = null;
	
	private SensorManager sensorManager = null;
	private Sensor light = null;
	
	List<Float> readings = new ArrayList<Float>();

	public static LightSensor getInstance() {
		if (instance == null)
			instance = new LightSensor();

		return instance;
	}

	public void start(Activity activity) {
		readings.clear();
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_FASTEST);
	}

	public float stopAndAverage() {
		sensorManager.unregisterListener(this);
		double sum = 0;
		for (Float value : readings)
			sum += value;
		// With no readings it returns 100; readings 10 and 20 give 15.
		return (float) (readings.size() > 0 ? (sum / readings.size()) : 100);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// not required
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a light sensor the first value is the ambient light level in lux.
		float lux = event.values[0];
		readings.add(lux);
	}
}
