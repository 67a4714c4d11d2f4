package dashboard;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts a screen for a result at any point of the host's life (through its result registry) and
 * hands the result code and data to the callback once.
 */
public class ActivityResultHelper {
    private static final AtomicInteger NEXT = new AtomicInteger();
    private final ComponentActivity activity;

    public ActivityResultHelper(ComponentActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public void launch(int requestCode, Intent intent, ActivityResultCallback callback) {
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("result_" + requestCode + "_" + NEXT.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (callback != null) callback.onActivityResult(result.getResultCode(), result.getData());
                });
        launcher[0].launch(intent);
    }
}
