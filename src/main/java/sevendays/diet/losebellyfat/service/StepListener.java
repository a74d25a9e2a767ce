/*
 * Detects steps from accelerometer readings and keeps the totals in static counters. A single
 * instance, obtained through getInstance, registers itself with the sensor manager on start; pause
 * only clears the isOn flag, so readings keep arriving but are not counted until start runs again.
 * Each counted step is reported to the one installed StepCallback with the running step and
 * big-step totals.
 */
package sevendays.diet.losebellyfat.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class StepListener implements SensorEventListener
{
    protected Context mContext;

    /**
     * Static totals; setStep overwrites steps, while reset and stop zero both.
     */
    public static int steps;
    public static int bigSteps;

    private StepCallback mStepCallback;

    private SensorManager mSensorManager;

    private static StepListener mInstance;

    public boolean isOn;

    private int tempCount;

    /**
     * Time in milliseconds of the last counted step; it starts at 0, so the first reading passes
     * the gap check.
     */
    private long lastTime;

    private StepListener (Context context)
    {
        Log.e("MARR", "StepListener构造方法");

        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's application context is kept for every later call, so the instance holds
     * no screen or service after it is destroyed.
     */
    public static synchronized StepListener getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new StepListener(context);
        }

        return mInstance;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // squared acceleration relative to gravity, minus one: negative while the device is in free fall
            float accelerationSquareDelta = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH) - 1.0F;

            long actualTime = System.currentTimeMillis();

            // Readings within 300 ms of the last counted step are dropped, so at most one step is
            // counted per 300 ms; lastTime moves only when a step is counted.
            if (actualTime - lastTime <= 300)
            {
                return;
            }

            // A reading whose magnitude is 0.7 g gives 0.49 - 1 = -0.51, below -0.45, so it
            // counts; a device at rest gives about 0 and does not.
            if (accelerationSquareDelta < -0.45F && isOn)
            {
                steps ++;

                // The callback is null after the service is destroyed, so counting can go on
                // without reporting.
                if (mStepCallback != null)
                {
                    mStepCallback.onStep(steps, bigSteps);
                }

                Log.e("MARR", "核心监听器 steps：" + steps);

                tempCount ++;

                if (accelerationSquareDelta < -1.0F)
                {
                    bigSteps ++;
                }

                lastTime = actualTime;
            }
        }
    }

    public void setStep(int step)
    {
        steps = step;
    }

    public void start()
    {
        Log.e("MARR", "StepListener start");

        isOn = true;

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // SENSOR_DELAY_FASTEST delivers readings as fast as the sensor allows; the 300 ms gap
        // check thins them out.
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void pause()
    {
        isOn = false;
    }

    /**
     * Leaves isOn and the sensor registration as they are, so if counting is on it continues from
     * zero at once.
     */
    public void reset()
    {
        steps = 0;

        bigSteps = 0;

        tempCount = 0;

    }

    public void stop()
    {
        Log.e("MARR", "传感器取消监听");

        // mSensorManager is set only by start, so this needs start to have run first.
        mSensorManager.unregisterListener(this);

        mSensorManager.unregisterListener(this);

        steps = 0;

        bigSteps = 0;
    }

    /**
     * Only one callback is held; a new one replaces the old, and null stops reporting.
     */
    public void setCallBack(StepCallback callback)
    {
        mStepCallback = callback;
    }

    public interface StepCallback
    {
        void onStep(int step, int bigStep);
    }
}
