/*
 * Queries the media store for music files sorted by title and shows the titles in a list. The
 * cursor stays open so a tap can read its row again. The id the list passes for each row is the
 * song's _ID, which builds the ringtone URI.
 */
package media.global.photocallerscreen.id;

import android.app.ListActivity;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import media.global.photocallerscreen.R;

/**
 * Lists the device's songs by title; a tap makes the song the phone's ringtone.
 */
public class Harry_Fullscreen_Id_Music_List extends ListActivity {

    Cursor songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_fullscreen_id_music_list);
        // IS_MUSIC != 0 leaves out ringtones, alarms and other audio that isn't music.
        songs = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, songs,
                new String[]{MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Changing the default ringtone needs the permission to write system settings.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        songs.moveToPosition(position);
        // Column 1 is TITLE, by the order of the projection.
        Toast.makeText(this, getString(R.string.ringtone_set, songs.getString(1)), Toast.LENGTH_SHORT).show();
    }
}
