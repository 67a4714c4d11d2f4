package com.evdedor;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import org.json.JSONObject;

/** What several job tests share: stubs/backend on the port of backend.url, a person's touch, and FileProvider's root cache cleared. */
public final class TestSupport {
    // The app's endpoints are fixed from backend.url when its classes load; stubs/backend serves that port here.
    public static final URI BASE = URI.create(System.getProperty("backend.url", "http://127.0.0.1:8090/"));
    private static Process backend;

    private TestSupport() {}

    /** Starts stubs/backend on a new data folder, which it answers. */
    public static File startBackend() throws Exception {
        for (int i = 0; i < 100; i++) try (ServerSocket s = new ServerSocket(BASE.getPort())) { break; } catch (Exception e) { Thread.sleep(100); }
        File data = java.nio.file.Files.createTempDirectory("backend").toFile();
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/Backend.java",
                String.valueOf(BASE.getPort()), data.getPath()).inheritIO().start();
        for (int i = 0; i < 300; i++) try (Socket s = new Socket(BASE.getHost(), BASE.getPort())) { return data; } catch (Exception e) { Thread.sleep(100); }
        throw new AssertionError("backend did not start");
    }

    public static void stopBackend() throws Exception { backend.destroy(); backend.waitFor(); }

    /** A direct call to the backend (test setup), answering its decrypted reply. */
    public static JSONObject callBackend(String ep, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BASE + "api/" + ep).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return new JSONObject(app.config.CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", new JSONObject(body).getString("response")));
    }

    /** The customer most job tests use: Ann Smith of Acme Ltd (PEO-1), in insertPeople's column order (city, country, state, address lines, zip, phone, email, ...). */
    public static void addAnn(database.DatabaseHelper db) {
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "Springfield", "US", "IL", "1 Main St", "", "62701", "555", "ann@x.io", "{}", "Ann",
                "", "{}", "", "Smith", "", "Acme Ltd", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
    }

    /** A second customer: Bob Jones of Bolt Co (PEO-2). */
    public static void addBob(database.DatabaseHelper db) {
        db.insertPeople("PEO-2", 1, 1, "", 1, 1, "", "Dover", "US", "DE", "2 Elm St", "", "19901", "777", "bob@x.io", "{}", "Bob",
                "", "{}", "", "Jones", "", "Bolt Co", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
    }

    /** Company "1" (Shop, USD, 2 decimals, English). */
    public static void addCompany(database.DatabaseHelper2 db2) {
        db2.insertCompany("1", "USD", 2, "", 0, 1, 1, "", "City", "US", "{}", "", "a@b.c", "{}", "{}", "{}", "Shop", "", "",
                "{}", "", "", "", "", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en");
    }

    /** A line typed in the editor's add-item dialog: "name,quantity,rate,discount %". */
    public static void typeLine(com.evdedor.Invoice.NewEditFragment f, String line) {
        tap(f.getView().findViewById(com.evdedor.timetracker.R.id.layoutAddProduct));
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.view.ViewGroup fields = (android.view.ViewGroup) org.robolectric.Shadows.shadowOf(d).getView();
        for (int k = 0; k < 4; k++) ((android.widget.EditText) fields.getChildAt(k)).setText(line.split(",")[k]);
        tap(d.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    /** A person's touch at the centre of what v draws: ACTION_DOWN then ACTION_UP dispatched to its window's root,
     *  after scrolling v into sight; fails when v isn't shown with a size, as nobody could reach it. */
    public static void tap(android.view.View v) {
        idleMain();
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idleMain();
        org.junit.Assert.assertTrue(v + " shows nothing to touch", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        android.view.View root = v.getRootView();
        org.junit.Assert.assertTrue(v + " lies outside the screen", x < root.getWidth() && y < root.getHeight());
        touch(root, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        touch(root, android.view.MotionEvent.ACTION_UP, x, y, 50);
        idleMain();
    }

    /** A finger drawn right to left across v (a row's swipe), in small steps as a touch screen reports them. */
    public static void swipeLeft(android.view.View v) {
        idleMain();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() - 5, to = at[0] + 5;
        android.view.View root = v.getRootView();
        touch(root, android.view.MotionEvent.ACTION_DOWN, from, y, 0);
        for (int i = 1; i <= 10; i++) touch(root, android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, i * 16);
        touch(root, android.view.MotionEvent.ACTION_UP, to, y, 176);
        idleMain();
    }

    /** Types into a field with a drop-down of matches and touches its first row, as a person picks a match. */
    public static void pickFirstMatch(android.widget.AutoCompleteTextView field, String typed) {
        tap(field);
        field.setText(typed);
        field.showDropDown(); // as the filter does on a device (Robolectric reports the window GONE, so it doesn't here)
        idleMain();
        android.widget.ListView rows = (android.widget.ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        tap(rows.getChildAt(0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // a list row's click follows the touch after its pressed state
    }

    private static long downAt;

    private static void touch(android.view.View root, int action, float x, float y, long after) {
        if (action == android.view.MotionEvent.ACTION_DOWN) downAt = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downAt, downAt + after, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Moves the main looper on while the app's work on other threads (AsyncTask's pool, executors, the backend's
     *  answers) goes on, until done holds; fails after 30 s, as the work then never finished. */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; ; ) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            org.junit.Assert.assertTrue("the work did not finish in 30 s", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static void idleMain() { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }

    /** FileProvider caches its roots statically, while each Robolectric test gets new storage folders. */
    public static void clearFileProviderCache() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
