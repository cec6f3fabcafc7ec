package media.global.photocallerscreen.callservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Start_Activity;

/**
 * Sticky service that opens Harry_Fullscreen_Id_Start_Activity on every start and keeps reopening
 * it; attached is true from onCreate to onDestroy.
 */
public class Harry_Fullscreen_Id_Always_On extends Service {

    public static boolean attached = false;
    Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        attached = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent startScreen = new Intent(getApplicationContext(), Harry_Fullscreen_Id_Start_Activity.class);
        // Required because startActivity is called from a service, not an activity.
        startScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startScreen);
        always_on();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        attached = false;
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Starts this service again when its task is swiped away.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), Harry_Fullscreen_Id_Always_On.class);
        startService(restartServiceIntent);
    }

    /**
     * First check runs after 12 s; ActivityKeeper then reposts itself every 12 s. A new start
     * replaces the running loop.
     */
    void always_on() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ActivityKeeper(), 12000);
    }

    // Relaunches the start screen every 12 seconds while it is not attached
    class ActivityKeeper implements Runnable {
        @Override
        public void run() {
            if (!Harry_Fullscreen_Id_Start_Activity.attached) {
                Intent startScreen = new Intent(getApplicationContext(), Harry_Fullscreen_Id_Start_Activity.class);
                startScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startScreen);
            }
            handler.postDelayed(this, 12000);
        }
    }
}
