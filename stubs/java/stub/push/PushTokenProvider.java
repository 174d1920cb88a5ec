// Stand-in for the push service's token provider (GCM is not served here): one random token per
// install, made on first use and kept in SharedPreferences.
package stub.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushTokenProvider {

    private PushTokenProvider() {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).commit();
        }
        return token;
    }
}
