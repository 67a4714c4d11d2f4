/*
 * Drives the point of sale as a signed-in user reaches it from MainActivity's drawer, tapping real
 * views under Robolectric. Each test checks the SQLite tables, the static AppConstants cart state
 * and the screens each step opens. setUp seeds a company, two percent taxes, a flat 3 coupon and
 * one product at 50 placed on the POS, then grants the trial and the owner plan; reset undoes the
 * static settings. Screens are chained by hand: a tap starts an activity, started() takes its
 * intent from the shadow, Robolectric builds it, and results are handed back with receiveResult. A
 * stub backend started once for the class serves the pay page, signup and login, and stores sent
 * receipts in an outbox folder.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.orders.OrderContainerFragment;
import app.orders.PaymentSuccessFragment;
import app.orders.PosFragment;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper2;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** POS jobs of a signed-in user, from the drawer's CheckoutTitleKey: sale, cart line, Pay Now, receipt, orders and returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PosOrderJobsTest {
    /**
     * Folder returned when the stub backend starts. The receipt test looks for the backend's
     * outbox under it.
     */
    private static java.io.File data;
    private MainActivity main;
    private DatabaseHelper2 db;

    /** stubs/backend on the port of backend.url: it serves the pay page (payment/pay). */
    @BeforeClass
    public static void startBackend() throws Exception { data = com.evdedor.TestSupport.startBackend(); }

    @AfterClass public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    @Before
    public void setUp() {
        // MainActivity is given two seconds of main-looper time so its start-up work is done
        // before the database is seeded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        db = new DatabaseHelper2(main);
        db.openDatabase();
        // The company lists cash and a card gateway as its payment methods, which supply the
        // method list that the Pay Now test picks from.
        db.insertCompany("1", "USD", 2, "", 0, 1, 1, "", "City", "US", "{}", "", "a@b.c", "{}", "{}", "{}", "Shop", "cash,stripe", "", "{}",
                "", "", "", "", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en");
        db.insertTax("TAX-1", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertTax("TAX-2", 1, 1, 5.0, "City", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertDiscount("DIS-1", "Coupon", "3", "0", "1", "", "dev", false);
        // Tea costs 50, and its sales tax is TAX-1 added on top (taxType "1"), so one cup is 55
        // and two cups are 110.
        db.insertProduct("PRO-1", 1, 1, 1.0, 50.0, "T1", "Tea", "", "U1", "", 0L, "1", false, "", 0.0, "cup", "USD", "", 1, 1,
                "{\"Tax2\":{\"sales_price\":{\"Tax\":[\"TAX-1\"],\"taxType\":\"1\"}}}", "", 0L, 0L);
        // The second argument is the POS sort order. The delete tests expect a tile taken off the
        // POS to drop to 0.
        db.insertSelected("PRO-1", 1, false, 0L, 0L); // chosen for the POS
        // A signed-in user; the checkout needs a taken trial: the test grants it, and the owner plan, itself.
        main.getSharedPreferences("MI_Pref", 0).edit().putString("current_user_id", "7").putBoolean("trial_taken", true).commit();
        AppConstants.planInfo.ownerPlan = 1;
        // These cart lists are static, so without clearing them a line left by an earlier test
        // would still be in the cart.
        AppConstants.cartItems.clear(); // a fresh start: nothing in the cart
        AppConstants.cartOrders.clear();
    }

    @After
    public void reset() throws Exception {
        AppConstants.planInfo.ownerPlan = 0;
        // Only the receipt test sets this stream; it is cleared so no later test inherits that
        // buffer.
        AppConstants.printerOutputStream = null;
        clearFileProvider(); // its roots, cached statically, name this test's storage folders
    }

    private static void clearFileProvider() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
    }

    /**
     * Gives 600 ms of virtual main-looper time, enough for the cart's lines, which arrive 500 ms
     * after the cart opens.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }

    /** Lets the main looper and the other threads run until done (at most ~30 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        com.evdedor.TestSupport.waitFor(done);
    }

    /** A person's touch at the centre of v (phone size). */
    private static void tap(View v) { com.evdedor.TestSupport.tap(v); }

    /** The row the list shows at adapter position i. */
    private static View at(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so the looper
        // is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The next activity a screen started of the given class. */
    private static Intent started(Activity from, Class<?> screen) {
        // Drains the queue of started intents, skipping those for other screens. Every intent read
        // is consumed, so a later call cannot see it, and an empty queue fails the test.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    private String str(String sql, String... args) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, args)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    /** The drawer's checkout (point of sale), its products shown once both loads it queues as it opens are over. */
    private PosFragment pos() throws InterruptedException {
        main.navigateToScreen("CheckoutTitleKey", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PosFragment pos = (PosFragment) main.getSupportFragmentManager().findFragmentById(R.id.listContainer);
        RecyclerView grid = pos.requireView().findViewById(R.id.productRecyclerViewGrid);
        java.util.concurrent.CountDownLatch loads = new java.util.concurrent.CountDownLatch(1); // queued behind them on AsyncTask's serial queue
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(loads::countDown);
        // The latch counts down only after everything queued before it on the serial executor has
        // run. The grid is read only once both loads are over and it holds products.
        await(() -> loads.getCount() == 0 && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return pos;
    }

    /** The drawer's checkout: the product tapped `taps` times, then Checkout opens the phone cart. */
    private CheckoutCartActivity cart(int taps) throws InterruptedException {
        PosFragment pos = pos();
        RecyclerView grid = pos.requireView().findViewById(R.id.productRecyclerViewGrid);
        // Each tap on Tea's tile adds one unit, so cart(2) gives a line of quantity 2, as the sale
        // test reads back.
        for (int i = 0; i < taps; i++) { tap(at(grid, 0)); idle(); }
        tap(pos.requireView().findViewById(R.id.totalLayout));
        // The Checkout tap starts the phone cart, which is built from that intent.
        CheckoutCartActivity cart = Robolectric.buildActivity(CheckoutCartActivity.class, started(main, CheckoutCartActivity.class)).setup().get();
        idle(); // the lines arrive 500 ms later
        return cart;
    }

    /** Taps the cart's only line and, on its screen, sets quantity 3, adds the City tax and the coupon, then Done. */
    private void editLine(CheckoutCartActivity cart) {
        tap(at(cart.findViewById(R.id.cartRecyclerView), 0));
        // Tapping a cart line opens DiscountTaxActivity. The intent is kept so the result can be
        // paired with it below.
        Intent toEdit = started(cart, DiscountTaxActivity.class);
        DiscountTaxActivity edit = Robolectric.buildActivity(DiscountTaxActivity.class, toEdit).setup().get();
        idle();
        ((android.widget.EditText) edit.findViewById(R.id.edtQuantityValue)).setText("3");
        RecyclerView taxes = edit.findViewById(R.id.taxRecyclerView);
        // Only the tax whose name starts with City is switched on, since VAT already comes with
        // the product.
        for (int i = 0; i < taxes.getAdapter().getItemCount(); i++)
            if (((TextView) at(taxes, i).findViewById(R.id.tvTaxName)).getText().toString().startsWith("City")) tap(at(taxes, i).findViewById(R.id.switchTax));
        tap(edit.findViewById(R.id.layoutDiscount));
        idle();
        // Row 0 of the discount list is the coupon, the only discount seeded.
        tap(at(edit.findViewById(R.id.discountRecyclerView), 0));
        idle();
        tap(edit.findViewById(R.id.tvDone));
        // The editor's result is handed to the cart as onActivityResult would receive it, because
        // the two activities were built separately.
        shadowOf(cart).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
    }

    private PaymentActivity2 pay(CheckoutCartActivity cart) {
        // The cart's Pay tap starts PaymentActivity2, which is built from the started intent.
        tap(cart.findViewById(R.id.totalLayout));
        PaymentActivity2 pay = Robolectric.buildActivity(PaymentActivity2.class, started(cart, PaymentActivity2.class)).setup().get();
        idle();
        return pay;
    }

    @Test
    public void aSignedInUserCompletesAPosSale() throws Exception {
        // Two cups: 2 × 50 = 100, plus 10 percent VAT, gives 110.
        PaymentActivity2 pay = pay(cart(2));
        ((android.widget.EditText) pay.findViewById(R.id.edtQuantityValue)).setText("40");
        tap(pay.findViewById(R.id.imgReset)); // back to the whole total
        tap(pay.findViewById(R.id.chargeLayout));
        idle();
        // 2 × 50 with 10 % VAT, paid in cash
        assertEquals("Paid 110 2", str("SELECT invoicestatus || ' ' || ammountpaid || ' ' || (SELECT quantity FROM itemlineinfo) FROM invoiceinfo WHERE type=2"));
        assertEquals("110 Cash", str("SELECT ammount || ' ' || paymentmode FROM paymentinfo"));
        assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof PaymentSuccessFragment);
        tap(pay.findViewById(R.id.newOrderLayout)); // New Order: back to the point of sale, the sale done
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void thePosMenuTakesATileOffAndItsListOffersAddItem() throws Exception {
        View pos = pos().requireView();
        RecyclerView grid = pos.findViewById(R.id.productRecyclerViewGrid);
        tap(pos.findViewById(R.id.layoutMenuChange)); // Edit Menu: each tile shows its delete icon
        tap(at(grid, 0).findViewById(R.id.imgDelete));
        // Deleting a tile sets its sortorder to 0 in the background, hence the wait.
        await(() -> "0".equals(str("SELECT sortorder FROM newiteminfo WHERE pk='PRO-1'"))); // off the POS
        assertEquals(0, grid.getAdapter().getItemCount());
        // As a list, with nothing left on it: its footer offers Add Item, which opens the picker.
        tap(pos.findViewById(R.id.imgLayoutChange));
        RecyclerView list = pos.findViewById(R.id.productRecyclerViewList);
        // With no products left, adapter position 0 of the list is its footer.
        tap(at(list, 0).findViewById(R.id.layoutMenuChange));
        // The product picker is shown as a dialog fragment under the tag ProductList.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ProductList") instanceof app.orders.ItemSelectDialog);
    }

    /** A person's long press on a row, then a finger drawn just past the other row and lifted (a drag). */
    private static void drag(View from, View onto) {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        onto.getLocationInWindow(b);
        // The gesture starts at the centre of the dragged row, in window coordinates.
        float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
        // The finger travels 1.5 times the gap between the two rows, so it ends past the other
        // row's centre. For a gap of 200 px downward it moves 300 px, in ten steps of 30 px.
        float dx = (b[0] - a[0]) * 1.5f, dy = (b[1] - a[1]) * 1.5f;
        View root = from.getRootView();
        // Every event shares this down time, so the views see one gesture.
        long down = android.os.SystemClock.uptimeMillis();
        touch(root, down, android.view.MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: the row is lifted
        // Ten small moves, each followed by 50 ms of looper time, let the list follow the finger
        // and swap the rows on the way.
        for (int i = 1; i <= 10; i++) {
            touch(root, down, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        touch(root, down, android.view.MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))); // a frame drawn: the dropped row settles
    }

    private static void touch(View root, long down, int action, float x, float y) {
        // Each event carries the gesture's down time and the current time. obtain takes the event
        // from the shared pool, and recycle returns it after dispatch.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aDraggedTilesDeleteTakesThatTileOff() throws Exception {
        db.insertProduct("PRO-2", 1, 1, 1.0, 30.0, "C1", "Coffee", "", "U1", "", 0L, "1", false, "", 0.0, "cup", "USD", "", 1, 1, "{}", "", 0L, 0L);
        // Coffee is placed on the POS at sort order 2, beside Tea at 1, so both tiles show.
        db.insertSelected("PRO-2", 2, false, 0L, 0L);
        View pos = pos().requireView();
        RecyclerView grid = pos.findViewById(R.id.productRecyclerViewGrid);
        tap(pos.findViewById(R.id.layoutMenuChange)); // Edit Menu
        moveFirstBelowSecondAndDeleteIt(grid); // Coffee's tile moved after Tea's
    }

    /** Drags Coffee's tile or row onto the next one, taps its delete: Coffee is off the POS, Tea stays. */
    private void moveFirstBelowSecondAndDeleteIt(RecyclerView shown) throws Exception {
        // Row 0 is Coffee, which lands at position 1 after the drop.
        drag(at(shown, 0), at(shown, 1));
        assertEquals("Coffee", ((TextView) at(shown, 1).findViewById(R.id.tvProductName)).getText().toString());
        tap(at(shown, 1).findViewById(R.id.imgDelete));
        // The delete writes in the background; the wait ends once some row has sortorder 0.
        await(() -> "0".equals(str("SELECT min(sortorder) FROM newiteminfo")));
        // That row is Coffee's, so the delete took the dragged item off and Tea stays on the POS.
        assertEquals("PRO-2", str("SELECT pk FROM newiteminfo WHERE sortorder=0"));
    }

    @Test
    public void aDraggedListRowsDeleteTakesThatRowOff() throws Exception {
        db.insertProduct("PRO-2", 1, 1, 1.0, 30.0, "C1", "Coffee", "", "U1", "", 0L, "1", false, "", 0.0, "cup", "USD", "", 1, 1, "{}", "", 0L, 0L);
        db.insertSelected("PRO-2", 2, false, 0L, 0L);
        View pos = pos().requireView();
        tap(pos.findViewById(R.id.imgLayoutChange)); // as a list
        RecyclerView list = pos.findViewById(R.id.productRecyclerViewList);
        // The two products take positions 0 and 1, so the footer is at position 2.
        tap(at(list, 2).findViewById(R.id.layoutMenuChange)); // the footer's Edit Menu
        moveFirstBelowSecondAndDeleteIt(list); // Coffee's row moved below Tea's
    }

    @Test
    public void aQuickSaleLineJoinsTheCart() throws Exception {
        View pos = pos().requireView();
        // Quick Sale opens a dialog for a line that is not a seeded product.
        tap(pos.findViewById(R.id.quickSaleLayout));
        android.app.Dialog sale = ShadowDialog.getLatestDialog();
        ((TextView) sale.findViewById(R.id.edtPrice)).setText("5");
        tap(sale.findViewById(R.id.imgDone)); // no description: its message, nothing added
        assertEquals("Description is Required", ((TextView) sale.findViewById(R.id.edtDescription)).getError().toString());
        assertEquals(0, AppConstants.cartItems.size());
        ((TextView) sale.findViewById(R.id.edtDescription)).setText("Gift wrap");
        ((TextView) sale.findViewById(R.id.edtQuantity)).setText("2");
        tap(sale.findViewById(R.id.imgDone));
        idle();
        assertTrue(!sale.isShowing());
        // A quantity of 2 is stored as 2.0.
        assertEquals("Gift wrap 2.0", AppConstants.cartItems.get(0).getName() + " " + AppConstants.cartItems.get(0).getQuantity());
        // 2 × 5 = 10, shown in the company's USD format.
        assertEquals("$10.00", ((TextView) pos.findViewById(R.id.tvTotalValue)).getText().toString());
    }

    @Test
    public void theCartDropsItsCustomerAndASwipedLine() throws Exception {
        // Seeds the customer that the picker lists first.
        com.evdedor.TestSupport.addAnn(db);
        CheckoutCartActivity cart = cart(1);
        tap(cart.findViewById(R.id.imgAddCustomer));
        // The customer picker is a fragment tagged Customers, and its list fills asynchronously.
        RecyclerView customers = cart.getSupportFragmentManager().findFragmentByTag("Customers").requireView().findViewById(R.id.customerListRecyclerView);
        await(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        tap(at(customers, 0));
        TextView customer = cart.findViewById(R.id.tvCustomerName);
        assertEquals("Acme Ltd", customer.getText().toString());
        tap(cart.findViewById(R.id.imgDeleteCustomer));
        // Removing the customer falls back to the label used when no customer is set.
        assertEquals("Unknown Customer", customer.getText().toString());
        com.evdedor.TestSupport.swipeLeft(at(cart.findViewById(R.id.cartRecyclerView), 0)); // the line swiped away
        idle();
        assertEquals(0, AppConstants.cartOrders.size());
        assertTrue(!cart.findViewById(R.id.totalLayout).isEnabled()); // nothing to pay
        tap(cart.findViewById(R.id.imgBack));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void theCartIsDeletedOnYes() throws Exception {
        CheckoutCartActivity cart = cart(1);
        tap(cart.findViewById(R.id.imgDeleteCart));
        // Yes on the confirm dialog empties the cart and closes the screen.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, AppConstants.cartOrders.size());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aCartLineIsEditedOnItsScreen() throws Exception {
        // A line of two cups, which editLine raises to three.
        CheckoutCartActivity cart = cart(2);
        editLine(cart);
        // 3 × 50, VAT 15 and City 7.50 on it, less the 3.00 coupon
        assertEquals("3.0 [TAX-1, TAX-2] DIS-1", Double.parseDouble(AppConstants.cartOrders.get(0).getQuantity()) + " "
                + AppConstants.cartOrders.get(0).getTaxPks() + " " + AppConstants.cartOrders.get(0).getDiscount());
        // The subtotal is 3 × 50 = 150, before tax and discount. The total is 150 + 15 + 7.50 − 3
        // = 169.50.
        assertEquals("$150.00 $169.50", ((TextView) cart.findViewById(R.id.tvSubTotalValue)).getText() + " "
                + ((TextView) cart.findViewById(R.id.tvTotalValue)).getText());
    }

    @Test
    public void payNowThroughTheBackendPageMarksTheOrderPaid() throws Exception {
        main.getSharedPreferences("MI_Pref", 0).edit().putString("1_1", "acct_1").putString("1_1_secret", "sk_test").commit(); // Stripe set up (PaymentSetup's keys)
        PaymentActivity2 pay = pay(cart(2));
        RecyclerView methods = pay.findViewById(R.id.paymentTypeRecyclerView);
        assertEquals(View.GONE, pay.findViewById(R.id.tvPayNow).getVisibility()); // Cash: paid at the counter
        // Selects the payment-method row whose text is the card gateway's name.
        for (int i = 0; i < methods.getAdapter().getItemCount(); i++) if (findText(at(methods, i), "Stripe")) tap(at(methods, i));
        tap(pay.findViewById(R.id.tvPayNow)); // a set-up gateway offers Pay Now
        // The pay page loads in a WebView added for it, so the wait lasts until that view exists
        // and has a loaded URL.
        await(() -> pay.findViewById(R.id.webViewPayment) != null && shadowOf((WebView) pay.findViewById(R.id.webViewPayment)).getLastLoadedUrl() != null);
        WebView page = pay.findViewById(R.id.webViewPayment);
        // Nothing counts as paid until the gateway's result arrives, so the order stays Draft with
        // 0 paid.
        assertEquals("Draft 0", str("SELECT invoicestatus || ' ' || ammountpaid FROM invoiceinfo"));

        // What the WebView does with the page: load it, follow its Pay link, read the result page to the bridge.
        String html = get(shadowOf(page).getLastLoadedUrl());
        // The first link on the pay page is taken as the target of its Pay button.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, html.contains("USD 110.00") && link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the URL is used.
        String result = link.group(1).replace("&amp;", "&");
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // false means the client lets the WebView load the result URL itself.
        assertEquals(false, client.shouldOverrideUrlLoading(page, result));
        String body = get(result);
        // Records the last loaded URL, to show that the next call loads nothing.
        String before = shadowOf(page).getLastLoadedUrl();
        client.onPageFinished(page, "https://example.com/payment/payment_gateway_result/1_3?transaction_id=txn_1"); // another site's page is not read
        assertEquals(before, shadowOf(page).getLastLoadedUrl());
        // For the backend's own result page, the client loads a script URL that calls showHTML
        // with a leading token.
        client.onPageFinished(page, result);
        // The token is the quoted first argument in that script URL.
        Matcher token = Pattern.compile("showHTML\\('([^']+)'").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(token.find());
        Object bridge = shadowOf(page).getJavascriptInterface("HtmlViewer");
        // The bridge method is called by reflection, as the page's script would call it, with the
        // token followed by the result page's HTML.
        java.lang.reflect.Method showHTML = bridge.getClass().getDeclaredMethod("showHTML", String.class);
        showHTML.setAccessible(true);
        showHTML.invoke(bridge, token.group(1) + body);
        idle();
        // All 110 is paid and 0 is due.
        assertEquals("Paid 110 0", str("SELECT invoicestatus || ' ' || ammountpaid || ' ' || ammuntdue FROM invoiceinfo"));
        // The gateway payment is recorded as Credit Card against the order.
        assertEquals("110 Credit Card", str("SELECT ammount || ' ' || paymentmode FROM paymentinfo WHERE paymenttoinvoice=(SELECT pk FROM invoiceinfo)"));
        assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof PaymentSuccessFragment);
    }

    private static boolean findText(View v, String text) {
        // Depth-first search for a TextView whose whole text equals the given text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (findText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String allText(View v) {
        // A TextView's own text ends the walk on that branch, and each text is followed by a
        // space.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * A plain GET that reads the whole body as UTF-8. A status of 400 or above makes
     * getInputStream throw.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (var in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void aPrintedReceiptShowsEachLinesTotal() throws Exception {
        // Thermal printing with auto print on, to the saved network printer (its stream kept here).
        db.insertSetting("thermal_print", "1", 0, 4, "", "", "7", "", false, 0L, 0L);
        // With both settings on, charging prints the receipt with no further tap, as the wait
        // below follows only the Charge tap.
        db.insertSetting("auto_print", "1", 0, 4, "", "", "7", "", false, 0L, 0L);
        main.getSharedPreferences("MI_Pref", 0).edit().putString("selected_printer", "{\"name\":\"Counter\",\"ip\":\"127.0.0.1\",\"port\":\"9100\"}").commit();
        ByteArrayOutputStream printer = new ByteArrayOutputStream();
        // Printing writes to this static stream, and the test reads the bytes back from it.
        AppConstants.printerOutputStream = printer;
        CheckoutCartActivity cart = cart(1);
        editLine(cart);
        tap(pay(cart).findViewById(R.id.chargeLayout));
        // Printing runs off the main thread, so the wait ends only once the word Paid is in the
        // output.
        await(() -> printer.toString(StandardCharsets.ISO_8859_1).contains("Paid"));
        // ISO-8859-1 maps each byte to one char. Every char outside printable ASCII and newline is
        // then dropped, leaving the receipt text.
        String text = printer.toString(StandardCharsets.ISO_8859_1).replaceAll("[^\\x20-\\x7e\\n]", "");
        // 3 × 50 less the 3.00 coupon
        assertTrue(text, text.matches("(?s).*Tea\\s+3(\\.0+)?\\s+50(\\.0+)?\\s+147\\.00.*"));
    }

    /** The orders list as the order screen shows it, in a host activity (the drawer offers it in the POS package only). */
    private RecyclerView orders() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view before returning, so its list can
        // be looked up right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderContainerFragment()).commitNow();
        idle();
        RecyclerView list = host.findViewById(R.id.orderRecyclerView);
        // The orders list fills asynchronously, hence the wait.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void theOrdersListDrawsItsRows() throws Exception {
        PaymentActivity2 partly = pay(cart(2));
        ((android.widget.EditText) partly.findViewById(R.id.edtQuantityValue)).setText("40");
        tap(partly.findViewById(R.id.chargeLayout));
        idle();
        assertEquals("Partial 40", str("SELECT invoicestatus || ' ' || ammountpaid FROM invoiceinfo"));
        RecyclerView list = orders();
        assertEquals(2, list.getAdapter().getItemCount()); // today's header and the order
        // Position 0 is the date header and position 1 is the order.
        View order = at(list, 1);
        assertEquals(View.VISIBLE, order.findViewById(R.id.tvStatus).getVisibility());
        // The row shows the Partial status and the order number #1.
        assertTrue(findText(order, "Partial") && findText(order, "#1"));
    }

    @Test
    public void aReturnedTaxedDiscountedLineTakesOffItsOwnTotal() throws Exception {
        CheckoutCartActivity cart = cart(1);
        editLine(cart);
        tap(pay(cart).findViewById(R.id.chargeLayout));
        idle();
        // 3 × 50 + 15 + 7.50 − 3 = 169.50, stored as 169.5.
        assertEquals("169.5", str("SELECT total FROM invoiceinfo"));
        RecyclerView list = orders();
        tap(at(list, 1));
        // The list's context is the host activity, which started OrderDetailActivity when the row
        // was tapped.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started((Activity) list.getContext(), OrderDetailActivity.class)).setup().get();
        idle();
        tap(detail.findViewById(R.id.layoutReturnPhone));
        ReturnOrderActivity ret = Robolectric.buildActivity(ReturnOrderActivity.class, started(detail, ReturnOrderActivity.class)).setup().get();
        RecyclerView rows = ret.findViewById(R.id.returnRecyclerView);
        await(() -> rows.getAdapter() != null);
        assertEquals("Tea", ((TextView) at(rows, 0).findViewById(R.id.tvProductName)).getText().toString());
        // One of the three cups is marked for return.
        tap(at(rows, 0).findViewById(R.id.imgAdd));
        tap(ret.findViewById(R.id.tvReturnItems));
        // One of three: (150 − 3 + 22.50) / 3 = 56.50 back
        assertEquals("113 113 Paid", str("SELECT total || ' ' || ammountpaid || ' ' || invoicestatus FROM invoiceinfo"));
        // 169.5 − 56.5 = 113 stays as both total and paid, and the 56.5 goes back as a negative
        // payment.
        assertEquals("-56.5", str("SELECT ammount FROM paymentinfo WHERE ammount<0"));
    }

    /** A direct call to the backend (test setup), answering its decrypted reply. */
    private static org.json.JSONObject call(String ep, String form) throws Exception {
        // Posts the form to backend.url, followed by api/ and the endpoint name.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + "api/" + ep).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply's payload sits in its response field and must be decrypted before it parses as
        // JSON.
        return new org.json.JSONObject(app.config.CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", new org.json.JSONObject(body).getString("response")));
    }

    @Test
    public void theWhatsAppReceiptReachesTheBackendsOutbox() throws Exception {
        clearFileProvider(); // FileProvider caches its roots statically, while each Robolectric test gets new storage folders.
        // Signed in on the backend; a customer with a mobile number, picked in the cart.
        call("signup", "email=me@shop.io&password=pw");
        org.json.JSONObject login = call("login", "email=me@shop.io&password=pw");
        main.getSharedPreferences("MI_Pref", 0).edit().putString("current_user_id", login.getJSONObject("data").getString("user_id"))
                .putString("current_user_email", "me@shop.io").putString("AccessToken", login.getString("access_token")).commit();
        // The customer has a mobile number, which the receipt request sent to the backend must
        // carry.
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "City", "US", "", "", "", "", "", "ann@x.io", "{}", "Ann", "", "{}", "",
                "Lee", "15550001111", "", "", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        CheckoutCartActivity cart = cart(2);
        tap(cart.findViewById(R.id.imgAddCustomer));
        idle();
        androidx.fragment.app.Fragment picker = cart.getSupportFragmentManager().findFragmentByTag("Customers");
        RecyclerView customers = picker.requireView().findViewById(R.id.customerListRecyclerView);
        await(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        // Picks the customer row whose text holds the seeded first name.
        for (int i = 0; i < customers.getAdapter().getItemCount(); i++) if (allText(at(customers, i)).contains("Ann")) { tap(at(customers, i)); break; }
        idle();
        tap(pay(cart).findViewById(R.id.chargeLayout));
        idle();
        // The order is tied to that customer and paid in full, 110.
        assertEquals("PEO-1 Paid", str("SELECT invoicetopeople || ' ' || invoicestatus FROM invoiceinfo"));

        RecyclerView list = orders();
        tap(at(list, 1));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started((Activity) list.getContext(), OrderDetailActivity.class)).setup().get();
        idle();
        // Cleared so the wait below sees only the WebView that the send tap creates.
        AppConstants.webView = null;
        tap(detail.findViewById(R.id.layoutSendReceiptWp));
        await(() -> AppConstants.webView != null);
        idle();
        // The receipt's PDF page, as the WebView hands it back
        WebView page = AppConstants.webView;
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        // The bridge's onButtonClick is what the receipt page's script calls to hand back its PDF.
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        // The PDF bytes go to the bridge as Base64 with default flags.
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        // The backend writes each receipt request into a numbered folder of its outbox, and this
        // is the first one.
        java.io.File sent = new java.io.File(data, "outbox/whatsapp/00001/request.json");
        await(sent::exists);
        org.json.JSONObject request = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
        // The mobile number, order number 1 and total 110.0 all reach the backend.
        assertEquals("15550001111 1 110.0", request.getString("mobile_no") + " " + request.getString("number") + " " + request.getString("total_amount"));
        java.io.File[] pdf = sent.getParentFile().listFiles((dir, name) -> name.endsWith(".pdf"));
        // The PDF saved beside the request holds exactly the bytes handed to the bridge.
        assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(pdf[0].toPath()), StandardCharsets.ISO_8859_1));
    }
}
