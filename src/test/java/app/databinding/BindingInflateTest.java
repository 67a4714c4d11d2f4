/*
 * Finds binding classes by listing two source directories and loading each file's class by name.
 * Every class with a static inflate(LayoutInflater, ViewGroup, boolean) is inflated in a
 * Robolectric activity, and all failures are gathered before one assertion.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {
    /** Every binding class in the build inflates its layout through its own inflate method. */
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (String pkg : new String[] {"app/databinding", "databinding"}) {
            // The path is relative to the working directory; a missing directory gives null and is
            // skipped.
            File[] files = new File("src/main/java/" + pkg).listFiles();
            if (files == null) continue;
            for (File file : files) {
                // The class name is the package with dots for slashes, plus the file name without
                // .java or .kt.
                Class<?> type = Class.forName(pkg.replace('/', '.') + "." + file.getName().replaceAll("\\.(java|kt)$", ""));
                Method inflate;
                try {
                    inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                } catch (NoSuchMethodException noInflate) {
                    continue;
                }
                try {
                    // A static call, so the receiver is null; the FrameLayout parent supplies
                    // layout params and false leaves the view unattached.
                    ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater, new FrameLayout(activity), false);
                    assertNotNull(binding.getRoot());
                    inflated++;
                } catch (Exception e) {
                    // Reflection wraps the inflation error in InvocationTargetException, so its
                    // cause is recorded.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    failed.add(type.getSimpleName() + ": " + cause);
                }
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
        // At least 101 bindings must inflate, so a run that found no source files cannot pass with
        // an empty failure list.
        assertEquals("inflated " + inflated, true, inflated > 100);
    }
}
