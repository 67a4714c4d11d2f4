package dashboard;

import android.content.Intent;

/** Result of a screen started through ActivityResultHelper. */
public interface ActivityResultCallback {
    void onActivityResult(int resultCode, Intent data);
}
