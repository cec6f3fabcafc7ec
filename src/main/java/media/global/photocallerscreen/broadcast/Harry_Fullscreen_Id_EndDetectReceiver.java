/*
 * Stops the full-screen caller display service and sets the system screen brightness back to
 * Harry_Fullscreen_Id_Utils.brightness once a call is answered or ends; a ringing state does
 * neither.
 */
package media.global.photocallerscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import media.global.photocallerscreen.callservice.Harry_Fullscreen_Id_Display_Service;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Utils;

public class Harry_Fullscreen_Id_EndDetectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a phone state give null here and are ignored.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state != null) {
            try {
                // Off-hook (answered or dialing) and idle (ended) get the same handling; a state
                // matches at most one of the two checks.
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    context.stopService(new Intent(context, Harry_Fullscreen_Id_Display_Service.class));
                    // Writing system settings needs the write-settings permission; without it the
                    // SecurityException is caught below and the brightness stays as it is.
                    Settings.System.putInt(context.getApplicationContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS,
                            Harry_Fullscreen_Id_Utils.brightness);
                }

                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    context.stopService(new Intent(context, Harry_Fullscreen_Id_Display_Service.class));
                    Settings.System.putInt(context.getApplicationContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS,
                            Harry_Fullscreen_Id_Utils.brightness);
                }
            } catch (Exception e) {
                e.toString();
            }

        }
    }
}
