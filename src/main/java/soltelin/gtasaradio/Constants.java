/*
 * Holds shared settings and helpers for the app. These are a builder for cloud storage references
 * under the station folder, a network check and a profile opener used by MainActivity, and store
 * link strings. It also keeps the ad unit IDs and the database keys that the update check reads.
 */
package soltelin.gtasaradio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

class Constants {

    /**
     * Folder prefix whose trailing slash lets a station file name be appended directly, so a name
     * resolves to a child of this folder in the default bucket.
     */
    private static final String RADIO_STATIONS_ADDRESS = "radio_stations/";

    /**
     * Builds a new reference on each call from the default storage instance. Nothing is cached,
     * and the caller passes the file name exactly as it is stored.
     */
    static StorageReference RADIOSTATIONS_REF(String stationName) {
        return FirebaseStorage.getInstance().getReference().child(RADIO_STATIONS_ADDRESS + stationName);
    }

    static class Utils {

        // true if there is an active network connection
        static boolean isOnline(Context context) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting does not count.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * First tries the profile in the app fixed by setPackage. If that app is not installed,
         * startActivity throws ActivityNotFoundException, and the profile page is then opened by
         * any handler for the web address.
         */
        static void openIg(Context c) {
            Intent likeIng = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/_u/example_radio_app"));

            likeIng.setPackage("com.instagram.android");

            try {
                c.startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                c.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_radio_app")));
            }
        }
    }

    /**
     * Store-scheme prefix: appending a package name gives a store listing link. It is used here
     * for four packages and in MainActivity for the app's own package.
     */
    static final String PREFIX = "market://details?id=";
    static final String III = PREFIX + "notstupid.gtaiiiradio";
    static final String IV = PREFIX + "notstupid.gtaivradio";
    static final String V = PREFIX + "notstupid.gtavradio";
    static final String VC = PREFIX + "soltelin.gtavcradio";

    // AdMob IDs
    static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    static final String PUB_ID = "YOUR_ADMOB_APP_ID";
    static final String REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Database node and its three child keys read by the update check in MainActivity.onStart. All
     * three children must be present before the update button can appear.
     */
    static final String UPDATE_KEY = "sa_key";
    static final String UK_VERSION = "version";
    static final String UK_LOG = "log";
    static final String UK_URL = "url";
}
