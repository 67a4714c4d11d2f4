package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.detail.AppUtils;

/** Told of connectivity changes; a lost connection is shown once, with the app's network error text. */
public class ConnectivityReceiver extends BroadcastReceiver {
    private Boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = AppUtils.isNetworkAvailable(context);
        if (connected != null && connected && !now)
            Toast.makeText(context, context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
                    .getString("NetworkErrorKeyMessage", "The Internet connection not available."), Toast.LENGTH_SHORT).show();
        connected = now;
    }
}
