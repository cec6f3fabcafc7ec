/*
 * Plain static fields that keep their values until overwritten, so the last writer decides what
 * the next caller screen or crop reads.
 */
package media.global.photocallerscreen.id;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * State shared by the screens, the receivers and the services: the ringing caller's number, name
 * and photo, the photo path to show, the picked picture and the brightness to restore.
 */
public class Harry_Fullscreen_Id_Utils {

    public static int brightness;
    public static String number, name, image_url;
    public static Bitmap img;
    public static Uri uri;
}
