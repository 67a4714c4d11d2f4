package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.Models.Settings;

import app.config.ApiConstants;
import app.config.ApiRequester;
import app.config.ApiResponseListener;
import app.constants.AppConstants;
import app.database.DatabaseHelper;
import app.database.DatabaseHelper2;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.productlist.ProductListDialog;
import app.summary.InvoiceTotalsCalculator;
import app.summary.SummaryData;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the emails for the selected invoices. Its collector fields are rebuilt for
 * every customer group.
 */
public class InvoiceActionTask {

	ArrayList<PaymentDetails> invoices;
	ArrayList<ImageItem> images;
	InvoiceDetailStore invoiceDao;
	ImageInfoStore database;
	private Bitmap logoBitmap;
	private ApiRequester bitmapHelper;
	ArrayList<HashMap<String, String>> itemRows;
	ArrayList<String> excludedInvoiceIds;
	HashMap<String, String> bodyShippingCosts;
	HashMap<String, String> subjectShippingCosts;
	HashMap<String, String> subjectDueAmounts;
	HashMap<String, String> subjectTotals;
	HashMap<String, String> bodyTotals;
	HashMap<String, String> extraValues;
	HashMap<String, String> bodyDueAmounts;
	HashMap<String, String> bodyCurrencies;
	HashMap<String, String> bodyPeopleIds;
	HashMap<String, String> subjectCurrencies;
	HashMap<String, String> subjectPeopleIds;
	ArrayList<String> columnNames;
	ArrayList<String> taxAmounts;
	HashMap<String, String> statusById;
	ProgressDialog progressDialog;
	DatabaseHelper2 dbHelper;
	JSONArray jsonItems;
	JSONArray itemsJson;
	private BluetoothAdapter bluetoothAdapter;
	String companyEmail;
	private OutputStream outputStream;
	boolean isDeleteFlow = false;
	boolean taxInclusive = false;
	int moduleType = 0;
	int pageIndex = 0;
	int pageCount = 0;
	String invoiceId = "";
	String companyAddress = "";
	String companyPhone = "";
	String companyUrl = "";
	String numberFormat = "";
	String finalFilePath = "";
	String currencyFormat = "";
	String decimalPlaces = "";
	String paymentLinks = "";
	/**
	 * Default only. Every processed invoice overwrites it with its own currency code.
	 */
	String currencyCode = "USD";
	int copyCount = 0;
	int lineWidth = 48;
	Bitmap logoBitmap2 = null;
	File outputFile = null;
	int documentType = 0;
	/**
	 * Account passed to every load and to the totals calculator.
	 */
	int accountId = 1;
	/**
	 * True composes the mail on the device, and false sends it through the web service.
	 */
	boolean useEmailClient = true;
	private int copies = 1;
	Activity activity;
	ArrayList<String> selectedIds;
	public SharedPreferences preferences;
	AppUtils utils;
	ArrayList<String> attachmentNames;
	ArrayList<PaymentInvoiceData> paymentInvoices;
	ArrayList<String> attachmentPaths;
	ArrayList<CompanyInfo> companies;
	CompanyDetailLoader companyDao;
	ArrayList<Settings> settingsList;

	/**
	 * Builds one subject and body per customer group by filling template tags, then either
	 * composes the mail on the device or posts it to the web service. Before calling, activity,
	 * selectedIds, companies (at least one entry), utils, preferences and attachmentPaths must be
	 * set.
	 */
	public void sendInvoiceEmails(boolean isSendEmail, File pdfFile) {
		InvoiceDetailStore idao = new InvoiceDetailStore();
		PeopleDetailStore pdao = new PeopleDetailStore();
		ArrayList<PeopleDetail> dataPpl = new ArrayList<>();

		bodyTotals = new HashMap<>();
		bodyCurrencies = new HashMap<>();
		subjectCurrencies = new HashMap<>();
		bodyPeopleIds = new HashMap<>();
		subjectPeopleIds = new HashMap<>();
		subjectShippingCosts = new HashMap<>();
		subjectDueAmounts = new HashMap<>();
		subjectTotals = new HashMap<>();
		extraValues = new HashMap<>();
		bodyDueAmounts = new HashMap<>();
		bodyShippingCosts = new HashMap<>();

		DatabaseHelper db = new DatabaseHelper(activity);

		excludedInvoiceIds = new ArrayList<>();
		db.openDatabase();
		paymentLinks = "";

		ArrayList<PaymentDetails> data = new ArrayList<>();
		for (int i = 0; i < selectedIds.size(); i++) {
			// Each selected id must load at least one invoice row, or get(0) throws
			// IndexOutOfBoundsException and nothing is sent.
			data.add((PaymentDetails) idao.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "", accountId).get(0));
		}

		for (int i = 0; i < data.size(); i++) {
			dataPpl.add((PeopleDetail) pdao.loadPeopleDetails(activity, String.valueOf(data.get(i).peopleId), "ONE", "no").get(0));
		}

		final Map<String, List<PaymentDetails>> groupedKeysList;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// One email is built per display name, so invoices that share a display name are
			// merged into one message. Groups come out in HashMap order, while invoices inside a
			// group keep their selection order.
			groupedKeysList = data.stream().collect(Collectors.groupingBy(PaymentDetails::getDisplayName));
		} else {
			Iterator<PaymentDetails> iterator = data.iterator();
			if (iterator.hasNext()) {
				iterator.next().getDisplayName();
				throw null;
			}
			groupedKeysList = null;
		}

		// Every collector is reset per group so that totals, links and exclusions of one customer
		// never leak into the next email.
		for (List<PaymentDetails> customerValue : groupedKeysList.values()) {

			idao = new InvoiceDetailStore();
			pdao = new PeopleDetailStore();
			bodyTotals = new HashMap<>();
			bodyCurrencies = new HashMap<>();
			subjectCurrencies = new HashMap<>();
			bodyPeopleIds = new HashMap<>();
			subjectPeopleIds = new HashMap<>();
			subjectShippingCosts = new HashMap<>();
			subjectDueAmounts = new HashMap<>();
			subjectTotals = new HashMap<>();
			extraValues = new HashMap<>();
			bodyDueAmounts = new HashMap<>();
			bodyShippingCosts = new HashMap<>();

			final ArrayList<HashMap<String, String>> bodyPaymentRows = new ArrayList<>();
			final ArrayList<HashMap<String, String>> subjectPaymentRows = new ArrayList<>();
			excludedInvoiceIds = new ArrayList<>();
			paymentLinks = "";

			// Holds the rows loaded for the last invoice of the group. It is used for the link
			// dialog and for picking attachments.
			ArrayList<PaymentDetails> lastInvoiceData = null;
			Double runningTotal = 0.0;
			String totalAmount = "0.0";
			String paymentInfo = "0";
			String firstNames = "";
			String bodyText = "";
			String subjectText = "";
			String recipientEmails = "";
			String invoiceLabel = "";
			String invoiceNumbers = "";
			String customerAddresses = "";
			String customerLabels = "";
			String notes = "";
			String terms = "";
			String balanceDue = "";
			String tags = "";
			String bodyNotes = "";
			String shippingCost = "";
			String shippingMethods = "";
			String paymentString = "";
			String secondaryEmails = "";
			String bodyCustomerNames = "";
			String subjectCustomerNames = "";
			String subjectNotes = "";
			String bodyNumbers = "";
			String subjectNumbers = "";
			String bodyDates = "";
			String subjectTerms = "";
			String subjectDeposit = "";
			String bodyTerms = "";
			String bodyOrgs = "";
			String bodyLastNames = "";
			String bodyFirstNames = "";
			String bodyDueDates = "";
			String subjectFirstNames = "";
			String subjectLastNames = "";
			String subjectOrgs = "";
			String subjectDates = "";
			String subjectShippingMethods = "";
			boolean hasPdf = false;
			boolean hasAttachment = false;
			boolean hasSign1 = false;
			boolean hasSign2 = false;

			for (PaymentDetails payment : customerValue) {

				AppConstants.isLoading = true;
				ArrayList<PaymentDetails> dataInvoice = idao.loadInvoiceDetails(activity, payment.invoicePk, "ONE", "", "no", "", "", accountId);
				ArrayList<PeopleDetail> dataPeople = pdao.loadPeopleDetails(activity, String.valueOf(dataInvoice.get(0).peopleId), "ONE", "no");
				AppConstants.isLoading = false;

				// The summary is used only for the deposit due.
				SummaryData summary = new InvoiceTotalsCalculator(activity, accountId, payment.invoicePk, decimalPlaces, currencyFormat, numberFormat).computeTotals();

				PaymentDetails invoice = dataInvoice.get(0);
				String paymentInfoValue = invoice.paymentInfo;

				// paymentString is declared per group, so an invoice without "payment_str", or
				// with unparsable extraData, keeps the value left by the previous invoice in the
				// group.
				try {
					JSONObject jRoot = new JSONObject(invoice.extraData);
					if (jRoot.has("payment_str")) {
						paymentString = jRoot.getString("payment_str");
						utils.splitToList(paymentString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PeopleDetail person = dataPeople.get(0);

				// Per-group values are comma joined in invoice order, e.g. "INV-1,INV-2".
				if (invoiceNumbers.equalsIgnoreCase("")) {
					invoiceNumbers = invoice.invoiceNumber;
				} else {
					invoiceNumbers = invoiceNumbers + "," + invoice.invoiceNumber;
				}

				// Recipient addresses are deduplicated against the list that utils.splitToList
				// returns. Secondary addresses, names and methods are appended even when repeated.
				if (recipientEmails.equalsIgnoreCase("")) {
					recipientEmails = person.email;
				} else if (!utils.splitToList(recipientEmails).contains(person.email)) {
					recipientEmails = recipientEmails + "," + person.email;
				}

				if (secondaryEmails.equalsIgnoreCase("")) {
					secondaryEmails = person.secondaryEmail;
				} else {
					secondaryEmails = secondaryEmails + "," + person.secondaryEmail;
				}

				if (firstNames.equalsIgnoreCase("")) {
					firstNames = person.firstName;
				} else {
					firstNames = firstNames + "," + person.firstName;
				}

				if (shippingMethods.equalsIgnoreCase("")) {
					shippingMethods = invoice.shippingMethod;
				} else {
					shippingMethods = shippingMethods + "," + invoice.shippingMethod;
				}

				if (customerAddresses.equalsIgnoreCase("")) {
					customerAddresses = person.addressLine1 + " " + person.addressLine2 + " " + person.city + "  " + person.state + " " + person.zipCode;
				} else {
					customerAddresses = customerAddresses + "," + person.addressLine1 + " " + person.addressLine2 + " " + person.city + "  " + person.state + " " + person.zipCode;
				}

				if (customerLabels.equalsIgnoreCase("")) {
					String customerLabel = "";
					if (!person.firstName.equals("")) {
						customerLabel = person.firstName;
					} else if (!person.lastName.equals("")) {
						customerLabel = person.lastName;
					} else if (!person.organization.equals("")) {
						customerLabel = person.organization;
					}
				} else {
					customerLabels = customerLabels + ",";
				}
				// Only the last invoice's paymentInfo is kept for the group.
				paymentInfo = paymentInfoValue;

				// Running sum kept as text. "0.0" plus "120.5" gives "120.5", and plus "30" gives
				// "150.5". An empty or non-numeric amount throws NumberFormatException.
				totalAmount = String.valueOf(Double.parseDouble(totalAmount) + Double.parseDouble(invoice.totalAmount));

				// For notes and terms, the last non-empty value in the group wins.
				if (invoice.notes != null && !invoice.notes.equals("")) {
					notes = invoice.notes;
				}

				if (invoice.terms != null && !invoice.terms.equals("")) {
					terms = invoice.terms;
				}

				// The stored currency is split by AppUtils.splitCurrency: index 0 is the symbol
				// and index 1 the code. The field currencyCode ends up holding the last invoice's
				// code.
				String[] currencySplit = AppUtils.splitCurrency(invoice.currency);
				currencyCode = currencySplit[1];
				String currencySymbol = currencySplit[0];

				JSONObject jsonObject;
				try {
					String jsonString = AppUtils.loadEmailTemplateJson(activity);
					try {
						jsonObject = new JSONObject(jsonString).getJSONObject("body_subject");
					} catch (JSONException e) {
						e.printStackTrace();
						jsonObject = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					jsonObject = null;
				}

				invoiceLabel = activity.getResources().getString(com.evdedor.timetracker.R.string.invoice);

				try {
					tags = jsonObject.getJSONObject("invoice").getString("tags");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String bodyTemplate;
				String subjectTemplate;

				// documentType takes precedence over moduleType. 1 selects the sales receipt
				// texts, 3 the bill texts, moduleType 17 the signature texts, 18 the reminder
				// texts, and anything else the invoice texts. Only the first company record is
				// read.
				if (documentType == 1) {
					bodyTemplate = companies.get(0).getSalesReceiptEmailBody();
					subjectTemplate = companies.get(0).getSalesReceiptEmailSubject();
				} else if (documentType == 3) {
					bodyTemplate = companies.get(0).getBillEmailBody();
					subjectTemplate = companies.get(0).getBillEmailSubject();
				} else if (moduleType == 17) {
					bodyTemplate = companies.get(0).getSignatureEmailBody();
					subjectTemplate = companies.get(0).getSignatureEmailSubject();
				} else if (moduleType == 18) {
					bodyTemplate = companies.get(0).getReminderEmailBody();
					subjectTemplate = companies.get(0).getReminderEmailSubject();
				} else {
					bodyTemplate = companies.get(0).getInvoiceEmailBody();
					subjectTemplate = companies.get(0).getInvoiceEmailSubject();
				}

				// A stored body that is null, the literal text "null" or empty counts as unset,
				// and the built-in text is used instead.
				if (bodyTemplate == null || bodyTemplate.equalsIgnoreCase(null) || bodyTemplate.equalsIgnoreCase("null") || bodyTemplate.equalsIgnoreCase("")) {

					// The package name decides the wording. The POS build uses "Order" texts and
					// has no reminder body of its own.
					if (!activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {

						if (documentType == 1) {
							bodyTemplate = "Dear <customer> \n\n<notes>\n\nSales Receipt #: <sales_receipt#> \nSales Receipt Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
						} else if (moduleType == 17) {
							bodyTemplate = "Dear <customer>\n\nSignature Request for module #: <module#>\n\n<signature_link>";
						} else if (moduleType == 18) {
							bodyTemplate = "Dear <customer> \n\nInvoice #: <invoice#>\nInvoice Date: <date>\nInvoice Total Amount: <total>\nDue Date: <due_date>\nDue Amount: <due_amount>\n\n<invoice_link>\n\n<paypal>";
						} else if (documentType == 3) {
							bodyTemplate = "Dear <vendor>\\n\\n<notes>\\n\\nBill #<bill#>\\nBill Total Amount: <total>\\n\\n<terms>\\n<pdf_file>\\n\\n<attachment>\\n\\nn";
						} else {
							bodyTemplate = "Dear <customer> \n\n<notes>\n\nInvoice #: <invoice#> \nInvoice Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
						}

					} else {

						if (documentType != 1) {
							if (moduleType == 17) {
								bodyTemplate = "Dear <customer>\n\nSignature Request for module #: <module#>\n\n<signature_link>";
							} else if (documentType == 3) {
								bodyTemplate = "Dear <vendor>\\n\\n<notes>\\n\\nBill #<bill#>\\nBill Total Amount: <total>\\n\\n<terms>\\n<pdf_file>\\n\\n<attachment>\\n\\nn";
							} else {
								bodyTemplate = "Dear <customer> \n\n<notes>\n\nOrder #: <order#> \nOrder Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
							}
						} else {
							bodyTemplate = "Dear <customer> \n\n<notes>\n\nSales Receipt #: <sales_receipt#> \nSales Receipt Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
						}
					}
				}

				// In the POS build a reminder falls through to the "Order #" subject.
				if (subjectTemplate == null || subjectTemplate.equalsIgnoreCase(null) || subjectTemplate.equalsIgnoreCase("null") || subjectTemplate.equalsIgnoreCase("")) {

					if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {

						if (documentType == 1) {
							subjectTemplate = "Sales Receipt #: <sales_receipt#> From: <company>";
						} else if (moduleType == 17) {
							subjectTemplate = "Signature Request for module #: <module#> from <company>";
						} else if (documentType == 3) {
							subjectTemplate = "Order #: <order#> From: <company>";
							bodyTemplate = "Bill #: <bill#> from <company>";
						} else {
							subjectTemplate = "Order #: <order#> From: <company>";
						}

					} else {

						if (documentType == 1) {
							subjectTemplate = "Sales Receipt #: <sales_receipt#> From: <company>";
						} else if (moduleType == 17) {
							subjectTemplate = "Signature Request for module #: <module#> from <company>";
						} else if (moduleType == 18) {
							subjectTemplate = "Payment due for Invoice # <invoice#> from <company>";
						} else if (documentType == 3) {
							// The subject stays as it is; the body takes the bill subject line
							bodyTemplate = "Bill #: <bill#> from <company>";
						} else {
							subjectTemplate = "Invoice #: <invoice#> From: <company>";
						}
					}
				}

				// Balance of this invoice only, e.g. 150 total and 50 paid gives "100.0". After
				// the loop it holds the last invoice's balance.
				balanceDue = String.valueOf(Double.parseDouble(invoice.totalAmount) - Double.parseDouble(invoice.paidAmount));

				String invoiceShippingCost;
				// A null or empty shipping cost becomes "0.0" so that the later parseDouble calls
				// succeed.
				if (invoice.shippingCost != null && !invoice.shippingCost.equalsIgnoreCase("")) {
					invoiceShippingCost = invoice.shippingCost;
				} else {
					invoiceShippingCost = "0.0";
				}

				// "isroundoff" must be an integer string. A JSON failure means no rounding, but a
				// non-integer value throws NumberFormatException, which this catch does not
				// handle.
				int isRoundOff;
				try {
					JSONObject jRoot = new JSONObject(invoice.extraData);
					if (jRoot.has("isroundoff")) {
						isRoundOff = Integer.parseInt(jRoot.getString("isroundoff"));
					} else {
						isRoundOff = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isRoundOff = 0;
				}

				// Signature texts "1" and "2" for the company's localized key, filled into
				// "<sign1>" and "<sign2>".
				String signature1 = db.getLocalizedText(companies.get(0).getLocalizedKey(), "1");
				String signature2 = db.getLocalizedText(companies.get(0).getLocalizedKey(), "2");

				ArrayList<String> tagList = new ArrayList<>();
				String[] tagArray = tags.split(",");
				for (int j = 0; j < tagArray.length; j++) {
					tagList.add(tagArray[j]);
				}

				// shippingCost restarts at this invoice's cost. A body "<shipping_cost>" tag can
				// turn it into the running sum for this currency, and that sum is what goes to
				// composeEmail.
				shippingCost = invoiceShippingCost;
				// hasPdf is reset per invoice, so only the last invoice's template decides it.
				// hasAttachment, hasSign1 and hasSign2 stay true once any invoice set them.
				hasPdf = false;

				// Only a bill in the non-POS build can still have a null subject here. Then no
				// tags are filled and the raw templates are used.
				if (subjectTemplate != null) {

					String[] bodyParts = bodyTemplate.split("<");
					String[] subjectParts = subjectTemplate.split("<");

					String bodyPdf = "";
					String bodyDeposit = "";
					String bodyStatus = "";
					String bodyCompany = "";
					String bodySign2 = "";
					String bodySign1 = "";
					String bodyShippingMethods = "";
					String attachmentText = "";

					// Fill each tag of the body template with this invoice's values
					int bodyFrom = 0;
					for (int part = 0; part < bodyParts.length; part++) {
						int start = bodyTemplate.indexOf("<", bodyFrom);
						int end = bodyTemplate.indexOf(">", bodyFrom) + 1;

						// A stray ">" before the next "<" gives end <= start, so that pass is
						// skipped and scanning resumes after the ">". Tags not listed below are
						// left in the text as written.
						if (end > start && start != -1 && end != -1) {
							String tag = bodyTemplate.substring(start, end);

							// Tags are matched ignoring case, but replace() is case-sensitive. A
							// tag such as "<Customer>" is collected as itself and never filled, so
							// templates must use lowercase tags.
							if (tag.equalsIgnoreCase("<customer>")) {
								String customerName;
								if (person.firstName.equalsIgnoreCase("") && person.lastName.equalsIgnoreCase("")) {
									customerName = person.organization;
								} else {
									customerName = person.firstName + " " + person.lastName;
								}
								if (bodyCustomerNames.equalsIgnoreCase("")) {
									bodyCustomerNames = tag.replace("<customer>", customerName);
								} else if (!utils.splitToList(bodyCustomerNames).contains(tag.replace("<customer>", customerName))) {
									bodyCustomerNames = bodyCustomerNames + "," + tag.replace("<customer>", customerName);
								}

							} else if (tag.equalsIgnoreCase("<notes>")) {
								if (!invoice.notes.equalsIgnoreCase("")) {
									if (bodyNotes.equalsIgnoreCase("")) {
										bodyNotes = tag.replace("<notes>", invoice.notes);
									} else {
										bodyNotes = bodyNotes + "," + tag.replace("<notes>", invoice.notes);
									}
								}

							} else if (tag.equalsIgnoreCase("<invoice#>") || tag.equalsIgnoreCase("<bill#>") || tag.equalsIgnoreCase("<order#>")
									|| tag.equalsIgnoreCase("<sales_receipt#>") || tag.equalsIgnoreCase("<module#>") || tag.equalsIgnoreCase("<salesreceipt#>")) {
								String number = invoice.invoiceNumber;
								boolean isPos = activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid");

								if (bodyNumbers.equalsIgnoreCase("")) {
									if (isPos) {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										String orderText = orderTag.replace("<order#>", number);
										if (documentType == 1) {
											bodyNumbers = orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = orderTag.replace("<bill#>", number);
										} else {
											bodyNumbers = orderText;
										}
									} else {
										if (documentType == 1) {
											bodyNumbers = tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = tag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = tag.replace("<bill#>", number);
										} else {
											bodyNumbers = tag.replace("<invoice#>", number);
										}
									}
								} else {
									if (isPos) {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										String orderText = bodyNumbers + "," + orderTag.replace("<order#>", number);
										if (documentType == 1) {
											bodyNumbers = orderText + orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = orderText + "," + orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = orderText + "," + orderTag.replace("<bill#>", number);
										} else {
											bodyNumbers = orderText;
										}
									} else {
										if (documentType == 1) {
											bodyNumbers = bodyNumbers + "," + tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = bodyNumbers + "," + tag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = bodyNumbers + "," + tag.replace("<bill#>", number);
										} else {
											bodyNumbers = bodyNumbers + "," + tag.replace("<invoice#>", number);
										}
									}
								}

							} else if (tag.equalsIgnoreCase("<total>")) {
								// Totals are summed per currency key. Two USD invoices of 100 and
								// 50.25 give "150.25", and a EUR invoice gets its own entry.
								String totalValue = AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0];
								if (totalValue.equalsIgnoreCase("")) {
									totalValue = "0.0";
								}
								if (bodyTotals.containsKey(invoice.currency)) {
									String previous = bodyTotals.get(invoice.currency);
									bodyTotals.put(invoice.currency, String.valueOf(Double.parseDouble(totalValue) + Double.parseDouble(previous)));
								} else {
									bodyTotals.put(invoice.currency, totalValue);
								}

							} else if (tag.equalsIgnoreCase("<terms>")) {
								if (!invoice.terms.equalsIgnoreCase("")) {
									if (bodyTerms.equalsIgnoreCase("")) {
										bodyTerms = tag.replace("<terms>", invoice.terms);
									} else {
										bodyTerms = bodyTerms + "," + tag.replace("<terms>", invoice.terms);
									}
								}

							} else if (tag.equalsIgnoreCase("<paypal>")) {
								// Void invoices get no payment row and are not excluded either. A
								// row is added only while the group so far has exactly one
								// currency and one person and the invoice is not paid. Once a
								// second currency or person appears, that invoice and every later
								// one are excluded, and earlier rows stay.
								if (!invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!bodyCurrencies.containsKey(invoice.currency)) {
										bodyCurrencies.put(invoice.currency, "");
									}
									if (!bodyPeopleIds.containsKey(invoice.peopleId)) {
										bodyPeopleIds.put(invoice.peopleId, "");
									}
									if (bodyCurrencies.size() != 1 || bodyPeopleIds.size() != 1
											|| invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										excludedInvoiceIds.add(invoice.invoicePk);
									} else {
										if (paymentLinks.equalsIgnoreCase("")) {
											// Payment links from successive invoices are joined
											// with ":".
											paymentLinks = utils.getPaymentLink(paymentString, currencyCode, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, currencyCode, companies);
										}
										String paidValue = AppUtils.roundAmount(activity, "", invoice.paidAmount, isRoundOff)[0];
										// The row's totalAmount is cumulative across rows. For
										// invoices of 100 with 40 paid and then 50 with none paid,
										// the rows read amount 60.0 / total 100.0, then 50.0 /
										// total 150.0.
										Double newTotal = runningTotal + Double.valueOf(AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0]);
										Double due = Double.valueOf(AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0]) - Double.valueOf(paidValue);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.invoicePk);
										row.put("invoNumber", invoice.invoiceNumber);
										bodyPaymentRows.add(row);
									}
								}

							} else if (tag.equalsIgnoreCase("<paynow>")) {
								if (!invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!bodyCurrencies.containsKey(invoice.currency)) {
										bodyCurrencies.put(invoice.currency, "");
									}
									if (!bodyPeopleIds.containsKey(invoice.peopleId)) {
										bodyPeopleIds.put(invoice.peopleId, "");
									}
									if (bodyCurrencies.size() == 1 && bodyPeopleIds.size() == 1
											&& !invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										if (paymentLinks.equalsIgnoreCase("")) {
											paymentLinks = utils.getPaymentLink(paymentString, invoice.currency, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, invoice.currency, companies);
										}
										Double newTotal = Double.valueOf(invoice.totalAmount);
										Double due = Double.valueOf(invoice.totalAmount) - Double.valueOf(invoice.paidAmount);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.invoicePk);
										row.put("invoNumber", invoice.invoiceNumber);
										bodyPaymentRows.add(row);
									} else {
										excludedInvoiceIds.add(invoice.invoicePk);
									}
								}

							} else if (tag.equalsIgnoreCase("<pdf_file>")) {
								// "<pdf_file>" and "<attachment>" are removed from the text and
								// only raise flags that tell composeEmail to attach files.
								bodyPdf = tag.replace("<pdf_file>", "");
								hasPdf = true;

							} else if (tag.equalsIgnoreCase("<fname>")) {
								if (!person.firstName.equalsIgnoreCase("")) {
									if (bodyFirstNames.equalsIgnoreCase("")) {
										bodyFirstNames = tag.replace("<fname>", person.firstName);
									} else {
										bodyFirstNames = bodyFirstNames + "," + tag.replace("<fname>", person.firstName);
									}
								}

							} else if (tag.equalsIgnoreCase("<lname>")) {
								if (!person.lastName.equalsIgnoreCase("")) {
									if (bodyLastNames.equalsIgnoreCase("")) {
										bodyLastNames = tag.replace("<lname>", person.lastName);
									} else {
										bodyLastNames = bodyLastNames + "," + tag.replace("<lname>", person.lastName);
									}
								}

							} else if (tag.equalsIgnoreCase("<org>")) {
								if (!person.organization.equalsIgnoreCase("")) {
									if (bodyOrgs.equalsIgnoreCase("")) {
										bodyOrgs = tag.replace("<org>", person.organization);
									} else {
										bodyOrgs = bodyOrgs + "," + tag.replace("<org>", person.organization);
									}
								}

							} else if (tag.equalsIgnoreCase("<date>")) {
								if (bodyDates.equalsIgnoreCase("")) {
									bodyDates = tag.replace("<date>", AppUtils.formatDate(invoice.invoiceDate));
								} else {
									bodyDates = bodyDates + "," + tag.replace("<date>", AppUtils.formatDate(invoice.invoiceDate));
								}

							} else if (tag.equalsIgnoreCase("<due_date>")) {
								if (bodyDueDates.equalsIgnoreCase("")) {
									bodyDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								} else {
									bodyDueDates = bodyDueDates + "," + tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								}

							} else if (tag.equalsIgnoreCase("<due_amount>")) {
								String totalValue = AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0];
								String paidValue = AppUtils.roundAmount(activity, "", invoice.paidAmount, isRoundOff)[0];
								String dueValue = String.valueOf(Double.parseDouble(totalValue) - Double.parseDouble(paidValue));
								if (dueValue.equalsIgnoreCase("")) {
									dueValue = "0.0";
								}
								if (bodyDueAmounts.containsKey(invoice.currency)) {
									String previous = bodyDueAmounts.get(invoice.currency);
									bodyDueAmounts.put(invoice.currency, String.valueOf(Double.parseDouble(dueValue) + Double.parseDouble(previous)));
								} else {
									bodyDueAmounts.put(invoice.currency, dueValue);
								}

							} else if (tag.equalsIgnoreCase("<company>")) {
								bodyCompany = tag.replace("<company>", companies.get(0).getCompanyName());

							} else if (tag.equalsIgnoreCase("<sign2>")) {
								bodySign2 = tag.replace("<sign2>", signature2);
								hasSign2 = true;

							} else if (tag.equalsIgnoreCase("<sign1>")) {
								bodySign1 = tag.replace("<sign1>", signature1);
								hasSign1 = true;

							} else if (tag.equalsIgnoreCase("<shipping_cost>")) {
								// Shipping is summed per currency in the same way as totals.
								if (!bodyShippingCosts.containsKey(invoice.currency)) {
									bodyShippingCosts.put(invoice.currency, shippingCost);
								} else {
									String previous = bodyShippingCosts.get(invoice.currency);
									String sum = String.valueOf(Double.parseDouble(shippingCost) + Double.parseDouble(previous));
									bodyShippingCosts.put(invoice.currency, sum);
									shippingCost = sum;
								}

							} else if (tag.equalsIgnoreCase("<shipping_method>")) {
								if (!invoice.shippingMethod.equalsIgnoreCase("")) {
									if (bodyShippingMethods.equalsIgnoreCase("")) {
										bodyShippingMethods = tag.replace("<shipping_method>", invoice.shippingMethod);
									} else {
										bodyShippingMethods = bodyShippingMethods + "," + tag.replace("<shipping_method>", invoice.shippingMethod);
									}
								}

							} else if (tag.equalsIgnoreCase("<attachment>")) {
								attachmentText = tag.replace("<attachment>", "");
								hasAttachment = true;

							} else if (tag.equalsIgnoreCase("<deposit_due_amount>")) {
								// The deposit is not summed. Each invoice overwrites it, so the
								// last invoice's deposit due is shown, in that invoice's currency.
								String depositValue = AppUtils.roundAmount(activity, String.valueOf(accountId), String.valueOf(summary.getDepositDue()), isRoundOff)[0];
								bodyDeposit = tag.replace("<deposit_due_amount>", AppUtils.formatCurrency(depositValue, currencyCode, false, true, currencySymbol,
										true, String.valueOf(accountId), numberFormat, decimalPlaces, currencyFormat));

							} else if (tag.equalsIgnoreCase("<status>")) {
								// A bill (documentType 3) asks for status module 17, and
								// everything else asks for module 1. dueDate must parse as a long.
								int statusModule = documentType == 3 ? 17 : 1;
								bodyStatus = tag.replace("<status>", utils.getStatusInfo(activity, statusModule, invoice.status,
										Long.parseLong(invoice.dueDate), runningTotal.doubleValue(),
										Double.parseDouble(invoice.paidAmount), 3, companies.get(0).getDateFormat(),
										companies.get(0).getReminderBeforeDays(), companies.get(0).getReminderAfterDays())[0].toString());
							}
						}
						bodyFrom = end;
					}

					String subjectPdf = "";
					String subjectDueDates = "";
					String subjectSign1 = "";
					String subjectCompany = "";
					String subjectSign2 = "";

					// Fill each tag of the subject template with this invoice's values
					int subjectFrom = 0;
					for (int part = 0; part < subjectParts.length; part++) {
						int start = subjectTemplate.indexOf("<", subjectFrom);
						int end = subjectTemplate.indexOf(">", subjectFrom) + 1;

						if (end > start && start != -1 && end != -1) {
							String tag = subjectTemplate.substring(start, end);

							if (tag.equalsIgnoreCase("<customer>")) {
								String customerName;
								if (person.firstName.equalsIgnoreCase("") && person.lastName.equalsIgnoreCase("")) {
									customerName = person.organization;
								} else {
									customerName = person.firstName + " " + person.lastName;
								}
								if (subjectCustomerNames.equalsIgnoreCase("")) {
									subjectCustomerNames = tag.replace("<customer>", customerName);
								} else if (!utils.splitToList(subjectCustomerNames).contains(tag.replace("<customer>", customerName))) {
									subjectCustomerNames = subjectCustomerNames + "," + tag.replace("<customer>", customerName);
								}

							} else if (tag.equalsIgnoreCase("<notes>")) {
								if (!invoice.notes.equalsIgnoreCase("")) {
									if (subjectNotes.equalsIgnoreCase("")) {
										subjectNotes = tag.replace("<notes>", invoice.notes);
									} else {
										subjectNotes = subjectNotes + "," + tag.replace("<notes>", invoice.notes);
									}
								}

							} else if (tag.equalsIgnoreCase("<invoice#>") || tag.equalsIgnoreCase("<bill#>") || tag.equalsIgnoreCase("<order#>")
									|| tag.equalsIgnoreCase("<sales_receipt#>") || tag.equalsIgnoreCase("<module#>") || tag.equalsIgnoreCase("<salesreceipt#>")) {
								String number = invoice.invoiceNumber;

								if (!subjectNumbers.equalsIgnoreCase("")) {
									if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										String orderText = subjectNumbers + "," + orderTag.replace("<order#>", number);
										if (documentType == 1) {
											subjectNumbers = orderText + "," + orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = orderText + "," + orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = orderText + "," + orderTag.replace("<bill#>", number);
										} else {
											subjectNumbers = orderText;
										}
									} else {
										if (documentType == 1) {
											subjectNumbers = subjectNumbers + "," + tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = subjectNumbers + "," + tag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = subjectNumbers + "," + tag.replace("<bill#>", number);
										} else {
											subjectNumbers = subjectNumbers + "," + tag.replace("<invoice#>", number);
										}
									}
								} else {
									if (!activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
										if (documentType == 1) {
											subjectNumbers = tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = tag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = tag.replace("<bill#>", number);
										} else {
											subjectNumbers = tag.replace("<invoice#>", number);
										}
									} else {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										subjectNumbers = orderTag.replace("<order#>", number);
										if (documentType == 1) {
											subjectNumbers = orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = orderTag.replace("<bill#>", number);
										}
									}
								}

							} else if (tag.equalsIgnoreCase("<total>")) {
								String totalValue = AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0];
								if (totalValue.equalsIgnoreCase("")) {
									totalValue = "0.0";
								}
								if (subjectTotals.containsKey(invoice.currency)) {
									String previous = subjectTotals.get(invoice.currency);
									subjectTotals.put(invoice.currency, String.valueOf(Double.parseDouble(totalValue) + Double.parseDouble(previous)));
								} else {
									subjectTotals.put(invoice.currency, totalValue);
								}

							} else if (tag.equalsIgnoreCase("<terms>")) {
								if (!invoice.terms.equalsIgnoreCase("")) {
									if (subjectTerms.equalsIgnoreCase("")) {
										subjectTerms = tag.replace("<terms>", invoice.terms);
									} else {
										subjectTerms = subjectTerms + "," + tag.replace("<terms>", invoice.terms);
									}
								}

							} else if (tag.equalsIgnoreCase("<paypal>")) {
								if (!invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!subjectCurrencies.containsKey(invoice.currency)) {
										subjectCurrencies.put(invoice.currency, "");
									}
									if (!subjectPeopleIds.containsKey(invoice.peopleId)) {
										subjectPeopleIds.put(invoice.peopleId, "");
									}
									if (subjectCurrencies.size() == 1 && subjectPeopleIds.size() == 1
											&& !invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										if (paymentLinks.equalsIgnoreCase("")) {
											paymentLinks = utils.getPaymentLink(paymentString, currencyCode, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, currencyCode, companies);
										}
										String paidValue = AppUtils.roundAmount(activity, "", invoice.paidAmount, isRoundOff)[0];
										Double newTotal = runningTotal + Double.valueOf(AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0]);
										Double due = Double.valueOf(AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0]) - Double.valueOf(paidValue);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.invoicePk);
										row.put("invoNumber", invoice.invoiceNumber);
										subjectPaymentRows.add(row);
									} else {
										excludedInvoiceIds.add(invoice.invoicePk);
									}
								}

							} else if (tag.equalsIgnoreCase("<paynow>")) {
								if (!invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!subjectCurrencies.containsKey(invoice.currency)) {
										subjectCurrencies.put(invoice.currency, "");
									}
									if (!subjectPeopleIds.containsKey(invoice.peopleId)) {
										subjectPeopleIds.put(invoice.peopleId, "");
									}
									if (subjectCurrencies.size() != 1 || subjectPeopleIds.size() != 1
											|| invoice.status.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										excludedInvoiceIds.add(invoice.invoicePk);
									} else {
										if (paymentLinks.equalsIgnoreCase("")) {
											paymentLinks = utils.getPaymentLink(paymentString, invoice.currency, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, invoice.currency, companies);
										}
										Double newTotal = runningTotal + Double.valueOf(invoice.totalAmount);
										Double due = Double.valueOf(invoice.totalAmount) - Double.valueOf(invoice.paidAmount);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.invoicePk);
										row.put("invoNumber", invoice.invoiceNumber);
										subjectPaymentRows.add(row);
									}
								}

							} else if (tag.equalsIgnoreCase("<fname>")) {
								if (!person.firstName.equalsIgnoreCase("")) {
									if (subjectFirstNames.equalsIgnoreCase("")) {
										subjectFirstNames = tag.replace("<fname>", person.firstName);
									} else {
										subjectFirstNames = subjectFirstNames + "," + tag.replace("<fname>", person.firstName);
									}
								}

							} else if (tag.equalsIgnoreCase("<lname>")) {
								if (!person.lastName.equalsIgnoreCase("")) {
									if (subjectLastNames.equalsIgnoreCase("")) {
										subjectLastNames = tag.replace("<lname>", person.lastName);
									} else {
										subjectLastNames = subjectLastNames + "," + tag.replace("<lname>", person.lastName);
									}
								}

							} else if (tag.equalsIgnoreCase("<org>")) {
								if (!person.organization.equalsIgnoreCase("")) {
									if (subjectOrgs.equalsIgnoreCase("")) {
										subjectOrgs = tag.replace("<org>", person.organization);
									} else {
										subjectOrgs = subjectOrgs + "," + tag.replace("<org>", person.organization);
									}
								}

							} else if (tag.equalsIgnoreCase("<date>")) {
								if (subjectDates.equalsIgnoreCase("")) {
									subjectDates = tag.replace("<date>", AppUtils.formatDate(invoice.invoiceDate));
								} else {
									subjectDates = subjectDates + "," + tag.replace("<date>", AppUtils.formatDate(invoice.invoiceDate));
								}

							} else if (tag.equalsIgnoreCase("<due_date>")) {
								if (subjectDueDates.equalsIgnoreCase("")) {
									subjectDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								} else {
									subjectDueDates = subjectDueDates + "," + tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								}

							} else if (tag.equalsIgnoreCase("<due_amount>")) {
								String totalValue = AppUtils.roundAmount(activity, "", invoice.totalAmount, isRoundOff)[0];
								String paidValue = AppUtils.roundAmount(activity, "", invoice.paidAmount, isRoundOff)[0];
								String dueValue = String.valueOf(Double.parseDouble(totalValue) - Double.parseDouble(paidValue));
								if (dueValue.equalsIgnoreCase("")) {
									dueValue = "0.0";
								}
								if (subjectDueAmounts.containsKey(invoice.currency)) {
									String previous = subjectDueAmounts.get(invoice.currency);
									subjectDueAmounts.put(invoice.currency, String.valueOf(Double.parseDouble(dueValue) + Double.parseDouble(previous)));
								} else {
									subjectDueAmounts.put(invoice.currency, dueValue);
								}

							} else if (tag.equalsIgnoreCase("<company>")) {
								subjectCompany = tag.replace("<company>", companies.get(0).getCompanyName());

							} else if (tag.equalsIgnoreCase("<sign2>")) {
								subjectSign2 = tag.replace("<sign2>", signature2);

							} else if (tag.equalsIgnoreCase("<sign1>")) {
								subjectSign1 = tag.replace("<sign1>", signature1);

							} else if (tag.equalsIgnoreCase("<pdf_file>")) {
								subjectPdf = tag.replace("<pdf_file>", "");

							} else if (tag.equalsIgnoreCase("<attachment>")) {
								attachmentText = tag.replace("<attachment>", "");

							} else if (tag.equalsIgnoreCase("<shipping_cost>")) {
								String cost = invoice.shippingCost;
								if (cost.equalsIgnoreCase("")) {
									cost = "0.0";
								}
								if (subjectShippingCosts.containsKey(invoice.currency)) {
									String previous = subjectShippingCosts.get(invoice.currency);
									subjectShippingCosts.put(invoice.currency, String.valueOf(Double.parseDouble(cost) + Double.parseDouble(previous)));
								} else {
									subjectShippingCosts.put(invoice.currency, cost);
								}

							} else if (tag.equalsIgnoreCase("<shipping_method>")) {
								if (!invoice.shippingMethod.equalsIgnoreCase("")) {
									if (subjectShippingMethods.equalsIgnoreCase("")) {
										subjectShippingMethods = tag.replace("<shipping_method>", invoice.shippingMethod);
									} else {
										subjectShippingMethods = subjectShippingMethods + "," + tag.replace("<shipping_method>", invoice.shippingMethod);
									}
								}

							} else if (tag.equalsIgnoreCase("<deposit_due_amount>")) {
								String depositValue = AppUtils.roundAmount(activity, String.valueOf(accountId), String.valueOf(summary.getDepositDue()), isRoundOff)[0];
								subjectDeposit = tag.replace("<deposit_due_amount>", AppUtils.formatCurrency(depositValue, currencyCode, false, true, currencySymbol,
										true, String.valueOf(accountId), numberFormat, decimalPlaces, currencyFormat));
							}
						}
						subjectFrom = end;
					}

					// Second phase: every occurrence of a tag in the template gets the same joined
					// text collected over all invoices scanned so far in this group.
					String body = bodyTemplate.replace("<customer>", bodyCustomerNames);
					String subject = subjectTemplate.replace("<customer>", subjectCustomerNames);

					if (bodyNotes.equalsIgnoreCase("")) {
						body = body.replace("\n<notes> \n", bodyNotes);
					} else {
						body = body.replace("<notes>", bodyNotes);
					}
					subject = subject.replace("<notes>", subjectNotes);

					body = body.replace("<pdf_file>", bodyPdf).replace("<attachment>", attachmentText);
					subject = subject.replace("<pdf_file>", subjectPdf).replace("<attachment>", attachmentText);

					// In the POS build "<invoice#>" is first renamed to "<order#>", so both fill
					// with the same numbers.
					if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
						body = body.replace("<invoice#>", "<order#>").replace("<order#>", bodyNumbers);
						subject = subject.replace("<invoice#>", "<order#>").replace("<order#>", subjectNumbers);
						if (documentType == 1) {
							body = body.replace("<sales_receipt#>", bodyNumbers);
							subject = subject.replace("<sales_receipt#>", subjectNumbers);
						} else if (moduleType == 17) {
							body = body.replace("<module#>", bodyNumbers);
							subject = subject.replace("<module#>", subjectNumbers);
						} else if (documentType == 3) {
							body = body.replace("<bill#>", bodyNumbers);
							subject = subject.replace("<bill#>", subjectNumbers);
						}
					} else {
						if (documentType == 1) {
							body = body.replace("<sales_receipt#>", bodyNumbers).replace("<salesreceipt#>", bodyNumbers);
							subject = subject.replace("<sales_receipt#>", subjectNumbers).replace("<salesreceipt#>", subjectNumbers);
						} else if (moduleType == 17) {
							body = body.replace("<module#>", bodyNumbers);
							subject = subject.replace("<module#>", subjectNumbers);
						} else if (documentType == 3) {
							body = body.replace("<bill#>", bodyNumbers);
							subject = subject.replace("<bill#>", subjectNumbers);
						} else {
							body = body.replace("<invoice#>", bodyNumbers);
							subject = subject.replace("<invoice#>", subjectNumbers);
						}
					}

					// Per-currency sums are joined with ", ". The order comes from the HashMap and
					// is not defined.
					String bodyTotalText = "";
					for (Map.Entry<String, String> entry : bodyTotals.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (bodyTotalText.equalsIgnoreCase("")) {
							bodyTotalText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							bodyTotalText = bodyTotalText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					String subjectTotalText = "";
					for (Map.Entry<String, String> entry : subjectTotals.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (subjectTotalText.equalsIgnoreCase("")) {
							subjectTotalText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							subjectTotalText = subjectTotalText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					body = body.replace("<total>", bodyTotalText);
					subject = subject.replace("<total>", subjectTotalText);
					body = body.replace("<terms>", bodyTerms);
					subject = subject.replace("<terms>", subjectTerms);
					body = body.replace("<fname>", bodyFirstNames);
					subject = subject.replace("<fname>", subjectFirstNames);
					body = body.replace("<lname>", bodyLastNames);
					subject = subject.replace("<lname>", subjectLastNames);
					body = body.replace("<org>", bodyOrgs);
					subject = subject.replace("<org>", subjectOrgs);
					body = body.replace("<date>", bodyDates);
					subject = subject.replace("<date>", subjectDates);
					body = body.replace("<due_date>", bodyDueDates);
					subject = subject.replace("<due_date>", subjectDueDates);
					body = body.replace("<deposit_due_amount>", bodyDeposit);
					subject = subject.replace("<deposit_due_amount>", subjectDeposit);
					// "<status>" is only filled in the body and is left as written in a subject.
					body = body.replace("<status>", bodyStatus);

					String bodyDueText = "";
					for (Map.Entry<String, String> entry : bodyDueAmounts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (bodyDueText.equalsIgnoreCase("")) {
							bodyDueText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							bodyDueText = bodyDueText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					String subjectDueText = "";
					for (Map.Entry<String, String> entry : subjectDueAmounts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (subjectDueText.equalsIgnoreCase("")) {
							subjectDueText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							subjectDueText = subjectDueText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					body = body.replace("<due_amount>", bodyDueText);
					subject = subject.replace("<due_amount>", subjectDueText);
					body = body.replace("<company>", bodyCompany);
					subject = subject.replace("<company>", subjectCompany);
					body = body.replace("<sign2>", bodySign2);
					subject = subject.replace("<sign2>", subjectSign2);
					body = body.replace("<sign1>", bodySign1);
					subject = subject.replace("<sign1>", subjectSign1);

					String bodyShippingText = "";
					for (Map.Entry<String, String> entry : bodyShippingCosts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (bodyShippingText.equalsIgnoreCase("")) {
							bodyShippingText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							bodyShippingText = bodyShippingText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					String subjectShippingText = "";
					for (Map.Entry<String, String> entry : subjectShippingCosts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (subjectShippingText.equalsIgnoreCase("")) {
							subjectShippingText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							subjectShippingText = subjectShippingText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					body = body.replace("<shipping_cost>", bodyShippingText);
					subject = subject.replace("<shipping_cost>", subjectShippingText);
					// bodyText and subjectText are rebuilt on every invoice. The collectors live
					// for the whole group, so the pass for the last invoice carries the values of
					// all of them.
					bodyText = body.replace("<shipping_method>", bodyShippingMethods);
					subjectText = subject.replace("<shipping_method>", subjectShippingMethods);

				} else {
					bodyText = bodyTemplate;
					subjectText = subjectTemplate;
				}

				lastInvoiceData = dataInvoice;
			}

			// useEmailClient chooses between composing on the device and sending through the web
			// service.
			if (useEmailClient) {
				// Compose the mail on the device
				String emailServer = preferences.getString("email_server", preferences.getString("DefaultKey", "System Default"));

				// Signature (17) and reminder (18) mails need a link first. Without a network
				// connection nothing is composed for them.
				if (moduleType != 17 && moduleType != 18) {
					composeEmail(notes, customerLabels, invoiceLabel, totalAmount, terms, customerAddresses, invoiceNumbers, hasPdf, hasAttachment,
							hasSign1, hasSign2, isSendEmail, emailServer, recipientEmails, subjectText, bodyText, firstNames, "", "", "", "", "",
							balanceDue, shippingCost, shippingMethods, paymentString, paymentInfo, subjectPaymentRows, bodyPaymentRows,
							secondaryEmails, "", "", pdfFile);

				} else if (AppUtils.isNetworkAvailable(activity) && lastInvoiceData != null) {
					final String invoiceNumber = lastInvoiceData.get(0).invoiceNumber;

					if (lastInvoiceData.size() > 0 && !lastInvoiceData.get(0).invoicePk.isEmpty()) {
						// Local copies declared final so the anonymous callback can capture them.
						final String notesForEmail = notes;
						final String customerLabelsForEmail = customerLabels;
						final String invoiceLabelForEmail = invoiceLabel;
						final String totalAmountForEmail = totalAmount;
						final String termsForEmail = terms;
						final String addressesForEmail = customerAddresses;
						final String invoiceNumbersForEmail = invoiceNumbers;
						final boolean hasPdfForEmail = hasPdf;
						final boolean hasAttachmentForEmail = hasAttachment;
						final boolean hasSign1ForEmail = hasSign1;
						final boolean hasSign2ForEmail = hasSign2;
						final String recipientsForEmail = recipientEmails;
						final String subjectForEmail = subjectText;
						final String bodyForEmail = bodyText;
						final String firstNamesForEmail = firstNames;
						final String balanceDueForEmail = balanceDue;
						final String shippingCostForEmail = shippingCost;
						final String shippingMethodsForEmail = shippingMethods;
						final String paymentStringForEmail = paymentString;
						final String paymentInfoForEmail = paymentInfo;
						final String secondaryEmailsForEmail = secondaryEmails;

						// The dialog returns a link, and only then is the mail composed with the
						// link and the last invoice's number.
						new ProductListDialog(activity, true, lastInvoiceData.get(0).invoicePk, "invoice", new ProductListDialog.Callback() {
							@Override
							public void onResult(String link) {
								composeEmail(notesForEmail, customerLabelsForEmail, invoiceLabelForEmail, totalAmountForEmail, termsForEmail,
										addressesForEmail, invoiceNumbersForEmail, hasPdfForEmail, hasAttachmentForEmail, hasSign1ForEmail,
										hasSign2ForEmail, isSendEmail, emailServer, recipientsForEmail, subjectForEmail, bodyForEmail,
										firstNamesForEmail, "", "", "", "", "", balanceDueForEmail, shippingCostForEmail, shippingMethodsForEmail,
										paymentStringForEmail, paymentInfoForEmail, subjectPaymentRows, bodyPaymentRows, secondaryEmailsForEmail,
										link, invoiceNumber, pdfFile);
							}
						});
					}
				}

			} else {
				// Send the mail through the web service
				String fromEmail = preferences.getString("getFromEmail", "");
				// The sender is cached under "getFromEmail". The first time, it is seeded from
				// "current_user_email" and saved.
				if (fromEmail.isEmpty()) {
					fromEmail = preferences.getString("current_user_email", "");
					preferences.edit().putString("getFromEmail", fromEmail).apply();
				}

				HashMap<String, String> params = new HashMap<>();
				params.put("from", fromEmail);
				params.put("to", recipientEmails);
				params.put("body", bodyText);
				params.put("subject", subjectText);
				params.put("cc", companies.get(0).getCcEmail());
				params.put("bcc", companies.get(0).getBccEmail());
				params.put("company", getCompanyName());
				params.put("app_signature", "1");
				params.put("type", "1");

				bitmapHelper = new ApiRequester(activity, new ApiResponseListener() {
					@Override
					public void onResponse(String response, int requestCode) {
						try {
							AppUtils.onResponseReceived(activity);
							final JSONObject result = new JSONObject(response);
							if (result.has("status")) {
								// Status 200 shows the server message after 500 ms. Status 202
								// shows it and sends the verify-email request with code 2002.
								// Status 400 and 201 only show it, and other codes are silent.
								if (result.getInt("status") == 200) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
											} catch (JSONException e) {
												throw new RuntimeException(e);
											}
										}
									}, 500L);
								} else if (result.getInt("status") == 202) {
									Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
									bitmapHelper.sendRequest(AppUtils.getBaseUrl(), 2002, ApiConstants.VERIFY_EMAIL_PATH, true, "POST");
								} else if (result.getInt("status") == 400 || result.getInt("status") == 201) {
									Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}
							// A JSONException skips this call, so it only runs for a parsable
							// response.
							AppUtils.onResponseHandled(activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, Boolean.TRUE);

				// Attach the PDFs of the invoices in this group
				ArrayList<String> matchedPaths = new ArrayList<>();
				// lastInvoiceData is the list loaded for the final invoice of the group, so only
				// files named for that invoice's number match. The "# " prefix keeps "# 7.pdf"
				// from matching "Invoice # 17.pdf".
				for (String path : attachmentPaths) {
					for (PaymentDetails sentInvoice : lastInvoiceData) {
						if (path.contains("# " + sentInvoice.invoiceNumber + ".pdf")) {
							matchedPaths.add(path);
						}
					}
				}

				ArrayList<File> files = new ArrayList<>();
				for (String path : matchedPaths) {
					files.add(new File(path));
				}

				for (int i = 0; i < files.size(); i++) {
					AppUtils.formatFileSize(new File(files.get(i).getAbsolutePath()).length());
				}

				// With no recipient address nothing is uploaded, and no message is shown.
				if (!recipientEmails.isEmpty()) {
					bitmapHelper.uploadFiles(params, files, 1, ApiConstants.SEND_EMAIL_PATH, true);
				}
			}
		}

	}

	/**
	 * Always returns exactly width characters. With width 10, "Coffee" becomes "Coffee" plus three
	 * spaces plus a space, and "Cappuccino latte" becomes "Cappuccin ".
	 */
	public String fitToWidth(String input, int width) {
		if (input.length() > width - 1) {
			return input.substring(0, width - 1) + " ";
		}
		int lineWidth = width - 1;
		StringBuilder sb = new StringBuilder();
		sb.append("%-");
		sb.append(lineWidth);
		sb.append(".");
		sb.append(lineWidth);
		sb.append("s");
		input = String.format(sb.toString(), new Object[]{input});
		sb = new StringBuilder();
		sb.append(input);
		sb.append(" ");
		return sb.toString();
	}

	/**
	 * Same width as fitToWidth, but truncated text ends in ". ". With width 10, "Cappuccino latte"
	 * gives "Cappucci. ".
	 */
	public String fitToWidthWithEllipsis(String input, int width) {
		if (input.length() > width - 1) {
			StringBuilder sb = new StringBuilder();
			sb.append(input.substring(0, width - 2));
			sb.append(". ");
			return sb.toString();
		}
		int lineWidth = width - 1;
		StringBuilder sb2 = new StringBuilder();
		sb2.append("%-");
		sb2.append(lineWidth);
		sb2.append(".");
		sb2.append(lineWidth);
		sb2.append("s");
		input = String.format(sb2.toString(), new Object[]{input});
		sb2 = new StringBuilder();
		sb2.append(input);
		sb2.append(" ");
		return sb2.toString();
	}

	/**
	 * Reads the company for the account stored under AppConstants.taxIndex (default "1"). Any
	 * failure is logged and an empty name is returned.
	 */
	public String getCompanyName() {
		String companyName = "";
		companyDao = new CompanyDetailLoader();
		new ArrayList();

		try {
			// get(0) requires at least one company row, and its absence ends up in the catch.
			companyName = ((CompanyInfo) companyDao.loadCompanyDetail(activity, preferences.getString(AppConstants.taxIndex, "1"), "").get(0)).getCompanyName();
		} catch (Exception ex) {
			String err = "getCompanyFromDB()" + ex.toString();
			Log.e("Tab3", err);
		}

		return companyName;
	}

}
