/*
 * Runs the app's screens, receivers and services under Robolectric against fake contacts and media
 * providers, and checks them as a user would meet them: launch, pick, crop, ring and hang up.
 * Helpers drive Robolectric's shadows to answer pick intents, send phone-state broadcasts and read
 * the overlay windows. Static fields in Harry_Fullscreen_Id_Utils and on the start screen carry
 * state from one step of a test to the next, so the order of calls within a test matters.
 */
package media.global.photocallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import media.global.photocallerscreen.SplashExit.moreapps.Apis;
import media.global.photocallerscreen.callservice.Harry_Fullscreen_Id_Always_On;
import media.global.photocallerscreen.callservice.Harry_Fullscreen_Id_Display_Service;
import media.global.photocallerscreen.db.DataBaseHelper;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Crop;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Display_Preview;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Music_List;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Start_Activity;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Utils;

@RunWith(RobolectricTestRunner.class)
public class PhotoCallerScreenTest {

    /**
     * Contact 7's URI, which the pick helper returns and the fake contacts provider answers.
     */
    static final Uri CONTACT = ContentUris.withAppendedId(Contacts.CONTENT_URI, 7);

    Application app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();
    FakeProvider contacts;
    /**
     * The display service the last ring started, kept so a test can destroy it.
     */
    ServiceController<Harry_Fullscreen_Id_Display_Service> display;

    @Before
    public void setUp() {
        // Registered under the contacts authority, so every ContactsContract URI the app queries
        // reaches this fake.
        contacts = Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails unless the intent targets the expected screen, so a test can only open screens the
        // app actually asked for.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume, so onCreate's side effects have happened by the
        // time this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the app as the launcher does and forgets the screens that it asks for on the way. */
    Harry_Fullscreen_Id_Start_Activity start() {
        Harry_Fullscreen_Id_Start_Activity screen = open(Harry_Fullscreen_Id_Start_Activity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The empty loops drain the queues. The start screen asks for settings screens and
        // permissions on every launch, and later asserts must see only what the test itself
        // causes.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return screen;
    }

    /**
     * Writes a blank PNG of the given size to the cache folder and returns its file URI, which the
     * crop screen opens through the content resolver.
     */
    Uri picture(int width, int height) throws Exception {
        File file = File.createTempFile("picture", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the picture pick that the start screen asked for, crops, and returns the saved path. */
    String crop(Harry_Fullscreen_Id_Start_Activity screen, Uri picture) {
        // Expects the start screen to have just asked for a pick, from the gallery or contact
        // button; this consumes that queued request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick makes the start screen ask for the crop screen for a result.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropScreen = open(Harry_Fullscreen_Id_Crop.class, crop);
        cropScreen.findViewById(R.id.crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop result reaches the start screen only through this explicit call, because the
        // two activities are built separately.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        // The path comes from the shared static that the crop screen set, since the result intent
        // is null.
        return Harry_Fullscreen_Id_Utils.image_url;
    }

    void pickContact(Harry_Fullscreen_Id_Start_Activity screen) {
        screen.findViewById(R.id.contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns contact 7 as the picked contact.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CONTACT));
    }

    /**
     * A new helper on the same database file sees whatever the app wrote.
     */
    Cursor setScreenRows() {
        DataBaseHelper db = new DataBaseHelper(app);
        db.openDataBase();
        return db.getSetScreen();
    }

    /**
     * Expects a BitmapDrawable, which is what setImageBitmap produces.
     */
    static Bitmap photoOf(View screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void phoneState(Intent intent) {
        app.sendBroadcast(intent.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Runs main-looper tasks due within 100 ms, so the receiver's work, and anything it posts
        // for shortly after, finishes before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Every view currently added to the app's window manager, in the order added.
     */
    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /** Rings from number as the host does; the caller screen that the receiver starts, or null. */
    View ring(String number) {
        phoneState(new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // No started service means the receiver chose not to show a screen, as when the switch is
        // off.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(Harry_Fullscreen_Id_Display_Service.class.getName(), started.getComponent().getClassName());
        // Only create is run, because onCreate alone adds the window; display.destroy removes it
        // later.
        display = Robolectric.buildService(Harry_Fullscreen_Id_Display_Service.class, started).create();
        // The newest window is the one this ring added.
        return windows().get(windows().size() - 1);
    }

    @Test
    public void startScreenAsksForWhatItNeedsAndShowsItsControls() {
        // MODE_DEFAULT leaves write-settings ungranted, so the screen has to send the user to its
        // settings page.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Harry_Fullscreen_Id_Start_Activity screen = open(Harry_Fullscreen_Id_Start_Activity.class, launch);
        List<String> asked = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            asked.add(intent.getAction());
        }
        assertTrue(asked.containsAll(List.of(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)));
        // Pins the length of the requested list, so adding or removing a permission on the start
        // screen shows up here.
        assertEquals(10, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(app.getString(R.string.receive_msg), ShadowToast.getTextOfLatestToast());
        // Each control must carry a description, which screen readers speak and the launch example
        // prints.
        for (int id : new int[]{R.id.cs, R.id.gall, R.id.contact, R.id.preview, R.id.volume, R.id.music, R.id.moreaopps}) {
            assertTrue(screen.findViewById(id).getContentDescription().length() > 0);
        }
        assertTrue(Harry_Fullscreen_Id_Start_Activity.attached);

        // A denial for good ends the asking: nothing is asked again.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // One result per requested permission, all denied.
        int[] denied = new int[10];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchFlipsTheSettingAndItsIconAndKeepsItsState() {
        ImageView cs = start().findViewById(R.id.cs);
        // On a fresh app the cs preference is absent and the switch shows on.
        assertEquals(R.drawable.toggle1_on, shadowOf(cs.getDrawable()).getCreatedFromResId());
        cs.performClick();
        // The default true makes the test fail if the click wrote nothing.
        assertFalse(app.getSharedPreferences("CallerID", 0).getBoolean("cs", true));
        assertEquals(R.drawable.toggle1_off, shadowOf(cs.getDrawable()).getCreatedFromResId());
        // A second launch reads the stored value, so its icon starts off.
        ImageView reopened = start().findViewById(R.id.cs);
        assertEquals(R.drawable.toggle1_off, shadowOf(reopened.getDrawable()).getCreatedFromResId());
        // The first screen's switch still works, since both screens use the same preference.
        cs.performClick();
        // Default false, for the same reason as above.
        assertTrue(app.getSharedPreferences("CallerID", 0).getBoolean("cs", false));
        assertEquals(R.drawable.toggle1_on, shadowOf(cs.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryPhotoIsCroppedToTheScreenAndShownForAllCallers() throws Exception {
        Harry_Fullscreen_Id_Start_Activity screen = start();
        // Starting from the gallery button makes the crop apply to all callers.
        screen.findViewById(R.id.gall).performClick();
        Bitmap saved = BitmapFactory.decodeFile(crop(screen, picture(400, 300)));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // A 400x300 picture is wider than a portrait screen, so the height stays 300 and the width
        // shrinks to the screen's ratio, rounded down.
        assertEquals(300, saved.getHeight());
        assertEquals(300 * metrics.widthPixels / metrics.heightPixels, saved.getWidth());
        // After the crop the start screen opens the preview by itself; the test takes that intent.
        Activity preview = open(Harry_Fullscreen_Id_Display_Preview.class, shadowOf(app).getNextStartedActivity());
        assertTrue(saved.sameAs(photoOf(preview.getWindow().getDecorView())));
        // A caller without a photo of their own sees the same picture when ringing.
        assertTrue(saved.sameAs(photoOf(ring("+15550000000"))));
    }

    @Test
    public void unreadablePictureEndsTheCropScreen() {
        // Points the crop screen at a file that doesn't exist, through the shared static it reads.
        Harry_Fullscreen_Id_Utils.uri = Uri.fromFile(new File(app.getCacheDir(), "none.png"));
        // Built with no intent at all, because the crop screen reads only the static.
        Activity crop = Robolectric.buildActivity(Harry_Fullscreen_Id_Crop.class).setup().get();
        assertTrue(crop.isFinishing());
        // Finishing without setResult leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals(app.getString(R.string.cannot_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactPhotoIsStoredOnceForTheLastTenDigits() throws Exception {
        // The fake serves the picked contact's row, then the contact's number under
        // Phone.CONTENT_URI.
        contacts.add(CONTACT, Map.of(Contacts._ID, "7"));
        // Spaces, brackets, a dash and a country code test the digit extraction.
        contacts.add(Phone.CONTENT_URI, Map.of(Phone.NUMBER, "+1 (123) 456-7890"));
        Harry_Fullscreen_Id_Start_Activity screen = start();
        pickContact(screen);
        String first = crop(screen, picture(400, 300));
        Thread.sleep(1000); // the crop screen names its files by the second
        pickContact(screen);
        String second = crop(screen, picture(300, 400));
        // Different paths show that the second crop wrote a new file instead of overwriting the
        // first.
        assertFalse(first.equals(second));
        Cursor rows = setScreenRows();
        // Picking the same contact twice updates its row, so one row remains, holding the second
        // path.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Only the last ten digits are kept: the digits 11234567890 lose their leading 1.
        assertEquals("1234567890", rows.getString(1));
        // The position is stored as text, so it reads back as the string 100.
        assertEquals("100", rows.getString(2));
        assertEquals(second, rows.getString(3));

        // The ringing number is formatted differently but has the same last ten digits, so it
        // finds the stored row.
        View call = ring("+11234567890");
        assertTrue(BitmapFactory.decodeFile(second).sameAs(photoOf(call)));
    }

    @Test
    public void contactWithoutTenDigitMobileNumberIsRefused() {
        contacts.add(CONTACT, Map.of(Contacts._ID, "7"));
        Harry_Fullscreen_Id_Start_Activity screen = start();
        // The contact has no phone row yet, so the pick is refused.
        pickContact(screen);
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        // Five digits are too few to take ten from.
        contacts.add(Phone.CONTENT_URI, Map.of(Phone.NUMBER, "12345"));
        // Reset, so the next assertion can only see a toast from the second pick.
        ShadowToast.reset();
        pickContact(screen);
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        // A refused pick starts no crop screen and writes no row.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(0, setScreenRows().getCount());
    }

    @Test
    public void previewShowsTheDefaultPhotoBeforeAnyCrop() {
        // On a fresh app no crop has stored position 100, so the preview falls back to the bundled
        // picture.
        start().findViewById(R.id.preview).performClick();
        Activity preview = open(Harry_Fullscreen_Id_Display_Preview.class, shadowOf(app).getNextStartedActivity());
        View shown = preview.getWindow().getDecorView();
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.mipmap.contact).sameAs(photoOf(shown)));
        assertEquals(app.getString(R.string.unknown), text(shown, R.id.name));
    }

    @Test
    public void volumeDialogBarsSetRingAndMusicVolumes() {
        // The volume button opens a dialog with one bar per stream, and setting a bar's progress
        // changes that stream's volume at once.
        start().findViewById(R.id.volume).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.ring_seek)).setProgress(3);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.music_seek)).setProgress(5);
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicListSetsTheTappedSongAsRingtone() {
        // A second fake, under the media authority, serves the songs. It ignores the music filter
        // and the sort, so rows come back in the order added.
        FakeProvider media = Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Map.of("_id", 1, "title", "First Song"));
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Map.of("_id", 2, "title", "Second Song"));
        start().findViewById(R.id.music).performClick();
        ListView list = open(Harry_Fullscreen_Id_Music_List.class, shadowOf(app).getNextStartedActivity()).getListView();
        // getView with a null convertView builds each row, so the titles can be read without a
        // layout pass.
        assertEquals("First Song", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Second Song", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Tapping position 1 passes that row's id, 2, which ends the ringtone URI.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void musicListSaysWhenThereAreNoSongs() {
        // No media fake is set up in this test, so the list has no rows and shows its empty view.
        ListView list = Robolectric.buildActivity(Harry_Fullscreen_Id_Music_List.class).setup().get().getListView();
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(app.getString(R.string.no_songs), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void moreAppsOpensTheStoreOrSaysToCheckTheConnection() {
        Harry_Fullscreen_Id_Start_Activity screen = start();
        screen.findViewById(R.id.moreaopps).performClick();
        assertEquals(Uri.parse(Apis.MORE_APPS), shadowOf(app).getNextStartedActivity().getData());
        // From here on, starting an intent that no activity handles fails, and nothing handles the
        // store URI.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.moreaopps).performClick();
        // The screen catches that failure and shows this toast.
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClearsAttachedAndClosesTheStartScreen() {
        Harry_Fullscreen_Id_Start_Activity screen = start();
        // attached is a static flag on the start screen, and back clears it before finishing.
        screen.onBackPressed();
        assertFalse(Harry_Fullscreen_Id_Start_Activity.attached);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ringingShowsTheCallerFullScreenAtFullBrightness() throws Exception {
        String number = "+15551234567";
        // The fake answers only the exact encoded lookup URI, so the row is registered under it.
        contacts.add(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                Map.of(PhoneLookup.DISPLAY_NAME, "Test Caller", PhoneLookup._ID, "7"));
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The photo row sits under the photo folder of contact 7, the id that the lookup returns.
        contacts.add(Uri.withAppendedPath(CONTACT, Contacts.Photo.CONTENT_DIRECTORY), Map.of(Contacts.Photo.PHOTO, photo.toByteArray()));
        // A low starting brightness makes the raise to 255 visible.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 40);

        View call = ring(number);
        assertEquals("Test Caller", text(call, R.id.name));
        // The shown number keeps only the last ten digits, dropping the +1.
        assertEquals("5551234567", text(call, R.id.number));
        // Height 40 is the contact photo's, not the default picture's.
        assertEquals(40, photoOf(call).getHeight());
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) call.getLayoutParams();
        // Passes only on SDK O or later, where the service picks this type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, window.type);
        // Not touchable, so touches reach the phone's own call screen underneath.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Destroying each ring's service removes its window before the next ring.
        display.destroy();

        // A number with no lookup row gets the unknown name and the default picture.
        View unknown = ring("+15550000000");
        assertEquals(app.getString(R.string.unknown), text(unknown, R.id.name));
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.mipmap.contact).sameAs(photoOf(unknown)));
        display.destroy();

        // A ringing broadcast with no number is treated as an unknown caller.
        assertEquals(app.getString(R.string.unknown), text(ring(null), R.id.name));
        display.destroy();

        // With the switch off the receiver starts no service, so ring returns null.
        start().findViewById(R.id.cs).performClick();
        assertNull(ring(number));
    }

    @Test
    public void answeringOrEndingTheCallRemovesTheScreenAndRestoresBrightness() {
        // Answering (off-hook) and hanging up (idle) must both end the screen.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 40);
            ring("+15550000000");
            // This broadcast carries no number; the state alone stops the service.
            phoneState(new Intent().putExtra(TelephonyManager.EXTRA_STATE, state));
            assertEquals(Harry_Fullscreen_Id_Display_Service.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // The stop is only recorded; destroy runs the service's onDestroy, which removes the
            // overlay.
            display.destroy();
            assertTrue(windows().isEmpty());
            // The 40 that was saved before the raise is back.
            assertEquals(40, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        }
    }

    @Test
    public void alwaysOnReopensTheStartScreenWhileItIsClosed() {
        // The start command makes the service open the start screen.
        ServiceController<Harry_Fullscreen_Id_Always_On> service =
                Robolectric.buildService(Harry_Fullscreen_Id_Always_On.class).create().startCommand(0, 1);
        Harry_Fullscreen_Id_Start_Activity screen = open(Harry_Fullscreen_Id_Start_Activity.class, shadowOf(app).getNextStartedActivity());
        // Drains what the start screen asks for on launch.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // While the start screen is open, twelve seconds pass with no new start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back clears attached, so within the next twelve seconds the service opens the screen
        // again.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(Harry_Fullscreen_Id_Start_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Removing the task makes the service start itself again.
        service.get().onTaskRemoved(null);
        assertEquals(Harry_Fullscreen_Id_Always_On.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
