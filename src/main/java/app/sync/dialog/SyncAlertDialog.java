package app.sync.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;

/**
 * Asks a signed-in user whose data is not synced yet to turn MoonSync on. Yes opens the settings
 * screen (MainActivity "open"="setting"), where the sync switch starts it.
 */
public class SyncAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences p = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        return new MaterialAlertDialogBuilder(requireActivity(), R.style.MyThemeOverlayAlertDialog)
                .setTitle(p.getString("MoonSyncKey", "MoonSync"))
                .setMessage(p.getString("TurnOnSyncMsgKey", "Your data is not synced yet. Turn on MoonSync to keep it safe and use it on all your devices."))
                .setPositiveButton(p.getString("YesKey", "Yes"), (d, w) -> startActivity(new Intent(requireActivity(), MainActivity.class)
                        .putExtra("open", "setting").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)))
                .setNegativeButton(p.getString("NoKey", "No"), (d, w) -> d.dismiss())
                .create();
    }
}
