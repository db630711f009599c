package app.core;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Values the screens share: the chosen playlist (set by CatalogueLoader), the parent password,
 * the player API path, the remote's key codes and the players' shared counters.
 */
public class AppConstants {

    /** The account's server; also the prefix of the account screens' favourite and history keys. */
    public static String serverUrl = "";
    public static String username = "";
    public static String password = "";
    /** The playlist's name; also the prefix of the hidden-category keys. */
    public static String playlistName = "";
    /** Prefix of the M3U live screens' favourite and history keys. */
    public static String channelPrefix = "";
    /** Prefix of the M3U film and series screens' favourite and history keys. */
    public static String keyPrefix = "";
    public static String serverTimeZone = "UTC";
    public static String apiPath = "/player_api.php";
    /** The parent password, Preferences/portalpass. */
    public static String parentalPin = "0000";
    public static String portalId = "";
    public static String expiryDate = "";

    // The licence protocol's settings: placeholders, no key here.
    public static String cryptoKey = "";
    public static String pathSuffix = "";
    public static String appType = "";

    public static int favouriteKeyCode = KeyEvent.KEYCODE_BOOKMARK;
    public static int KEY_SEARCH = KeyEvent.KEYCODE_SEARCH;
    public static int customKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    public static int keyPassThroughFirst = KeyEvent.KEYCODE_VOLUME_UP;
    public static int keyPassThroughSecond = KeyEvent.KEYCODE_VOLUME_DOWN;
    public static int keyExit = KeyEvent.KEYCODE_ESCAPE;
    public static int keyInfo = KeyEvent.KEYCODE_INFO;
    public static int keyNext = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static int keyPrevious = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    public static int keyFastForward = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static int keyRewind = KeyEvent.KEYCODE_MEDIA_REWIND;

    public static int retryCount;
    public static int errorCount;
    public static int playerCounter;
    public static int playerIndex;
    public static int playerSessionState;
    public static int playerSessionIndex;
    public static int currentIndex;
    public static int lastIndex;
    public static int selectedAudioIndex;
    public static int selectedSubtitleIndex;

    /** Reads the parent password saved by the parental-control page. */
    public static void loadParentalPin(Context context) {
        parentalPin = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("portalpass", parentalPin);
    }
}
