package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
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
import com.evdedor.db.model.additional.PaymentInfoInvoiceCredintNote;

import app.detail.AppUtils;
import app.detail.CompanyInfo;
import app.detail.CreditDetailLoader;
import detail.CreditNoteDetail;
import app.detail.CompanyDetailLoader;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;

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

public class InvoiceCopyHelper {
	ArrayList<String> selectedIds;
	Activity activity;
	int actionCode;
	SharedPreferences preferences;
	AppUtils appUtils;
	int noteType = 0;
	String accountId;
	CompanyDetailLoader invoiceLoader;
	HashMap<String, HashMap<String, Object>> invoiceMap;
	ArrayList<TemplateStyle> templateStyles;
	ArrayList<Settings> settings;
	PeopleDetailStore customerLoader;
	ArrayList<PeopleDetail> customers;
	ArrayList<CompanyInfo> companies;
	ArrayList<ImageItem> attachments;
	Bitmap customBackground;
	ArrayList<String> attachmentPaths;
	private ActionCallback listener;
	private ApiRequester apiSender;
	ArrayList<CreditNoteDetail> invoices;
	CreditDetailLoader invoiceLoader2;
	HashMap<String, String> totals;
	HashMap<String, String> paid;
	HashMap<String, String> balanceAmounts;

	HashMap<String, String> stringMapG;

	HashMap<String, String> stringMapH;

	HashMap<String, String> stringMapI;
	HashMap<String, String> remainingCreditAmounts;
	HashMap<String, String> remainingDebitAmounts;
	HashMap<String, String> stringMapL;

	public interface ActionCallback {
		void onComplete();
	}

	String companyId = "";
	String country = "";
	String language = "";
	String billId = "";
	String estimateId = "";
	String greetingText = "";
	String creditNoteId = "";
	ImageInfoStore template;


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

		// Company parts are comma-separated as id, country, language, so at least three parts are
		// required or indexing throws.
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
		companies = detailLoader.loadCompanyDetail(activity, preferences.getString(AppConstants.companyKey, "1"), "ONE");
		// The task starts on the thread pool as soon as the constructor runs, so every field it
		// reads must be assigned above this line.
		new PdfGenerationTask(ids, actionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public interface BitmapCallback {
		void onBitmapReady(Bitmap bitmap);
	}

	ProgressDialog progressDialog;

	private BitmapCallback bitmapCallback;

	private void showPdfPreview() {
		String filePath = "file://" + AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html";
		String imagePath;
		if (imagePaths.size() > 0 && !imagePaths.get(selectedIndex).equalsIgnoreCase("")) {
			imagePath = imagePaths.get(selectedIndex);
			appUtils.saveTextFile(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator, "productimage.txt", imagePath);
		}
		// A one-element array lets the anonymous client change the flag. onPageFinished can fire
		// more than once, and the flag makes invoice_pdf run only on the first.
		final boolean[] isWebViewLoaded = {false};
		AppConstants.webView = new WebView(activity);
		WebSettings webSettings = AppConstants.webView.getSettings();
		webSettings.setAllowFileAccess(true);
		PdfJsBridge pdfJsBridge = new PdfJsBridge(activity);
		// Page script reaches this bridge as window.AndroidFunction, so the name must match what
		// the HTML calls.
		AppConstants.webView.addJavascriptInterface(pdfJsBridge, "AndroidFunction");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		AppConstants.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Every console message, whatever its level, is handled as a failed render.
				String error = cm.message() + "MultipleActionCreditNote" + " -- From line " + cm.lineNumber() + " of " + cm.sourceId();
				AppUtils.showErrorMessage(activity, AppConstants2.EventType.getErrorTemplate().replace("pdf_error", error));
				FirebaseCrashlytics.getInstance().log(" -- From line " + cm.lineNumber() + " message " + cm.message());
				FirebaseCrashlytics.getInstance().recordException(new Throwable(error));
				if (progressDialog != null && progressDialog.isShowing()) {
					if (!activity.isDestroyed())
						progressDialog.dismiss();
				}
				// For action 7 the caller waits on a bitmap, so failure is reported as null rather
				// than left unanswered.
				if (actionCode == 7) {
					bitmapCallback.onBitmapReady(null);
				}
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
				// Returning the default result keeps the WebView's own console handling.
				return super.onConsoleMessage(cm);
			}
		});
		AppConstants.webView.loadUrl(filePath);
		AppConstants.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isWebViewLoaded[0]) {
					isWebViewLoaded[0] = true;
					Gson gson = new Gson();
					// Page data is keyed by the page index as a string, e.g. page 0 under "0".
					String json = gson.toJson(invoiceMap.get(String.valueOf(pageIndex)));
					String fileUrl = "javascript:" + "invoice_pdf(" + json + ")";
					AppConstants.webView.loadUrl(fileUrl);
				}
			}
		});
	}

	String currentFilePath = "";

	String fileTitle = "";
	String fileSuffix = "";

	int pageCount = 0;
	int pageIndex = 0;

	Bitmap logo = null;
	File logoFile = null;

	ArrayList<KeyValueData> keyValueList = new ArrayList<>();

	String mergedFileName = "Multiple";

	int maxPageCount = 4;
	boolean enabled = true;
	boolean previewEnabled = true;

	private void shareFile(File file) {
		FilePrinter printer = new FilePrinter(activity);
		printer.printFile(file, "");
	}

	/**
	 * Null, blank or non-positive timestamps give "", e.g. "0" gives "". Non-numeric text makes
	 * Long.parseLong throw NumberFormatException.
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
	 * Both answers mark the selected records active in one transaction. "Yes" also restores the
	 * trashed customers and vendors that collectTrashedStatuses put in pdfPaths, so that must run
	 * first.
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
						// Ctrash becomes Cactive, Vtrash becomes Vactive and deleted becomes
						// active. Each entry is removed once handled, so the map is empty
						// afterwards.
						Iterator<Map.Entry<String, String>> iterator = pdfPaths.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							if (entry.getValue().equals("Ctrash")) {
								db.updateInvoiceStatus(entry.getKey().toString(), "Cactive");
							} else if (entry.getValue().equals("Vtrash")) {
								db.updateInvoiceStatus(entry.getKey().toString(), "Vactive");
							} else if (entry.getValue().equals("deleted")) {
								db.updateInvoiceStatus(entry.getKey().toString(), "active");
							}
							iterator.remove();
						}
						for (int i = 0; i < selectedIds.size(); i++) {
							db.updateRecordStatus(selectedIds.get(i), "active", String.valueOf(noteType));
							AppConstants.isLoading = true;
							// Details are loaded before logging because the activity row needs the
							// sync id and task name. get(0) throws if an id loads nothing.
							invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
							AppConstants.isLoading = false;
							// noteType 0 logs the active right and any other value logs the
							// deleted right.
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
						db.commitTransaction();
						dialog.cancel();
						listener.onComplete();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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

	private ArrayList<String> imagePaths = new ArrayList<>();
	private String customTitle = "";
	private int selectedIndex = 0;
	private int combinePdf = 0;

	/**
	 * These are plain substring tests, so "SGST" is checked separately and matches none of these.
	 */
	private boolean isIgstCgstOrCess(String description) {
		return description.contains("IGST") || description.contains("CGST") || description.contains("CESS");
	}

	private boolean isSgst(String description) {
		return description.contains("SGST");
	}

	/**
	 * This is exact double equality. A rate produced by arithmetic, e.g. 0.1 * 3 =
	 * 0.30000000000000004, matches nothing, so pass values parsed straight from text.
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
	 * This returns true when the selected notes have more than one distinct getAmount value. Every
	 * id must load at least one note and one customer, because get(0) throws on empty.
	 */
	public boolean hasMultipleTaxRates() {
		CreditDetailLoader creditLoader = new CreditDetailLoader();
		PeopleDetailStore peopleStore = new PeopleDetailStore();
		// These fields are replaced, so earlier contents of invoices and customers are discarded.
		invoices = new ArrayList<>();
		customers = new ArrayList<>();

		for (int i = 0; i < selectedIds.size(); i++) {
			ArrayList<CreditNoteDetail> creditNotes = creditLoader.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
			invoices.add(creditNotes.get(0));
		}

		for (int i = 0; i < invoices.size(); i++) {
			ArrayList<PeopleDetail> people = peopleStore.loadPeopleDetails(activity, invoices.get(i).getTaskName(), "ONE", "no");
			customers.add(people.get(0));
		}

		// Grouping relies on streams, which are only available from API 24.
		Map<Double, List<CreditNoteDetail>> collect = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			collect = invoices.stream().collect(Collectors.groupingBy(CreditNoteDetail::getAmount));
		}

		return collect.size() > 1;
	}

	HashMap<String, String> pdfPaths;

	/**
	 * This records each trashed or deleted customer once by pk, and the first source seen wins.
	 * Ids whose note or customer fails to load are skipped.
	 */
	public void collectTrashedStatuses() {
		pdfPaths = new HashMap<>();
		for (int i = 0; i < selectedIds.size(); i++) {
			// The loading flag is raised only for the duration of each load.
			AppConstants.isLoading = true;
			invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
			AppConstants.isLoading = false;
			if (invoices.size() > 0) {
				AppConstants.isLoading = true;
				customers = customerLoader.loadPeopleDetails(activity, invoices.get(0).getTaskName(), "ONE", "no");
				AppConstants.isLoading = false;
				if (customers.size() > 0) {
					if (customers.get(0).source.equals("Ctrash") || customers.get(0).source.equals("Vtrash") || customers.get(0).source.equals("deleted")) {
						if (!pdfPaths.containsKey(customers.get(0).pk)) {
							pdfPaths.put(customers.get(0).pk, customers.get(0).source);
						}
					}
				}
			}
		}
	}

	public void applyBulkAction() {
		// Action 0 marks each note deleted and undoes its effects: applied payments are taken back
		// out of the invoices and the note's credit is restored. All of it is committed as one
		// transaction.
		if (actionCode == 0) {
			DatabaseHelper db = new DatabaseHelper(activity);
			db.beginTransaction();
			for (int i = 0; i < selectedIds.size(); i++) {
				AppConstants.isLoading = true;
				invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
				AppConstants.isLoading = false;
				db.updateRecordStatus(selectedIds.get(i), "deleted", String.valueOf(noteType));
				List<PaymentInfoInvoiceCredintNote> payments = db.database.getPaymentDao().getPaymentsByInvoice(selectedIds.get(i));
				for (PaymentInfoInvoiceCredintNote payment : payments) {
					TableInvoiceInfo invoiceInfo = db.getInvoiceInfo(payment.getPaymentToInvoice());
					if (invoiceInfo.getAmmountPaid() != null && payment.getAmmount() != null) {
						// This removes the payment from the invoice's paid total, e.g. paid 150
						// with a 50 payment leaves 100.
						double ammountPaid = invoiceInfo.getAmmountPaid() - payment.getAmmount();
						invoiceInfo.setAmmountPaid(ammountPaid);
					}
					// This runs even when either amount is null, so the invoice's paid, subtotal
					// and total must be non-null or toString throws.
					db.updateInvoiceAmounts(invoiceInfo.getPk(), invoiceInfo.getAmmountPaid().toString(), invoiceInfo.getSubTotal().toString(), invoiceInfo.getTotal().toString(), preferences.getString("SentKey", "Sent"));
					// Payments are marked deleted with the current time rather than removed.
					db.database.getPaymentDao().markPaymentsDeleted(System.currentTimeMillis(), payment.getPk().toString());
				}
				for (CreditNoteDetail creditDetail : invoices) {
					// The description and code hold numbers here and are summed into the full
					// credit, e.g. 30 + 70 = 100. Used is reset to 0.0 and the status becomes
					// Unused. Non-numeric text throws NumberFormatException.
					double creditAmount = Double.parseDouble(creditDetail.getDescription());
					double balanceAmount = Double.parseDouble(creditDetail.getCode());
					double totalCredit = creditAmount + balanceAmount;
					db.updateCreditBalance(selectedIds.get(i), totalCredit, 0.0, preferences.getString("UnusedKey", "Unused"));
				}
				// noteType 0 logs the active right and any other value logs the deleted right,
				// both with the restore right.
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
}
