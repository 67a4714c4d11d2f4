/*
 * Runs one action on estimates, purchase orders, proforma invoices or delivery challans, chosen by
 * the constructor's action code: trash or delete after a confirmation dialog, restore, open the
 * invoice editor for conversion, or render PDFs to view or share. Status changes and deletes write
 * each selected pk through DatabaseHelper, log one activity row per pk, then call done(), which
 * posts the listener to the UI thread. PDFs are made one document at a time: documentJson builds
 * the page data, runPage hands it to a hidden WebView, and the page's callback writes the file and
 * runs the pending step, which recurses into the next id until finishPdf opens or shares the
 * results. The second constructor reuses runPage with no output file to turn the bundled sample
 * JSON into a preview bitmap.
 */
package com.evdedor.Invoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.PDFActivity.PDFViewer;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.db.model.TableItemLineInfo;
import com.evdedor.db.model.TableTaskLineInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import app.detail.AppUtils;
import database.ActivityConstants;
import database.DatabaseHelper;

/**
 * Engine for the estimate family (kind 0 estimate, 1 purchase order, 2 proforma, 3 delivery
 * challan): action 0 trash, 7 delete, 8 restore, 1 share the PDF, 3 view the PDF, 5 convert to an
 * invoice, or a bill for a purchase order (opens InvoiceActivity with copyPk, or isDCPk for a challan). Mode 11 renders a template
 * preview bitmap from the static sample document.
 */
public class DocumentToInvoiceConverter {
    /**
     * Reached only through done(), which runs it on the UI thread; the preview constructor sets
     * none, so done() is a no-op there.
     */
    public interface CompletionListener { void onDone(); }
    /**
     * Gets the decoded preview, or null when reading or filling the sample JSON throws;
     * BitmapFactory's result is passed on as it comes.
     */
    public interface BitmapCallback { void onPdfBitmapReady(Bitmap bitmap); }

    /**
     * Default titles indexed by kind (0-3); title() falls back to these when the matching
     * preference key is unset.
     */
    private static final String[] TITLES = {"Estimate", "Purchase Order", "Proforma Invoice", "Delivery Challan"};
    /**
     * Written as the settings' report_type, indexed by kind in the same order as TITLES.
     */
    private static final int[] REPORT_TYPES = {2, 3, 2, 30};
    private final Activity activity;
    private final SharedPreferences preferences;
    private final AppUtils utils;
    /**
     * Both are fixed by the constructor; kind must stay within 0-3 because it indexes TITLES,
     * REPORT_TYPES and the preference keys in title().
     */
    private int action, kind;
    /**
     * A copy of the caller's list, so the loops here see the same ids even if the caller clears
     * its selection afterwards.
     */
    private ArrayList<String> ids;
    private CompletionListener listener;
    private BitmapCallback bitmapCallback;

    /**
     * The action runs from inside the constructor, so creating the object is the whole call; the
     * caller only learns of the end through the listener.
     */
    public DocumentToInvoiceConverter(Activity activity, int moduleType, int action, int kind, ArrayList<String> ids, String name, CompletionListener listener) {
        this.activity = activity;
        this.action = action;
        this.kind = kind;
        this.ids = new ArrayList<>(ids);
        this.listener = listener;
        preferences = activity.getSharedPreferences("MI_Pref", Activity.MODE_PRIVATE);
        utils = new AppUtils(activity);
        // Dispatch by action: 0 and 7 ask first, 8 restores at once, 5 converts, 1 and 3 start
        // rendering at index 0 with an empty file list; any other code just reports completion.
        if (action == 0 || action == 7) confirm(name);
        else if (action == 8) changeState("active", ActivityConstants.Companion.activeAction());
        else if (action == 5) convert();
        else if (action == 1 || action == 3) renderPdf(0, new ArrayList<>());
        else done();
    }

    /** Template preview: the sample document with this type's title, drawn as a bitmap. */
    public DocumentToInvoiceConverter(Activity activity, int mode, int documentType, ArrayList<TemplateStyle> styles, ArrayList<Settings> settings, Bitmap background, ArrayList<String> urls, BitmapCallback callback) {
        this.activity = activity;
        this.bitmapCallback = callback;
        preferences = activity.getSharedPreferences("MI_Pref", Activity.MODE_PRIVATE);
        utils = new AppUtils(activity);
        // Category numbers map to kind: 3 gives 1 (purchase order), 13 gives 2 (proforma), 16
        // gives 3 (challan), anything else 0 (estimate).
        kind = documentType == 3 ? 1 : documentType == 13 ? 2 : documentType == 16 ? 3 : 0;
        try (InputStream in = activity.getAssets().open("PDF/StaticJson.txt")) {
            // The \A delimiter makes Scanner return the whole asset as one token, so the file is
            // parsed as a single JSON object.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject report = json.getJSONObject("invoice_report"), settingsJson = json.getJSONObject("PDFSettingsforInvoice");
            // The sample keeps its own data; only the title and report_type follow the requested
            // document type.
            report.put("invoice_report_title", title());
            settingsJson.put("report_type", String.valueOf(REPORT_TYPES[kind]));
            // Only the first style is applied; with no styles the sample's own layout, colours and
            // page size stay.
            if (styles != null && !styles.isEmpty()) {
                TemplateStyle style = styles.get(0);
                JSONObject layout = settingsJson.getJSONObject("comman_layout");
                layout.put("selectedFontColor", style.getFontColor()).put("selectedLineColor", style.getLineColor())
                        .put("selectedFillColor", style.getFillColor()).put("selectedFillTextColor", style.getFillTextColor())
                        .put("selectedpagemargin", new JSONObject().put("top", style.getTop()).put("left", style.getLeft())
                                .put("right", style.getRight()).put("bottom", style.getBottom()));
                // A paper size of "1" or empty gives A4, any other value LETTER.
                json.put("pageSize", "1".equals(style.getPaperSize()) || style.getPaperSize().isEmpty() ? "A4" : "LETTER");
            }
            // No output file: runPage wraps the call so generatePNG's result goes straight to
            // onButtonClick and is decoded as a bitmap.
            runPage("generatePNG(" + json + ")", null);
        } catch (Exception e) {
            // A missing asset, malformed JSON or a missing key all end here, so the caller still
            // gets a callback, with null.
            callback.onPdfBitmapReady(null);
        }
    }

    private String title() {
        // Looks up the preference key at index kind; for example kind 1 reads PurchaseOrderKey and
        // falls back to "Purchase Order".
        return preferences.getString(new String[]{"EstimateKey", "PurchaseOrderKey", "ProformaInvoiceKey", "DeliveryChallanKey"}[kind], TITLES[kind]);
    }

    private void done() {
        // Posted rather than called, so callers may finish from background threads such as the
        // WebView's JavaScript bridge.
        if (listener != null) activity.runOnUiThread(listener::onDone);
    }

    private void confirm(String name) {
        // Action 0 gets the trash wording, action 7 the permanent-delete wording; both can be
        // overridden by preference keys.
        String message = action == 0
                ? preferences.getString("TrashConfirmKey", "Are you sure you want to move selected records to trash?")
                : preferences.getString("DeleteConfirmKey", "Are you sure you want to delete selected records?");
        // A non-empty name is appended on its own line under the message.
        utils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), name == null || name.isEmpty() ? message : message + "\n" + name,
                preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"), false, true, "no",
                (dialog, which) -> {
                    dialog.dismiss();
                    // Trash is only a status change to "deleted"; action 7 removes the rows for
                    // good.
                    if (action == 0) changeState("deleted", ActivityConstants.Companion.getTrashAction());
                    else delete();
                }, (dialog, which) -> dialog.dismiss(), null, false);
    }

    private void log(DatabaseHelper db, String pk, Object activityAction) {
        // The activity type is kind + 2, so kinds 0-3 log as types 2-5; each row gets a fresh
        // random ACT- id and the current time.
        db.insertActivity("ACT-" + UUID.randomUUID(), preferences.getString(constants.AppConstants.userIdKey, "1"), pk,
                kind + 2, activityAction, "", "", "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
    }

    /**
     * Shared by trash ("deleted") and restore ("active"): every selected pk gets the same status
     * and its own activity row.
     */
    private void changeState(String status, Object activityAction) {
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open();
        for (String pk : ids) {
            // The database stays open for the whole loop and is closed once, before the listener
            // runs.
            db.updateEstimateDetailStatus(pk, status);
            log(db, pk, activityAction);
        }
        db.close();
        done();
    }

    private void delete() {
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open();
        // Header, item lines and extras are removed for each pk before its delete is logged.
        for (String pk : ids) {
            db.deleteEstimate(pk);
            db.deleteEstimateItems(pk);
            db.deleteEstimateExtras(pk);
            log(db, pk, ActivityConstants.Companion.deleteAction());
        }
        db.close();
        done();
    }

    /** Opens the invoice editor (the bill editor for a purchase order) prefilled from the first selected document. */
    private void convert() {
        // Only the first selected id is converted; any others are ignored.
        Intent intent = new Intent(activity, InvoiceActivity.class);
        // A purchase order opens as a bill (category 17), everything else as an invoice (category
        // 1); the empty PK makes it a new document.
        intent.putExtra("category", kind == 1 ? 17 : 1);
        intent.putExtra("PK", "");
        // A challan is handed over as isDCPk with the isDCtoInvoice flag; the others as copyPk
        // plus copyModule, the source's category (kind 1 gives 3, 2 gives 13, 0 gives 2).
        if (kind == 3) {
            intent.putExtra("isDCPk", ids.get(0));
            intent.putExtra("isDCtoInvoice", 1);
        } else {
            intent.putExtra("copyPk", ids.get(0));
            intent.putExtra("copyModule", kind == 1 ? 3 : kind == 2 ? 13 : 2);
        }
        activity.startActivityForResult(intent, 1);
        // Completion is reported as soon as the editor is launched, not when it returns.
        done();
    }

    /** Builds the page JSON for one document from its stored rows. */
    private JSONObject documentJson(DatabaseHelper db, String pk) throws Exception {
        // Builds the page data from the stored header: a details block whose first entry holds the
        // document number, a bill-to address, one row per item and task line, subtotal and total,
        // notes and terms.
        TableEstimateInfo e = db.getEstimateInfo(pk);
        JSONObject report = new JSONObject(), settings = new JSONObject();
        report.put("invoice_report_title", title());
        // renderPdf reads the number back from details[0].value to name the file, so this entry
        // must stay first.
        report.put("details", new JSONArray()
                .put(new JSONObject().put("label", title() + " #").put("value", e.getNumber()))
                .put(new JSONObject().put("label", preferences.getString("DateKey", "Date"))
                        .put("value", AppUtils.getDataFromMillis(e.getEntryDate(), "yyyy-MM-dd"))));
        report.put("billing_address", new JSONObject().put("billing_address_label", preferences.getString("BillToKey", "Bill To"))
                .put("full_name", (str(e.getFirstName()) + " " + str(e.getLastName())).trim()).put("billing_street_1", str(e.getOrganization())));
        JSONArray rows = new JSONArray();
        List<TableItemLineInfo> items = db.getItemLineInfo(pk);
        for (TableItemLineInfo item : items) {
            rows.put(new JSONObject().put("description", str(item.getDescription())).put("quantity", str(item.getQuantity()))
                    .put("rate", str(item.getRate())).put("discount", str(item.getDiscount())));
        }
        // Task lines follow item lines, with hours as quantity and the task's discount value as
        // discount.
        for (TableTaskLineInfo task : db.GetEstimateTasklineDetail(pk)) {
            rows.put(new JSONObject().put("description", str(task.getTaskname())).put("quantity", str(task.getHours()))
                    .put("rate", str(task.getRate())).put("discount", str(task.getDiscountvalue())));
        }
        // With no lines at all the line_items key is left out.
        if (rows.length() > 0) report.put("line_items", new JSONObject().put("line_items_data", rows));
        report.put("totals", new JSONArray()
                .put(new JSONObject().put("label", preferences.getString("SubTotalKey", "Subtotal")).put("value", str(e.getSubtotal())))
                .put(new JSONObject().put("label", preferences.getString("TotalKey", "Total")).put("value", str(e.getSelectedCurrency()) + " " + str(e.getTotal()))));
        report.put("notes", str(e.getNotes()));
        report.put("terms_condition", str(e.getTerms()));
        settings.put("report_type", String.valueOf(REPORT_TYPES[kind]));
        // The page size is always A4 here, unlike the preview, which follows the template's paper
        // size.
        return new JSONObject().put("pageSize", "A4").put("platform", "android").put("PDFSettingsforInvoice", settings).put("invoice_report", report);
    }

    private static String str(Object value) {
        // Null becomes "", so absent fields render empty.
        return value == null ? "" : String.valueOf(value);
    }

    /** Renders the selected documents one after another, then views or shares the files. */
    private void renderPdf(int index, ArrayList<File> files) {
        // Recursion ends once every id has been tried; files holds one entry per rendered
        // document.
        if (index >= ids.size()) {
            finishPdf(files);
            return;
        }
        try {
            DatabaseHelper db = new DatabaseHelper(activity);
            db.open();
            JSONObject json;
            // The database is closed before rendering starts, including when documentJson throws.
            try {
                json = documentJson(db, ids.get(index));
            } finally {
                db.close();
            }
            // Saved under MI/PDF in app storage as title, " # " and number, for example "Estimate
            // # 12.pdf".
            File file = new File(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF",
                    title() + " # " + json.getJSONObject("invoice_report").getJSONArray("details").getJSONObject(0).getString("value") + ".pdf");
            // Must be set before runPage, because the page's callback runs it to record the file
            // and render the next id.
            pending = () -> {
                files.add(file);
                renderPdf(index + 1, files);
            };
            runPage("invoice_pdf(" + json + ")", file);
        } catch (Exception e) {
            done();
        }
    }

    /**
     * One slot shared by all renders, which works because documents are rendered strictly one
     * after another.
     */
    private Runnable pending;

    private void finishPdf(ArrayList<File> files) {
        // Nothing rendered: just report completion.
        if (files.isEmpty()) {
            done();
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", files.get(0));
        // Viewing (action 3) opens only the first file; sharing sends all of them.
        if (action == 3) {
            Intent intent = new Intent(activity, PDFViewer.class);
            intent.putExtra("pathUri", uri);
            intent.putExtra("path", files.get(0).getAbsolutePath());
            intent.putExtra("text", files.get(0).getName().replace(".pdf", ""));
            intent.putExtra("showEmail", true);
            activity.startActivityForResult(intent, 4554);
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            // Each file gets a FileProvider content URI so the receiving app can read it.
            for (File file : files) uris.add(FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file));
            Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.setType("application/pdf");
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants the chosen app read access to the attached URIs.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, preferences.getString("ChooseKey", "Choose")));
        }
        done();
    }

    /** Loads pdfkit.html in a hidden WebView and runs the call; the page answers through AndroidFunction. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void runPage(String call, File output) {
        // The page lives beside the PDFs; utils regenerates it when it is missing.
        File page = new File(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html");
        if (!page.exists()) utils.generatePdfFile(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // JavaScript and file access are needed for the local page; network loads are blocked.
        webView.getSettings().setBlockNetworkLoads(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onButtonClick(String base64) {
                // The page returns its result as base64; the same bytes are a PNG for the preview
                // or the PDF file.
                byte[] data = Base64.decode(base64, Base64.DEFAULT);
                // JavaScript interface methods run off the UI thread, so the WebView is destroyed
                // on the UI thread.
                activity.runOnUiThread(webView::destroy);
                // No output file means preview mode: decode the bytes and stop here.
                if (output == null) {
                    bitmapCallback.onPdfBitmapReady(BitmapFactory.decodeByteArray(data, 0, data.length));
                    return;
                }
                // The file is overwritten, not appended to.
                try (FileOutputStream out = new FileOutputStream(output, false)) {
                    out.write(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pending step runs even when writing failed, so the next document still
                // renders.
                activity.runOnUiThread(pending);
            }
        }, "AndroidFunction");
        webView.setWebViewClient(new WebViewClient() {
            // onPageFinished can fire more than once for one load; the flag makes sure the call is
            // evaluated only once.
            boolean started;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (started) return;
                started = true;
                // For the preview, the call's return value is passed to onButtonClick; for a PDF
                // the call is run as is and the page answers through AndroidFunction itself.
                view.evaluateJavascript(output == null ? "window.AndroidFunction.onButtonClick(" + call + ")" : call, null);
            }
        });
        // Loading the page starts everything; the rest happens in the callbacks above.
        webView.loadUrl("file://" + page.getAbsolutePath());
    }
}
