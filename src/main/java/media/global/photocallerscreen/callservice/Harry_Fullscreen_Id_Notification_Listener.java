package media.global.photocallerscreen.callservice;

import android.service.notification.NotificationListenerService;

/**
 * Lets the user grant the notification access that the start screen asks for.
 */
public class Harry_Fullscreen_Id_Notification_Listener extends NotificationListenerService {
}
