/*
 * Puts the ringing caller's photo, name and number into a full-screen overlay window when the
 * service is created, and removes it when the service is destroyed. All input comes from the
 * static fields of Harry_Fullscreen_Id_Utils and the receiver's pos, so these must be filled
 * before the service starts.
 */
package media.global.photocallerscreen.callservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import media.global.photocallerscreen.R;
import media.global.photocallerscreen.broadcast.Harry_Fullscreen_Id_IncomingBroadcastReceiver;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Utils;

/**
 * Shows the ringing caller full screen over other apps at full brightness, neither focusable nor
 * touchable, so the phone's call controls underneath keep working. The brightness before the call
 * is kept in Harry_Fullscreen_Id_Utils.brightness for Harry_Fullscreen_Id_EndDetectReceiver.
 */
public class Harry_Fullscreen_Id_Display_Service extends Service {

    WindowManager windowManager;
    View view;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound: returning null refuses any binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the raise on the next line, or the saved level would already be 255; 255
        // is also the fallback when the setting has no value.
        Harry_Fullscreen_Id_Utils.brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);

        view = LayoutInflater.from(this).inflate(R.layout.harry_fullscreen_id_display, null);
        ImageView photo = view.findViewById(R.id.photo);
        // Position 100: the photo stored for this caller, or for all callers
        if (Harry_Fullscreen_Id_IncomingBroadcastReceiver.pos == 100) {
            photo.setImageBitmap(BitmapFactory.decodeFile(Harry_Fullscreen_Id_Utils.image_url));
        } else {
            // Any other position shows the bitmap already loaded into
            // Harry_Fullscreen_Id_Utils.img, such as the contact's own photo or the default
            // picture.
            photo.setImageBitmap(Harry_Fullscreen_Id_Utils.img);
        }
        ((TextView) view.findViewById(R.id.name)).setText(Harry_Fullscreen_Id_Utils.name);
        ((TextView) view.findViewById(R.id.number)).setText(Harry_Fullscreen_Id_Utils.number);

        // From Android O only TYPE_APPLICATION_OVERLAY may draw over other apps, so older versions
        // use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Adding the window needs the permission to draw over other apps.
        windowManager.addView(view, params);
    }

    @Override
    public void onDestroy() {
        // Takes away the window that onCreate added, so nothing stays drawn over the phone once
        // the service stops.
        windowManager.removeView(view);
        super.onDestroy();
    }
}
