/*
 * Shows a customer picker as a sized dialog. Customers loaded from PeopleDetailStore fill a
 * filterable list. Picking one sends its pk, name, currency and tax back to the target fragment
 * with RESULT_OK and dismisses, while Cancel sends RESULT_CANCELED. The add button opens
 * ContactActivity for a new customer, or asks the listener for a trial when the feature check
 * fails after a trial was taken; a successful add reloads the list. Labels and hints come from the
 * "MI_Pref" shared preferences, with English defaults. The caller must set a target fragment,
 * because both result paths call it directly.
 */
package app.orders;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.Customers.ContactActivity;
import com.evdedor.timetracker.R;

import adapters.CustomerSelectionAdapter;
import app.detail.AppUtils;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;

import java.util.ArrayList;

public class CustomerDialogFragment extends DialogFragment {

    private SearchView searchView;
    private ImageView addButton;
    private TextView cancelText, headerText;
    private RecyclerView recyclerView;
    private CustomerSelectionAdapter adapter;

    private android.content.SharedPreferences prefs;
    /**
     * The pk starts from the "selectedCustomerPK" argument and is handed to the adapter. Name and
     * currency are set only when a row is picked, just before they are sent back.
     */
    private String selectedCustomerPk = "", settingSecond = "", settingThird = "", settingFirst = "",
            selectedCustomerName = "", selectedCustomerCurrency = "";
    private String[] settingParts = new String[]{};

    /**
     * Time of the last accepted add-button tap, in elapsedRealtime milliseconds; any tap within
     * 1500 ms of it is ignored.
     */
    private Long lastClickTime = 0L;
    /**
     * Stays null unless onAttach assigns it, and the add button checks for null before calling it.
     */
    private OnTrialRequiredListener listener = null;

    /**
     * Request code for ContactActivity, so onActivityResult can tell that result apart from
     * others.
     */
    private static final int ADD_CUSTOMER_REQUEST_CODE = 900;

    interface OnTrialRequiredListener {
        void onTrialRequired();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is taken from the target fragment only when isAdded() is true at this
        // point. A target that does not implement the interface is rethrown as ClassCastException,
        // while a null target leaves the listener null.
        if(isAdded()) {
            try {
                listener = (OnTrialRequiredListener) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireActivity().toString()
                        + " must implement OnArticleSelectedListener");
            }
        }

    }

    private View rootView;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // DialogFragment later sets the view from onCreateView as the dialog content, so this
        // CardView mainly carries the layout params used for sizing below.
        CardView view = new CardView(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog mDialog = new Dialog(getActivity());
        // Outside taps do not close the dialog; Cancel or a row selection does.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams mParams = view.getLayoutParams();

        int mHeight = metrics.heightPixels;
        int mWidth = metrics.widthPixels;

        // Tablets get half the screen width and three quarters of the height; phones get the width
        // less 160 px and two thirds of the height. For example, 1600x2560 gives 800x1920 on a
        // tablet, and 1080x2340 gives 920x1560 on a phone.
        if(AppUtils.isTablet(requireActivity())){
            mWidth = mWidth - (mWidth/2);
            mParams.width = mWidth;
            mParams.height = mHeight - (mHeight/4);
        } else {
            mParams.width = mWidth - 160;
            mParams.height = mHeight - (mHeight/3);
        }

        // The computed size is applied to the window itself; the CardView params only carried the
        // numbers.
        mDialog.getWindow().setLayout(mParams.width, mParams.height);
        return mDialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_dialog_fragment_layout, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {

        AppUtils appUtils = new AppUtils(getActivity());
        // The settings string must hold at least three comma-separated parts, or the indexing
        // below throws. Part 1 becomes settingSecond and part 2 becomes settingThird, and the
        // adapter receives them in first, third, second order.
        settingParts = AppUtils.getSettings().split(",");

        settingFirst = settingParts[0];
        settingThird = settingParts[2];
        settingSecond = settingParts[1];

        prefs = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields null here, which replaces the empty default.
            selectedCustomerPk = args.getString("selectedCustomerPK");
        }

        searchView = rootView.findViewById(R.id.searchView);
        addButton = rootView.findViewById(R.id.imgAddCustomer);
        cancelText = rootView.findViewById(R.id.tvCancel);
        headerText = rootView.findViewById(R.id.tvCustomerNameHeader);
        recyclerView = rootView.findViewById(R.id.customerListRecyclerView);
        TextView tvNoRecords = rootView.findViewById(R.id.tvNoRecords);

        headerText.setText(prefs.getString("CustomerKey", "Customer"));
        cancelText.setText(prefs.getString("CancelKey", "Cancel"));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_CANCELED with the activity's own intent as data before
                // dismissing; getTargetFragment must be non-null.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a tap at 10 000 ms after one at 9 000 ms is dropped, while one at
                // 10 600 ms is accepted and becomes the new reference.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The trial prompt appears only when the contact feature is not allowed and a
                // trial was already taken. If the feature is allowed, or no trial has been taken
                // yet, ContactActivity opens instead.
                if (!AppUtils.isFeatureAllowed(requireActivity(),
                        0, 0, "contact") && prefs.getBoolean("trial_taken",
                        false)) {

                    if (listener != null) {
                        listener.onTrialRequired();
                    }
                } else {
                    startContactActivity();
                }
            }
        });

        SearchManager systemService = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setQueryHint(prefs.getString("Searchkey", "Search"));
        // No extract UI keeps the full-screen landscape editor from covering the dialog, and the
        // action key shows as search.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchView.setSearchableInfo(systemService.getSearchableInfo(getActivity().getComponentName()));

        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                // Filtering runs asynchronously, so the empty-state check waits 500 ms. It then
                // reads the count stored under "sizeOfCustomerList" in prefs rather than asking
                // the adapter; this fragment does not write that value itself.
                adapter.getFilter().filter(s);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (prefs.getInt("sizeOfCustomerList", 0) <= 0) {
                            rootView.findViewById(R.id.tvNoRecords).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.tvNoRecords)).setText(prefs.getString("NoRecordsKey", "No Records"));
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.tvNoRecords).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);


                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit is consumed and does nothing more, since filtering already follows each
                // keystroke.
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // On phones the header and add button hide while the search field is open and come
                // back here. Returning false lets SearchView carry out its default close.
                if (!AppUtils.isTablet(requireActivity())) {
                    headerText.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isTablet(requireActivity())) {
                    headerText.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }
        });

        // Loaded before the adapter is built, so the initial empty state below reflects the same
        // list.
        ArrayList<PeopleDetail> customerList = loadCustomers();

        adapter = new CustomerSelectionAdapter(
                getActivity(),
                customerList,
                selectedCustomerPk,
                settingFirst,
                settingThird,
                settingSecond,
                new CustomerSelectionAdapter.OnCustomerSelectedListener() {
                    @Override
                    public void onItemSelected(String pk, String name, String currency, String tax) {

                        // The chosen row's values are stored, and tax is passed straight through
                        // as an extra without being kept in a field. After the result is sent to
                        // the target, the dialog closes.
                        selectedCustomerPk = pk;
                        selectedCustomerName = name;
                        selectedCustomerCurrency = currency;

                        Intent intent = new Intent();
                        intent.putExtra("selectedCustomerName", selectedCustomerName);
                        intent.putExtra("selectedCustomerPK", selectedCustomerPk);
                        intent.putExtra("selectedCustomerCurrency", selectedCustomerCurrency);
                        intent.putExtra("selectedCustomerTax", tax);

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        dismiss();

                    }
                }
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // A null or empty list shows the no-records label. INVISIBLE here keeps layout space,
        // unlike the GONE used after filtering.
        if (customerList != null && customerList.size() > 0) {
            tvNoRecords.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tvNoRecords.setVisibility(View.VISIBLE);
            tvNoRecords.setText(prefs.getString("NoRecordsKey", "No Records"));
            recyclerView.setVisibility(View.INVISIBLE);
        }

    }

    private void startContactActivity() {

        // This guard is needed because requireActivity throws when the fragment is not attached.
        if(isAdded()) {

            Intent i = new Intent(requireActivity(), ContactActivity.class);
            i.putExtra("peoplePk", "");
            i.putExtra("selectedContactType", "0");
            i.putExtra("statusFilter", requireActivity().getResources().getString(R.string.active));
            i.putExtra("isDetail", false);

            // Started from the fragment, so the result returns to this class's onActivityResult
            // with code 900.
            startActivityForResult(i, ADD_CUSTOMER_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add flow reloads. The new list goes to the adapter, and the
        // list is shown without checking its size.
        if (requestCode == ADD_CUSTOMER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<PeopleDetail> updatedList = loadCustomers();
                adapter.updateCustomers(updatedList);
                rootView.findViewById(R.id.tvNoRecords).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private ArrayList<PeopleDetail> loadCustomers() {
        PeopleDetailStore store = new PeopleDetailStore();
        // The same arguments are used at startup and after an add, so both loads select the same
        // set of people.
        return store.loadPeopleDetails(
                getActivity(),
                "1",
                "ALL",
                "unknowncustomer"
        );
    }


}
