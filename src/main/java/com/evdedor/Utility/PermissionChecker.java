package com.evdedor.Utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the permissions in the "requestPermission" extra and finishes with RESULT_OK when all
 * are granted (or nothing needs asking), RESULT_CANCELED otherwise.
 */
public class PermissionChecker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("requestPermission");
        ArrayList<String> missing = new ArrayList<>();
        if (permissions != null && Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                // Storage permissions are no longer granted from API 33; app files need none there.
                if (Build.VERSION.SDK_INT >= 33 && permission.endsWith("_EXTERNAL_STORAGE")) continue;
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (savedInstanceState == null) {
            requestPermissions(missing.toArray(new String[0]), 9999);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        setResult(granted ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
