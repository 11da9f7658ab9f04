/*
 * Checks LightSensor's averaging with a shadow light sensor. start registers the instance as a
 * listener; readings of 20 and 40 lux then give 30 on stopAndAverage. A second start followed by
 * stopAndAverage with no readings gives 100, so the earlier readings do not carry over.
 */
package fensano.library.utilities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LightSensorTest {
    @Test
    public void averagesTheLightReadingsTakenBetweenStartAndStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSensorManager sensors = Shadows.shadowOf(
                (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The shadow manager only offers sensors that were added to it, so start would find no
        // light sensor without this.
        sensors.addSensor(light);

        LightSensor sensor = LightSensor.getInstance();
        sensor.start(activity);
        // hasListener confirms that start registered this instance for the light sensor.
        assertTrue(sensors.hasListener(sensor, light));
        for (float lux : new float[] {20f, 40f}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(light).setValues(new float[] {lux}).build());
        }

        assertEquals(30f, sensor.stopAndAverage(), 0.001f);
        sensor.start(activity);
        assertEquals("no reading since the new start", 100f, sensor.stopAndAverage(), 0.001f);
    }
}
