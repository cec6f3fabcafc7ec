/*
 * Fills the caller-screen layout once from the CallerID preferences. Position 100 loads the stored
 * image path; anything else, including no saved value, loads the built-in contact picture. The
 * name is always the unknown-caller text, and no number is set.
 */
package media.global.photocallerscreen.id;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import media.global.photocallerscreen.R;

/**
 * The caller screen as a caller without a photo of their own sees it: the photo for all callers
 * once one is cropped, else the default contact picture.
 */
public class Harry_Fullscreen_Id_Display_Preview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_fullscreen_id_display);
        SharedPreferences sharedpreferences = getSharedPreferences("CallerID", Context.MODE_PRIVATE);
        Bitmap photo;
        if (sharedpreferences.getInt("pos", 0) == 100) {
            // An empty or missing path makes decodeFile return null, which leaves the photo blank.
            photo = BitmapFactory.decodeFile(sharedpreferences.getString("image_url", ""));
        } else {
            photo = BitmapFactory.decodeResource(getResources(), R.mipmap.contact);
        }
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(photo);
        ((TextView) findViewById(R.id.name)).setText(R.string.unknown);
    }
}
