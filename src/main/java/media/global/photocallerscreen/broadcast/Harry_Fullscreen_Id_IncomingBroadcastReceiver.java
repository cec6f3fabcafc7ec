/*
 * Reacts to an incoming call by gathering what the full-screen display service shows, passing it
 * through static fields of Harry_Fullscreen_Id_Utils. When the call is ringing and the "cs"
 * preference allows it, the caller's contact name and photo are looked up at once. After 100 ms,
 * getdata loads the saved screen rows from the app database into three parallel arrays, the
 * caller's number is matched against them to pick pos and image_url, and only then is the display
 * service started. A failure to create or open the database ends in an Error.
 */
package media.global.photocallerscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

import media.global.photocallerscreen.R;
import media.global.photocallerscreen.callservice.Harry_Fullscreen_Id_Display_Service;
import media.global.photocallerscreen.db.DataBaseHelper;
import media.global.photocallerscreen.id.Harry_Fullscreen_Id_Utils;

public class Harry_Fullscreen_Id_IncomingBroadcastReceiver extends BroadcastReceiver {
    SharedPreferences sharedpreferences;
    String calling_number;
    boolean cs_b;

    static int rowIndex;
    public static int pos;
    static DataBaseHelper mydb;

    static Cursor contactCursor;

    /**
     * Parallel arrays rebuilt by getdata: index i in each holds the number, position text and
     * image URL of the same database row.
     */
    public static String[] contactnums, positions, contacturl;

    @Override
    public void onReceive(Context context, Intent intent) {

        sharedpreferences = context.getSharedPreferences(
                "CallerID", Context.MODE_PRIVATE);
        // The "cs" flag defaults to true; when false no lookup happens and the display service is
        // not started.
        cs_b = sharedpreferences.getBoolean("cs", true);
        // These stored values stay in effect when the caller matches no saved row.
        pos = sharedpreferences.getInt("pos", 0);
        Harry_Fullscreen_Id_Utils.image_url = sharedpreferences.getString("image_url", "");

        // The previous broadcast's helper is closed; the delayed task reads mydb when it runs.
        if (mydb != null) {
            mydb.close();
        }
        mydb = new DataBaseHelper(context);

        try {
            // The database is created before it is opened; either failure ends up in the outer
            // catch.
            mydb.createDataBase();
            try {
                mydb.openDataBase();
                if (cs_b && intent.getStringExtra(TelephonyManager.EXTRA_STATE) != null &&
                        intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    calling_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Harry_Fullscreen_Id_Utils.number = calling_number;
                    Harry_Fullscreen_Id_Utils.name = getContactName(calling_number, context);
                    Harry_Fullscreen_Id_Utils.img = retrieveContactPhoto(context, calling_number);
                    // The Handler posts to the looper of the thread running onReceive, so getdata
                    // and the matching run there 100 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getdata();

                            // Keeps the last 10 characters so a prefixed number can match stored
                            // ones, e.g. "+11234567890" becomes "1234567890". A hidden caller has
                            // no number and matches no row.
                            if (Harry_Fullscreen_Id_Utils.number != null && Harry_Fullscreen_Id_Utils.number.length() > 10) {
                                Harry_Fullscreen_Id_Utils.number = Harry_Fullscreen_Id_Utils.number.substring(Harry_Fullscreen_Id_Utils.number.length() - 10);

                            }

                            // When several rows hold the same number, the last one wins.
                            for (int i = 0; i < contactnums.length; i++) {
                                if (Harry_Fullscreen_Id_Utils.number != null && Harry_Fullscreen_Id_Utils.number.equals(contactnums[i])) {
                                    // A position text that is not an integer throws
                                    // NumberFormatException here.
                                    pos = Integer.parseInt(positions[i]);
                                    Harry_Fullscreen_Id_Utils.image_url = contacturl[i];
                                }
                            }
                            context.startService(new Intent(context, Harry_Fullscreen_Id_Display_Service.class));
                        }
                    }, 100);


                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            // Any exception from creating or opening the database or from the contact lookups
            // becomes an Error with message "Unable to connect".
            throw new Error("Unable to connect");
        }
    }

    /**
     * Queries the PhoneLookup filter URI for the number and returns the first match's display
     * name, or the unknown string resource when nothing matches or the query gives no cursor.
     */
    public String getContactName(final String phoneNumber, final Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        String contactName = context.getResources().getString(R.string.unknown);
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Finds the contact ID for the number and decodes that contact's photo; the default contact
     * mipmap is returned when no contact matches or it has no photo stream.
     */
    public static Bitmap retrieveContactPhoto(Context context, String phoneNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            // Every row is read, so with several matching contacts the ID of the last one is used.
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.contact);


        if (contactId != null) {
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                // The IOException is only logged; the photo decoded before it, or the default, is
                // still returned.
                e.printStackTrace();
            }


        }

        return photo;
    }

    /**
     * Fills the three arrays from getSetScreen's cursor, taking column 1 as the number, 2 as the
     * position and 3 as the image URL; arrays are sized to the row count, so an empty table gives
     * empty arrays and no match.
     */
    void getdata() {
        try {
            contactCursor = mydb.getSetScreen();
            contactnums = new String[contactCursor.getCount()];
            contacturl = new String[contactCursor.getCount()];
            positions = new String[contactCursor.getCount()];
            if (contactCursor.getCount() > 0) {
                rowIndex = 0;
                if (contactCursor.moveToFirst()) {
                    do {
                        contacturl[rowIndex] = contactCursor.getString(3);
                        contactnums[rowIndex] = contactCursor.getString(1);
                        positions[rowIndex] = contactCursor.getString(2);
                        rowIndex++;
                    }
                    while (contactCursor.moveToNext());

                }
            }
            contactCursor.close();
        } catch (Exception e) {
            e.toString();
        }
    }
}
