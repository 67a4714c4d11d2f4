/*
 * Shows the payment confirmation: the order number and the paid amount, formatted with the
 * device's currency separators, both taken from the fragment arguments that PaymentFragment fills
 * in. An optional "from" argument equal to "OrderFragment" hides the thank-you text and relabels
 * the bottom button as Done. Sending a receipt checks the email field, leaves the address in
 * AppConstants.pendingEmail, and starts InvoiceActionTask for the single order ID. The bottom
 * button asks the host PaymentActivity2 to finish.
 */
package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.checkout.PaymentActivity2;
import app.detail.AppUtils;
import constants.AppConstants;

import com.evdedor.Invoice.InvoiceActionTask;
import com.evdedor.timetracker.R;

import java.util.ArrayList;

public class PaymentSuccessFragment extends Fragment implements View.OnClickListener{
    private View rootView = null;
    private SharedPreferences preferences;
    private TextView thankYouText,amountText,newOrderText;
    /**
     * These default to empty strings, so any missing argument shows as blank rather than null.
     */
    private String currencySymbol = "", groupSeparator = "", decimalSeparator = "",currencyCode="",orderId ="",fromScreen = "";
    private EditText emailEdit;
    private RelativeLayout newOrderLayout;
    private ScrollView scrollView;
    AppUtils appUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_successfull_layout, container, false);
        initViews();
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
    private void initViews() {
        preferences = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        appUtils = new AppUtils(getActivity());

        // The currency info is split on commas, with part 0 as the decimal separator, part 1 as
        // the symbol and part 2 as the group separator; fewer than three parts would throw here.
        String[] currencyInfo = AppUtils.getCurrencyInfo().split(",");
        decimalSeparator = currencyInfo[0];
        groupSeparator = currencyInfo[2];
        currencySymbol = currencyInfo[1];

        LinearLayout sendEmailLayout = rootView.findViewById(R.id.sendEmailLayout);
        LinearLayout mainLayout = rootView.findViewById(R.id.mainLayout);
        thankYouText = rootView.findViewById(R.id.tvThankYou);
        amountText = rootView.findViewById(R.id.tvAmountReceived);
        scrollView = rootView.findViewById(R.id.mainScroll);
        RelativeLayout sendReceiptLayout = rootView.findViewById(R.id.sendReceiptLayout);
        RelativeLayout newOrderLayoutMain = rootView.findViewById(R.id.newOrderLayoutMain);
        View view = rootView.findViewById(R.id.view1);

        mainLayout.setOnClickListener(this);
        // The send button's round blue background is built in code rather than taken from a
        // resource.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(getResources().getColor(R.color.blue));
        sendEmailLayout.setBackground(shape);
        Bundle bundle = getArguments();
        double totalPaidAmount = 0.0;
        String orderNumber = "";
        String customerEmail ="";

        // The horizontal padding is one fifteenth of the first value from getScreenSize; for
        // example, 1080 gives 72. The tablet and phone branches apply the same padding.
        int padding = AppUtils.getScreenSize(requireActivity())[0] / 15;
        if (AppUtils.isTablet(requireActivity())) {
            sendReceiptLayout.setPadding(padding,0,padding,0);
            newOrderLayoutMain.setPadding(padding,0,padding,0);
        }
        else {
            sendReceiptLayout.setPadding(padding,0,padding,0);
            newOrderLayoutMain.setPadding(padding,0,padding,0);
        }

        // The divider is 4 pixels tall and full width, inset on both sides by the same padding,
        // with a 5-pixel top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                4
        );
        params.setMargins(padding,5,padding,0);

        view.setLayoutParams(params);

        if (bundle != null) {
            totalPaidAmount = bundle.getDouble("paidAmount",0.0);
            orderNumber = bundle.getString("orderNumber","");
            orderId = bundle.getString("orderID","");
            currencyCode = bundle.getString("selectedCurrency","");
            customerEmail = bundle.getString("customerEmail","");
            // fromScreen is overwritten only when "from" is present, so it is never null when
            // equalsIgnoreCase is called on it below.
            if (bundle.getString("from") != null)
                fromScreen = bundle.getString("from");

        }
        if (fromScreen.equalsIgnoreCase("OrderFragment")) {
            thankYouText.setVisibility(View.GONE);
        }

        String[] currency = AppUtils.splitCurrency(currencyCode);
        TextView orderNo = rootView.findViewById(R.id.tvOrderNo);
        TextView amount = rootView.findViewById(R.id.tvAmount);
        emailEdit = rootView.findViewById(R.id.edtEmail);
        newOrderLayout = rootView.findViewById(R.id.newOrderLayout);
        newOrderText = rootView.findViewById(R.id.tvNewOrder);
        newOrderLayout.setOnClickListener(this);
        sendEmailLayout.setOnClickListener(this);

        // This repeats the "from" check by reading the bundle directly, with "" as the default, so
        // it reaches the same result as fromScreen.
        if (bundle != null && bundle.getString("from","").equalsIgnoreCase("OrderFragment")) {
            newOrderText.setText(preferences.getString("DoneKey", "Done"));
        }
        else {
            newOrderText.setText(preferences.getString("NewInvoiceKey", "New Order"));
        }
        emailEdit.setHint(preferences.getString("EmailReceiptTitleKey","Email Receipt"));
        thankYouText.setText(preferences.getString("ThankyouTitleKey","Thank You"));
        amountText.setText(preferences.getString("AmountReceivedKey","Total amount received"));
        orderNo.setText(preferences.getString("InvoiceKey","Order #")+orderNumber);
        // The double is turned into text before formatting; for example, 12.5 becomes "12.5" and
        // is then formatted with the separators and symbol read above.
        amount.setText(AppUtils.formatAmount(String.valueOf(totalPaidAmount), "", false, false, currency[0], true, "", decimalSeparator, groupSeparator, currencySymbol));
        emailEdit.setText(customerEmail);
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The scroll is posted so it runs after the current layout pass; fullScroll
                    // with FOCUS_DOWN can move focus to another view, so focus is requested back
                    // on the email field afterwards.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            emailEdit.requestFocus();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sendEmailLayout) {
            // An empty field and an invalid address each show an alert and send nothing.
            if (emailEdit.getText().toString().isEmpty()) {
                appUtils.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("EnteryourEmailIDKey", "Enter your Email ID to continue:"), preferences.getString("OkeyKey", "Ok"), "no", false, false, "no", (dialog, which) -> {
                    dialog.cancel();
                }, null, null, false);
            } else {
                if (AppUtils.isValidEmail(emailEdit.getText().toString())) {

                    ArrayList<String > invoiceIdList = new ArrayList<>();
                    invoiceIdList.add(orderId);
                    // The address is passed through a static field rather than to the task itself;
                    // the callback given to the task hides the progress indicator.
                    AppConstants.pendingEmail = emailEdit.getText().toString();
                    new InvoiceActionTask(getActivity(),1,0,invoiceIdList, () -> AppUtils.hideProgress(getActivity()));
                } else
                    appUtils.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("EmailErrorMsg", "Please enter valid email ID."), preferences.getString("OkeyKey", "Ok"), "no", false, false, "no", (dialog, which) -> {
                        dialog.cancel();
                    }, null, null, false);

            }
        }
        else if (id == R.id.newOrderLayout) {
            ((PaymentActivity2) getActivity()).finishActivity(-1);
        }
    }
}
