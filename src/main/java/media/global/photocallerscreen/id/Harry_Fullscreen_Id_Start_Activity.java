/*
 * Runs the app's main screen. It asks for runtime permissions, overlay access, write-settings
 * access and notification-listener access, opens the local database, and wires the buttons that
 * pick images, open the preview, set volumes, open a music list and open a more-apps link. Chosen
 * images pass through onActivityResult. A gallery or camera image goes to the crop screen under
 * CROP_ALL and then to the preview. A contact pick leads to an image pick, then a crop under
 * CROP_ONE, then insert(), which stores or updates that number's row. Picked URIs travel through
 * the static Harry_Fullscreen_Id_Utils.uri, and num carries the contact number across these
 * separate results.
 */
package media.global.photocallerscreen.id;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import media.global.photocallerscreen.R;
import media.global.photocallerscreen.SplashExit.moreapps.Apis;
import media.global.photocallerscreen.db.DataBaseHelper;

public class Harry_Fullscreen_Id_Start_Activity extends Activity {

    /**
     * Static editor over the "CallerID" preferences, replaced in onCreate; the "cs" toggle writes
     * through it and commits right away.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Set true in onCreate and false in onBackPressed.
     */
    public static boolean attached;
    /**
     * True when the flow was started from the gallery button and false when it was started from
     * the contact button.
     */
    public static boolean all;
    /**
     * Request code for the overlay settings screen; onActivityResult matches it to decide whether
     * to ask again.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;


    ImageView preview, contact, volume, music;
    ImageView gall;
    ImageView moreaopps;
    Uri uriContact;
    String image_url;
    SharedPreferences sharedpreferences;
    AudioManager audioManager;
    /**
     * Mobile number of the picked contact. retrieveContactNumber sets it, onActivityResult cuts it
     * to 10 characters, and insert() stores it. It must survive the image pick and crop results in
     * between.
     */
    String num;
    /**
     * Each request code is distinct, so onActivityResult can tell which started activity returned;
     * two equal values would send a result down the wrong branch.
     */
    int CAMERA_CAPTURE = 5555;
    int CON_SELECT_IMAGE = 2222;
    int CROP_ALL = 3333;
    int CROP_ONE = 4444;
    int PICK_CONTACT = 222;
    int RESULT_LOAD_IMAGE = 1111;
    /**
     * Cursor over the saved rows; getdata refills it and closes it on each call.
     */
    Cursor setScreenCursor = null;
    int contactIndex;
    /**
     * Reset to true on every contact pick. insert() clears it when the number is already saved,
     * which selects an update instead of an insert, and then sets it back to true.
     */
    boolean firsttime = true;
    DataBaseHelper mydb;
    Typeface font;
    String contactID;
    ImageView cs;
    boolean cs_b;
    /**
     * Numbers read from column 1 of every saved row, rebuilt by getdata each time insert() runs.
     */
    public static String[] contactnums;

    /**
     * Array passed whole to requestPermissions; askForPermissions checks the same ten permissions
     * one by one first.
     */
    String[] permision = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE};
    /**
     * Formats a millisecond timestamp as fourteen digits with no separators, in the order two for
     * day, two for month, four for year, then two each for hour, minute and second, using the
     * default time zone.
     */
    public static String setDateFormat(long datetime) {
        Date dt = new Date(datetime);
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("ddMMyyyyHHmmss");
        return sdfnewformat.format(dt).toUpperCase();
    }

    /**
     * Created in onCreate before the first load, since loadAdmobAd calls loadAd on it directly.
     */
    InterstitialAd mInterstitialAdMob;

    /**
     * Builds the interstitial with the unit id from string resources. Its listener only acts on
     * close, when it requests the next ad.
     */
    private InterstitialAd createAdmobFullAd() {
        final InterstitialAd interstitialAdMobAd = new InterstitialAd(this);
        interstitialAdMobAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAdMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so the next ad is requested at once;
                // a later ShowGoogleInterstitial call can then find it loaded.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });

        return interstitialAdMobAd;
    }
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }
    /**
     * Shows the ad only when one has finished loading. Otherwise the click goes on with no ad and
     * nothing is queued. Callers start their next activity first, so the ad opens on top of it.
     */
    private void ShowGoogleInterstitial(){
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Must come before loadAdmobAd, which needs the ad object to exist.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        askForPermissions();
        // Installs a VM policy without any detections, so file:// URIs may be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        // Set before the database opens, so it is already true even if a later step throws.
        attached = true;
        mydb = new DataBaseHelper(this);
        try {
            // The database is created first and then opened. Either failure is rethrown as an
            // Error, so the screen never runs without a working database.
            mydb.createDataBase();
        } catch (Exception ioe) {
            throw new Error("Unable to connect");
        }
        try {
            mydb.openDataBase();
        } catch (Exception sqle) {
            throw new Error("Unable to connect");
        }
        // Exceptions from these settings prompts are swallowed, so the views below are still set
        // up.
        try {
            getPermission();
            checkPermission();
        } catch (Exception e) {
            e.toString();
        }
        try {
            font = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
            // The "CallerID" preferences hold "image_url" and "cs".
            sharedpreferences = getSharedPreferences("CallerID", Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();
            image_url = sharedpreferences.getString("image_url", "");
            contact = findViewById(R.id.contact);
            preview = findViewById(R.id.preview);
            music = findViewById(R.id.music);
            volume = findViewById(R.id.volume);
            gall = findViewById(R.id.gall);
            moreaopps = findViewById(R.id.moreaopps);

            gall.setOnClickListener(new GalleryPickListener());
            preview.setOnClickListener(new PreviewClickListener());
            contact.setOnClickListener(new ContactPickListener());
            volume.setOnClickListener(new VolumeClickListener());
            music.setOnClickListener(new MusicListClickListener());
            // Opens the more-apps address in any app that handles ACTION_VIEW. If no activity can
            // take it, a toast shows instead of a crash.
            moreaopps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Uri uri = Uri.parse(Apis.MORE_APPS);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(i);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Harry_Fullscreen_Id_Start_Activity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }

                }

            });
            cs = findViewById(R.id.cs);
            // Reads "cs" with a default of true, commits the opposite value and swaps the toggle
            // image to match. The first tap on a fresh install therefore writes false.
            cs.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cs_b = sharedpreferences.getBoolean("cs", true);
                    if (cs_b) {
                        editor.putBoolean("cs", false);
                        editor.commit();
                        cs.setImageResource(R.drawable.toggle1_off);
                    } else {
                        editor.putBoolean("cs", true);
                        editor.commit();
                        cs.setImageResource(R.drawable.toggle1_on);
                    }
                }
            });

            // The preferences are fetched again before drawing the toggle's starting state. A
            // missing key counts as true and shows the "on" image.
            sharedpreferences = getSharedPreferences("CallerID", Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();

            cs_b = sharedpreferences.getBoolean("cs", true);
            if (cs_b) {
                cs.setImageResource(R.drawable.toggle1_on);
            } else {
                cs.setImageResource(R.drawable.toggle1_off);
            }

        } catch (Exception e) {
            // Any failure while loading the font or finding and wiring the views also ends in an
            // Error.
            throw new Error("Unable to connect");
        }

    }

    /**
     * Builds the ring and music volume dialog at a fixed share of the screen. On a 720x1280 screen
     * the width is 720*1018/1080 = 678 and the height is 1280*620/1920 = 413, since integer
     * division truncates.
     */
    void volume_dialog() {
        final Dialog dialogView = new Dialog(this);
        dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.harry_fullscreen_id_set_volume);


        LinearLayout mainLay = dialogView.findViewById(R.id.mainLay);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (getResources().getDisplayMetrics().widthPixels * 1018) / 1080,
                (getResources().getDisplayMetrics().heightPixels * 620) / 1920);
        mainLay.setLayoutParams(lp);


        SeekBar ringSeek = dialogView.findViewById(R.id.ring_seek);
        SeekBar musicSeek = dialogView.findViewById(R.id.music_seek);

        TextView txt_ring = dialogView.findViewById(R.id.txt_ring);
        TextView txt_music = dialogView.findViewById(R.id.txt_music);
        TextView title = dialogView.findViewById(R.id.title);

        title.setTypeface(font);
        txt_ring.setTypeface(font);
        txt_music.setTypeface(font);

        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);

        // Thumb is scaled relative to a 1080px wide reference screen
        int x = (getResources().getDisplayMetrics().widthPixels * bit.getHeight()) / 1080;
        // Both sides use x, so the thumb comes out square whatever the source's width. For
        // example, a 60px-high source on a 720px-wide screen gives 40x40.
        bit = Bitmap.createScaledBitmap(bit, x, x, true);

        ringSeek.setThumb(new BitmapDrawable(getResources(), bit));
        musicSeek.setThumb(new BitmapDrawable(getResources(), bit));

        // Kept in a field because the seek bar listeners below call it after this method returns.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Each bar's range equals its stream's maximum index, so progress maps one to one onto the
        // volume step.
        ringSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        ringSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

        musicSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        musicSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The listeners are attached after setProgress, so filling in the current volumes does not
        // write them back.
        ringSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A flags value of 0 changes the volume without showing the system volume panel or
                // playing a sound. This runs for every progress step while dragging.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
            }
        });
        musicSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        dialogView.show();
    }

    class VolumeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            volume_dialog();
        }

    }

    class MusicListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Opens the music list, then shows an interstitial if one is ready.
            startActivity(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Music_List.class));
            ShowGoogleInterstitial();
        }

    }

    @Override
    public void onBackPressed() {
        // Cleared only on back press, not in other lifecycle callbacks.
        attached = false;
        super.onBackPressed();
    }

    /**
     * Reads the secure setting that lists enabled notification listeners. If it is null or does
     * not contain this package name, it shows a toast and opens the listener settings in a new
     * task.
     */
    void getPermission() {
        String notificationListenerString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (notificationListenerString == null || !notificationListenerString.contains(getPackageName())) {
            Toast.makeText(getApplicationContext(), getString(R.string.receive_msg), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Only on API 23 and later: when the app may not draw overlays, it opens the overlay settings
     * for this package and waits for a result under its request code.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Returning without overlay access opens the settings again, so the prompt keeps
                // coming back until the access is granted.
                if (!Settings.canDrawOverlays(this)) {
                    checkPermission();
                }
            }
        }
        // Every result below needs RESULT_OK, so cancelling a pick or a crop ends that chain with
        // no message.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {
                // The picked image URI goes into the shared static field before the crop screen
                // starts.
                Harry_Fullscreen_Id_Utils.uri = data.getData();
                startActivityForResult(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Crop.class), CROP_ALL);
            }
            if (requestCode == CAMERA_CAPTURE) {
                try {
                    // Looks in the external storage root for a file named temp.jpg. If none is
                    // found, f stays the folder itself and that URI goes to the crop screen. A
                    // null listing throws inside the try, and the result is then dropped.
                    File imagesFolder = new File(Environment.getExternalStorageDirectory().toString());
                    File f = imagesFolder;
                    for (File temp : imagesFolder.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    Harry_Fullscreen_Id_Utils.uri = Uri.fromFile(f);
                    startActivityForResult(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Crop.class), CROP_ALL);
                } catch (Exception e) {
                    e.toString();
                }
            }
            // A finished full crop goes straight to the preview screen.
            if (requestCode == CROP_ALL) {

                startActivity(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Preview.class));
            }
            // A finished crop for a single contact saves that contact's row.
            if (requestCode == CROP_ONE) {
                insert();
            }

        }

        // Handled outside the RESULT_OK block, but only a completed contact pick gets here. This
        // starts the per-contact chain: contact, then image (CON_SELECT_IMAGE), then crop
        // (CROP_ONE), then insert().
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            uriContact = data.getData();
            retrieveContactNumber();
            if (num != null) {
                // Strip formatting and keep the last 10 digits
                num = num.replace(" ", "");
                num = num.replace("-", "");
                num = num.replace("(", "");
                num = num.replace(")", "");
                if (num.length() == 10) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CON_SELECT_IMAGE);
                } else if (num.length() > 10) {
                    num = num.substring(num.length() - 10);
                    startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CON_SELECT_IMAGE);
                } else {
                    Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
            }

        }
        if (requestCode == CON_SELECT_IMAGE && resultCode == RESULT_OK) {
            // Starts the crop for the contact's image; its result comes back as CROP_ONE.
            Harry_Fullscreen_Id_Utils.uri = data.getData();
            startActivityForResult(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Crop.class), CROP_ONE);

        }
    }

    /**
     * Makes two queries. The first reads the contact's _id from the picked URI. The second asks
     * the phone table for numbers of that contact whose type is mobile. When no mobile number
     * exists, num ends as null and the caller shows "Invalid Number".
     */
    private void retrieveContactNumber() {
        Cursor cursor = null;
        String phoneNumber = null;
        int phoneIdx = 0;
        cursor = getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);
        if (cursor.moveToFirst()) {
            contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        }
        cursor.close();

        cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactID},
                null);
        // Only the first matching row is used, so a contact with several mobile numbers yields
        // whichever one the provider returns first.
        if (cursor.moveToFirst()) {
            phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneNumber = cursor.getString(phoneIdx);
        }
        cursor.close();

        num = phoneNumber;
    }

    /**
     * Reloads the saved numbers and compares each one with num. A match clears firsttime. It then
     * inserts a new row or updates the existing one, with "100" and the shared image path. If a
     * comparison throws, for example because num is null, a toast shows and nothing is written.
     */
    void insert() {
        getdata();

        for (int i = 0; i < contactnums.length; i++) {

            try {
                if (num.equals(contactnums[i])) {
                    firsttime = false;

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Invalid Number", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // An empty table always takes the insert path, whatever firsttime holds.
        if (contactnums.length == 0) {
            mydb.InsertSetScreen(num, "100", Harry_Fullscreen_Id_Utils.image_url);
        } else {
            if (firsttime) {
                mydb.InsertSetScreen(num, "100", Harry_Fullscreen_Id_Utils.image_url);
            } else {
                mydb.UpdateSetScreen(num, "100", Harry_Fullscreen_Id_Utils.image_url);
                // Restored after an update so the next contact starts as new until a match is
                // found.
                firsttime = true;
            }
        }
    }

    /**
     * Sizes contactnums to the row count and fills it in cursor order from column 1 of each row.
     * Exceptions are swallowed, and the cursor is closed only on the success path.
     */
    void getdata() {
        try {
            setScreenCursor = mydb.getSetScreen();
            contactnums = new String[setScreenCursor.getCount()];
            if (setScreenCursor.getCount() > 0) {
                contactIndex = 0;
                if (setScreenCursor.moveToFirst()) {

                    do {

                        contactnums[contactIndex] = setScreenCursor.getString(1);
                        contactIndex++;

                    } while (setScreenCursor.moveToNext());

                }
            }
            setScreenCursor.close();

        } catch (Exception e) {
            e.toString();
        }
    }

    class GalleryPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks the flow as the all-contacts path before launching the image picker.
            all = true;

            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
            ShowGoogleInterstitial();
        }
    }

    class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the preview directly, without picking or cropping, then tries to show an
            // interstitial.
            startActivity(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Display_Preview.class));
            ShowGoogleInterstitial();
        }
    }

    class ContactPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks the per-contact path and resets firsttime, so the match check in insert()
            // starts fresh for this pick.
            all = false;
            firsttime = true;
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
            ShowGoogleInterstitial();
        }
    }


    /**
     * Runs from onCreate and again after a permission result. It asks again while any listed
     * permission is still denied, and reopens the notification listener settings each time access
     * is missing.
     */
    private void askForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The write-settings screen is opened without waiting for a result. The code goes on
            // at once to the overlay check and the runtime request.
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
            checkPermission();
            // Asks again for the whole list if even one of the ten is missing. The result arrives
            // in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permision, 100);
            }
        }
        String notificationListenerString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (notificationListenerString == null || !notificationListenerString.contains(getPackageName())) {
            Toast.makeText(getApplicationContext(), getString(R.string.receive_msg), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * A permission result goes back through askForPermissions(), unless a permission is denied for
     * good: the system would deny it again at once, and the asking would never end.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            // For example, if CAMERA was denied with "don't ask again", the rationale check
            // returns false and the method returns without asking again.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                return;
            }
        }
        askForPermissions();
    }

}
