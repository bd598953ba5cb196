// Stand-in for the device-id service (not served): an id hashed from ANDROID_ID and msg, none
// without ANDROID_ID.
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {
    public static String getQueryID(Context context, String channel, String msg) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) return null;
        return UUID.nameUUIDFromBytes((androidId + msg).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Answers on a thread of its own. */
    public static void getQueryID(Context context, String channel, String msg, int mode, Listener listener) {
        new Thread(() -> listener.handler(getQueryID(context, channel, msg))).start();
    }
}
