package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.db.model.TablePaymentInfo;
import com.evdedor.db.model.additional.PaymentInfoInvoiceCredintNote;
import app.detail.AppUtils;
import app.detail.CompanyInfo;
import app.detail.CreditDetailLoader;
import app.detail.ClientInfo;
import app.detail.CompanyDetailLoader;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.summary.InvoiceTotalsCalculator;
import app.config.AppConstants2;
import app.config.ApiRequester;
import app.print.FilePrinter;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import com.evdedor.PDFActivity.PDFViewer;
import com.evdedor.db.model.TableCreditNoteInfo;
import com.evdedor.db.model.additional.CreditNotePeople;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.timetracker.R;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.Log;
import app.detail.ExpenseItemLoader;
import app.detail.LineItem;
import app.detail.ContactRecord;
import app.detail.TaskLineLoader;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;
import java.util.Arrays;
import android.os.Handler;
import android.widget.Toast;
import app.config.ApiConstants;
import app.config.ResponseListener;
import database.DatabaseHelper2;
import com.evdedor.db.model.TableImageInfo;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import java.io.IOException;

public class InvoiceCopyHelper {

	/**
	 * Primary keys of the notes the action applies to. Their order matters: renderPdf keys
	 * invoiceMap by position in this list, and the mass-action upload finds a note's file in
	 * attachmentPaths by its index here.
	 */
	ArrayList<String> selectedIds;
	Activity activity;
	/**
	 * Chooses what PdfGenerationTask does: 0 asks to move to trash, 4 asks to delete, 5 restores,
	 * 2 duplicates, and 1, 3, 6, 7 and 8 render the notes. After rendering, the bridge goes to
	 * openPdf for 1, prints for 6, returns a bitmap for 7, takes the mass-action path of openPdf
	 * for 8, and opens the viewer for the others.
	 */
	int actionCode;
	SharedPreferences preferences;
	AppUtils appUtils;
	/**
	 * 0 for credit notes and 1 for debit notes. It picks the labels, the report category (4 or
	 * 18), the note-number sequence and the activity rights used throughout.
	 */
	int noteType = 0;
	/**
	 * Only the first constructor fills this from its argument. When it is non-empty, confirmTrash
	 * checks whether the notes are in use and puts this value after "#" in its message; the second
	 * constructor sets it to an empty string, which skips that check.
	 */
	String accountId;
	CompanyDetailLoader invoiceLoader;
	/**
	 * Page data for the renderer, keyed by the note's index in selectedIds as text ("0", "1",
	 * ...). showPdfPreview serializes the entry for pageIndex with Gson and passes it to the page
	 * script.
	 */
	HashMap<String, HashMap<String, Object>> invoiceMap;
	ArrayList<TemplateStyle> templateStyles;
	ArrayList<Settings> settings;
	PeopleDetailStore customerLoader;
	ArrayList<PeopleDetail> customers;
	ArrayList<CompanyInfo> companies;
	/**
	 * Images loaded for the note being duplicated. copyCreditNoteToDb copies only the first one's
	 * reference to the new note.
	 */
	ArrayList<ImageItem> attachments;
	/**
	 * Custom template background. Only the template-preview constructor sets it, and
	 * buildPdfParams marks the page as a custom template only when it is non-null.
	 */
	Bitmap customBackground;
	/**
	 * Output paths of the rendered files when more than one note is selected, in selectedIds
	 * order. The bridge writes page n to entry n, mergePdfs joins them in this order, and the
	 * email paths attach them; openPdf may append logo and signature files to this list.
	 */
	ArrayList<String> attachmentPaths;
	/**
	 * Told when an action has finished so the caller can refresh. Several paths call it, and some
	 * do so before the user has answered a dialog (see onPostExecute).
	 */
	private ActionCallback listener;
	private ApiRequester apiSender;
	/**
	 * Scratch list reloaded by nearly every method. Only its first element is read, and each load
	 * replaces the field, so a value read here comes from whichever load ran last.
	 */
	ArrayList<ClientInfo> invoices;
	CreditDetailLoader invoiceLoader2;
	/**
	 * Running sums keyed by the note's currency string (getExtraKey), stored as decimal text.
	 * openPdfFile fills totals, paid and balanceAmounts with total, used and remaining amounts and
	 * passes them to the viewer; openPdf reuses totals for the body <total> tag.
	 */
	HashMap<String, String> totals;
	HashMap<String, String> paid;
	HashMap<String, String> balanceAmounts;

	HashMap<String, String> subjectTotals;

	HashMap<String, String> bodyUsedAmounts;

	HashMap<String, String> subjectUsedAmounts;
	HashMap<String, String> remainingCreditAmounts;
	HashMap<String, String> remainingDebitAmounts;
	HashMap<String, String> stringMapL;

	/**
	 * Single callback through which the caller learns that the action is done.
	 */
	public interface ActionCallback {
		void onComplete();
	}

	/**
	 * Filled from the comma-separated company preference in the constructors: index 0 is the
	 * company id, 1 the country and 2 the language. buildPdfParams turns language and country into
	 * lang_code.
	 */
	String companyId = "";
	String country = "";
	String language = "";
	/**
	 * Next note number, given to a duplicated note by copyCreditNoteToDb.
	 */
	String billId = "";
	/**
	 * estimateId and greetingText are written into copied lines as their estimate and invoice
	 * owners. saveUsedTax checks greetingText, then estimateId, then creditNoteId to decide which
	 * document's used-tax list to extend.
	 */
	String estimateId = "";
	String greetingText = "";
	/**
	 * Primary key of the note most recently created by copyCreditNoteToDb. It is reset to an empty
	 * string when that copy fails, which tells the duplicate loop to skip the line and tax copies.
	 */
	String creditNoteId = "";
	ImageInfoStore template;


	/**
	 * Constructor for the trash, delete and restore flows, where accountId is known. It stores the
	 * inputs, loads the company and starts the task last, so every field the task reads is set
	 * before it runs.
	 */
	public InvoiceCopyHelper(Activity activity, int actionCode, int noteType,
							 ArrayList<String> ids, String accountId, ActionCallback listener) {
		this.activity = activity;
		this.actionCode = actionCode;
		this.noteType = noteType;
		this.selectedIds = ids;
		this.listener = listener;
		this.accountId = accountId;
		preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
		appUtils = new AppUtils(activity);

		// getCompanyParts must yield at least three comma-separated parts; with fewer, the index
		// reads below throw ArrayIndexOutOfBoundsException. Example: "12,IN,en" gives companyId
		// 12, country IN and language en.
		String[] parts = AppUtils.getCompanyParts().split(",");
		companyId = parts[0];
		language = parts[2];
		country = parts[1];

		invoiceMap = new HashMap<>();
		attachmentPaths = new ArrayList<>();
		CompanyDetailLoader detailLoader = new CompanyDetailLoader();
		customers = new ArrayList<>();
		invoices = new ArrayList<>();
		invoiceLoader2 = new CreditDetailLoader();
		customerLoader = new PeopleDetailStore();
		keyValueList = new ArrayList<>();
		// Company details come from the preference under companyKey, defaulting to "1". openPdf
		// and buildPdfParams read companies.get(0), so at least one row must load for those paths.
		companies = detailLoader.loadCompanyDetail(activity, preferences.getString(AppConstants.companyKey, "1"), "ONE");
		// Started on the thread-pool executor, so this task runs alongside other AsyncTasks
		// instead of queueing behind them. doInBackground reads the fields set above from that
		// background thread.
		new PdfGenerationTask(ids, actionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Receives the rendered result as a Bitmap for template previews (actionCode 7), or null when
	 * rendering fails.
	 */
	public interface BitmapCallback {
		void onBitmapReady(Bitmap bitmap);
	}

	/**
	 * Created in onPreExecute only when enabled is true and actionCode is not 0. For rendering
	 * codes it stays open until the bridge has written the last file or the page reports an error.
	 */
	ProgressDialog progressDialog;

	private BitmapCallback bitmapCallback;

	/**
	 * Renders the note at pageIndex. It builds a new WebView in the static AppConstants.webView,
	 * loads the local pdfkit.html template, and once the page has loaded calls its invoice_pdf
	 * function with that page's JSON; the page then answers through PdfJsBridge. The bridge calls
	 * this method again on the main thread for each following page, so every page gets a fresh
	 * WebView.
	 */
	private void showPdfPreview() {
		// onPostExecute creates the template file through prepareTemplateFile when it is missing;
		// this URL must point at that file.
		String filePath = "file://" + AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html";
		String imagePath;
		// When an image path is available at selectedIndex, it is saved as productimage.txt in the
		// same PDF folder as the template before the page loads.
		if (imagePaths.size() > 0 && !imagePaths.get(selectedIndex).equalsIgnoreCase("")) {
			imagePath = imagePaths.get(selectedIndex);
			appUtils.saveTextFile(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator, "productimage.txt", imagePath);
		}
		// One-element array so the anonymous WebViewClient can change it. It makes the page data
		// injection happen at most once per WebView, even if onPageFinished fires more than once.
		final boolean[] isWebViewLoaded = {false};
		AppConstants.webView = new WebView(activity);
		WebSettings webSettings = AppConstants.webView.getSettings();
		webSettings.setAllowFileAccess(true);
		PdfJsBridge pdfJsBridge = new PdfJsBridge(activity);
		// The page script reaches the bridge under the name AndroidFunction. JavaScript must be
		// enabled, as set next, for it to call in.
		AppConstants.webView.addJavascriptInterface(pdfJsBridge, "AndroidFunction");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// LOAD_NO_CACHE keeps the WebView from serving a cached copy of the template, so changes
		// to pdfkit.html on disk are picked up on each render.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		// Any console message from the page is treated as a failed render, not only errors. It is
		// reported to Crashlytics, the progress dialog is closed, a template preview gets a null
		// bitmap, and the user is offered a support dialog.
		AppConstants.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// The error text joins the message, a fixed tag, and the source line and file. It
				// replaces the pdf_error placeholder in the error template shown by
				// showErrorMessage.
				String error = cm.message() + "MultipleActionCreditNote" + " -- From line " + cm.lineNumber() + " of " + cm.sourceId();
				AppUtils.showErrorMessage(activity, AppConstants2.EventType.getErrorTemplate().replace("pdf_error", error));
				FirebaseCrashlytics.getInstance().log(" -- From line " + cm.lineNumber() + " message " + cm.message());
				FirebaseCrashlytics.getInstance().recordException(new Throwable(error));
				// The dialog is dismissed only while the activity is alive, because dismissing a
				// dialog whose activity has been destroyed can throw.
				if (progressDialog != null && progressDialog.isShowing()) {
					if (!activity.isDestroyed())
						progressDialog.dismiss();
				}
				// Template previews wait on bitmapCallback, so they must get a null result here to
				// finish. bitmapCallback is set only by the third constructor, the one used with
				// actionCode 7.
				if (actionCode == 7) {
					bitmapCallback.onBitmapReady(null);
				}
				// The first button opens help message 8 through showMessageByCode, and the second
				// only closes the dialog. The labels come from preferences with English defaults.
				appUtils.showAlertDialog(
						activity,
						preferences.getString("AlertKey", "Alert"),
						preferences.getString("PreviewAlertKey", "Preview not generated, Please try again."),
						preferences.getString("SupportTitleKey", "Support"),
						preferences.getString("CancelKey", "Cancel"),
						false, true,
						"no",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								appUtils.showMessageByCode(activity, preferences, 8);
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},
						null, false
				);
				return super.onConsoleMessage(cm);
			}
		});
		// loadUrl returns before the page has loaded, so the WebViewClient set on the next
		// statement is in place when onPageFinished fires.
		AppConstants.webView.loadUrl(filePath);
		AppConstants.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isWebViewLoaded[0]) {
					isWebViewLoaded[0] = true;
					Gson gson = new Gson();
					// pageIndex is turned into the same text key renderPdf used, so the third note
					// is looked up as "2". Gson writes that map as a JSON object.
					String json = gson.toJson(invoiceMap.get(String.valueOf(pageIndex)));
					// The JSON is inserted unquoted, so invoice_pdf receives it as an object
					// literal rather than a string.
					String fileUrl = "javascript:" + "invoice_pdf(" + json + ")";
					AppConstants.webView.loadUrl(fileUrl);
				}
			}
		});
	}

	/**
	 * Target file for the current page. renderPdf sets it when a single note is selected; when
	 * there are several, the bridge sets it from attachmentPaths for each page.
	 */
	String currentFilePath = "";

	String fileTitle = "";
	String fileSuffix = "";

	/**
	 * pageCount is how many pages the bridge renders before dispatching. pageIndex is the page
	 * being rendered, and renderPdf resets it to 0.
	 */
	int pageCount = 0;
	int pageIndex = 0;

	/**
	 * When logo is non-null and the email template uses <attachment>, openPdf attaches logoFile if
	 * it exists on disk.
	 */
	Bitmap logo = null;
	File logoFile = null;

	/**
	 * Entries whose value is "sign1" or "sign2" carry a File in getOther. openPdf attaches those
	 * files when the matching signature tag appears in the template.
	 */
	ArrayList<KeyValueData> keyValueList = new ArrayList<>();

	/**
	 * Base name of the merged file, written as MI/Multiple.pdf under the PDF directory when
	 * several notes are rendered.
	 */
	String mergedFileName = "Multiple";

	int maxPageCount = 4;
	/**
	 * Read by onPreExecute. The template-preview constructor clears it, and actionCode 0 never
	 * shows the dialog either.
	 */
	boolean enabled = true;
	boolean previewEnabled = true;

	/**
	 * Used for actionCode 6: passes the rendered or merged file to FilePrinter with an empty
	 * second argument.
	 */
	private void shareFile(File file) {
		FilePrinter printer = new FilePrinter(activity);
		printer.printFile(file, "");
	}

	/**
	 * Returns the timestamp formatted as yyyy-MM-dd HH:mm:ss, or an empty string for null, blank
	 * or non-positive input. Examples: null gives "", "   " gives "" and "-5" gives "".
	 * Non-numeric text makes Long.parseLong throw NumberFormatException, which is not caught here.
	 */
	private String formatTimestamp(int selectedIndex, String timestamp) {
		if (timestamp == null) {
			return "";
		}
		if (timestamp.trim().length() <= 0) {
			return "";
		} else {
			if (Long.parseLong(timestamp) <= 0) {
				return "";
			} else {
				return AppUtils.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
			}
		}
	}

	/**
	 * Static entry point that onPostExecute uses, through InvoiceCopyHelper.this, to show the
	 * move-to-active dialog after collectTrashedStatuses has found trashed customers or vendors.
	 */
	static void callShowMoveToActiveDialog(InvoiceCopyHelper helper) {
		helper.createDirectories();
	}

	/**
	 * Creates no directories. It asks whether the trashed customers or vendors linked to the
	 * selected notes should be reactivated. Yes reactivates those people and restores the notes;
	 * No restores only the notes. Both branches run between beginTransaction and commitTransaction
	 * and end with listener.onComplete.
	 */
	private void createDirectories() {
		appUtils.showAlertDialog(
				activity,
				preferences.getString("AlertKey", "Alert"),
				preferences.getString("MoveClientToActive", "Do you want to move related Customer/Vendor to active?"),
				preferences.getString("YesKey", "Yes"),
				preferences.getString("NoKey", "No"),
				false, true,
				"no",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatabaseHelper db = new DatabaseHelper(activity);
						db.beginTransaction();
						// pdfPaths maps a person key to a status. Each entry is removed after it
						// is handled, so the map is empty once this loop finishes.
						Iterator<Map.Entry<String, String>> iterator = pdfPaths.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							// "Ctrash" becomes "Cactive", "Vtrash" becomes "Vactive" and "deleted"
							// becomes "active"; an entry with any other value is only removed from
							// the map.
							if (entry.getValue().equals("Ctrash")) {
								db.updatePeopleStatus(entry.getKey().toString(), "Cactive");
							} else if (entry.getValue().equals("Vtrash")) {
								db.updatePeopleStatus(entry.getKey().toString(), "Vactive");
							} else if (entry.getValue().equals("deleted")) {
								db.updatePeopleStatus(entry.getKey().toString(), "active");
							}
							iterator.remove();
						}
						// Every selected note is set back to active. The note is reloaded only to
						// read its sync id and person for the activity entry, so get(0) requires
						// the note to still exist.
						for (int i = 0; i < selectedIds.size(); i++) {
							db.updateRecordStatus(selectedIds.get(i), "active", String.valueOf(noteType));
							AppConstants.isLoading = true;
							invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
							AppConstants.isLoading = false;
							// Credit notes log with the active right and debit notes with the
							// deleted right. The No branch below logs the active right for both.
							if (noteType == 0) {
								db.insertActivity(
										"ACT-" + UUID.randomUUID().toString(),
										preferences.getString(AppConstants.companyKey, "1"),
										selectedIds.get(i),
										ActivityConstants.accessRights.getActiveRight(),
										ActivityConstants.accessRights.getTypeRight(),
										invoices.get(0).getSyncId(),
										invoices.get(0).getTaskName(),
										"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
								);
							} else {
								db.insertActivity(
										"ACT-" + UUID.randomUUID().toString(),
										preferences.getString(AppConstants.companyKey, "1"),
										selectedIds.get(i),
										ActivityConstants.accessRights.getDeletedRight(),
										ActivityConstants.accessRights.getTypeRight(),
										invoices.get(0).getSyncId(),
										invoices.get(0).getTaskName(),
										"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
								);
							}
						}
						// The commit runs only after every person and note update; then the dialog
						// closes and the caller is told to refresh.
						db.commitTransaction();
						dialog.cancel();
						listener.onComplete();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The No branch restores only the notes. The linked people keep their
						// trashed status and pdfPaths is left as it was.
						dialog.cancel();
						DatabaseHelper db = new DatabaseHelper(activity);
						db.beginTransaction();
						for (int i = 0; i < selectedIds.size(); i++) {
							db.updateRecordStatus(selectedIds.get(i), "active", String.valueOf(noteType));
							AppConstants.isLoading = true;
							invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
							db.insertActivity(
									"ACT-" + UUID.randomUUID().toString(),
									preferences.getString(AppConstants.companyKey, "1"),
									selectedIds.get(i),
									ActivityConstants.accessRights.getActiveRight(),
									ActivityConstants.accessRights.getTypeRight(),
									invoices.get(0).getSyncId(),
									invoices.get(0).getTaskName(),
									"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
							);
							AppConstants.isLoading = false;
						}
						db.commitTransaction();
						listener.onComplete();
					}
				},
				null, false
		);
	}

	/**
	 * imagePaths and selectedIndex choose the image whose path showPdfPreview saves to
	 * productimage.txt.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	private String customTitle = "";
	private int selectedIndex = 0;
	/**
	 * Read from the combine_pdf setting for category 4 (credit) or 18 (debit), type 2. When it is
	 * 1, openPdf shares only the given file instead of one file per note.
	 */
	private int combinePdf = 0;

	/**
	 * Case-sensitive substring test: "IGST 18%" and "CESS" match, but "igst" does not.
	 */
	private boolean isIgstCgstOrCess(String description) {
		return description.contains("IGST") || description.contains("CGST") || description.contains("CESS");
	}

	/**
	 * Case-sensitive check for SGST: "SGST 9" matches, "CGST 9" does not.
	 */
	private boolean isSgst(String description) {
		return description.contains("SGST");
	}

	/**
	 * Exact double comparison against a fixed list of rates: 18 and 2.5 pass, 17.99 fails. A rate
	 * produced by arithmetic must land on exactly the same double as the listed literal to be
	 * accepted.
	 */
	private boolean isValidTaxRate(double value) {
		return value == 0 || value == 0.05 || value == 0.1 || value == 0.125 ||
				value == 0.25 || value == 0.5 || value == 0.75 || value == 1 ||
				value == 1.5 || value == 3 || value == 5 || value == 2.5 ||
				value == 6 || value == 7 || value == 7.5 || value == 3.5 ||
				value == 9 || value == 12 || value == 14 || value == 18 ||
				value == 28;
	}

	/**
	 * Loads every selected note and its person into invoices and customers, replacing both fields.
	 * It groups the notes by getAmount and returns true when more than one distinct value occurs:
	 * values "A", "A", "B" form two groups and give true, all-equal values give false. openPdfFile
	 * uses the result to decide whether the viewer offers email.
	 */
	public boolean hasMultipleTaxRates() {
		CreditDetailLoader creditLoader = new CreditDetailLoader();
		PeopleDetailStore peopleStore = new PeopleDetailStore();
		invoices = new ArrayList<>();
		customers = new ArrayList<>();

		for (int i = 0; i < selectedIds.size(); i++) {
			ArrayList<ClientInfo> creditNotes = creditLoader.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
			// get(0) throws IndexOutOfBoundsException when a selected id no longer loads.
			invoices.add(creditNotes.get(0));
		}

		for (int i = 0; i < invoices.size(); i++) {
			ArrayList<PeopleDetail> people = peopleStore.loadPeopleDetails(activity, invoices.get(i).getTaskName(), "ONE", "no");
			customers.add(people.get(0));
		}

		// Grouping relies on streams, which are only available from API 24.
		Map<String, List<ClientInfo>> collect = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			collect = invoices.stream().collect(Collectors.groupingBy(ClientInfo::getAmount));
		}

		return collect.size() > 1;
	}

	/**
	 * Maps a person's key to that person's trashed status ("Ctrash", "Vtrash" or "deleted").
	 * collectTrashedStatuses fills it and the Yes branch of createDirectories empties it.
	 */
	HashMap<String, String> pdfPaths;

	/**
	 * Runs in the background for actionCode 5. For each selected note it loads the note and its
	 * person, and records the person when trashed or deleted. An empty result lets onPostExecute
	 * restore the notes at once; otherwise the user is asked whether to reactivate those people.
	 */
	public void collectTrashedStatuses() {
		pdfPaths = new HashMap<>();
		for (int i = 0; i < selectedIds.size(); i++) {
			AppConstants.isLoading = true;
			invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
			AppConstants.isLoading = false;
			// Notes or people that fail to load are skipped; they do not stop the scan.
			if (invoices.size() > 0) {
				AppConstants.isLoading = true;
				customers = customerLoader.loadPeopleDetails(activity, invoices.get(0).getTaskName(), "ONE", "no");
				AppConstants.isLoading = false;
				if (customers.size() > 0) {
					if (customers.get(0).source.equals("Ctrash") || customers.get(0).source.equals("Vtrash") || customers.get(0).source.equals("deleted")) {
						// A person linked to several notes is recorded once, with the status seen
						// first.
						if (!pdfPaths.containsKey(customers.get(0).pk)) {
							pdfPaths.put(customers.get(0).pk, customers.get(0).source);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the confirmed action to every selected note. For actionCode 0 (trash) the note is
	 * marked deleted, payments made from it are reversed on their invoices and marked deleted, and
	 * its credit balance is reset to unused. For actionCode 4 the note's item lines, attachments,
	 * credits and links are removed. Each note gets an activity entry, the work for one code runs
	 * between beginTransaction and commitTransaction, and any other code does nothing.
	 */
	public void applyBulkAction() {
		if (actionCode == 0) {
			DatabaseHelper db = new DatabaseHelper(activity);
			db.beginTransaction();
			for (int i = 0; i < selectedIds.size(); i++) {
				AppConstants.isLoading = true;
				// The note is loaded first because its sync id, person and amount fields are still
				// needed after the status change.
				invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
				AppConstants.isLoading = false;
				db.updateRecordStatus(selectedIds.get(i), "deleted", String.valueOf(noteType));
				// Payments recorded against this note's id. For each one, the payment amount is
				// taken back from the target invoice's paid amount: paid 150 and payment 50 leave
				// 100.
				List<TablePaymentInfo> payments = db.database.getPaymentDao().getPaymentsByInvoice(selectedIds.get(i));
				for (TablePaymentInfo payment : payments) {
					TableInvoiceInfo invoiceInfo = db.getInvoiceInfo(payment.getPaymentToInvoice());
					if (invoiceInfo.getAmmountPaid() != null && payment.getAmmount() != null) {
						double ammountPaid = invoiceInfo.getAmmountPaid() - payment.getAmmount();
						invoiceInfo.setAmmountPaid(ammountPaid);
					}
					// The invoice's amounts are saved with the status label from SentKey, whether
					// or not the paid amount changed.
					db.updateInvoiceAmounts(invoiceInfo.getPk(), invoiceInfo.getAmmountPaid().toString(), invoiceInfo.getSubTotal().toString(), invoiceInfo.getTotal().toString(), preferences.getString("SentKey", "Sent"));
					// The payment is marked deleted with the current time; the row itself is not
					// removed.
					db.database.getPaymentDao().markPaymentsDeleted(System.currentTimeMillis(), payment.getPk().toString());
				}
				for (ClientInfo creditDetail : invoices) {
					// getDescription and getCode are parsed and summed into the note's new
					// balance, e.g. 70 + 30 = 100, which is saved with 0.0 used and the Unused
					// label. Empty or non-numeric text throws NumberFormatException out of this
					// method.
					double creditAmount = Double.parseDouble(creditDetail.getDescription());
					double balanceAmount = Double.parseDouble(creditDetail.getCode());
					double totalCredit = creditAmount + balanceAmount;
					db.updateCreditBalance(selectedIds.get(i), totalCredit, 0.0, preferences.getString("UnusedKey", "Unused"));
				}
				// Credit notes log with the active right and debit notes with the deleted right.
				// The action right is restore here for trash and unused below for delete.
				if (noteType == 0) {
					db.insertActivity(
							"ACT-" + UUID.randomUUID().toString(),
							preferences.getString(AppConstants.companyKey, "1"),
							selectedIds.get(i),
							ActivityConstants.accessRights.getActiveRight(),
							ActivityConstants.accessRights.getRestoreRight(),
							invoices.get(0).getSyncId(),
							invoices.get(0).getTaskName(),
							"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
					);
				} else {
					db.insertActivity(
							"ACT-" + UUID.randomUUID().toString(),
							preferences.getString(AppConstants.companyKey, "1"),
							selectedIds.get(i),
							ActivityConstants.accessRights.getDeletedRight(),
							ActivityConstants.accessRights.getRestoreRight(),
							invoices.get(0).getSyncId(),
							invoices.get(0).getTaskName(),
							"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
					);
				}
			}
			db.commitTransaction();
		} else if (actionCode == 4) {
			// For delete, the four delete calls are keyed by the note's id. The note is loaded
			// beforehand because the log entry needs its sync id and person.
			DatabaseHelper db = new DatabaseHelper(activity);
			db.beginTransaction();
			for (int i = 0; i < selectedIds.size(); i++) {
				AppConstants.isLoading = true;
				invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
				AppConstants.isLoading = false;
				db.deleteItems(selectedIds.get(i));
				db.deleteAttachments(selectedIds.get(i));
				db.deleteCredits(selectedIds.get(i));
				db.deleteLinks(selectedIds.get(i));
				if (noteType == 0) {
					db.insertActivity(
							"ACT-" + UUID.randomUUID().toString(),
							preferences.getString(AppConstants.companyKey, "1"),
							selectedIds.get(i),
							ActivityConstants.accessRights.getActiveRight(),
							ActivityConstants.accessRights.getUnusedRight(),
							invoices.get(0).getSyncId(),
							invoices.get(0).getTaskName(),
							"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
					);
				} else {
					db.insertActivity(
							"ACT-" + UUID.randomUUID().toString(),
							preferences.getString(AppConstants.companyKey, "1"),
							selectedIds.get(i),
							ActivityConstants.accessRights.getDeletedRight(),
							ActivityConstants.accessRights.getUnusedRight(),
							invoices.get(0).getSyncId(),
							invoices.get(0).getTaskName(),
							"", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0
					);
				}
			}
			db.commitTransaction();
		}
	}

    /**
     * Set by mergePdfs from the grouping of the notes; openPdf is called the same way for both
     * values.
     */
    boolean sameCustomer = true;
    /**
     * Used as a set of the notes' primary keys: openPdfFile adds each key once with an empty value
     * and hands the map to the viewer as "pk".
     */
    HashMap<String, String> primaryKeyMap;
    HashMap<String, String> detailsMap;


    /**
     * Joins the files in attachmentPaths, in order, into outputFileUri with PDFBox, then continues
     * by actionCode: 1 goes to openPdf, 6 to shareFile, and 3 or any other code to openPdfFile.
     * Merge errors are only printed, and the dispatch still runs.
     */
    public void mergePdfs(File outputFileUri) {
        try {
            PDFMergerUtility PDFmerger = new PDFMergerUtility();
            for (String path : attachmentPaths) {
                PDFmerger.addSource(path);
            }

            FileOutputStream fos = new FileOutputStream(outputFileUri);

            try {
                PDFmerger.setDestinationStream(fos);
                // setupTempFileOnly makes PDFBox buffer through temporary files instead of the
                // heap, which keeps memory use flat when many notes are merged.
                PDFmerger.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());
            } finally {
                // Closing in finally releases the output file even when the merge throws.
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For actionCode 1, the notes and their people are reloaded and grouped by getAmount to
        // set sameCustomer before openPdf runs.
        if (actionCode == 1) {
            CreditDetailLoader invoiceLoader2 = new CreditDetailLoader();
            PeopleDetailStore customerLoader = new PeopleDetailStore();
            invoices = new ArrayList<>();
            customers = new ArrayList<>();
            for (int i = 0; i < selectedIds.size(); i++) {
                invoices.add(invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "").get(0));
            }

            for (int i = 0; i < invoices.size(); i++) {
                customers.add(customerLoader.loadPeopleDetails(activity, invoices.get(i).getTaskName(), "ONE", "no").get(0));
            }

            Map sameStuff = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sameStuff = invoices.stream().collect(Collectors.groupingBy(ClientInfo::getAmount));
            } else {
                for (ClientInfo item : invoices) {
                    item.getAmount();
                }
            }

            if (sameStuff.size() > 1) {
                sameCustomer = false;
                openPdf(outputFileUri, false);
            } else {
                sameCustomer = true;
                openPdf(outputFileUri, false);
            }
        } else if (actionCode == 3) {

            openPdfFile(outputFileUri);

        } else if (actionCode == 6) {

            shareFile(outputFileUri);

        } else {
            openPdfFile(outputFileUri);
        }

    }

    /**
     * Opens the built-in viewer for the rendered file. It walks the selected notes, joins their
     * numbers, names, emails, addresses, notes and terms into comma-separated strings, and sums
     * totals, used and remaining amounts per currency. Everything goes to PDFViewer in a Bundle
     * with request code 4554; inside PDFViewer it only calls listener.onComplete.
     */
    public void openPdfFile(File file) {

        // The per-currency maps are recreated on every call, so sums never carry over between
        // runs.
        totals = new HashMap<>();
        paid = new HashMap<>();
        balanceAmounts = new HashMap<>();
        primaryKeyMap = new HashMap<>();

        String data = "", pk = "", title = "", note = "", terms = "", address = "", invoiceText = "", subject = "", email = "", fname = "";
        String cust_fname = "", cust_lname = "", org = "";
        double amount = 0.00;

        double credit_used = 0.00;
        double credit_remains = 0.00;

        // Every value below accumulates across the loop. A value that names only one note, such as
        // amount, reflects the final pass.
        for (int i = 0; i < selectedIds.size(); i++) {
            AppConstants.isFetching = true;
            invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
            customers = customerLoader.loadPeopleDetails(activity, invoices.get(0).getTaskName(), "ONE", "no");
            AppConstants.isFetching = false;

            // Sync ids are joined with commas, e.g. "CN1" and then "CN1,CN2". The result becomes
            // the viewer's "state" extra and part of the subject and file name.
            data = data.equalsIgnoreCase("") ? invoices.get(0).getSyncId() : data + "," + invoices.get(0).getSyncId();

            // Adds each primary key once; the empty value is ignored.
            if (!primaryKeyMap.containsKey(invoices.get(0).getPrimaryKey())) {
                primaryKeyMap.put(invoices.get(0).getPrimaryKey(), "");
            }

            if (noteType == 1) {
                invoiceText = activity.getResources().getString(R.string.debitnote_one);
            } else {
                invoiceText = activity.getResources().getString(R.string.creditnote_one);
            }

            // The subject is rebuilt on every pass, so the last version, which names all notes, is
            // the one sent. getFileName opens the database on each pass.
            subject = invoiceText + "- " + data + " from " + getFileName();

            // File name from the joined ids with "/" replaced by "_": ids "CN/1,CN/2" give "Credit
            // Note-CN_1,CN_2" for a credit note.
            fname = noteType == 1 ? "Debit Note-" + data : "Credit Note-" + data;

            fname = fname.replaceAll("/", "_");

            // An empty or null total is replaced by "0.0" so the parse below succeeds.
            if (invoices.get(0).getExtraTwo() == null || invoices.get(0).getExtraTwo().equalsIgnoreCase("")) {
                invoices.get(0).setExtraTwo("0.0");
            }

            // Rounding mode comes from the key isroundoff in the note's address JSON, through
            // parseRoundOff. A missing key or bad JSON leaves 0.
            int PointerVal = 0;
            try {
                JSONObject jsonObject = new JSONObject(invoices.get(0).getAddressJson());
                if(jsonObject.has("isroundoff")){
                    String roundOff = jsonObject.getString("isroundoff");
                    PointerVal = AppUtils.parseRoundOff(roundOff);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            amount = Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getExtraTwo(),PointerVal)[0]);

            // the running sums per key are kept in the amount variables themselves
            if (totals.containsKey(invoices.get(0).getExtraKey())) {
                // Example with two notes in one currency, totals 40 and 60: the first pass stores
                // 40, and the second computes 60 + 40 = 100 and stores 100. After the loop, amount
                // holds the sum for the last note's currency only, and that value goes into the
                // bundle's "amount".
                amount = amount + Double.parseDouble(totals.get(invoices.get(0).getExtraKey()));
                totals.put(invoices.get(0).getExtraKey(), String.valueOf(amount));
            } else {
                totals.put(invoices.get(0).getExtraKey(), String.valueOf(amount));
            }

            // The used amount comes from getCode with the same rounding. It is then summed per
            // currency in paid, the same way as the totals above.
            if (invoices.get(0).getCode() != null && !invoices.get(0).getCode().equalsIgnoreCase("")) {
                credit_used = Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getCode(),PointerVal)[0]);
            }

            if (paid.containsKey(invoices.get(0).getExtraKey())) {
                credit_used = credit_used + Double.parseDouble(paid.get(invoices.get(0).getExtraKey()));
                paid.put(invoices.get(0).getExtraKey(), String.valueOf(credit_used));
            } else {
                paid.put(invoices.get(0).getExtraKey(), String.valueOf(credit_used));
            }

            // An empty code is set to "0.0" after the used amount is read, so the remaining amount
            // below can parse it.
            if (invoices.get(0).getCode() == null || invoices.get(0).getCode().equalsIgnoreCase("")) {
                invoices.get(0).setCode("0.0");
            }

            // Remaining is total minus used, e.g. 100 − 30 = 70, then summed per currency in
            // balanceAmounts. credit_remains ends holding the running remainder of the last note's
            // currency.
            credit_remains = Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getExtraTwo(),PointerVal)[0]) - Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getCode(),PointerVal)[0]);


            if (balanceAmounts.containsKey(invoices.get(0).getExtraKey())) {
                credit_remains = credit_remains + Double.parseDouble(balanceAmounts.get(invoices.get(0).getExtraKey()));
                balanceAmounts.put(invoices.get(0).getExtraKey(), String.valueOf(credit_remains));
            } else {
                balanceAmounts.put(invoices.get(0).getExtraKey(), String.valueOf(credit_remains));
            }


            // note joins each note's getTimestamp values and terms joins each getRateType, both
            // comma-separated. They go to the viewer as "note" and "terms".
            note = note.equalsIgnoreCase("") ? (!invoices.get(0).getTimestamp().equals("") || invoices.get(0).getTimestamp() != null ? (invoices.get(0).getTimestamp()) : (note)) : note + "," + (!invoices.get(0).getTimestamp().equals("") || invoices.get(0).getTimestamp() != null ? (invoices.get(0).getTimestamp()) : (""));
            terms = terms.equalsIgnoreCase("") ? (!(invoices.get(0).getRateType()).equals("") || invoices.get(0).getRateType() != null ? (invoices.get(0).getRateType()) : (terms)) : terms + "," + (!(invoices.get(0).getRateType()).equals("") || invoices.get(0).getRateType() != null ? (invoices.get(0).getRateType()) : (""));
            // Each customer adds the first non-empty value of first name, last name or
            // organization. If all three are empty, nothing is appended. The last name is in the
            // person's company slot and the organization in its street slot (lastName holds notes).
            title = title.equalsIgnoreCase("") ? (!(customers.get(0).firstName).equals("") ? (customers.get(0).firstName) : (!(customers.get(0).company).equals("") ? (customers.get(0).company) : ((!(customers.get(0).street).equals("")) ? (customers.get(0).street) : title))) : !(customers.get(0).firstName).equals("") ? title + "," + (customers.get(0).firstName) : (!(customers.get(0).company).equals("") ? title + "," + (customers.get(0).company) : ((!(customers.get(0).street).equals("")) ? title + "," + (customers.get(0).street) : title));
            // Addresses are taken from the person's zip slot and added only when not already in
            // the list, so two notes for one person give one address.
            email = email.equalsIgnoreCase("") ? (customers.get(0).zip) : !appUtils.splitList(email).contains(customers.get(0).zip) ? email + "," + customers.get(0).zip : email;
            // The three name lists keep one entry per note, duplicates included, unlike the email
            // list.
            cust_fname = cust_fname.equalsIgnoreCase("") ? customers.get(0).firstName : cust_fname + "," + customers.get(0).firstName;
            cust_lname = cust_lname.equalsIgnoreCase("") ? customers.get(0).company : cust_lname + "," + customers.get(0).company;
            org = org.equalsIgnoreCase("") ? customers.get(0).street : org + "," + customers.get(0).street;


            // getTaxable values are joined here and sent as the viewer's "date" extra. address
            // joins each person's address, city, state, zip and country with spaces.
            pk = pk.equalsIgnoreCase("") ? invoices.get(0).getTaxable() : pk + "," + invoices.get(0).getTaxable();
            address = address.equalsIgnoreCase("") ? customers.get(0).address + " " + customers.get(0).city + " " + customers.get(0).state + "  " + customers.get(0).zip + " " + customers.get(0).country : address + "," + customers.get(0).address + " " + customers.get(0).city + " " + customers.get(0).state + "  " + customers.get(0).zip + " " + customers.get(0).country;


        }


        Bundle b = new Bundle();

        // comingFrom tells the viewer the document kind: 4 for credit notes, 18 for debit notes.
        if (noteType == 0)
            b.putInt("comingFrom", 4);
        else
            b.putInt("comingFrom", 18);

        b.putSerializable("pk", primaryKeyMap);
        // Only the first selected id is sent as uniqueId.
        b.putString("uniqueId", selectedIds.get(0));
        b.putString("title", title);
        b.putString("text", invoiceText);
        b.putString("AmountDue", "");
        b.putString("dueDate", "");
        // Extra names differ from the variable names: "date" carries the joined getTaxable values
        // and "state" the joined sync ids.
        b.putString("date", pk);
        b.putString("amount", String.valueOf(amount));
        b.putString("note", note);
        b.putString("terms", terms);
        b.putString("address", address);
        b.putString("subject", subject);
        b.putString("state", data);
        b.putString("email", email);
        b.putString("fname", fname);
        b.putString("currencyCode", "");
        b.putString("selectedCurrency", "");
        b.putString("heading", "");
        b.putString("cust_fname", cust_fname);
        b.putString("cust_lname", cust_lname);
        b.putString("org", org);
        b.putString("credit_used", String.valueOf(credit_used));
        b.putString("credit_remains", String.valueOf(credit_remains));
        b.putString("currencySymbol", "");
        b.putString("currencyCode", "");
        b.putString("acceptedPayment", "");
        b.putSerializable("totalHashmap", totals);
        b.putSerializable("paidHashmap", paid);
        b.putSerializable("dueHashmap", balanceAmounts);


        // The authority must match the FileProvider the app declares. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        Uri uriToUse2 = FileProvider.getUriForFile(
                activity,
                "com.evdedor.timetracker.provider",
                file);

        Intent fileIntent = new Intent(activity, PDFViewer.class);
        // The per-note file paths go along as filesURI. For a single note, renderPdf keeps the
        // path in currentFilePath rather than this list.
        fileIntent.putExtra("filesURI", attachmentPaths);
        fileIntent.putExtra("pathUri", uriToUse2);
        fileIntent.putExtra("path", file.getAbsolutePath());
        fileIntent.putExtras(b);
        // showEmail is true when the email_server preference names the in-app mail server;
        // otherwise it is true only when hasMultipleTaxRates finds a single group. That call
        // reloads invoices and customers from the database.
        fileIntent.putExtra("showEmail", preferences.getString("email_server", preferences.getString("DefaultKey", "System Default")).equals("Moon Mail Server") ? Boolean.TRUE : Boolean.valueOf(!hasMultipleTaxRates()));

        // Already inside the viewer, so no new viewer is started and the caller just refreshes.
        if (activity instanceof PDFViewer) {
            listener.onComplete();
        } else {
            activity.startActivityForResult(fileIntent, 4554);
        }

    }

    /**
     * Shows the confirmation for trash (actionCode 0) or delete (actionCode 4) and runs
     * applyBulkAction when confirmed. With a non-empty accountId it first checks whether any
     * selected note is in use. A used note blocks delete with a message whose single OK button
     * just closes it; trash clears that flag and goes ahead. With an empty accountId the trash
     * question is asked without that check.
     */
    public void confirmTrash() {
        boolean usedId = false;
        if (!accountId.equals("")) {
            DatabaseHelper db = new DatabaseHelper(activity);
            db.openDatabase();
            // a note that is already in use cannot be trashed or deleted
            for (int i = 0; i < selectedIds.size(); i++) {
                // Stops at the first note with a positive usage count; one used note is enough to
                // block the whole delete.
                int count = db.countUsage(selectedIds.get(i));
                if (count > 0) {
                    usedId = true;
                    break;
                }
            }
            db.closeDatabase();

            String text = "";
            // Trash of credit notes appends " #", accountId and "?" to the message, giving e.g.
            // "…Credit Note #12?".
            if (actionCode == 0 && noteType == 0) {
                text = preferences.getString("MoveCrediNoteToTrashKey", "Are you sure you want to move to Trash Credit Note") + " #" + accountId + "?";
                usedId = false;
            } else if (actionCode == 0 && noteType == 1) {
                // For debit notes the id goes in by replacing "?" in the stored message: "Trash
                // Debit Note?" becomes "Trash Debit Note #12?". The default text has no "?", so it
                // is shown without the id.
                text = preferences.getString("DebitNoteTrashMsgKey", "Are you sure you want to move to Trash Debit Note").replace("?", " #" + accountId + "?");
                usedId = false;
            } else if (actionCode == 0) {
                if (usedId) {
                    if (noteType == 0)
                        text = preferences.getString("CreditNoteDeleteAllowKey", "Credit Notes already in use so not able to move it to trash.") ;
                    else
                        text = preferences.getString("DebitNoteUsedDeleteMsgKey", "Debit Notes already in use so not able to delete.");
                } else {
                    if (noteType == 0)
                        text = preferences.getString("MoveCrediNoteToTrashKey", "Are you sure you want to move to Trash Credit Note");
                    else
                        text = preferences.getString("DebitNoteTrashMsgKey", "Are you sure you want to move to Trash Debit Note");

                    text += " #" + accountId + "?";
                }
            } else if (actionCode == 4) {
                if (usedId) {
                    if (noteType == 0)
                        text = preferences.getString("CreditNoteDeleteAllowKey", "Credit Notes already in use so not able to move it to trash.");
                    else
                        text = preferences.getString("DebitNoteUsedDeleteMsgKey", "Debit Notes already in use so not able to delete.");
                } else {
                    // DeleteAlertMsg may contain %ld for the note label and %@ for the id: "Delete
                    // %ld%@?" becomes "Delete Credit Note #12?". The default text has neither
                    // placeholder, so it is shown unchanged.
                    if (noteType == 0)
                        text = preferences.getString("DeleteAlertMsg", "Are you sure you want to delete").replace("%ld", preferences.getString("CreditNoteLabelKey", "Credit Note")).replace("%@", " #" + accountId);
                    else
                        text = preferences.getString("DeleteAlertMsg", "Are you sure you want to delete").replace("%ld", preferences.getString("DebitNoteTitleKey", "Debit Note")).replace("%@", " #" + accountId);
                }
            }
            // Effectively-final copy so the anonymous click listener can read the flag.
            boolean finalUsedId = usedId;

            // The positive button reads OK when the notes are in use and Yes otherwise; in the
            // in-use case pressing it only closes the dialog.
            appUtils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
                    text, usedId ? preferences.getString("OkeyKey", "OK") : preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"),
                    false, !usedId, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (finalUsedId) {
                                dialog.cancel();
                            } else {

                                // applyBulkAction runs on the main thread here, inside the click
                                // handler, followed by the refresh callback.
                                applyBulkAction();
                                listener.onComplete();

                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, false);
        } else {

            // Without accountId no usage check runs. A noteType other than 0 or 1 leaves the
            // message empty.
            String text = "";
            if (noteType == 0) {
                text = preferences.getString("MoveCrediNoteToTrashKey", "Are you sure you want to move to Trash Credit Note")+ " ?";
            } else if (noteType == 1) {
                text = preferences.getString("DebitNoteTrashMsgKey", "Are you sure you want to move to Trash Debit Note");
            }

            appUtils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
                    text, preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"),
                    false, true, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            applyBulkAction();
                            listener.onComplete();

                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, false);
        }
    }

    /**
     * Returns the company name stored on the first image-info row whose key is the prefKey
     * preference; openPdfFile puts it in the subject after "from". get(0) requires such a row; if
     * none loads, IndexOutOfBoundsException propagates.
     */
    public String getFileName() {

        String filename = "";

        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDatabase();

        filename = db.getImageInfo(preferences.getString(AppConstants.prefKey, "IMGINFO-" + UUID.randomUUID().toString())).get(0).getCompanyName();

        db.closeDatabase();

        return filename;
    }

    /**
     * Inserts a used-tax row with a new UTAX- id for the current document, appends that id to the
     * JSON array given in taxPK, and stores the array with updateUsedTax under taxTitle. It then
     * appends the same id to the owning document's used-tax array and saves that. The owner is the
     * invoice when greetingText is set, else the estimate, else the credit note.
     */
    public void saveUsedTax(DatabaseHelper db, String taxName, String taxTitle,Double taxRate, String taxPK, String type, String descp, String invoiceExp, String taxCat) {
        String taxUniKey = "UTAX-" + UUID.randomUUID().toString();
        // The current user id must be integer text: "0" is used when none is stored, and any other
        // non-numeric text makes Integer.parseInt throw.
        db.insertTax(taxUniKey,
                "",
                preferences.getString(AppConstants.prefKey, "1"),
                creditNoteId,
                "",
                greetingText,
                estimateId,
                taxTitle,
                taxRate,
                taxName,
                type,
                descp,
                "", String.valueOf(Calendar.getInstance().getTimeInMillis()),
                Integer.parseInt(preferences.getString("current_user_id", "0")),
                Calendar.getInstance().getTimeInMillis(),
                String.valueOf(Calendar.getInstance().getTimeInMillis()), 0,
                false,
                invoiceExp,
                taxCat,0,0
        );
        String uniqueKey = taxPK;
        String usedTAX = "";

        JSONArray jsonArray = null;
        try {
            // An empty taxPK gives ["UTAX-n"], and taxPK ["UTAX-a"] gives ["UTAX-a","UTAX-n"]. If
            // taxPK is not a JSON array, the exception is printed and an empty string goes to
            // updateUsedTax.
            if (uniqueKey == null || uniqueKey.equals("")) {
                jsonArray = new JSONArray();
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            } else {
                jsonArray = new JSONArray(uniqueKey);
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.updateUsedTax(taxTitle, usedTAX);

        // Reads the owner's current list to extend it. When the owner row is not found, uniqueKey
        // still holds taxPK, so the new array is built from that value instead.
        if (!greetingText.equals("")) {
            TableInvoiceInfo tableInvoiceInfo = db.getInvoiceById(greetingText);
            if (tableInvoiceInfo != null) {
                uniqueKey = tableInvoiceInfo.getInvoiceToUsedTax();
            }
        } else if (!estimateId.equals("")) {
            TableEstimateInfo tableEstimateInfo = db.getEstimateById(estimateId);
            if (tableEstimateInfo != null) {
                uniqueKey = tableEstimateInfo.getEstimateToUsedTax();
            }
        } else if (!creditNoteId.equalsIgnoreCase("")) {
            List<TableCreditNoteInfo> tableCreditNoteInfos = db.getCreditNotesById(creditNoteId);
            if(!tableCreditNoteInfos.isEmpty()) {
                uniqueKey = tableCreditNoteInfos.get(0).getCreditToUsedTax();
            }
        }
        // Same append as above: an owner list ["UTAX-x"] becomes ["UTAX-x","UTAX-n"].
        usedTAX = "";
        try {
            if (uniqueKey == null || uniqueKey.equals("")) {
                jsonArray = new JSONArray();
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            } else {
                jsonArray = new JSONArray(uniqueKey);
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is saved on an owner when all three ids are empty.
        if (!greetingText.equals("")) {
            db.updateInvoiceUsedTax(greetingText, usedTAX, false, 0,0);
        } else if (!estimateId.equals("")) {
            db.updateEstimateUsedTax(estimateId, usedTAX, false, 0,0);
        } else if (!creditNoteId.equalsIgnoreCase("")) {
            db.updateCreditUsedTax(creditNoteId, usedTAX, false, 0,0);
        }
    }




    /**
     * Creates a new active note copied from invoices.get(0), which the caller has loaded. It takes
     * the next note number for the note type, inserts the note with status Unused, logs its
     * creation, and copies the first attachment reference. The activity parameter serves the
     * database, while loads use the field this.activity. Any exception sets creditNoteId to an
     * empty string, which the duplicate loop reads as failure.
     */
    public void copyCreditNoteToDb(Activity activity) {
        try {
            long currentTime;
            String rate2;
            ArrayList<String> itemIdArray1 = new ArrayList<>();
            DatabaseHelper db = new DatabaseHelper(activity);
            ArrayList<ImageItem> attachedImageList = new ArrayList<>();
            ArrayList<LineItem> itemLineList = new ArrayList<>();
            AppConstants.isCopyingRecords = true;

            ArrayList<ClientInfo> deleteEstimateDataList = invoiceLoader2.loadCreditDetails(this.activity, "","ALL",
                    this.activity.getResources().getString(R.string.trash), "no", "", "");

            ArrayList<ClientInfo> estDetailList = invoiceLoader2.loadCreditDetails(this.activity, "","ALL",
                    this.activity.getResources().getString(R.string.all), "no", "", "");
            AppConstants.isCopyingRecords = false;
            if (deleteEstimateDataList.size()>0){
                for (int i =0 ;i<deleteEstimateDataList.size();i++){
                    itemIdArray1.add(deleteEstimateDataList.get(i).getPk());
                }
            }

            // Applied or partially applied sources give the copy a second amount of 0; any other
            // status copies the source's description value. The first amount is total minus
            // description: total 100 and description 40 give 60, with 40, or 0 when applied, as
            // the second amount.
            if (invoices.get(0).getInvoicestatus().equals(this.activity.getResources()
                    .getString(R.string.menu_applied)) || invoices.get(0).getInvoicestatus().equals(this.activity.getResources()
                    .getString(R.string.partial))){
                double balceDue = Double.parseDouble(invoices.get(0).getTotal());
                rate2 = "0";
            }else{
                rate2 = invoices.get(0).getDescription();
            }

            currentTime = Calendar.getInstance().getTimeInMillis();

            db.open();

            if(noteType == 0){
                // Credit and debit notes have separate number sequences, chosen by "0" or "1".
                billId = db.getNextNoteNumber("0");
            } else {
                billId = db.getNextNoteNumber("1");
            }

            // Kept in a field so that copyItemLines and copyTaskLines can attach their lines to this
            // note.
            creditNoteId = "CRE-"+UUID.randomUUID().toString();
            db.insertCreditNote(creditNoteId, 1, 1,
                    1, 1, 1, invoices.get(0).getTaskName(), String.valueOf(Calendar.getInstance().getTimeInMillis()), String.valueOf(Calendar.getInstance().getTimeInMillis()),
                    Double.parseDouble(invoices.get(0).getTotal()) - Double.parseDouble(invoices.get(0).getDescription()), Double.parseDouble(rate2), Double.parseDouble(invoices.get(0).getSacCode()),
                    Double.parseDouble(invoices.get(0).getSortOrder()), Double.parseDouble(invoices.get(0).getTotal()), invoices.get(0).getExtraKey(),
                    "", "", "", "", "",
                    invoices.get(0).getNotes(), this.activity.getResources().getString(R.string.menu_unused), invoices.get(0).getRateType(), billId, "", invoices.get(0).getExtraCode(), "",
                    "active", invoices.get(0).getShipping(), "", invoices.get(0).getTag(), "", preferences.getString("current_user_id", "0"),
                    0, Calendar.getInstance().getTimeInMillis(), false, currentTime,
                    currentTime, noteType);

            // The activity entry names the new note and its number, with the create-credit or
            // create-debit right by note type.
            if(noteType == 0){
                db.insertActivityLog("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                        creditNoteId, ActivityConstants.Companion.getCreateCreditNote(), ActivityConstants.Companion.getAdded(), billId,
                        invoices.get(0).getTaskName(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                        0);
            }else{
                db.insertActivityLog("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                        creditNoteId, ActivityConstants.Companion.getCreateDebitNote(), ActivityConstants.Companion.getAdded(), billId,
                        invoices.get(0).getTaskName(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                        0);
            }

            // Only the first attachment is copied, as a reference to the same image item and URL
            // under the new note.
            if(attachments != null && attachments.size()>0){
                db.insertImageInfo("IMGINFO-"+UUID.randomUUID().toString(), 1, 1,
                        preferences.getString(AppConstants.KEY_COMPANY_ID, ""), creditNoteId,"","","","", attachments.get(0).getImageToItem(),
                        "", "4", attachments.get(0).getImageUrl(),
                        preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);
            }
            db.close();

        }catch (Exception e){
            // A failed copy leaves creditNoteId empty, so no lines are attached to a half-created
            // note id.
            creditNoteId = "";
            Log.e("Error in","copyCreditToDB()->"+e.toString());
        }
    }

    /**
     * Copies the item lines of sourceId into new rows owned by creditNoteId. Each copy gets a fresh
     * ITEM- id and a 1-based position in loaded order.
     */
    public void copyItemLines(String sourceId, String bedate){
        // bedate is passed as the loader's last argument; the duplicate loop passes the plural
        // note label there.
        try{

            ExpenseItemLoader itemLoader = new ExpenseItemLoader();
            ArrayList<LineItem> invoicedetailItemlineList = itemLoader.loadItemLines(activity, "", sourceId, bedate);

            DatabaseHelper db = new DatabaseHelper(activity);
            db.open();
            for (int j = 0; j < invoicedetailItemlineList.size(); j++) {
                String uniqueId = "ITEM-" + UUID.randomUUID();
                // Null taxIds become an empty string before the insert and the tax update.
                if(invoicedetailItemlineList.get(j).taxIds == null){
                    invoicedetailItemlineList.get(j).taxIds = "";
                }
                // Position j + 1 keeps the loaded order with 1-based numbering, so the first line
                // gets 1. The new line is owned by creditNoteId and also carries estimateId and
                // greetingText.
                db.insertItemLine(uniqueId, 1, 1, j + 1, invoicedetailItemlineList.get(j).discountType, estimateId,
                        greetingText, invoicedetailItemlineList.get(j).description, invoicedetailItemlineList.get(j).discount, invoicedetailItemlineList.get(j).quantity + "",
                        invoicedetailItemlineList.get(j).unit, invoicedetailItemlineList.get(j).rate + "", invoicedetailItemlineList.get(j).productId, creditNoteId,
                        invoicedetailItemlineList.get(j).itemType,
                        preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false,
                        "","", 0L, 0L, 0.0, "");
                // Tax ids and tax JSON are copied onto the new line unchanged; copyItemLineTaxes
                // makes the used-tax records separately.
                db.updateItemLineTaxes(uniqueId, invoicedetailItemlineList.get(j).taxIds,
                        invoicedetailItemlineList.get(j).taxInfo);

            }

            db.close();
        }catch (Exception e){
            // An error stops the remaining lines and is only logged.
            Log.e("InvoiceDetail","copyItemlineToDB()->"+e.toString());
        }

    }

    /**
     * Copies the task lines of sourceId into new rows owned by creditNoteId, with fresh TASKLINE-
     * ids and 1-based positions.
     */
    public void copyTaskLines(String sourceId, String bdate){

        try{
            TaskLineLoader taskLoader = new TaskLineLoader();
            ArrayList<ContactRecord>billDetailTaskList = taskLoader.loadTaskLines(activity, "", sourceId, bdate);

            String calenderRate = "";
            DatabaseHelper db = new DatabaseHelper(activity);
            db.open();
            for (int j = 0; j < billDetailTaskList.size(); j++) {
                // "NAN" in the country slot becomes rate "0.0", and any other value is copied:
                // "25" stays "25".
                if(billDetailTaskList.get(j).getCountry().equalsIgnoreCase("NAN")){
                    calenderRate = "0.0";
                }else{
                    calenderRate = billDetailTaskList.get(j).getCountry();
                }
                String uniqueId = "TASKLINE-" + UUID.randomUUID();
                if(billDetailTaskList.get(j).getTag().isEmpty())
                    billDetailTaskList.get(j).setTag("");

                db.insertTaskLine(uniqueId, 1, 1, j + 1,
                        billDetailTaskList.get(j).getCode(),
                        estimateId, greetingText,
                        billDetailTaskList.get(j).getTitle(), calenderRate, billDetailTaskList.get(j).getPostcode(),
                        billDetailTaskList.get(j).getWebsite(), billDetailTaskList.get(j).getDate(), "", billDetailTaskList.get(j).getNote(),
                        "",creditNoteId,
                        billDetailTaskList.get(j).getKind(),
                        preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false,
                        0L,0L,"");

                // Tag and extra carry the task line's tax ids and tax JSON; copyTaskLineTaxes
                // records the used taxes separately.
                db.updateTaskLineTaxes(uniqueId, billDetailTaskList.get(j).getTag(), billDetailTaskList.get(j).getExtra());

            }

            db.close();
        }catch (Exception e){
            Log.e("Error in","copyTasklineToDB()->"+e.toString());
        }

    }

    /**
     * Records every tax used by the item lines of sourceId: the ids in a line's taxInfo JSON, or
     * its comma-separated taxIds when taxInfo is empty.
     */
    public void copyItemLineTaxes(String sourceId, String cdate){
        try{
            ExpenseItemLoader itemLoader = new ExpenseItemLoader();
            ArrayList<LineItem>itemLines  = itemLoader.loadItemLines(activity, "", sourceId, cdate);
            ArrayList<String>splittedTxtItems;


            for (int h = 0; h < itemLines.size(); h++) {

                // Item lines default to tax type "1" when neither the JSON nor a tax supplies one;
                // task lines start with an empty type instead.
                String taxType = "1";
                ArrayList<String> taxArrayTemp = new ArrayList<>();
                ArrayList<String> taxArrayTemp2 = new ArrayList<>();
                if (itemLines.get(h).taxInfo != null && !itemLines.get(h).taxInfo.equalsIgnoreCase("")) {
                    try {
                        // Example: taxInfo {"Tax1":["T1","T2"],"taxType":"2"} yields ids T1 and T2
                        // with type "2". A JSON without "Tax1" yields no ids. A missing taxType
                        // throws before the ids are read, so that line records no taxes.
                        JSONObject actualobj = new JSONObject(itemLines.get(h).taxInfo);

                        if (actualobj.has("Tax1")) {
                            JSONArray json_array;
                            json_array = actualobj.getJSONArray("Tax1");
                            taxType = actualobj.getString("taxType");
                            for (int z = 0; z < json_array.length(); z++) {
                                taxArrayTemp.add(json_array.getString(z));
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    if (itemLines.get(h).taxIds != null && !itemLines.get(h).taxIds.equalsIgnoreCase("")) {
                        // The comma-separated fallback trims the whole string and each part: " T1,
                        // T2 " gives T1 and T2.
                        splittedTxtItems = new ArrayList<>(Arrays.asList(itemLines.get(h).taxIds.trim().split(",")));
                        for (int p = 0; p < splittedTxtItems.size(); p++) {
                            taxArrayTemp.add(splittedTxtItems.get(p).trim());
                        }
                    }
                }

                TaxInfoLoader taxLoader = new TaxInfoLoader();

                if (taxArrayTemp.size() > 0) {
                    for (int tx = 0; tx < taxArrayTemp.size(); tx++) {

                        // Each id is looked up under usedtaxtocreditnote for the source. get(0)
                        // throws when nothing is found, and the outer catch then skips all
                        // remaining lines too.
                        ArrayList<TaxItem> usedTaxLst = taxLoader.loadTaxes(activity, "usedtaxtocreditnote", sourceId, taxArrayTemp.get(tx));

                        // An empty type from the JSON is replaced by the first found tax's
                        // percentage value.
                        if (taxType.equalsIgnoreCase("")) {
                            taxType = usedTaxLst.get(0).getPercentage();
                        }

                        // group taxes also store each of their member taxes
                        if (usedTaxLst.get(0).getType().equalsIgnoreCase("G")) {
                            // Member ids come from the group's extra1 through splitGroupTaxIds.
                            // Each member is saved with its own id as both title and key.
                            ArrayList<String> getGroupTaxIdIntoArray = appUtils
                                    .splitGroupTaxIds(usedTaxLst.get(0).getExtra1());

                            for (int z = 0; z < getGroupTaxIdIntoArray.size(); z++) {
                                ArrayList<TaxItem> usedTaxLst2 = taxLoader.loadTaxes(activity, "usedtaxtocreditnote", sourceId, getGroupTaxIdIntoArray.get(z));

                                // Each save opens and closes its own DatabaseHelper.
                                DatabaseHelper db = new DatabaseHelper(activity);
                                db.open();
                                saveUsedTax(db, usedTaxLst2.get(0).getName(), usedTaxLst2.get(0).getId(),
                                        Double.parseDouble(usedTaxLst2
                                                .get(0).getRate()),
                                        usedTaxLst2.get(0).getId(), usedTaxLst2.get(0).getPercentage(), taxType,
                                        usedTaxLst2.get(0).getExtra1(), usedTaxLst2.get(0).getExtra3());
                                db.close();
                            }

                        }
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        // The tax itself, group or not, is saved after any members, with the id
                        // from the line as its title and the loaded tax's id as its key.
                        saveUsedTax(db, usedTaxLst.get(0).getName(), taxArrayTemp.get(tx),
                                Double.parseDouble(usedTaxLst
                                        .get(0).getRate()),
                                usedTaxLst.get(0).getId(),
                                usedTaxLst.get(0).getPercentage(),
                                taxType,
                                usedTaxLst.get(0).getExtra1(), usedTaxLst.get(0).getExtra3());
                        db.close();

                    }
                }


            }
        }catch (Exception e){
            Log.e("InvoiceDetail","copyItemlineTAXToDB()->"+e.toString());
        }
    }

    /**
     * Records every tax used by the task lines of cid. Like copyItemLineTaxes, this also saves ids
     * from the comma-separated taxIds when taxInfo is empty.
     */
    public void copyTaskLineTaxes(String cid, String cedate){
        try{

            TaskLineLoader taskLoader = new TaskLineLoader();
            ArrayList<ContactRecord>billDetailTaskList = taskLoader.loadTaskLines(activity, "", cid, cedate);

            ArrayList<String>splittedTxtItems;

            TaxInfoLoader taxLoader = new TaxInfoLoader();

            for (int j = 0; j < billDetailTaskList.size(); j++) {

                // Starts empty, so a line whose taxes come from the comma-separated tag takes its
                // type from the first found tax.
                String taxType = "";
                ArrayList<String> taxArrayTemp = new ArrayList<>();
                ArrayList<String> taxArrayTemp2 = new ArrayList<>();
                if (billDetailTaskList.get(j).getExtra() != null && !billDetailTaskList.get(j).getExtra().equalsIgnoreCase("")) {
                    try {
                        // Same JSON shape as for item lines, read from the task line's extra.
                        JSONObject actualobj = new JSONObject(billDetailTaskList.get(j).getExtra());

                        if (actualobj.has("Tax1")) {
                            JSONArray json_array;
                            json_array = actualobj.getJSONArray("Tax1");
                            taxType = actualobj.getString("taxType");
                            for (int z = 0; z < json_array.length(); z++) {
                                taxArrayTemp.add(json_array.getString(z));
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    if (billDetailTaskList.get(j).getTag() != null && !billDetailTaskList.get(j).getTag().equalsIgnoreCase("")) {
                        // Tag values are split on commas and trimmed: "T1, T2" gives T1 and T2.
                        splittedTxtItems = new ArrayList<>(Arrays.asList(billDetailTaskList.get(j).getTag().trim().split(",")));
                        for (int k = 0; k < splittedTxtItems.size(); k++) {
                            taxArrayTemp.add(splittedTxtItems.get(k).trim());
                        }
                    }
                }

                if (taxArrayTemp.size() > 0) {
                    for (int tx = 0; tx < taxArrayTemp.size(); tx++) {

                        // Same lookup rule as for item lines: a missing tax ends the copy for all
                        // remaining lines at the outer catch.
                        ArrayList<TaxItem> usedTaxLst = taxLoader.loadTaxes(activity,"usedtaxtocreditnote",cid,taxArrayTemp.get(tx));

                        if (taxType.equalsIgnoreCase("")) {
                            taxType = usedTaxLst.get(0).getPercentage();
                        }

                        // group taxes also store each of their member taxes
                        if (usedTaxLst.get(0).getType().equalsIgnoreCase("G")) {
                            ArrayList<String> getGroupTaxIdIntoArray = appUtils
                                    .splitGroupTaxIds(usedTaxLst.get(0).getExtra1());

                            for (int z = 0; z < getGroupTaxIdIntoArray.size(); z++) {
                                ArrayList<TaxItem> usedTaxLst2 = taxLoader.loadTaxes(activity,"usedtaxtocreditnote",cid,getGroupTaxIdIntoArray.get(z));


                                if (taxType.equalsIgnoreCase("")) {
                                    taxType = usedTaxLst.get(0).getPercentage();
                                }
                                DatabaseHelper db = new DatabaseHelper(activity);
                                db.open();
                                // Members are saved first and the group below, each save on its
                                // own connection.
                                saveUsedTax(db,usedTaxLst2.get(0).getName(), usedTaxLst2.get(0).getId(),
                                        Double.parseDouble(usedTaxLst2
                                                .get(0).getRate()),
                                        usedTaxLst2.get(0).getId(), usedTaxLst2.get(0).getPercentage(), taxType,
                                        usedTaxLst2.get(0).getExtra1(), usedTaxLst2.get(0).getExtra3() );
                                db.close();
                            }

                        }
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        saveUsedTax(db,usedTaxLst.get(0).getName(), taxArrayTemp.get(tx),
                                Double.parseDouble(usedTaxLst
                                        .get(0).getRate()),
                                usedTaxLst.get(0).getId(),
                                usedTaxLst.get(0).getPercentage(),
                                taxType,
                                usedTaxLst.get(0).getExtra1(), usedTaxLst.get(0).getExtra3() );
                        db.close();

                    }
                }

            }

        }catch (Exception e){
            Log.e("InvoiceDetail","copyTasklineToDB()->"+e.toString());
        }
    }

    /**
     * Maps keyed by the note's currency string, each holding a running sum as a decimal string.
     * totals feeds the body <total>. subjectTotals feeds the subject <total>. bodyUsedAmounts and
     * subjectUsedAmounts feed the body and subject <credit_used>/<debit_used>. remainingCreditAmounts
     * feeds the body <credit_remains>. remainingDebitAmounts feeds the subject remains tag for
     * both note types.
     */
    HashMap<String, String> currencyAmounts;
    HashMap<String, String> currencyBalances;
    private ApiRequester apiRequester;
    ArrayList<ImageItem> imageItems;
    /**
     * numberFormat, groupingSeparator and decimalSeparator go unchanged into every formatCurrency
     * call in openPdf; they start empty.
     */
    String numberFormat = "";
    String groupingSeparator = "";
    String decimalSeparator = "";
    /**
     * Settings category for combine_pdf. openPdf switches it to 18 for debit notes, and it stays
     * 18 afterwards.
     */
    int category = 4;
    /**
     * When true, openPdf opens a mail composer; when false, it sends the mail through the server
     * upload instead.
     */
    boolean openMailComposer = true;
    /**
     * Customer phone for the WhatsApp upload. It is set just before the request and read again by
     * the response handler when logging the activity.
     */
    private String mobileNumber = "";
    private app.dashboard.ReportPrinter.PrintCallback pdfCallback;
    private app.dashboard.ReportPrinter.PrintCallback shareCallback;

    /**
     * Builds the email for the rendered notes and hands it off. Notes are grouped by person; for
     * each group, every note's values are filled into the company's body and subject templates,
     * amounts are summed per currency, and a plain HTML body is built. The result is uploaded to
     * WhatsApp when isFromMassAction is true, opened in a composer when openMailComposer is true,
     * and sent by the server mail upload otherwise. body and subject are rebuilt for each note, so
     * the last pass, with all lists gathered so far, is what is sent.
     */
    public void openPdf(File file, Boolean isFromMassAction) {
        totals = new HashMap<>();
        subjectTotals = new HashMap<>();
        bodyUsedAmounts = new HashMap<>();
        subjectUsedAmounts = new HashMap<>();
        remainingCreditAmounts = new HashMap<>();
        remainingDebitAmounts = new HashMap<>();
        // One connection for the whole method, used for signatures and activity logs and closed at
        // the end.
        DatabaseHelper sampleDatabase = new DatabaseHelper(activity);
        sampleDatabase.open();
        new ArrayList<>();
        CreditDetailLoader db = new CreditDetailLoader();
        PeopleDetailStore customerLoader = new PeopleDetailStore();
        invoices = new ArrayList<>();
        customers = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {

            // get(0) throws when a selected id no longer loads.
            invoices.add((ClientInfo) db.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "").get(0));
        }

        for (int i = 0; i < invoices.size(); i++) {
            customers.add(customerLoader.loadPeopleDetails(activity, invoices.get(i).getTaskName(), "ONE", "no").get(0));

        }

        Map<String, List<ClientInfo>> entriesGroupedByQuarter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // groupingBy collects into a HashMap, so the groups are handled in no fixed order.
            // Each group holds the notes of one person key (getTaskName).
            entriesGroupedByQuarter = invoices.stream()
                    .collect(Collectors.groupingBy(ClientInfo::getTaskName));
        } else {
            Iterator<ClientInfo> iterator = invoices.iterator();
            if (iterator.hasNext()) {
                iterator.next().getTaskName();
                throw new NullPointerException();
            }
            entriesGroupedByQuarter = null;
        }

        for (List<ClientInfo> invoiceGroup : entriesGroupedByQuarter.values()) {
            // Sums and joined texts are reset for each group, so each person gets an email of
            // their own.
            totals = new HashMap<>();
            subjectTotals = new HashMap<>();
            bodyUsedAmounts = new HashMap<>();
            subjectUsedAmounts = new HashMap<>();
            remainingCreditAmounts = new HashMap<>();
            remainingDebitAmounts = new HashMap<>();
            ArrayList<String> listIds = new ArrayList<>();
            String StringBillIdAll = "";
            String StringEmailIdOutside = "";
            String allAddresses = "";
            String allBooking_note = "";
            String allNames = "";
            String allLocation = "";
            String body = "";
            String StringUSERNAME = "";
            String subject = "";
            String tags = "";
            String bodyCustomers = "";
            String bodyNotes = "";
            String bodyNumbers = "";
            String subjectNumbers = "";
            String bodyDates = "";
            String bodyDueDates = "";
            String bodyFirstNames = "";
            String bodyOrganizations = "";
            String bodyLastNames = "";
            String subjectTerms = "";
            String subjectDates = "";
            String subjectDueDates = "";
            String grandTotalMain = "0.0";
            // Flags record which template tags appeared: hasPdfFile is reset for every note, the
            // others only for every group.
            int hasPdfFile = 0;
            int hasAttachment = 0;
            int hasSign1 = 0;
            int hasSign2 = 0;
            for (ClientInfo clientInfo : invoiceGroup) {

                AppConstants.loadingForShare = true;
                // Reloaded by primary key, so invoices.get(0) and customers.get(0) below refer to
                // this note and its person.
                invoices = db.loadCreditDetails(activity, clientInfo.getPk(), "ONE", "", "no", "", "");
                customers = customerLoader.loadPeopleDetails(activity, invoices.get(0).getTaskName(), "ONE", "no");
                AppConstants.loadingForShare = false;

                // Note numbers of the group; the server mail path uses them to pick this group's
                // files from attachmentPaths.
                listIds.add(invoices.get(0).getNumber());
                // The email activity is logged here, one entry per note, only when the
                // email_server preference equals "System Default", ignoring case. The contact name
                // is the organization when set, else first and last name (first name "Ann" and
                // last name "Lee" give "Ann Lee"), else the last name alone.
                if (preferences.getString("email_server","").equalsIgnoreCase("System Default")){
                    String clientName;
                    if (customers.get(0).street.equals("")) {
                        if (customers.get(0).firstName.trim().equals("")) {
                            clientName = customers.get(0).company.trim();
                        } else {
                            clientName = customers.get(0).firstName + " " + customers.get(0).company.trim();
                        }
                    } else {
                        clientName = customers.get(0).street;
                    }
                    sampleDatabase.addEmailActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.KEY_COMPANY_ID,"1"), clientInfo.getPk(), noteType == 1 ? ActivityConstants.accessRights.getDebitNoteModule() : ActivityConstants.accessRights.getCreditNoteModule(), ActivityConstants.accessRights.getEmailAction(), invoices.get(0).getNumber(), customers.get(0).pk, "", "", "", clientName, 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0, 0L, 0L);
                }

                // splitCurrency splits the note's currency string into the two values
                // formatCurrency takes; index 0 and index 1 go into separate argument positions
                // below.
                String[] savedValue3 = AppUtils.splitCurrency(invoices.get(0).getExtraKey());
                String firstName = savedValue3[0];
                String lastName = savedValue3[1];

                // Note numbers joined with commas, e.g. "7" and then "7,8". The result is sent as
                // "state" and shown in the HTML body.
                if (StringBillIdAll.equalsIgnoreCase("")) {
                    StringBillIdAll = invoices.get(0).getNumber();
                } else {
                    StringBillIdAll = StringBillIdAll + "," + invoices.get(0).getNumber();
                }

                // Addresses come from the person's zip slot and are added once each. The same
                // check runs again further down and leaves the list unchanged, since the address
                // is already present by then.
                if (StringEmailIdOutside.equalsIgnoreCase("")) {
                    StringEmailIdOutside = customers.get(0).zip;

                } else {
                    List<String> lines = appUtils.splitToList(StringEmailIdOutside);

                    if (!lines.contains(customers.get(0).zip)) {
                        StringEmailIdOutside = StringEmailIdOutside + "," + customers.get(0).zip;
                    }
                }

                // First names joined with commas, one per note; the composer uses the result plus
                // ".pdf" as the file name.
                if (StringUSERNAME.equalsIgnoreCase("")) {
                    StringUSERNAME = customers.get(0).firstName;

                } else {

                    StringUSERNAME = StringUSERNAME + "," + customers.get(0).firstName;
                }

                // Rounding flag from isroundoff in the note's address JSON, 0 when the key is
                // absent or the JSON is bad.
                int is_round_off = 0;
                String pattern = "";
                try {
                    if (invoices.get(0).getAddressJson() != null && !invoices.get(0).getAddressJson().equalsIgnoreCase("")) {
                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(invoices.get(0).getAddressJson());
                        pattern = jsonObject.has("isroundoff")?jsonObject.getString("isroundoff"):"0";
                        is_round_off = Integer.parseInt(pattern);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (invoices.get(0).getTotal()==null || invoices.get(0).getTotal().equalsIgnoreCase("")){
                    invoices.get(0).setExtraTwo("0.0");
                }

                // Grand total kept as text and summed over the group's notes regardless of
                // currency: "0.0" + 25.5 gives "25.5", then + 10 gives "35.5".
                double grandTotal = Double.parseDouble(grandTotalMain) + Double.parseDouble(AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0]);
                grandTotalMain = String.valueOf(grandTotal);

                // Address parts in the order city, state, address, country, zip, one entry per
                // note.
                if (allAddresses.equalsIgnoreCase("")) {
                    allAddresses = customers.get(0).city + " " + customers.get(0).state + " " + customers.get(0).address + "  " + customers.get(0).country + " " + customers.get(0).zip;

                } else {
                    allAddresses = allAddresses + "," + customers.get(0).city + " " + customers.get(0).state + " " + customers.get(0).address + "  " + customers.get(0).country + " " + customers.get(0).zip;
                }

                // Each note adds the first non-empty of first name, last name and organization;
                // with all three empty it adds nothing.
                if (allNames.equalsIgnoreCase("")) {

                    if (!customers.get(0).firstName.equals("")) {
                        allNames = customers.get(0).firstName;

                    } else if (!customers.get(0).company.equals("")) {
                        allNames = customers.get(0).company;

                    } else if (!customers.get(0).street.equals("")) {
                        allNames = customers.get(0).street;
                    }


                } else {
                    if (!customers.get(0).firstName.equals("")) {
                        allNames = allNames + "," + customers.get(0).firstName;

                    } else if (!customers.get(0).company.equals("")) {
                        allNames = allNames + "," + customers.get(0).company;

                    } else if (!customers.get(0).street.equals("")) {
                        allNames = allNames + "," + customers.get(0).street;
                    }
                }

                if (StringEmailIdOutside.equalsIgnoreCase("")) {
                    StringEmailIdOutside = customers.get(0).zip;

                } else {
                    List<String> lines = appUtils.splitToList(StringEmailIdOutside);

                    if (!lines.contains(customers.get(0).zip)) {
                        StringEmailIdOutside = StringEmailIdOutside + "," + customers.get(0).zip;
                    }
                }

                // allLocation joins the non-empty note texts and allBooking_note the non-empty
                // terms; both feed the HTML body and the composer extras.
                if (allLocation.equalsIgnoreCase("")) {

                    if (invoices.get(0).getNotes() != null && !invoices.get(0).getNotes().equals("")) {
                        allLocation = invoices.get(0).getNotes();

                    }


                } else {
                    if (invoices.get(0).getNotes() != null && !invoices.get(0).getNotes().equals("")) {
                        allLocation = allLocation + "," + invoices.get(0).getNotes();

                    }
                }

                if (allBooking_note.equalsIgnoreCase("")) {

                    if (invoices.get(0).getRateType() != null && !invoices.get(0).getRateType().equals("")) {
                        allBooking_note = invoices.get(0).getRateType();

                    }


                } else {
                    if (invoices.get(0).getRateType() != null && !invoices.get(0).getRateType().equals("")) {
                        allBooking_note = allBooking_note + "," + invoices.get(0).getRateType();

                    }
                }

                JSONObject placeQuotesEmailTemplate = null;
                try {
                    // The tag list lives under body_subject → credit_notes or debit_notes → tags.
                    // A parse failure is printed and tags keeps its previous value.
                    String responseEmailTagList = AppUtils.getEmailTemplates(activity);

                    try {
                        JSONObject  jobj = new JSONObject(responseEmailTagList);
                        placeQuotesEmailTemplate = jobj.getJSONObject("body_subject");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (noteType==1) {
                        JSONObject creditTemplate = placeQuotesEmailTemplate.getJSONObject("debit_notes");
                        tags = creditTemplate.getString("tags");
                    }else{
                        JSONObject creditTemplate = placeQuotesEmailTemplate.getJSONObject("credit_notes");
                        tags = creditTemplate.getString("tags");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The company's own body and subject templates for the note type. Null, the text
                // "null" or an empty value falls back to the built-in English template.
                String emailBody;
                String emailSubject;
                if (noteType == 1) {
                    emailBody = companies.get(0).getDebitEmailBody();
                    emailSubject = companies.get(0).getDebitEmailSubject();
                } else {
                    emailBody = companies.get(0).getCreditEmailBody();
                    emailSubject = companies.get(0).getCreditEmailSubject();
                }
                if (noteType == 1) {
                    if (emailBody == null || emailBody.equalsIgnoreCase(null) || emailBody.equalsIgnoreCase("null")
                            || emailBody.equalsIgnoreCase("")) {
                        emailBody = "Dear <vendor> \n\n<notes> \n\nDebit Note #: <debit note#> \nDebit Note Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>";
                    }
                    if (emailSubject == null || emailSubject.equalsIgnoreCase(null) || emailSubject.equalsIgnoreCase("null")
                            || emailSubject.equalsIgnoreCase("")) {
                        emailSubject = "Debit Note  #: <debit note#> From: <company>";
                    }
                } else {
                    if (emailBody == null || emailBody.equalsIgnoreCase(null) || emailBody.equalsIgnoreCase("null")
                            || emailBody.equalsIgnoreCase("")) {
                        emailBody = "Dear <customer> \n\n<notes> \n\nCredit Note #: <credit note#> \nCredit Note Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>";
                    }
                    if (emailSubject == null || emailSubject.equalsIgnoreCase(null) || emailSubject.equalsIgnoreCase("null")
                            || emailSubject.equalsIgnoreCase("")) {
                        emailSubject = "Credit Note #: <credit note#> From: <company>";
                    }
                }
                // The company's signature paths 1 and 2, put in place of <sign1> and <sign2>.
                String signature1 = sampleDatabase.getSignaturePath(companies.get(0).getCompanyId(), "1");
                String signature2 = sampleDatabase.getSignaturePath(companies.get(0).getCompanyId(), "2");
                ArrayList<String> tagList = new ArrayList<>();
                String[] tagParts = tags.split(",");
                for (int i = 0; i < tagParts.length; i++) {
                    tagList.add(tagParts[i]);
                }
                // The number of parts bounds the scan loops: a template with n "<" characters
                // gives at most n + 1 parts, enough passes to reach every tag.
                String[] bodyParts = emailBody.split("<");
                String[] subjectParts = emailSubject.split("<");

                String bodyAttachment = "";
                String bodyPaypal = "";
                String bodyPdfFile = "";
                String bodyCompany = "";
                String bodySign2 = "";
                String bodySign1 = "";
                String bodyRemains = "";
                String bodyStatus = "";
                hasPdfFile = 0;

                // collect the values for each tag found in the body template
                int searchFrom = 0;
                for (int part = 0; part < bodyParts.length; part++) {
                    // Finds the next tag from searchFrom: in "Dear <customer> x", start is 5 and
                    // end is 15, giving "<customer>". After the last tag indexOf returns -1, end
                    // becomes 0, and that pass is skipped.
                    int start = emailBody.indexOf("<", searchFrom);
                    int end = emailBody.indexOf(">", searchFrom) + 1;
                    if (end > start && start != -1 && end != -1) {
                        String tag = emailBody.substring(start, end);
                        // The spelling without a space is treated as the same tag.
                        if (tag.equals("<debitnote#>")) {
                            tag = "<debit note#>";
                        }
                        // Customer and vendor tags take the else branches below; every other tag
                        // stores its value for the replacement phase.
                        if (!tag.equalsIgnoreCase("<customer>") && !tag.equalsIgnoreCase("<vendor>")) {
                            if (tag.equalsIgnoreCase("<notes>")) {
                                // Each note's notes text is added, comma-separated.
                                bodyNotes = bodyNotes.equalsIgnoreCase("")
                                        ? tag.replace("<notes>", invoices.get(0).getNotes())
                                        : bodyNotes + "," + tag.replace("<notes>", invoices.get(0).getNotes());
                            } else if (tag.equalsIgnoreCase("<credit note#>") || tag.equalsIgnoreCase("<debit note#>")) {
                                String number;
                                if (noteType == 1) {
                                    number = tag.replace("<debit note#>", invoices.get(0).getNumber());
                                } else {
                                    number = tag.replace("<credit note#>", invoices.get(0).getNumber());
                                }
                                if (bodyNumbers.equalsIgnoreCase("")) {
                                    bodyNumbers = number;
                                } else {
                                    bodyNumbers = bodyNumbers + "," + number;
                                }
                            } else if (tag.equalsIgnoreCase("<total>")) {
                                // The total is rounded with this note's flag, set to "0.0" when
                                // empty, then summed per currency: two notes in one currency of 40
                                // and 60 give 100 under that currency.
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (totals.containsKey(invoices.get(0).getExtraKey())) {
                                    String previous = totals.get(invoices.get(0).getExtraKey());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    totals.put(invoices.get(0).getExtraKey(), sum);
                                } else {
                                    totals.put(invoices.get(0).getExtraKey(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<terms>")) {
                                // The terms tag only fills allBooking_note when no earlier note
                                // has had terms.
                                String terms = tag.replace("<terms>", invoices.get(0).getRateType());
                                allBooking_note = allBooking_note.equalsIgnoreCase("") ? terms : allBooking_note;
                            } else if (tag.equalsIgnoreCase("<paypal>")) {
                                bodyPaypal = tag.replace("<paypal>", companies.get(0).getPaypalId());
                            } else if (tag.equalsIgnoreCase("<pdf_file>")) {
                                // The tag is replaced by nothing; it only marks that the file
                                // should be attached.
                                bodyPdfFile = tag.replace("<pdf_file>", "");
                                hasPdfFile = 1;
                            } else if (tag.equalsIgnoreCase("<fname>")) {
                                if (bodyFirstNames.equalsIgnoreCase("")) {
                                    bodyFirstNames = tag.replace("<fname>", customers.get(0).firstName);
                                } else {
                                    bodyFirstNames = bodyFirstNames + "," + tag.replace("<fname>", customers.get(0).firstName);
                                }
                            } else if (tag.equalsIgnoreCase("<lname>")) {
                                if (bodyLastNames.equalsIgnoreCase("")) {
                                    bodyLastNames = tag.replace("<lname>", customers.get(0).company);
                                } else {
                                    bodyLastNames = bodyLastNames + "," + tag.replace("<lname>", customers.get(0).company);
                                }
                            } else if (tag.equalsIgnoreCase("<org>")) {
                                if (bodyOrganizations.equalsIgnoreCase("")) {
                                    bodyOrganizations = tag.replace("<org>", customers.get(0).street);
                                } else {
                                    bodyOrganizations = bodyOrganizations + "," + tag.replace("<org>", customers.get(0).street);
                                }
                            } else if (tag.equalsIgnoreCase("<date>")) {
                                bodyDates = bodyDates.equalsIgnoreCase("")
                                        ? tag.replace("<date>", AppUtils.formatDate(invoices.get(0).getEntrydate()))
                                        : bodyDates + "," + tag.replace("<date>", AppUtils.formatDate(invoices.get(0).getEntrydate()));
                            } else if (tag.equalsIgnoreCase("<due_date>")) {
                                if (bodyDueDates.equalsIgnoreCase("")) {
                                    bodyDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoices.get(0).getEntrydate()));
                                } else {
                                    bodyDueDates = bodyDueDates + "," + tag.replace("<due_date>",
                                            AppUtils.formatDate(invoices.get(0).getEntrydate()));
                                }
                            } else if (tag.equalsIgnoreCase("<company>")) {
                                // Company, paypal and signature values are the same for every
                                // note, so later notes just overwrite them.
                                bodyCompany = tag.replace("<company>", companies.get(0).getCompanyName());
                            } else if (tag.equalsIgnoreCase("<sign2>")) {
                                bodySign2 = tag.replace("<sign2>", signature2);
                                hasSign2 = 1;
                            } else if (tag.equalsIgnoreCase("<sign1>")) {
                                bodySign1 = tag.replace("<sign1>", signature1);
                                hasSign1 = 1;
                            } else if (tag.equalsIgnoreCase("<credit_used>") || tag.equalsIgnoreCase("<debit_used>")) {
                                // The used amount (getAmmountpaid) is rounded and summed per
                                // currency into bodyUsedAmounts.
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getAmmountpaid(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (bodyUsedAmounts.containsKey(invoices.get(0).getExtraKey())) {
                                    String previous = bodyUsedAmounts.get(invoices.get(0).getExtraKey());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    bodyUsedAmounts.put(invoices.get(0).getExtraKey(), sum);
                                } else {
                                    bodyUsedAmounts.put(invoices.get(0).getExtraKey(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<credit_remains>")) {
                                String total = AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0];
                                String used = AppUtils.roundAmount(activity, "", invoices.get(0).getAmmountpaid(), is_round_off)[0];
                                // Remaining is total minus used, e.g. 100 − 30 = 70.
                                String remaining = String.valueOf(Double.parseDouble(total) - Double.parseDouble(used));
                                String remainingText = tag.replace("<credit_remains>",
                                        AppUtils.formatCurrency(remaining, lastName, true, true, firstName, true, "",
                                                numberFormat, decimalSeparator, groupingSeparator));
                                String remainingAmount = String.valueOf(Double.parseDouble(total) - Double.parseDouble(used));
                                if (remainingAmount.equalsIgnoreCase("")) {
                                    remainingAmount = "0.0";
                                }
                                // A currency seen before replaces all of bodyRemains with the
                                // formatted running sum (70 and then 50 give 120); a new currency
                                // appends its amount after ", ".
                                if (remainingCreditAmounts.containsKey(invoices.get(0).getExtraKey())) {
                                    String previous = remainingCreditAmounts.get(invoices.get(0).getExtraKey());
                                    String sum = String.valueOf(Double.parseDouble(remainingAmount) + Double.parseDouble(previous));
                                    bodyRemains = tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(sum, savedValue3[1], true, true, savedValue3[0], true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                    remainingCreditAmounts.put(invoices.get(0).getExtraKey(), sum);
                                } else {
                                    bodyRemains = bodyRemains.equalsIgnoreCase("")
                                            ? tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : bodyRemains + ", " + tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator));
                                    remainingCreditAmounts.put(invoices.get(0).getExtraKey(), remainingAmount);
                                }
                            } else if (tag.equalsIgnoreCase("<attachment>")) {
                                bodyAttachment = tag.replace("<attachment>", "");
                                hasAttachment = 1;
                            } else if (tag.equalsIgnoreCase("<status>")) {
                                // Status category is 18 for debit notes and 4 for credit notes.
                                // The status text is computed from the note's status, the group's
                                // running grand total and the used amount.
                                int statusCategory = noteType == 1 ? 18 : 4;
                                bodyStatus = tag.replace("<status>",
                                        appUtils.getStatus(activity, statusCategory, invoices.get(0).getInvoicestatus(), 0L,
                                                Double.parseDouble(grandTotalMain),
                                                Double.parseDouble(invoices.get(0).getAmmountpaid()),
                                                3, companies.get(0).getDateFormat(), companies.get(0).getTimeFormat(),
                                                companies.get(0).getTimeZone())[0].toString());
                            }
                        } else if (!bodyCustomers.equalsIgnoreCase("")) {
                            // A further customer is added only when the name is not already
                            // listed: "Ann Lee" and then "Bo Ray" give "Ann Lee,Bo Ray". The name
                            // is the organization when first and last name are both empty.
                            String name;
                            if (customers.get(0).firstName.equalsIgnoreCase("")
                                    && customers.get(0).company.equalsIgnoreCase("")) {
                                name = customers.get(0).street;
                            } else {
                                name = customers.get(0).firstName + " " + customers.get(0).company;
                            }
                            ArrayList<String> names = appUtils.splitToList(bodyCustomers);
                            if (!(names.contains(tag.replace("<customer>", name))
                                    || names.contains(tag.replace("<vendor>", name)))) {
                                bodyCustomers = noteType == 1 ? bodyCustomers + "," + tag.replace("<vendor>", name)
                                        : bodyCustomers + "," + tag.replace("<customer>", name);
                            }
                        } else if (!customers.get(0).firstName.equalsIgnoreCase("") || !customers.get(0).company.equalsIgnoreCase("")) {
                            if (noteType == 1) {
                                bodyCustomers = tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).company);
                            } else {
                                bodyCustomers = tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).company);
                            }
                        } else if (noteType == 1) {
                            bodyCustomers = tag.replace("<vendor>", customers.get(0).street);
                        } else {
                            bodyCustomers = tag.replace("<customer>", customers.get(0).street);
                        }
                    }
                    searchFrom = end;
                }

                String subjectCustomer = "";
                String subjectNotes = "";
                String subjectAttachment = "";
                String subjectPaypal = "";
                String subjectFirstName = "";
                String subjectLastName = "";
                String subjectOrganization = "";
                String subjectCompany = "";
                String subjectSign2 = "";
                String subjectSign1 = "";
                String subjectPdfFile = "";
                String subjectRemains = "";

                // collect the values for each tag found in the subject template
                searchFrom = 0;
                for (int part = 0; part < subjectParts.length; part++) {
                    int start = emailSubject.indexOf("<", searchFrom);
                    int end = emailSubject.indexOf(">", searchFrom) + 1;
                    if (end > start && start != -1 && end != -1) {
                        String tag = emailSubject.substring(start, end);
                        if (tag.equals("<debitnote#>")) {
                            tag = "<debit note#>";
                        }
                        if (!tag.equalsIgnoreCase("<customer>") && !tag.equalsIgnoreCase("<vendor>")) {
                            if (tag.equalsIgnoreCase("<notes>")) {
                                // Subject tags that carry a single value (notes, names, company,
                                // paypal, signatures) keep only the last note's value; numbers,
                                // terms and dates are joined.
                                subjectNotes = tag.replace("<notes>", invoices.get(0).getNotes());
                            } else if (tag.equalsIgnoreCase("<credit note#>") || tag.equalsIgnoreCase("<debit note#>")) {
                                String number;
                                if (noteType == 1) {
                                    number = tag.replace("<debit note#>", invoices.get(0).getNumber());
                                } else {
                                    number = tag.replace("<credit note#>", invoices.get(0).getNumber());
                                }
                                if (subjectNumbers.equalsIgnoreCase("")) {
                                    subjectNumbers = number;
                                } else {
                                    subjectNumbers = subjectNumbers + "," + number;
                                }
                            } else if (tag.equalsIgnoreCase("<total>")) {
                                // Summed per currency in subjectTotals, separate from the body
                                // sums, so a tag used only in the subject is still counted.
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (subjectTotals.containsKey(invoices.get(0).getExtraKey())) {
                                    String previous = subjectTotals.get(invoices.get(0).getExtraKey());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    subjectTotals.put(invoices.get(0).getExtraKey(), sum);
                                } else {
                                    subjectTotals.put(invoices.get(0).getExtraKey(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<terms>")) {
                                String terms = tag.replace("<terms>", invoices.get(0).getRateType());
                                if (subjectTerms.equalsIgnoreCase("")) {
                                    subjectTerms = terms;
                                } else {
                                    subjectTerms = subjectTerms + "," + terms;
                                }
                            } else if (tag.equalsIgnoreCase("<paypal>")) {
                                subjectPaypal = tag.replace("<paypal>", companies.get(0).getPaypalId());
                            } else if (tag.equalsIgnoreCase("<fname>")) {
                                subjectFirstName = tag.replace("<fname>", customers.get(0).firstName);
                            } else if (tag.equalsIgnoreCase("<lname>")) {
                                subjectLastName = tag.replace("<lname>", customers.get(0).company);
                            } else if (tag.equalsIgnoreCase("<org>")) {
                                subjectOrganization = tag.replace("<org>", customers.get(0).street);
                            } else if (tag.equalsIgnoreCase("<date>")) {
                                if (subjectDates.equalsIgnoreCase("")) {
                                    subjectDates = tag.replace("<date>", AppUtils.formatDate(invoices.get(0).getEntrydate()));
                                } else {
                                    subjectDates = subjectDates + "," + tag.replace("<date>",
                                            AppUtils.formatDate(invoices.get(0).getEntrydate()));
                                }
                            } else if (tag.equalsIgnoreCase("<due_date>")) {
                                if (subjectDueDates.equalsIgnoreCase("")) {
                                    subjectDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoices.get(0).getEntrydate()));
                                } else {
                                    subjectDueDates = subjectDueDates + "," + tag.replace("<due_date>",
                                            AppUtils.formatDate(invoices.get(0).getEntrydate()));
                                }
                            } else if (tag.equalsIgnoreCase("<company>")) {
                                subjectCompany = tag.replace("<company>", companies.get(0).getCompanyName());
                            } else if (tag.equalsIgnoreCase("<sign2>")) {
                                subjectSign2 = tag.replace("<sign2>", signature2);
                            } else if (tag.equalsIgnoreCase("<sign1>")) {
                                subjectSign1 = tag.replace("<sign1>", signature1);
                            } else if (tag.equalsIgnoreCase("<credit_used>") || tag.equalsIgnoreCase("<debit_used>")) {
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getAmmountpaid(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (subjectUsedAmounts.containsKey(invoices.get(0).getExtraKey())) {
                                    String previous = subjectUsedAmounts.get(invoices.get(0).getExtraKey());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    subjectUsedAmounts.put(invoices.get(0).getExtraKey(), sum);
                                } else {
                                    subjectUsedAmounts.put(invoices.get(0).getExtraKey(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<credit_remains>") || tag.equalsIgnoreCase("<debit_remains>")) {
                                String remainingText;
                                if (noteType == 1) {
                                    // Remaining is total minus used, parsed directly without
                                    // rounding: "100" − "30" gives 70.0.
                                    String remaining = String.valueOf(Double.parseDouble(invoices.get(0).getTotal())
                                            - Double.parseDouble(invoices.get(0).getAmmountpaid()));
                                    remainingText = tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(remaining, lastName, true, true, firstName, true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                } else {
                                    String remaining = String.valueOf(Double.parseDouble(invoices.get(0).getTotal())
                                            - Double.parseDouble(invoices.get(0).getAmmountpaid()));
                                    remainingText = tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remaining, lastName, true, true, firstName, true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                }
                                String remainingAmount = String.valueOf(Double.parseDouble(invoices.get(0).getTotal())
                                        - Double.parseDouble(invoices.get(0).getAmmountpaid()));
                                if (remainingAmount.equalsIgnoreCase("")) {
                                    remainingAmount = "0.0";
                                }
                                // Same running-sum rule as in the body: a repeated currency
                                // replaces subjectRemains with the formatted sum, and a new one
                                // appends.
                                if (remainingDebitAmounts.containsKey(invoices.get(0).getExtraKey())) {
                                    String previous = remainingDebitAmounts.get(invoices.get(0).getExtraKey());
                                    String sum = String.valueOf(Double.parseDouble(remainingAmount) + Double.parseDouble(previous));
                                    subjectRemains = noteType == 1
                                            ? tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(sum, savedValue3[1], true, true, savedValue3[0], true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator))
                                            : tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(sum, savedValue3[1], true, true, savedValue3[0], true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                    remainingDebitAmounts.put(invoices.get(0).getExtraKey(), sum);
                                } else {
                                    subjectRemains = subjectRemains.equalsIgnoreCase("")
                                            ? noteType == 1
                                            ? tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : noteType == 1
                                            ? subjectRemains + ", " + tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : subjectRemains + ", " + tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator));
                                    remainingDebitAmounts.put(invoices.get(0).getExtraKey(), remainingAmount);
                                }
                            } else if (tag.equalsIgnoreCase("<pdf_file>")) {
                                subjectPdfFile = tag.replace("<pdf_file>", "");
                            } else if (tag.equalsIgnoreCase("<attachment>")) {
                                subjectAttachment = tag.replace("<attachment>", "");
                                hasAttachment = 1;
                            }
                        } else if (customers.get(0).firstName.equalsIgnoreCase("") && customers.get(0).company.equalsIgnoreCase("")) {
                            if (noteType == 1) {
                                subjectCustomer = tag.replace("<vendor>", customers.get(0).street);
                            } else {
                                subjectCustomer = tag.replace("<customer>", customers.get(0).street);
                            }
                        } else {
                            subjectCustomer = noteType == 1
                                    ? tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).company)
                                    : tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).company);
                        }
                    }
                    searchFrom = end;
                }

                String bodyText;
                String subjectText;
                // Replacement phase: the collected values are put into the templates. It runs
                // after every note, and only the last run's body and subject are used.
                if (noteType == 1) {
                    bodyText = emailBody.replace("<vendor>", bodyCustomers);
                    subjectText = emailSubject.replace("<vendor>", subjectCustomer);
                } else {
                    bodyText = emailBody.replace("<customer>", bodyCustomers);
                    subjectText = emailSubject.replace("<customer>", subjectCustomer);
                }
                if (bodyNotes.equalsIgnoreCase("")) {
                    // With no notes text, the whole "\n<notes> \n" sequence is removed so no blank
                    // line is left: "Dear X \n\n<notes> \n\nCredit…" becomes "Dear X \n\nCredit…".
                    bodyText = bodyText.replace("\n<notes> \n", bodyNotes);
                } else {
                    bodyText = bodyText.replace("<notes>", bodyNotes);
                }
                subjectText = subjectText.replace("<notes>", subjectNotes);
                if (noteType == 1) {
                    // Debit templates are normalised to "<debit note#>" before the numbers go in.
                    bodyText = bodyText.replace("<debitnote#>", "<debit note#>");
                    subjectText = subjectText.replace("<debitnote#>", "<debit note#>");
                    bodyText = bodyText.replace("<debit note#>", bodyNumbers);
                    subjectText = subjectText.replace("<debit note#>", subjectNumbers);
                } else {
                    bodyText = bodyText.replace("<credit note#>", bodyNumbers);
                    subjectText = subjectText.replace("<credit note#>", subjectNumbers);
                }

                String bodyTotal = "";
                // Each currency's sum is formatted and the results joined with ", ", in the map's
                // iteration order.
                for (Map.Entry<String, String> entry : totals.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    bodyTotal = bodyTotal.equalsIgnoreCase("") ? formatted : bodyTotal + ", " + formatted;
                }
                String subjectTotal = "";
                for (Map.Entry<String, String> entry : subjectTotals.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    subjectTotal = subjectTotal.equalsIgnoreCase("") ? formatted : subjectTotal + ", " + formatted;
                }
                bodyText = bodyText.replace("<total>", bodyTotal);
                subjectText = subjectText.replace("<total>", subjectTotal);
                bodyText = bodyText.replace("<terms>", allBooking_note);
                subjectText = subjectText.replace("<terms>", subjectTerms);
                bodyText = bodyText.replace("<paypal>", bodyPaypal);
                subjectText = subjectText.replace("<paypal>", subjectPaypal);
                bodyText = bodyText.replace("<pdf_file>", bodyPdfFile);
                subjectText = subjectText.replace("<pdf_file>", subjectPdfFile);
                bodyText = bodyText.replace("<attachment>", bodyAttachment);
                subjectText = subjectText.replace("<attachment>", subjectAttachment);
                bodyText = bodyText.replace("<fname>", bodyFirstNames);
                subjectText = subjectText.replace("<fname>", subjectFirstName);
                bodyText = bodyText.replace("<lname>", bodyLastNames);
                subjectText = subjectText.replace("<lname>", subjectLastName);
                bodyText = bodyText.replace("<org>", bodyOrganizations);
                subjectText = subjectText.replace("<org>", subjectOrganization);
                bodyText = bodyText.replace("<date>", bodyDates);
                subjectText = subjectText.replace("<date>", subjectDates);
                bodyText = bodyText.replace("<due_date>", bodyDueDates);
                subjectText = subjectText.replace("<due_date>", subjectDueDates);
                bodyText = bodyText.replace("<company>", bodyCompany);
                subjectText = subjectText.replace("<company>", subjectCompany);
                bodyText = bodyText.replace("<sign2>", bodySign2);
                subjectText = subjectText.replace("<sign2>", subjectSign2);
                bodyText = bodyText.replace("<sign1>", bodySign1);
                subjectText = subjectText.replace("<sign1>", subjectSign1);

                // Used amounts are formatted and joined the same way; they replace <credit_used>
                // or <debit_used> depending on the note type.
                String bodyUsed = "";
                for (Map.Entry<String, String> entry : bodyUsedAmounts.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    bodyUsed = bodyUsed.equalsIgnoreCase("") ? formatted : bodyUsed + ", " + formatted;
                }
                String subjectUsed = "";
                for (Map.Entry<String, String> entry : subjectUsedAmounts.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    subjectUsed = subjectUsed.equalsIgnoreCase("") ? formatted : subjectUsed + ", " + formatted;
                }
                if (noteType == 1) {
                    bodyText = bodyText.replace("<debit_used>", bodyUsed);
                    subjectText = subjectText.replace("<debit_used>", subjectUsed);
                } else {
                    bodyText = bodyText.replace("<credit_used>", bodyUsed);
                    subjectText = subjectText.replace("<credit_used>", subjectUsed);
                }

                for (Map.Entry<String, String> entry : remainingCreditAmounts.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    bodyTotal = bodyTotal.equalsIgnoreCase("") ? formatted : bodyTotal + ", " + formatted;
                }
                for (Map.Entry<String, String> entry : remainingDebitAmounts.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    subjectTotal = subjectTotal.equalsIgnoreCase("") ? formatted : subjectTotal + ", " + formatted;
                }

                if (noteType == 1) {
                    bodyText = bodyText.replace("<debit_remains>", bodyRemains);
                    subjectText = subjectText.replace("<debit_remains>", subjectRemains);
                } else {
                    bodyText = bodyText.replace("<credit_remains>", bodyRemains);
                    subjectText = subjectText.replace("<credit_remains>", subjectRemains);
                }
                // <status> is replaced in the body only.
                body = bodyText.replace("<status>", bodyStatus);
                subject = subjectText;
            }

            // The plain HTML version lists the names, the optional notes, the number list, the raw
            // grand total, the terms and the addresses; the composer paths send it as HtmlBody.
            String noteTitle;
            if (noteType == 1) {
                noteTitle = activity.getResources().getString(com.evdedor.timetracker.R.string.debitnote);
            } else {
                noteTitle = activity.getResources().getString(com.evdedor.timetracker.R.string.creditnote);
            }
            String htmlBody;
            // The notes line is included only when at least one note had notes.
            if (allLocation.equals("")) {
                htmlBody = "<html><body>Dear " + allNames + ",<br><br>" + noteTitle + "#: " + StringBillIdAll + "<br>" + grandTotalMain
                        + "<br><br>" + allBooking_note + "<br>" + allAddresses + "</body></html>";
            } else {
                htmlBody = "<html><body>Dear " + allNames + ",<br><br>" + allLocation + "<br><br>" + noteTitle + "#: " + StringBillIdAll
                        + "<br>" + grandTotalMain + "<br><br>" + allBooking_note + "<br>" + allAddresses + "</body></html>";
            }
            // Falls back to the DefaultKey preference, then to "System Default".
            String emailServer = preferences.getString("email_server", preferences.getString("DefaultKey", "System Default"));
            ArrayList<Uri> fileUris = new ArrayList<>();
            // The condition reduces to hasAttachment set and logo present; logoFile is then added
            // when it exists on disk.
            if ((hasPdfFile != 0 || hasAttachment != 0) && hasAttachment != 0 && logo != null) {
                if (logoFile != null && logoFile.exists()) {
                    attachmentPaths.add(logoFile.getAbsolutePath());
                }
            }
            for (int i = 0; i < keyValueList.size(); i++) {
                // && binds tighter than ||, so a signature file is added when it is sign1 and
                // <sign1> appeared, or when it is sign2 and <sign2> appeared.
                if (keyValueList.get(i).getValue().equals("sign1") && hasSign1 != 0
                        || keyValueList.get(i).getValue().equals("sign2") && hasSign2 != 0) {
                    attachmentPaths.add(((File) keyValueList.get(i).getOther()).getAbsolutePath());
                }
            }
            new DatabaseHelper2(activity);
            DatabaseHelper2 settingsDatabase = new DatabaseHelper2(activity);
            settingsDatabase.open();
            if (noteType == 1) {
                category = 18;
            }
            if (settingsDatabase.hasSetting(category, 2, "combine_pdf")) {
                combinePdf = settingsDatabase.getSetting(category, 2, "combine_pdf");
            }
            settingsDatabase.close();
            // With combine_pdf 1 only the given file is shared; otherwise every path in
            // attachmentPaths is, which by now may include the logo and signature files.
            if (combinePdf == 1 && file != null) {
                fileUris.add(FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file));
            } else {
                for (String path : attachmentPaths) {
                    File attachment = new File(path);
                    fileUris.add(FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", attachment));
                }
            }
            // uri is the given file's content URI, sent as the composer's "Uri" unless the
            // template had neither <pdf_file> nor <attachment>.
            Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file);
            if (isFromMassAction) {
                // Mass action (actionCode 8): uploads the note's file to the WhatsApp upload
                // endpoint. Without WhatsApp installed, only a toast is shown.
                if (AppUtils.isWhatsAppInstalled(activity)) {
                    apiRequester = new ApiRequester(activity, new ResponseListener() {
                        @Override
                        public void onResponse(String result, int requestCode) {
                            try {
                                AppUtils.dismissProgress(activity);
                                JSONObject response = new JSONObject(result);
                                if (response.has("status")) {
                                    // Status 200 shows the server message after 500 ms, logs a
                                    // WhatsApp activity for the note with the phone number, and
                                    // calls onShareFinished. Statuses 202, 400 and 201 only show
                                    // the message.
                                    if (response.getInt("status") == 200) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                                    DatabaseHelper database = new DatabaseHelper(activity);
                                                    database.open();
                                                    if (noteType == 1) {
                                                        database.addWhatsAppActivity("ACT-" + UUID.randomUUID().toString(),
                                                                preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                                                                invoices.get(0).getPk(),
                                                                ActivityConstants.accessRights.getDebitNoteModule(),
                                                                ActivityConstants.accessRights.getWhatsAppAction(),
                                                                invoices.get(0).getNumber(), invoices.get(0).getTaskName(),
                                                                invoices.get(0).getNumber(), "", "", 0, 0,
                                                                Calendar.getInstance().getTimeInMillis(), 0, false, 0,
                                                                mobileNumber.toString());
                                                    } else {
                                                        database.addWhatsAppActivity("ACT-" + UUID.randomUUID().toString(),
                                                                preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                                                                invoices.get(0).getPk(),
                                                                ActivityConstants.accessRights.getCreditNoteModule(),
                                                                ActivityConstants.accessRights.getWhatsAppAction(),
                                                                invoices.get(0).getNumber(), invoices.get(0).getTaskName(),
                                                                invoices.get(0).getNumber(), "", "", 0, 0,
                                                                Calendar.getInstance().getTimeInMillis(), 0, false, 0,
                                                                mobileNumber.toString());
                                                    }
                                                    database.close();
                                                    AppUtils.onShareFinished(activity);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 500L);
                                    } else if (response.getInt("status") == 202) {
                                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    } else if (response.getInt("status") == 400 || response.getInt("status") == 201) {
                                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, Boolean.TRUE);
                    HashMap<String, String> params = new HashMap<>();
                    // The customer's phone and name, from the PeopleDetail slots toPeopleDetails fills
                    // (state: phone, street: organization, company: last name).
                    mobileNumber = customers.get(0).state == null ? "" : customers.get(0).state;
                    // The params name the note's number, total and type, with the pay-now link
                    // turned off.
                    params.put("mobile_no", mobileNumber.toString());
                    params.put("company_id", companies.get(0).getCompanyId().toString());
                    params.put("number", invoices.get(0).getNumber());
                    params.put("total_amount", invoices.get(0).getTotal());
                    if (noteType == 1) {
                        params.put("module_type", "Debit Note");
                    } else {
                        params.put("module_type", "Credit Note");
                    }
                    params.put("paynow_view_link", "");
                    // Contact name is the organization when set, else first and last name,
                    // trimmed.
                    params.put("contact_name", customers.get(0).street.trim().equals("") ? (customers.get(0).firstName + " " + customers.get(0).company).trim() : customers.get(0).street);
                    params.put("note", "");
                    params.put("terms_and_conditions", "");
                    params.put("is_paynow_link", "0");
                    ArrayList<File> files = new ArrayList<>();
                    // The note's own rendered file is uploaded: a single note's is the file given,
                    // several notes' are in attachmentPaths in the order of selectedIds.
                    files.add(selectedIds.size() == 1 ? file : new File(attachmentPaths.get(selectedIds.indexOf(invoices.get(0).getPk()))));
                    apiRequester.uploadFiles(params, files, 1, ApiConstants.WHATSAPP_UPLOAD, true);
                } else {
                    Toast.makeText(activity, "Whatsapp not found!", Toast.LENGTH_LONG).show();
                }
            } else if (openMailComposer) {
                // When the preference names the in-app mail server, CustomEmail opens with the
                // collected texts and files and returns a result under request code 4555.
                if (emailServer.equals("Moon Mail Server")) {
                    Intent intent = new Intent(activity, CustomEmail.class);
                    intent.putExtra("To", StringEmailIdOutside);
                    intent.putExtra("Subject", subject);
                    intent.putExtra("Body", body);
                    if (hasPdfFile == 0 && hasAttachment == 0) {
                        // An empty string means there is nothing to attach, because the template
                        // had neither <pdf_file> nor <attachment>.
                        intent.putExtra("Uri", "");
                    } else {
                        intent.putExtra("Uri", uri);
                    }
                    intent.putExtra("text", noteTitle);
                    // Category 4 for credit notes, 18 for debit notes.
                    if (noteType == 0) {
                        intent.putExtra("category", 4);
                    } else {
                        intent.putExtra("category", 18);
                    }
                    intent.putExtra("pk", selectedIds);
                    // File name from the joined first names, e.g. "Ann,Bo.pdf".
                    intent.putExtra("FileName", StringUSERNAME + ".pdf");
                    intent.putExtra("FileType", "PDF");
                    intent.putExtra("note", allLocation);
                    intent.putExtra("terms", allBooking_note);
                    intent.putExtra("state", StringBillIdAll);
                    intent.putExtra("amount", grandTotalMain);
                    // Cc, Bcc and file name for the note type come from the company and are sent
                    // only when set.
                    if (noteType == 0) {
                        if (companies.get(0).getCreditCc() != null) {
                            intent.putExtra("emailcc", companies.get(0).getCreditCc());
                        }
                        if (companies.get(0).getCreditBcc() != null) {
                            intent.putExtra("emailbcc", companies.get(0).getCreditBcc());
                        }
                        if (companies.get(0).getCreditFileName() != null) {
                            intent.putExtra("fileName", companies.get(0).getCreditFileName());
                        }
                    } else {
                        if (companies.get(0).getDebitCc() != null) {
                            intent.putExtra("emailcc", companies.get(0).getDebitCc());
                        }
                        if (companies.get(0).getDebitBcc() != null) {
                            intent.putExtra("emailbcc", companies.get(0).getDebitBcc());
                        }
                        if (companies.get(0).getDebitFileName() != null) {
                            intent.putExtra("fileName", companies.get(0).getDebitFileName());
                        }
                    }
                    intent.putExtra("font_size", companies.get(0).getFontSize());
                    intent.putExtra("font_style", companies.get(0).getFontStyle());
                    intent.putExtra("HtmlBody", htmlBody);
                    intent.putExtra("path", file.getAbsolutePath());
                    // combine_pdf is read again: with 1 only the given file path is sent,
                    // otherwise the full attachmentPaths list.
                    DatabaseHelper2 combineSettings = new DatabaseHelper2(activity);
                    combineSettings.open();
                    if (noteType == 1) {
                        category = 18;
                    }
                    if (combineSettings.hasSetting(category, 2, "combine_pdf")) {
                        combinePdf = combineSettings.getSetting(category, 2, "combine_pdf");
                    }
                    combineSettings.close();
                    if (combinePdf == 1) {
                        ArrayList<String> combinedFile = new ArrayList<>();
                        combinedFile.add(file.getPath());
                        intent.putExtra("filesURI", combinedFile);
                    } else {
                        intent.putExtra("filesURI", attachmentPaths);
                    }
                    if (noteType == 0) {
                        // Selection "4" for credit notes and "13" for debit notes.
                        intent.putExtra("selection", "4");
                    } else {
                        intent.putExtra("selection", "13");
                    }
                    activity.startActivityForResult(intent, 4555);
                } else {
                    // Otherwise a system share of several PDFs, with body and subject as text
                    // extras and fileUris as the stream list.
                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    intent.setType("application/pdf");
                    intent.putExtra("android.intent.extra.TEXT", body);
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                    // Company-wide Cc and Bcc are set first as one-element arrays. The note-type
                    // lists below replace them when non-empty, because putExtra with the same key
                    // overwrites the earlier value.
                    if (companies.get(0).getBcc() != null && !companies.get(0).getBcc().equalsIgnoreCase("")) {
                        intent.putExtra("android.intent.extra.BCC", new String[]{companies.get(0).getBcc()});
                    }
                    if (companies.get(0).getCc() != null && !companies.get(0).getCc().equalsIgnoreCase("")) {
                        intent.putExtra("android.intent.extra.CC", new String[]{companies.get(0).getCc()});
                    }
                    if (noteType == 0) {
                        if (companies.get(0).getCreditCc() != null && companies.get(0).getCreditCc().size() > 0) {
                            ArrayList<String> ccList = companies.get(0).getCreditCc();
                            // Joining and then splitting on commas turns entries that hold several
                            // addresses into separate ones: ["a,b","c"] becomes ["a","b","c"].
                            intent.putExtra("android.intent.extra.CC",
                                    TextUtils.join(",", ccList.toArray(new String[ccList.size()])).split(","));
                        }
                        if (companies.get(0).getCreditBcc() != null && companies.get(0).getCreditBcc().size() > 0) {
                            ArrayList<String> bccList = companies.get(0).getCreditBcc();
                            intent.putExtra("android.intent.extra.BCC",
                                    TextUtils.join(",", bccList.toArray(new String[bccList.size()])).split(","));
                        }
                    } else {
                        if (companies.get(0).getDebitCc() != null && companies.get(0).getDebitCc().size() > 0) {
                            ArrayList<String> ccList = companies.get(0).getDebitCc();
                            intent.putExtra("android.intent.extra.CC",
                                    TextUtils.join(",", ccList.toArray(new String[ccList.size()])).split(","));
                        }
                        if (companies.get(0).getDebitBcc() != null && companies.get(0).getDebitBcc().size() > 0) {
                            ArrayList<String> bccList = companies.get(0).getDebitBcc();
                            intent.putExtra("android.intent.extra.BCC",
                                    TextUtils.join(",", bccList.toArray(new String[bccList.size()])).split(","));
                        }
                    }
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", fileUris);
                    // Sharing needs a signed-in user, meaning a stored current_user_id that is
                    // neither empty nor "0"; otherwise a login alert is shown.
                    if (preferences.getString("current_user_id", "") != null
                            && !preferences.getString("current_user_id", "").equalsIgnoreCase("")
                            && !preferences.getString("current_user_id", "").equalsIgnoreCase("0")) {
                        // resolveActivity returns null when no installed app accepts this
                        // SEND_MULTIPLE intent.
                        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                            // no mail app can take the files, fall back to the in-app composer
                            Intent customEmail = new Intent(activity, CustomEmail.class);
                            customEmail.putExtra("To", StringEmailIdOutside);
                            customEmail.putExtra("Subject", subject);
                            customEmail.putExtra("Body", body);
                            if (hasPdfFile == 0 && hasAttachment == 0) {
                                customEmail.putExtra("Uri", "");
                            } else {
                                customEmail.putExtra("Uri", uri);
                            }
                            customEmail.putExtra("text", noteTitle);
                            customEmail.putExtra("FileName", StringUSERNAME + ".pdf");
                            customEmail.putExtra("FileType", "PDF");
                            customEmail.putExtra("note", allLocation);
                            customEmail.putExtra("terms", allBooking_note);
                            customEmail.putExtra("state", StringBillIdAll);
                            customEmail.putExtra("amount", grandTotalMain);
                            customEmail.putExtra("emailcc", companies.get(0).getCc());
                            customEmail.putExtra("emailbcc", companies.get(0).getBcc());
                            customEmail.putExtra("font_size", companies.get(0).getFontSize());
                            customEmail.putExtra("font_style", companies.get(0).getFontStyle());
                            customEmail.putExtra("HtmlBody", htmlBody);
                            customEmail.putExtra("path", file.getAbsolutePath());
                            customEmail.putExtra("filesURI", attachmentPaths);
                            customEmail.putExtra("selection", "4");
                            activity.startActivity(customEmail);
                        } else {
                            // With a handler available, a chooser titled from ChooseKey lets the
                            // user pick the app.
                            activity.startActivity(Intent.createChooser(intent, preferences.getString("ChooseKey", "Choose")));
                        }
                    } else {
                        appUtils.showAlert(activity, preferences.getString("AlertKey", "Alert"),
                                preferences.getString("LoginrequeirMsgKey",
                                        "Login is required for this operation, login with your Nimbus ID."),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                }
            } else {
                // Server mail path (openMailComposer false): the sender is the saved getFromEmail,
                // else the signed-in user's email, which is then saved for next time.
                String fromEmail = preferences.getString("getFromEmail", "");
                if (fromEmail.isEmpty()) {
                    fromEmail = preferences.getString("current_user_email", "");
                    preferences.edit().putString("getFromEmail", fromEmail).apply();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("from", fromEmail);
                params.put("to", StringEmailIdOutside);
                params.put("body", body);
                params.put("subject", subject);
                params.put("cc", companies.get(0).getCc());
                params.put("bcc", companies.get(0).getBcc());
                params.put("company", companies.get(0).getCompanyName());
                params.put("app_signature", "1");
                // type "4" and app_signature "1" are sent unchanged for both note types.
                params.put("type", "4");
                apiRequester = new ApiRequester(activity, new ResponseListener() {
                    @Override
                    public void onResponse(String result, int requestCode) {
                        try {
                            AppUtils.dismissProgress(activity);
                            JSONObject response = new JSONObject(result);
                            if (response.has("status")) {
                                // Status 200 shows the server message after 500 ms. Status 202
                                // shows it and posts a retry to the mail URL with request code
                                // 2002. Statuses 400 and 201 only show it. onShareFinished runs
                                // after any parsed response.
                                if (response.getInt("status") == 200) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    }, 500L);
                                } else if (response.getInt("status") == 202) {
                                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    apiRequester.sendRequest(AppUtils.getMailUrl(), 2002, ApiConstants.MAIL_RETRY, true, "POST");
                                } else if (response.getInt("status") == 400 || response.getInt("status") == 201) {
                                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            AppUtils.onShareFinished(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, Boolean.TRUE);
                // only send the pdf files that belong to the notes of this group
                ArrayList<String> groupPaths = new ArrayList<>();
                for (String path : attachmentPaths) {
                    for (String id : listIds) {
                        // Matches the names renderPdf gives the files: "Credit Note # 12.pdf"
                        // contains "# 12.pdf". The leading "# " keeps id 2 from matching the file
                        // of note 12.
                        if (path.contains("# " + id + ".pdf")) {
                            groupPaths.add(path);
                        }
                    }
                }
                ArrayList<File> files = new ArrayList<>();
                for (String path : groupPaths) {
                    files.add(new File(path));
                }
                for (int i = 0; i < files.size(); i++) {
                    AppUtils.formatFileSize(new File(files.get(i).getAbsolutePath()).length());
                }
                // Uploaded with request code 1 to the mail endpoint; the response handler above
                // reports the result.
                apiRequester.uploadFiles(params, files, 1, ApiConstants.MAIL_UPLOAD, true);
            }
        }
        sampleDatabase.close();

    }

    /**
     * Fields are set by the caller before buildPdfParams. activity, companies, preferences and
     * appUtils are used without null checks, and settings is too when actionCode is 7.
     */
    // ── Instance fields ────────────────────────────────────────────────────────
    int reportType = 4;

    /**
     * Builds the parameter map for rendering a PDF with templateName, which the settings are
     * matched by as their company (callers pass the company id). apiData is a JSON string of
     * column flags, used where the template has no setting. When jsonObject is non-null, it
     * supplies colours, margins and font in place of the company's saved sign info. Layout values
     * go into the nested "comman_layout" map.
     */
    public HashMap<String, Object> buildPdfParams(String templateName, String apiData, JSONObject jsonObject) {
        // data is the flat settings map sent to the page; comman_layout holds margins, colours and
        // fonts and is nested under that key.
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> comman_layout = new HashMap<>();

        DatabaseHelper2 databaseHelper2 = new DatabaseHelper2(activity);
        databaseHelper2.open();
        // Most lookups use category 4 type 1 for both note types. A few use reportType, which is
        // switched to 18 for debit notes further down.
        data.put("report_type",4);
        data.put("setting_order","t");
        if (databaseHelper2.hasSetting(4,1,"template_background",templateName))
            data.put("template_background",databaseHelper2.getSettingValue(4,1,"template_background",templateName));
        else
            data.put("template_background",0);
        // reportType is a field that keeps its value between calls: it starts at 4 and is set
        // below. In the first call for a debit note, this lookup and the bank-title lookup use 4;
        // in later calls they use 18.
        if (databaseHelper2.hasSetting(reportType,1,"show_Total_HousrQty",templateName))
            data.put("total_hours_quantity",databaseHelper2.getSettingValue(reportType,1,"show_Total_HousrQty",templateName));
        else
            data.put("total_hours_quantity",0);

        // Set to "1" first, then always overwritten below with the stored setting or 1.
        data.put("Status_on_off","1");
        if (databaseHelper2.hasSetting(4,2,"allow_minus_value",templateName))
            data.put("allow_minus_value",databaseHelper2.getSettingValue(4,2,"allow_minus_value",templateName));
        else
            data.put("allow_minus_value",0);
        if (databaseHelper2.hasSetting(4,1,"Status_on_off",templateName)) {
            data.put("Status_on_off", databaseHelper2.getSettingValue(4, 1, "Status_on_off", templateName));
        }else {
            data.put("Status_on_off", 1);
        }
        data.put("Sum_inline_Discount", databaseHelper2.getSettingValue(4, 1, "Sum_inline_Discount", templateName));
        data.put("Total", databaseHelper2.getSettingValue(4, 1, "Total", templateName));
        data.put("Tax_Per_Value",databaseHelper2.getSettingValue(4,1,"Tax_Per_Value",templateName));
        data.put("shipping_method",databaseHelper2.getSettingValue(4,1,"shipping_method",templateName));
        data.put("Date_format",databaseHelper2.getSettingValue(4,1,"Date_format",templateName));
        data.put("Payment_Details_Invoice",databaseHelper2.getSettingValue(4,1,"Payment_Details_Invoice",templateName));
        if (databaseHelper2.hasSetting(4,1,"V_Lines",templateName))
            data.put("V_Lines",databaseHelper2.getSettingValue(4,1,"V_Lines",templateName));
        else
            data.put("V_Lines",0);
        // Global settings, not tied to the template name.
        data.put("show_sac",databaseHelper2.getGlobalSetting(4,1,"show_sac"));
        data.put("show_hsn",databaseHelper2.getGlobalSetting(4,1,"show_hsn"));
        data.put("T_Notes",databaseHelper2.getSettingValue(4,1,"T_Notes",templateName));
        if (databaseHelper2.hasSetting(4,1,"banks_details_pdf",templateName))
            data.put("banks_details_pdf",databaseHelper2.getSettingValue(4,1,"banks_details_pdf",templateName));
        else
            data.put("banks_details_pdf",1);
        if (databaseHelper2.hasSetting(reportType,1,"banks_details_title_pdf",templateName))
            data.put("t_banks_details_pdf",databaseHelper2.getSettingValue(reportType,1,"banks_details_title_pdf",templateName));
        else
            data.put("t_banks_details_pdf",1);
        if (databaseHelper2.hasSetting(4,1,"TitleAlignment",templateName))
            data.put("TitleAlignment",databaseHelper2.getSettingValue(4,1,"TitleAlignment",templateName));
        else
            data.put("TitleAlignment",0);
        if (databaseHelper2.hasSetting(4,1,"Paypalbtn_alignment",templateName))
            data.put("Paypalbtn_alignment",databaseHelper2.getSettingValue(4,1,"Paypalbtn_alignment",templateName));
        else
            data.put("Paypalbtn_alignment",0);
        data.put("Termsandcondition",databaseHelper2.getSettingValue(4,1,"Termsandcondition",templateName));
        // Stored as Page_No_Alignment but sent as PDF_Page_Number_alignment, with default 2.
        if (databaseHelper2.hasSetting(4,1,"Page_No_Alignment",templateName))
            data.put("PDF_Page_Number_alignment",databaseHelper2.getSettingValue(4,1,"Page_No_Alignment",templateName));
        else
            data.put("PDF_Page_Number_alignment",2);
        data.put("Cust_Mobile",databaseHelper2.getSettingValue(4,1,"Cust_Mobile",templateName));
        if (databaseHelper2.hasSetting(4,1,"Mobile_cont_Alignment",templateName))
            data.put("Mobile_cont_Alignment",databaseHelper2.getSettingValue(4,1,"Mobile_cont_Alignment",templateName));
        else
            data.put("Mobile_cont_Alignment",0);
        data.put("H_Lines",databaseHelper2.getSettingValue(4,1,"H_Lines",templateName));
        data.put("Discount",databaseHelper2.getSettingValue(4,1,"Discount",templateName));
        // The header text always comes from the credit note key, for both note types.
        data.put("str_Header",databaseHelper2.getSettingValue(4,1,"str_CreditNote_Header",templateName));
        data.put("T_Termsandcondition",databaseHelper2.getSettingValue(4,1,"T_Termsandcondition",templateName));
        if (databaseHelper2.hasSetting(4,1,"Terms_Notes_Full_Width",templateName))
            data.put("Terms_Notes_Full_Width",databaseHelper2.getSettingValue(4,1,"Terms_Notes_Full_Width",templateName));
        else
            data.put("Terms_Notes_Full_Width",0);
        data.put("C_Country",databaseHelper2.getSettingValue(4,1,"C_Country",templateName));
        data.put("C_Name_PDF",databaseHelper2.getSettingValue(4,1,"C_Name_PDF",templateName));
        data.put("inline_notes",databaseHelper2.getSettingValue(4,1,"inline_notes",templateName));
        data.put("Vat_no_Cust",databaseHelper2.getSettingValue(4,1,"Vat_no_Cust",templateName));
        data.put("Signature_1",databaseHelper2.getSettingValue(4,1,"Signature_1",templateName));
        data.put("AmountDue",databaseHelper2.getSettingValue(4,1,"AmountDue",templateName));
        data.put("Subtotal",databaseHelper2.getSettingValue(4,1,"Subtotal",templateName));
        data.put("C_Address",databaseHelper2.getSettingValue(4,1,"C_Address",templateName));
        data.put("show_Date",databaseHelper2.getSettingValue(4,1,"show_Date",templateName));
        data.put("Payment_Note",databaseHelper2.getSettingValue(4,1,"Payment_Note",templateName));
        data.put("invoice_hyperlink",databaseHelper2.getSettingValue(4,1,"invoice_hyperlink",templateName));
        data.put("Po_no",databaseHelper2.getSettingValue(4,1,"Po_no",templateName));
        // F_Color is always 1.
        data.put("F_Color", 1);
        data.put("sub_title_alignment",databaseHelper2.getSettingValue(4,1,"sub_title_alignment",templateName));
        data.put("Notes",databaseHelper2.getSettingValue(4,1,"Notes",templateName));
        data.put("Signature_2",databaseHelper2.getSettingValue(4,1,"Signature_2",templateName));
        if (noteType == 1)
            reportType = 18;
        else
            reportType = 4;
        data.put("Signature_2_title",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_2_title",templateName)));
        data.put("Signature_2_name",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_2_name",templateName)));
        data.put("Signature_2_date",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_2_date",templateName)));
        data.put("Signature_1_title",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_1_title",templateName)));
        data.put("Signature_1_name",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_1_name",templateName)));
        if (databaseHelper2.hasSetting(4,1,"PDF_Page_Number",templateName))
            data.put("PDF_Page_Number",databaseHelper2.getSettingValue(4,1,"PDF_Page_Number",templateName));
        else
            data.put("PDF_Page_Number",0);
        if (databaseHelper2.hasSetting(4,1,"B_AddAlignment",templateName))
            data.put("B_AddAlignment",databaseHelper2.getSettingValue(4,1,"B_AddAlignment",templateName));
        else
            data.put("B_AddAlignment",0);
        data.put("Cust_Home",databaseHelper2.getSettingValue(4,1,"Cust_Home",templateName));
        data.put("Cust_Business",databaseHelper2.getSettingValue(4,1,"Cust_Business",templateName));
        data.put("C_Mobile",databaseHelper2.getSettingValue(4,1,"C_Mobile",templateName));
        data.put("C_Fax",databaseHelper2.getSettingValue(4,1,"C_Fax",templateName));
        if (databaseHelper2.hasSetting(4,1,"Email_Cont_Alignment",templateName))
            data.put("Email_Cont_Alignment",databaseHelper2.getSettingValue(4,1,"Email_Cont_Alignment",templateName));
        else
            data.put("Email_Cont_Alignment",0);
        if (databaseHelper2.hasSetting(4,1,"ContactFirstLastName",templateName))
            data.put("ContactFirstLastName",databaseHelper2.getSettingValue(4,1,"ContactFirstLastName",templateName));
        else
            data.put("ContactFirstLastName",0);
        if (databaseHelper2.hasSetting(4,1,"total_in_words",templateName))
            data.put("num_to_word_show",databaseHelper2.getSettingValue(4,1,"total_in_words",templateName));
        else
            data.put("num_to_word_show",0);
        if (databaseHelper2.hasSetting(reportType,1,"hsn_sac_table",templateName))
            data.put("hsn_sac_table",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"hsn_sac_table",templateName)));
        else
            data.put("hsn_sac_table","1");
        data.put("Cust_Fax",databaseHelper2.getSettingValue(4,1,"Cust_Fax",templateName));
        data.put("logo",databaseHelper2.getSettingValue(4,1,"logo",templateName));
        data.put("S_AddAlignment",databaseHelper2.getSettingValue(4,1,"S_AddAlignment",templateName));
        if (databaseHelper2.hasSetting(4,1,"Payment_alignment",templateName))
            data.put("Payment_alignment",databaseHelper2.getSettingValue(4,1,"Payment_alignment",templateName));
        else
            data.put("Payment_alignment",1);
        data.put("Accepted_Pay_Method_Show",databaseHelper2.getSettingValue(4,1,"Accepted_Pay_Method_Show",templateName));
        // The accepted-payment position reuses Payment_alignment, with default 1.
        if (databaseHelper2.hasSetting(4,1,"Payment_alignment",templateName))
            data.put("Accepted_Pay_Method_Position",databaseHelper2.getSettingValue(4,1,"Payment_alignment",templateName));
        else
            data.put("Accepted_Pay_Method_Position",1);
        data.put("Vat_no",databaseHelper2.getSettingValue(4,1,"Vat_no",templateName));
        data.put("Contacts_Email",databaseHelper2.getSettingValue(4,1,"Contacts_Email",templateName));
        data.put("C_Email",databaseHelper2.getSettingValue(4,1,"C_Email",templateName));
        data.put("taxable_amount", databaseHelper2.getSettingValue(4, 1, "taxable_amount", templateName));
        data.put("amount_used", databaseHelper2.getSettingValue(4, 1, "AmountUsed", templateName));
        data.put("amount_remains", databaseHelper2.getSettingValue(4, 1, "AmountRemains", templateName));
        data.put("C_Phone", databaseHelper2.getSettingValue(4, 1, "C_Phone", templateName));
        data.put("Due_Date", databaseHelper2.getSettingValue(4, 1, "Due_Date", templateName));
        data.put("Company_URL", databaseHelper2.getSettingValue(4, 1, "Company_URL", templateName));
        data.put("Include_Outstanding", databaseHelper2.getSettingValue(4, 1, "Include_Outstanding", templateName));
        data.put("Total_Amount", databaseHelper2.getSettingValue(4, 1, "Total_Amount", templateName));
        data.put("Invoice_Number", databaseHelper2.getSettingValue(4, 1, "Invoice_Number", templateName));
        data.put("Reg_No_Cust", databaseHelper2.getSettingValue(4, 1, "Reg.No_Cust", templateName));
        data.put("Reg_No", databaseHelper2.getSettingValue(4, 1, "Reg.No", templateName));
        // Template previews take the full-page and border flags from the first template style,
        // other codes from the company; "1" is used when neither is available.
        if (actionCode == 7) {
            if (templateStyles != null && templateStyles.size() > 0) {
                data.put("full_pdf", templateStyles.get(0).getFullPDFPage());
                data.put("outer_border", templateStyles.get(0).getOuter_border());
            } else {
                data.put("full_pdf", "1");
                data.put("outer_border", "1");
            }
        } else {
            if (companies.size() > 0) {
                data.put("full_pdf", companies.get(0).getFullPdfPage());
                data.put("outer_border", companies.get(0).getOuterBorder());
            } else {
                data.put("full_pdf", "1");
                data.put("outer_border", "1");
            }
        }
        if (databaseHelper2.hasSetting(4, 1, "Reg.No_Alignment", templateName))
            data.put("Reg_No_Alignment", databaseHelper2.getSettingValue(4, 1, "Reg.No_Alignment", templateName));
        else
            data.put("Reg_No_Alignment", 0);
        data.put("Reg_No_Alignment_Cust", databaseHelper2.getSettingValue(4, 1, "Reg.No_Alignment_Cust", templateName));
        data.put("tax_summary_data", databaseHelper2.getSettingValue(4, 1, "Tax_Detail", templateName));
        data.put("append_projectin_invoice", databaseHelper2.getSettingValue(4, 2, "append_project_in_invoice", templateName));
        data.put("CreditNote_no", databaseHelper2.getSettingValue(4, 1, "CreditNote_Number", templateName));

        JSONObject jsonObjectSettingsRaw = new JSONObject();
        // Column flags start from these defaults. Serial number, tax and SKU start empty so that
        // they can fall back to the stored setting later.
        String line_total = "1", line_price = "1", ls_totals = "1", line_hours = "1", line_qty = "1", line_sr_no = "", total_hours_qty = "0", line_discount = "1", line_tax = "", line_sku = "", line_rate = "1", round_off = "0";
        try {
            // Each flag is taken from the stored template setting first, then from the same flag
            // in apiData when non-empty, then from the default. Example: no show_Qty setting and
            // apiData {"show_Qty":"0"} give "0". renderPdf passes "{}", so only settings and
            // defaults apply there.
            JSONObject jsonObject1 = new JSONObject(apiData);
            if (databaseHelper2.hasSetting(4, 1, "show_Line_Total", templateName))
                line_total = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Line_Total", templateName));
            else if (jsonObject1.has("show_Task_Total") && !jsonObject1.getString("show_Task_Total").equalsIgnoreCase(""))
                line_total = jsonObject1.getString("show_Task_Total");
            else
                line_total = "1";
            if (databaseHelper2.hasSetting(4, 1, "show_Discount", templateName))
                line_discount = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Discount", templateName));
            else if (jsonObject1.has("show_Discount") && !jsonObject1.getString("show_Discount").equalsIgnoreCase(""))
                line_discount = jsonObject1.getString("show_Discount");
            else
                line_discount = "1";

            if (databaseHelper2.hasSetting(4, 1, "Tax_Column", templateName))
                line_tax = String.valueOf(databaseHelper2.getSettingValue(4, 1, "Tax_Column", templateName));
            else if (jsonObject1.has("show_Tax") && !jsonObject1.getString("show_Tax").equalsIgnoreCase(""))
                line_tax = jsonObject1.getString("show_Tax");
            else
                line_tax = "";

            if (databaseHelper2.hasSetting(4, 1, "show_Price", templateName))
                line_price = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Price", templateName));
            else if (jsonObject1.has("show_UnitPrice") && !jsonObject1.getString("show_UnitPrice").equalsIgnoreCase(""))
                line_price = jsonObject1.getString("show_UnitPrice");
            else
                line_price = "1";

            if (databaseHelper2.hasSetting(4, 1, "item_codes", templateName))
                line_sku = String.valueOf(databaseHelper2.getSettingValue(4, 1, "item_codes", templateName));
            else if (jsonObject1.has("show_Sku") && !jsonObject1.getString("show_Sku").equalsIgnoreCase(""))
                line_sku = jsonObject1.getString("show_Sku");
            else
                line_sku = "";
            if (jsonObject1.has("show_Hours") && !jsonObject1.getString("show_Hours").equalsIgnoreCase(""))
                line_hours = jsonObject1.getString("show_Hours");
            else
                line_hours = "1";
            if (databaseHelper2.hasSetting(4, 1, "serial_no", templateName))
                line_sr_no = String.valueOf(databaseHelper2.getSettingValue(4, 1, "serial_no", templateName));
            else if (jsonObject1.has("show_SR") && !jsonObject1.getString("show_SR").equals(""))
                line_sr_no = jsonObject1.getString("show_SR");
            else
                line_sr_no = "1";

            // Rate reads the same show_Price setting as unit price, so both columns follow it when
            // it exists.
            if (databaseHelper2.hasSetting(4, 1, "show_Price", templateName))
                line_rate = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Price", templateName));
            else if (jsonObject1.has("show_Rate") && !jsonObject1.getString("show_Rate").equalsIgnoreCase(""))
                line_rate = jsonObject1.getString("show_Rate");
            else
                line_rate = "1";

            // Product totals follow show_Line_Total, like task totals.
            if (databaseHelper2.hasSetting(4, 1, "show_Line_Total", templateName))
                ls_totals = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Line_Total", templateName));
            else if (jsonObject1.has("show_Product_Total") && !jsonObject1.getString("show_Product_Total").equalsIgnoreCase(""))
                ls_totals = jsonObject1.getString("show_Product_Total");
            else
                ls_totals = "1";

            if (databaseHelper2.hasSetting(4, 1, "show_Qty", templateName))
                line_qty = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Qty", templateName));
            else if (jsonObject1.has("show_Qty") && !jsonObject1.getString("show_Qty").equalsIgnoreCase(""))
                line_qty = jsonObject1.getString("show_Qty");
            else
                line_qty = "1";

            if (databaseHelper2.hasSetting(4, 1, "show_Total_HousrQty", templateName))
                total_hours_qty = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Total_HousrQty", templateName));
            else if (jsonObject1.has("show_Total_HousrQty") && !jsonObject1.getString("show_Total_HousrQty").equalsIgnoreCase(""))
                total_hours_qty = jsonObject1.getString("show_Total_HousrQty");
            else
                total_hours_qty = "0";
            // Rounding comes only from apiData and defaults to "0"; an empty value also becomes
            // "0".
            if (jsonObject1.has("isroundoff"))
                round_off = jsonObject1.getString("isroundoff");
            else
                round_off = "0";

            if (round_off.equalsIgnoreCase(""))
                round_off = "0";
        } catch (Exception e) {
            // values read before the failure are kept, the rest keep their defaults
        }

        // The name columns are always shown. The parseInt calls are outside the try, so a stored
        // flag that is not integer text throws NumberFormatException from this method.
        data.put("task_name", 1);
        data.put("task_quantity", Integer.parseInt(line_qty));
        data.put("task_rate", Integer.parseInt(line_rate));
        data.put("task_discount", Integer.parseInt(line_discount));
        data.put("task_amount", Integer.parseInt(line_total));
        data.put("product_name", 1);
        data.put("product_quantity", Integer.parseInt(line_qty));
        data.put("product_unitprice", Integer.parseInt(line_price));
        data.put("product_discount", Integer.parseInt(line_discount));
        data.put("product_amount", Integer.parseInt(ls_totals));
        data.put("rounded_value", Integer.parseInt(round_off));
        // An empty serial flag falls back to the stored setting's text.
        data.put("serial_no", Integer.parseInt(line_sr_no.equalsIgnoreCase("") ? String.valueOf(databaseHelper2.getSettingValue(4, 1, "serial_no", templateName)) : line_sr_no));
        data.put("product_table_image_show", databaseHelper2.getSettingValue(4, 1, "line_image", templateName));
        data.put("Include_Outstanding", "0");
        data.put("tax_summary", Integer.parseInt(line_tax.equalsIgnoreCase("") ? String.valueOf(databaseHelper2.getSettingValue(4, 1, "Tax_Column", templateName)) : line_tax));
        data.put("item_codes", Integer.parseInt(line_sku.equalsIgnoreCase("") ? String.valueOf(databaseHelper2.getSettingValue(4, 1, "item_codes", templateName)) : line_sku));
        String json = "";
        if (jsonObject == null) {
            // Without jsonObject, the sign info JSON of the type "3" image rows for the selected
            // company is used; with several rows the last one wins.
            for (TableImageInfo info : databaseHelper2.getTableImageInfoList(databaseHelper2.buildImageQuery(preferences.getString(AppConstants.SELECTED_COMPANY_ID, "1"), "3"))) {
                json = info.getSignInfo();
            }
        }
        // Default margins are top 30, bottom 50, right 40 and left 40; the JSON below overrides
        // them only with non-zero values.
        Integer up_topMargin_template = 30;
        Integer up_bottomMargin_template = 50;
        Integer up_rightMargin_template = 40;
        Integer up_leftMargin_template = 40;
        String selectedFontColor = "0.000000 0.000000 0.000000 1", selectedFillColor = "0.827451 0.827451 0.827451 1", selectedLineColor = "0.000000 0.000000 0.000000 1", SelectedFillTextColor = "0.000000 0.000000 0.000000 1";
        try {
            // Without any JSON, the four default colour strings are converted through
            // parseColorString and toHexColor.
            if (json.equalsIgnoreCase("") && jsonObject == null) {
                selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFontColor, " "));
                selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFillColor, " "));
                selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedLineColor, " "));
                SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(SelectedFillTextColor, " "));
            } else {
                JSONObject jsonObject1;
                if (jsonObject != null)
                    jsonObject1 = jsonObject;
                else
                    jsonObject1 = new JSONObject(json);

                // Colour keys are tried in the order camelCase, PascalCase, upper-case, skipping
                // blank values; the fill text colour has no upper-case key.
                if (jsonObject1.has("selectedFontColor") && !jsonObject1.getString("selectedFontColor").equalsIgnoreCase(""))
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedFontColor"), " "));
                else if (jsonObject1.has("SelectedFontColor") && !jsonObject1.getString("SelectedFontColor").equalsIgnoreCase(""))
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedFontColor"), " "));
                else if (jsonObject1.has("FONT_COLOR") && !jsonObject1.getString("FONT_COLOR").equalsIgnoreCase(""))
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("FONT_COLOR"), " "));
                else
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFontColor, " "));
                if (jsonObject1.has("selectedFillTextColor") && !jsonObject1.getString("selectedFillTextColor").equalsIgnoreCase(""))
                    SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedFillTextColor"), " "));
                else if (jsonObject1.has("SelectedFillTextColor") && !jsonObject1.getString("SelectedFillTextColor").equalsIgnoreCase(""))
                    SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedFillTextColor"), " "));
                else
                    SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(SelectedFillTextColor, " "));
                if (jsonObject1.has("selectedFillColor") && !jsonObject1.getString("selectedFillColor").equalsIgnoreCase(""))
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedFillColor"), " "));
                else if (jsonObject1.has("SelectedFillColor") && !jsonObject1.getString("SelectedFillColor").equalsIgnoreCase(""))
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedFillColor"), " "));
                else if (jsonObject1.has("FILL_COLOR") && !jsonObject1.getString("FILL_COLOR").equalsIgnoreCase(""))
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("FILL_COLOR"), " "));
                else
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFillColor, " "));
                if (jsonObject1.has("selectedLineColor") && !jsonObject1.getString("selectedLineColor").equalsIgnoreCase(""))
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedLineColor"), " "));
                else if (jsonObject1.has("SelectedLineColor") && !jsonObject1.getString("SelectedLineColor").equalsIgnoreCase(""))
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedLineColor"), " "));
                else if (jsonObject1.has("LINE_COLOR") && !jsonObject1.getString("LINE_COLOR").equalsIgnoreCase(""))
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("LINE_COLOR"), " "));
                else
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedLineColor, " "));
                // A margin of 0 counts as not set.
                if (jsonObject1.has("left") && jsonObject1.getInt("left") != 0)
                    up_leftMargin_template = jsonObject1.getInt("left");

                if (jsonObject1.has("right") && jsonObject1.getInt("right") != 0)
                    up_rightMargin_template = jsonObject1.getInt("right");

                if (jsonObject1.has("top") && jsonObject1.getInt("top") != 0)
                    up_topMargin_template = jsonObject1.getInt("top");

                if (jsonObject1.has("bottom") && jsonObject1.getInt("bottom") != 0)
                    up_bottomMargin_template = jsonObject1.getInt("bottom");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString("0.000000 0.000000 0.000000 1", " "));
            selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString("0.827451 0.827451 0.827451 1", " "));
            selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString("0.000000 0.000000 0.000000 1", " "));
            SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString("0.000000 0.000000 0.000000 1", " "));
        }

        // Description full width reads the type 1 global setting when it exists, otherwise the
        // type 2 one.
        if (databaseHelper2.hasSettingKey(4,1,"Description_FullWidth"))
            data.put("line_description_full_width", databaseHelper2.getGlobalSetting(4,1,"Description_FullWidth"));
        else
            data.put("line_description_full_width", databaseHelper2.getGlobalSetting(4,2,"Description_FullWidth"));

        // A custom template needs both the company template type "Custom" and a background bitmap,
        // which only the preview constructor supplies. Its placement comes from the template style
        // for previews and from the company otherwise.
        if (companies.get(0).getTemplateType().equalsIgnoreCase("Custom") && customBackground != null) {
            data.put("custom_template", 1);
            if (actionCode == 7) {
                data.put("Scalling", templateStyles.get(0).getScallingType());
                data.put("Horizontal", templateStyles.get(0).getHorizontalAlignment());
                data.put("Vertical", templateStyles.get(0).getVerticalAlignment());
            } else {
                data.put("Scalling", companies.get(0).getScallingType());
                data.put("Horizontal", companies.get(0).getHorizontalAlignment());
                data.put("Vertical", companies.get(0).getVerticalAlignment());
            }
        } else {
            data.put("custom_template", 0);
        }
        HashMap<String, Object> selectedpagemargin = new HashMap<>();
        // When templateStyles is non-null, its first style's margins take the place of the values
        // above; an empty list throws on get(0).
        selectedpagemargin.put("left_margin", templateStyles != null ? templateStyles.get(0).getLeft() : up_leftMargin_template);
        selectedpagemargin.put("right_margin", templateStyles != null ? templateStyles.get(0).getRight() : up_rightMargin_template);
        selectedpagemargin.put("top_margin", templateStyles != null ? templateStyles.get(0).getTop() : up_topMargin_template);
        selectedpagemargin.put("bottom_margin", templateStyles != null ? templateStyles.get(0).getBottom() : up_bottomMargin_template);
        comman_layout.put("selectedpagemargin", selectedpagemargin);
        if (actionCode == 7) {
            comman_layout.put("selectedLineColor", AppUtils.toHexColor(templateStyles.get(0).getLineColor()));
            comman_layout.put("selectedFillColor", AppUtils.toHexColor(templateStyles.get(0).getFillColor()));
            comman_layout.put("selectedFontColor", AppUtils.toHexColor(templateStyles.get(0).getFontColor()));
            comman_layout.put("selectedFillTextColor", AppUtils.toHexColor(templateStyles.get(0).getFillTextColor()));
        } else {
            comman_layout.put("selectedLineColor", selectedLineColor);
            comman_layout.put("selectedFillColor", selectedFillColor);
            comman_layout.put("selectedFontColor", selectedFontColor);
            comman_layout.put("selectedFillTextColor", SelectedFillTextColor);
        }
        // The font is the company font when no jsonObject is given, else Font_Name from it.
        // Unsupported names fall back to Arial, and "Arial - All languages" maps to
        // arial_all_languages. The name is then lowercased with spaces removed, so "Times New
        // Roman" becomes "timesnewroman".
        String fontStyle = "Arial";
        if (jsonObject == null) {
            if (companies.get(0).getFontName() != null && !companies.get(0).getFontName().equalsIgnoreCase(""))
                fontStyle = companies.get(0).getFontName();
        } else {
            if (jsonObject.has("Font_Name")) {
                try {
                    fontStyle = jsonObject.getString("Font_Name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    fontStyle = "Arial";
                }
            }
        }
        if (!AppUtils.isSupportedFont(fontStyle.toLowerCase()) && !fontStyle.equals("Arial - All languages")) {
            fontStyle = "Arial";
        }
        if (fontStyle.equals("Arial - All languages")) {
            fontStyle = "arial_all_languages";
        }

        if (actionCode == 7) {
            // Previews use the style's font name, lowercased with spaces removed and with no
            // support check.
            String fontStyleIOS = templateStyles.get(0).getFontName().replace(" ", "").toLowerCase();
            comman_layout.put("selectedregularfontstyle", fontStyleIOS);
            comman_layout.put("selectedboldfontstyle", fontStyleIOS);
        } else {
            comman_layout.put("selectedregularfontstyle", fontStyle.toLowerCase().replace(" ", ""));
            comman_layout.put("selectedboldfontstyle", fontStyle.toLowerCase().replace(" ", ""));
        }
        appUtils.resetCache();
        data.put("comman_layout", comman_layout);
        // The currency symbol and code flags come from global category 0 type 2 settings and are
        // sent as "1" or "0".
        if (AppUtils.isEnabledFlag(databaseHelper2.getGlobalSetting(0, 2, "Show_Currency_Symbol")))
            data.put("Show_Currency_Symbol", "1");
        else
            data.put("Show_Currency_Symbol", "0");
        if (AppUtils.isEnabledFlag(databaseHelper2.getGlobalSetting(0, 2, "Show_Currency_Code")))
            data.put("Show_Currency_Code", "1");
        else
            data.put("Show_Currency_Code", "0");
        // Language en and country US give "en-US".
        data.put("lang_code", language + "-" + country);

        databaseHelper2.close();

        // Template previews then apply the passed settings over the stored ones. The first key
        // match in the chain below decides the map entry, and a setting that matches none is
        // written under its own pdfKey. Example: a show_Qty setting with user_value 0 sets both
        // product_quantity and task_quantity to 0.
        if (actionCode == 7) {
            for (int i = 0; i < settings.size(); i++) {
                ArrayList<String> keyList = appUtils.getSettingKeys(settings.get(i).setting_key);
                if (keyList.contains("str_CreditNote_Header")) {
                    data.put("str_Header", settings.get(i).user_value);
                } else if (keyList.contains("CreditNote_Number")) {
                    data.put("CreditNote_no", settings.get(i).user_value);
                } else if (keyList.contains("show_Qty")) {
                    data.put("product_quantity", settings.get(i).user_value);
                    data.put("task_quantity", settings.get(i).user_value);
                } else if (keyList.contains("show_Discount")) {
                    data.put("task_discount", settings.get(i).user_value);
                    data.put("product_discount", settings.get(i).user_value);
                } else if (keyList.contains("show_Price")) {
                    data.put("task_rate", settings.get(i).user_value);
                    data.put("product_unitprice", settings.get(i).user_value);
                } else if (keyList.contains("show_Line_Total")) {
                    data.put("product_amount", settings.get(i).user_value);
                    data.put("task_amount", settings.get(i).user_value);
                } else if (keyList.contains("total_in_words")) {
                    data.put("num_to_word_show", settings.get(i).user_value);
                } else if (keyList.contains("hsn_sac_table")) {
                    data.put("hsn_sac_table", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("line_image")) {
                    data.put("product_table_image_show", settings.get(i).user_value);
                } else if (keyList.contains("banks_details_title_pdf")) {
                    data.put("t_banks_details_pdf", settings.get(i).user_value);
                } else if (keyList.contains("Signature_2_title")) {
                    data.put("Signature_2_title", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_2_name")) {
                    data.put("Signature_2_name", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_2_date")) {
                    data.put("Signature_2_date", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_1_title")) {
                    data.put("Signature_1_title", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_1_name")) {
                    data.put("Signature_1_name", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("line_image")) {
                    data.put("product_table_image_show", settings.get(i).user_value);
                } else {
                    data.put(settings.get(i).pdfKey, settings.get(i).user_value);
                }
            }
        }
        return data;
    }



    int documentType = 4;
    // When false, no progress dialog is shown while the task runs

    /**
     * Fills invoiceMap with one page per selected note, keyed by its index as text: the template
     * settings (buildPdfParams) and the note itself; sets the file each page is written to.
     */
    private void renderPdf() {
        // A new empty CompanyInfo is used when no company row loaded, so the page data can still
        // be built.
        CompanyInfo company = companies == null || companies.isEmpty() ? new CompanyInfo() : companies.get(0);
        String title = activity.getResources().getString(noteType == 1 ? R.string.debitnote : R.string.creditnote);
        // Cleared first so rendering again does not stack pages or paths; pageIndex restarts at
        // the first note.
        invoiceMap.clear();
        attachmentPaths.clear();
        pageIndex = 0;
        // The decimal setting splits into three parts, which InvoiceTotalsCalculator takes in
        // reverse order ([2], [1], [0]).
        String[] format = AppUtils.toDecimalPlacesRoundID().split(",");
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open();
        for (int i = 0; i < selectedIds.size(); i++) {
            String pk = selectedIds.get(i);
            List<CreditNotePeople> rows = db.GetSpecificCreditDetail(pk);
            // A note with no detail row is skipped and gets no page under its index and no path,
            // so attachmentPaths can end up shorter than selectedIds.
            if (rows.isEmpty()) continue;
            CreditNotePeople note = rows.get(0);
            HashMap<String, Object> report = InvoiceActionTask.documentReport(preferences, company, title, note.getNumber(), note.getEntryDate(),
                    note.getDueDate(), note.getFirstname(), note.getLastname(), note.getOrganixation(), note.getSelectedCurrency(), note.getSubTotal(),
                    note.getTotal(), note.getAmmountPaid(), note.getNotes(), note.getTerms(), db.getItemLineInfo(pk), db.GetCreditNoteTasklineDetail(pk),
                    new InvoiceTotalsCalculator(activity, noteType == 1 ? 18 : 4, pk, format[2], format[1], format[0]).computeTotals().getTaxList());
            // The company id is passed as the template name, apiData is an empty JSON object and
            // no layout JSON is given, so colours and margins come from the company's saved sign
            // info.
            invoiceMap.put(String.valueOf(i), InvoiceActionTask.pageData(company, buildPdfParams(company.getCompanyId(), "{}", null), report));
            // The file name is the title, " # ", the note number and ".pdf", with "/" replaced by
            // "_": with the title Credit Note, number "CN/7" gives "Credit Note # CN_7.pdf".
            String path = AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator
                    + (title + " # " + note.getNumber()).replaceAll("/", "_") + ".pdf";
            // One note writes to currentFilePath; with several notes, each gets an entry in
            // attachmentPaths for the bridge to fill.
            if (selectedIds.size() == 1) currentFilePath = path;
            else attachmentPaths.add(path);
        }
        db.close();
    }

    /**
     * Runs the action's data work off the main thread and continues on the main thread in
     * onPostExecute. taskType is the actionCode, and selectedFiles is the same list as selectedIds
     * in every constructor, so their indexes match.
     */
    private class PdfGenerationTask extends AsyncTask<Void, Void, Void> {

        ArrayList<String> selectedFiles;

        int taskType;

        public PdfGenerationTask(ArrayList<String> selectedFiles, int taskType) {
            this.selectedFiles = selectedFiles;
            this.taskType = taskType;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            switch (taskType) {


                case 0:

                    // Run UI work on main thread
                    activity.runOnUiThread(() -> {
                        // confirmTrash shows a dialog, so it is posted to the main thread; the
                        // task then finishes without waiting for the answer.
                        confirmTrash();
                    });

                    break;

                case 5:

                    // Only reads data here; whether anything is written depends on pdfPaths in
                    // onPostExecute.
                    collectTrashedStatuses();

                    break;

                case 1:

                    // Rendering codes only build page data here; the files are written later by
                    // the page, through the bridge.
                    renderPdf();

                    break;

                case 2:

                    // Duplicate: for each note, load it and its attachments, create the copy, then
                    // copy task lines, item lines and both tax sets onto the new note. The lines
                    // need creditNoteId, so copyCreditNoteToDb must run first, and a failed copy
                    // skips that note.
                    for (int i = 0; i < selectedIds.size(); i++) {

                        AppConstants.isLoadingDetails = true;
                        invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
                        AppConstants.isLoadingDetails = false;
                        customerLoader = new PeopleDetailStore();
                        attachments = new ImageInfoStore().getSpecificImages(activity, invoices.get(0).getPrimaryKey(), "imagetocreditnote", 4);
                        copyCreditNoteToDb(activity);
                        if (creditNoteId.equals("")) continue;

                        if (noteType == 1) {
                            // The plural note label is passed as the loaders' last argument.
                            copyTaskLines(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));
                            copyItemLines(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));
                            copyItemLineTaxes(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));
                            copyTaskLineTaxes(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));

                        } else {
                            copyTaskLines(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));
                            copyItemLines(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));
                            copyItemLineTaxes(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));
                            copyTaskLineTaxes(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));

                        }

                    }

                    // Receivers of DUPLICATE_ITEM_RECEIVER learn the note type from IS_FROM; a
                    // single duplicate also carries the new note's key.
                    Intent sendDBR = new Intent("DUPLICATE_ITEM_RECEIVER");
                    if (noteType == 1) {
                        sendDBR.putExtra("IS_FROM", "IS_FROM_DEBIT_NOTE");
                    } else {
                        sendDBR.putExtra("IS_FROM", "IS_FROM_CREDIT_NOTE");
                    }

                    if (selectedIds.size() == 1) {
                        sendDBR.putExtra("SINGLE_ITEM_DUPLICATE_PK", creditNoteId);
                    }
                    activity.sendBroadcast(sendDBR);
                    // When started from InvoiceActivity, that screen is closed once the duplicates
                    // are made.
                    if (activity instanceof InvoiceActivity) {
                        activity.finish();
                    }

                    break;

                case 3:

                    // documentType is 18 for debit notes and 4 for credit notes.
                    if (noteType == 1) {
                        documentType = 18;
                    } else {
                        documentType = 4;
                    }
                    renderPdf();

                    break;

                case 4:

                    // Run UI work on main thread
                    activity.runOnUiThread(() -> {
                        confirmTrash();
                    });

                    break;

                case 6:

                    renderPdf();

                    break;

                case 7:

                    renderPdf();

                    break;

                case 8:

                    renderPdf();

                    break;

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Non-rendering codes close the progress dialog here. Rendering codes leave it open
            // until the bridge finishes or the page reports an error.
            if (!(taskType == 1 || taskType == 3 || taskType == 6 || taskType == 7 || taskType == 8)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The template page is put in place if missing, before any preview loads it.
            if (!new File(AppUtils.getPdfDirectory(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html").exists()) {
                appUtils.prepareTemplateFile(activity);
            }

            // Delete and duplicate report completion here. For delete this happens right after the
            // dialog is posted, before the user answers, and confirming calls onComplete again.
            if (taskType == 4 || taskType == 2) {

                listener.onComplete();

            } else if (taskType == 5) {

                // With no trashed people, every note is set active and logged at once, without
                // asking.
                if (pdfPaths.size() == 0) {
                    DatabaseHelper db = new DatabaseHelper(activity);
                    db.open();
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        db.updateActiveStatus(selectedFiles.get(i), "active", String.valueOf(noteType));
                        AppConstants.isLoadingDetails = true;
                        // selectedIds and selectedFiles are the same list, so both indexes name
                        // the same note.
                        invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
                        AppConstants.isLoadingDetails = false;

                        // insert the activity
                        String randomPk = "ACT-" + UUID.randomUUID().toString();
                        db.insertActivity(randomPk, preferences.getString(AppConstants.companyIdKey, "1"), selectedFiles.get(i), ActivityConstants.accessRights.getId(), ActivityConstants.accessRights.getName(), invoices.get(0).getSyncId(), invoices.get(0).getTaskName(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                    }
                    db.close();
                    listener.onComplete();

                } else {
                    // Otherwise the user is asked whether to reactivate those people.
                    callShowMoveToActiveDialog(InvoiceCopyHelper.this);
                }

            } else if (taskType == 1 || taskType == 3 || taskType == 6) {

                // The bridge keeps requesting previews until pageIndex reaches this count. Type 7
                // skips this assignment, so pageCount stays at its default of 0 and the bridge
                // finishes after the first file; type 8 sets it below to render every note.
                pageCount = invoiceMap.size();

                // Starts the first page; the bridge renders the rest.
                showPdfPreview();

                // Outside PDFViewer the caller is told at once, while rendering goes on in the
                // WebView.
                if (!(activity instanceof PDFViewer)) {
                    listener.onComplete();
                }

            } else if (taskType == 7 || taskType == 8) {

                if (taskType == 8) pageCount = invoiceMap.size();
                showPdfPreview();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // No dialog is shown for actionCode 0 or when enabled is false; for the other codes
            // the dialog cannot be cancelled by the user and is closed by code.
            if (enabled && taskType != 0) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AppUtils.showProgressDialog(activity, progressDialog);
            }
        }
    }

    /**
     * Constructor without accountId, so trash confirmations skip the usage check. It reads the
     * company preference through getCompanyPrefs, loads the company by companyIdKey, and then
     * starts the task.
     */
    public InvoiceCopyHelper(Activity activity, int actionCode, ArrayList<String> selectedIds, String customTitle, Boolean enabled, ActionCallback listener, int noteType) {

        this.activity = activity;
        this.actionCode = actionCode;
        this.selectedIds = selectedIds;
        this.listener = listener;
        this.accountId = "";
        this.customTitle = customTitle;
        customerLoader = new PeopleDetailStore();
        this.noteType = noteType;
        preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        appUtils = new AppUtils(activity);
        // Same three-part layout as in the first constructor: id, country, language.
        String draftData[] = AppUtils.getCompanyPrefs().split(",");
        companyId = draftData[0];
        language = draftData[2];
        country = draftData[1];
        invoiceMap = new HashMap<>();
        attachmentPaths = new ArrayList<>();
        CompanyDetailLoader companyLoader = new CompanyDetailLoader();
        customers = new ArrayList<>();
        invoices = new ArrayList<>();
        invoiceLoader2 = new CreditDetailLoader();
        template = new ImageInfoStore();
        keyValueList = new ArrayList<>();

        companies = companyLoader.loadCompanyDetail(activity, preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

        new PdfGenerationTask(selectedIds, actionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Constructor for template previews. It renders with the given styles, settings and
     * background, shows no progress dialog, and returns the result through bitmapCallback.
     * accountId and listener are not set here.
     */
    public InvoiceCopyHelper(Activity activity, int actionCode, int type, int documentType, ArrayList<TemplateStyle> templateStyles, ArrayList<Settings> settings, Bitmap customBackground, ArrayList<String> selectedIds, BitmapCallback bitmapCallback) {
        this.activity = activity;
        this.actionCode = actionCode;
        this.noteType = type;
        this.bitmapCallback = bitmapCallback;
        customerLoader = new PeopleDetailStore();
        preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        appUtils = new AppUtils(activity);
        this.documentType = documentType;
        this.templateStyles = templateStyles;
        this.settings = settings;
        this.customBackground = customBackground;
        this.selectedIds = selectedIds;
        String draftData[] = AppUtils.getCompanyPrefs().split(",");
        companyId = draftData[0];
        language = draftData[2];
        country = draftData[1];
        invoiceMap = new HashMap<>();
        attachmentPaths = new ArrayList<>();
        CompanyDetailLoader companyLoader = new CompanyDetailLoader();
        customers = new ArrayList<>();
        invoices = new ArrayList<>();
        invoiceLoader2 = new CreditDetailLoader();
        template = new ImageInfoStore();
        keyValueList = new ArrayList<>();
        enabled = false;

        companies = companyLoader.loadCompanyDetail(activity, preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

        new PdfGenerationTask(selectedIds, actionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Object exposed to the page as AndroidFunction; each call delivers one rendered file.
     */
    public class PdfJsBridge {

        Context context;

        PdfJsBridge(Context context) {
            this.context = context;
        }

        // Called from the page's script with the rendered file content as Base64
        @JavascriptInterface
        public void onButtonClick(String base64) {

            try {

                // The temp directory is created when missing; mkdir creates only the last level of
                // the path.
                File tempDirectory = new File(AppUtils.getTempDirectory(context));

                if (!tempDirectory.exists()) {
                    tempDirectory.mkdir();
                }

                // With several notes the target comes from attachmentPaths at pageIndex, so page n
                // goes to the path renderPdf built for note n.
                if (selectedIds.size() != 1) {
                    currentFilePath = attachmentPaths.get(pageIndex);
                }

                File file = new File(currentFilePath);

                // Any old file is deleted and recreated, so the write starts from an empty file.
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file.delete();
                    file.createNewFile();
                }

                // Flag 0 is Base64.DEFAULT.
                byte[] pdfAsBytes = Base64.decode(base64, 0);
                FileOutputStream os = new FileOutputStream(file, false);
                os.write(pdfAsBytes);
                os.flush();
                os.close();

                // Example with three notes: after the first file pageIndex becomes 1, which is
                // less than 3, so the next page renders; after the third it becomes 3 and the
                // finishing branch runs. JavascriptInterface calls arrive on a WebView background
                // thread, so the next WebView is built through runOnUiThread.
                if (++pageIndex < pageCount) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPdfPreview();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    if (progressDialog != null && progressDialog.isShowing() && !(activity.isDestroyed())) {
                        progressDialog.dismiss();
                    }
                    // After the last file, previews get the bitmap of the written file and 8 goes
                    // to the mass-action send. A single note goes to email, print or the viewer by
                    // actionCode, and several notes are merged first.
                    if (actionCode == 7) {
                        bitmapCallback.onBitmapReady(AppUtils.decodeBitmap(AppUtils.loadBitmap(file.getAbsolutePath()), 0, 0));
                    } else if (actionCode == 8) {
                        File fileNew = new File(currentFilePath);
                        openPdf(fileNew, true);
                    } else if (selectedIds.size() == 1) {
                        File fileNew = new File(currentFilePath);
                        if (actionCode == 1) {
                            openPdf(fileNew, false);
                        } else if (actionCode == 6) {
                            shareFile(fileNew);
                        } else {
                            openPdfFile(fileNew);
                        }
                    } else {
                        // The merged file is deleted and recreated before mergePdfs writes into
                        // it.
                        File fileNew = new File(AppUtils.getPdfDirectory(activity) + File.separator + "MI" + File.separator + mergedFileName + ".pdf");
                        if (fileNew.exists()) {
                            fileNew.delete();
                        }
                        try {
                            fileNew.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mergePdfs(fileNew);
                    }
                    }
                    });
                }
            } catch (IOException e) {
                // On a write failure, only template previews are told, with a null bitmap.
                e.printStackTrace();
                if (bitmapCallback != null) {
                    bitmapCallback.onBitmapReady(null);
                }
            }
        }
    }
}
