/*
 * Holds the store search URI that the more-apps control opens.
 */
package media.global.photocallerscreen.SplashExit.moreapps;

public class Apis {

    // The store's list of the publisher's other apps
    public static final String MORE_APPS = "market://search?q=pub:media.global";
}
