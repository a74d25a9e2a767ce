/*
 * Keeps a static reference to the running application object and records the screen's pixel width
 * and height once, when the application is created.
 */
package sevendays.diet.losebellyfat.app;

import android.app.Application;
import android.util.DisplayMetrics;

public class MyApplication extends Application
{
    public static MyApplication mApplication;

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    @Override
    public void onCreate()
    {
        super.onCreate();

        mApplication = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
    }
}
