/*
 * Loads the picked picture once and shows it. On the button press it cuts out the largest central
 * part with the screen's width-to-height ratio, writes that part as a JPEG into the app's files
 * folder and reports the path. A picture that can't be read ends the screen at once with a message
 * and no result.
 */
package media.global.photocallerscreen.id;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import media.global.photocallerscreen.R;

/**
 * Shows the picture at Harry_Fullscreen_Id_Utils.uri; its button saves the picture's centre, cut to
 * the screen's proportions, and answers RESULT_OK with the file's path in
 * Harry_Fullscreen_Id_Utils.image_url. In the gallery chain (all) the path becomes the photo for
 * all callers.
 */
public class Harry_Fullscreen_Id_Crop extends Activity {

    /**
     * Full-size decode that crop() cuts from; it is set before the button exists.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture must be set in Harry_Fullscreen_Id_Utils.uri before this screen opens. It is
        // read through the content resolver, so both file and content URIs work.
        try (InputStream in = getContentResolver().openInputStream(Harry_Fullscreen_Id_Utils.uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.toString();
        }
        // A thrown error and a stream that doesn't decode both leave bitmap null. The screen then
        // finishes without setResult, so the caller gets RESULT_CANCELED.
        if (bitmap == null) {
            Toast.makeText(this, R.string.cannot_read, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.harry_fullscreen_id_crop);
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    void crop() {
        DisplayMetrics screen = getResources().getDisplayMetrics();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The largest centre part with the screen's proportions
        if (width * screen.heightPixels > height * screen.widthPixels) {
            // A 400x300 picture on a 1080x1920 screen: 400*1920 > 300*1080, so width becomes
            // 300*1080/1920 = 168, rounded down by integer division.
            width = height * screen.widthPixels / screen.heightPixels;
        } else {
            // The picture is relatively taller than the screen, so the height shrinks: 300x800 on
            // 1080x1920 gives 300*1920/1080 = 533.
            height = width * screen.heightPixels / screen.widthPixels;
        }
        // The offsets centre the cut: a 400-wide picture cut to 168 starts at x = (400-168)/2 =
        // 116, and likewise for y.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        // The name comes from the start screen's date format of the current time. The tests wait a
        // second between two crops to get a new name.
        File file = new File(getFilesDir(), Harry_Fullscreen_Id_Start_Activity.setDateFormat(System.currentTimeMillis()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // A failed write finishes with no result, as an unreadable picture does.
            Toast.makeText(this, R.string.cannot_read, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Set before finish, so the caller can read it when RESULT_OK arrives.
        Harry_Fullscreen_Id_Utils.image_url = file.getPath();
        if (Harry_Fullscreen_Id_Start_Activity.all) {
            // 100 is the position that contact rows store: the caller screen shows image_url
            Harry_Fullscreen_Id_Start_Activity.editor.putString("image_url", file.getPath());
            Harry_Fullscreen_Id_Start_Activity.editor.putInt("pos", 100);
            // commit writes at once, so a preview opened straight after sees the new path.
            Harry_Fullscreen_Id_Start_Activity.editor.commit();
        }
        setResult(RESULT_OK);
        finish();
    }
}
