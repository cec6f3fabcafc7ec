/*
 * Starts the activity that the manifest marks as the launcher entry. It prints the activity's
 * class, each control's description, the latest toast, every activity it started and the
 * permissions it requested. This shows the first screen without a device, and it asserts nothing.
 */
package media.global.photocallerscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: opens the app as a phone's launcher does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a new phone, the app may not write the system settings yet
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Taking the class from the launch intent makes the example follow the manifest instead of
        // naming a screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // The controls are the switch's siblings, reached through its parent.
        ViewGroup controls = (ViewGroup) screen.findViewById(R.id.cs).getParent();
        for (int i = 0; i < controls.getChildCount(); i++) {
            View control = controls.getChildAt(i);
            System.out.println("Control: " + control.getContentDescription());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Each call removes one queued start, and null ends the loop.
        for (Intent asked; (asked = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Asked for: " + asked.getAction());
        }
        // Prints only the names from the last permission request.
        System.out.println("Permissions asked: " + String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
    }
}
