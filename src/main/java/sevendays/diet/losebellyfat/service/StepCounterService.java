/*
 * Runs step counting as a service around the shared StepListener instance. On creation it installs
 * a callback on the listener, and each start command seeds the listener's count from the "step"
 * preference. A bound client gets a StepCounterBinder, passes its Handler through it, then starts,
 * pauses or resets counting; start also puts the service in the foreground with a notification
 * that opens StepCounterActivity. Each step the listener reports is posted to the client while
 * bound and written back to the "step" preference, so the count carries over to the next start
 * command.
 */
package sevendays.diet.losebellyfat.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.activity.StepCounterActivity;

public class StepCounterService extends Service
{
    private StepListener mStepListener;

    private final IBinder mBinder = new StepCounterBinder();

    /**
     * True from onBind or onRebind until onUnbind; only while true are step messages posted to the
     * client handler.
     */
    private boolean isBinding;

    /**
     * Set only through StepCounterBinder.passHandler; it receives the STEP_UPDATE messages.
     */
    private Handler mClientHandler;

    @Override
    public IBinder onBind(Intent intent)
    {
        isBinding = true;

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);

        isBinding = true;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        isBinding = false;

        // Returning true asks the system to call onRebind rather than onBind when a client binds
        // again, which is where isBinding is set back to true.
        return true;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.e("MARR", "Service构造方法");

        mStepListener = StepListener.getInstance(this);

        mStepListener.setCallBack(mStepCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        // Seeding from the stored value continues the saved total; START_STICKY asks the system to
        // recreate the service if it is killed.
        int initStep = getInitStep();

        mStepListener.setStep(initStep);

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Counting ends with the service: the listener is switched off, unregistered from the
        // sensor manager it registered with, and drops this service's callback.
        mStepListener.pause();

        mStepListener.setCallBack(null);

        ((SensorManager) mStepListener.mContext.getSystemService(SENSOR_SERVICE)).unregisterListener(mStepListener);

        mClientHandler = null;

        mStepListener = null;
    }

    private StepListener.StepCallback mStepCallback = new StepListener.StepCallback()
    {
        @Override
        public void onStep(int step, int bigStep)
        {
            // Messages go only to a bound client: STEP_UPDATE with the total step count in arg1.
            if (isBinding)
            {
                Message msg = new Message();

                msg.what = StepCounterActivity.STEP_UPDATE;

                msg.arg1 = step;

                mClientHandler.sendMessage(msg);
            }

            // Runs whether or not a client is bound, so the preference follows every counted step.
            updateStep(step);
        }
    };

    private int getInitStep()
    {
        // Returns 0 when no count has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("step", 0);
    }

    private void updateStep(int step)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        int stepPref = sharedPreferences.getInt("step", 0);

        // Writes only when the value changed; commit writes synchronously before returning.
        if (stepPref != step)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("step", step);

            editor.commit();
        }
    }

    private void showNotification()
    {
        final Intent i = new Intent(this, StepCounterActivity.class);

        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis()).setContentTitle(getText(R.string.app_name)).setContentIntent(contentIntent).build();

        // Notification id 1 keeps the service in the foreground while counting; stopNotification
        // removes it again.
        startForeground(1, notification);
    }

    private void stopNotification()
    {
        stopForeground(true);
    }

    public class StepCounterBinder extends Binder
    {
        public void passHandler(Handler handler)
        {
            mClientHandler = handler;
        }

        public void start()
        {
            mStepListener.start();

            showNotification();
        }

        public void pause()
        {
            mStepListener.pause();

            stopNotification();
        }

        public void reset()
        {
            // Clears the stored count as well as the listener's counters, so a later start command
            // does not seed the old total back.
            updateStep(0);

            mStepListener.reset();
        }

        public boolean isOn()
        {
            // True after start and false after pause.
            return mStepListener.isOn;
        }
    }
}
