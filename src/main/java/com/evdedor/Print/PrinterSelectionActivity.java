/*
 * Lets the user choose a printer (Bluetooth or network), pick normal or thermal print mode, paper
 * width and auto-print, and test the connection before saving the choice. On creation, init builds
 * the controls, reads saved settings from the database and preferences, then launches a permission
 * check whose result decides whether the Bluetooth list is shown or the screen closes. Fragments
 * shown in the device frame hand a model to setPrinter and then call connectPrinter. A successful
 * connection runs finishWithPrinter, which stores the model as JSON under "selected_printer" and
 * closes the screen. Mode and auto-print changes go straight to the settings table.
 */
package com.evdedor.Print;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evdedor.Models.PrinterModel;
import com.evdedor.StatusBarActivity;
import com.evdedor.Utility.PermissionChecker;
import com.evdedor.timetracker.R;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import app.detail.AppUtils;
import app.template.settings.AddPrinterFragment;
import app.template.settings.BluetoothPrinterFragment;
import app.template.settings.PrinterListFragment;

import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;

import constants.AppConstants;

import database.DatabaseHelper2;

public class PrinterSelectionActivity extends StatusBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Only user taps on this switch are saved; see the isPressed check in onCheckedChanged.
     */
    private SwitchCompat autoPrintSwitch;
    private Spinner thermalPrintSpinner,thermalPrintSizeSpinner;


    /**
     * Both hold "0" or "1" and are turned into ints with Integer.parseInt when written to the
     * settings table.
     */
    private String thermalPrintValue = "0",autoPrintValue="0";

    private TextView titleText, thermalPrintSizeLabel, autoPrintLabel,thermalPrintLabel;
    private ImageView bluetoothIcon, wifiIcon, backIcon;
    /**
     * Replaced by setPrinter before a connection; until then it is the empty model made in init.
     */
    private PrinterModel printerModel;
    /**
     * Set on the UI thread before the connect thread starts, so the worker can read it.
     */
    BluetoothDevice bluetoothDevice;
    /**
     * Chooses the branch in connectPrinter: true means RFCOMM via the device address, false means
     * a TCP test to ip and port.
     */
    private boolean bluetoothMode = false;

    /**
     * The defaults are replaced in init by localized labels from preferences; index 0 means normal
     * and index 1 means thermal.
     */
    String[] modeNames = { "Normal", "Thermal" };
    /**
     * The order matters: the saved size text is looked up here by indexOf to restore the spinner
     * position.
     */
    String[] sizeNames = { "80 mm", "78 mm", "76 mm", "57 mm", "44 mm" };
    ActionBar actionBarCompat;

    private RelativeLayout mainLayout, printSelectionLayout;
    FrameLayout deviceListFrame;
    /**
     * Shared by connectPrinter and finishWithPrinter, which dismisses it only if it is still
     * showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so messages sent from the Bluetooth worker are handled on the main thread.
     */
    private Handler connectionHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The message content is ignored; any message means the Bluetooth socket
                // connected.
                finishWithPrinter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void finishWithPrinter() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The model is saved before finish so that whatever reads "selected_printer" afterwards
        // finds the new printer.
        preferences.edit().putString("selected_printer", new Gson().toJson(printerModel)).apply();
        finish();
    }


    private void init() {
        actionBarCompat = getSupportActionBar();
        if (actionBarCompat != null) {
            actionBarCompat.hide();
        }
        deviceListFrame = findViewById(R.id.deviceListView);
        mainLayout = findViewById(R.id.mainLayout);
        bluetoothIcon = findViewById(R.id.imgBluetooth);
        titleText = findViewById(R.id.tvMainTitle);
        wifiIcon = findViewById(R.id.imgWifi);
        backIcon = findViewById(R.id.imgBack);
        autoPrintSwitch = findViewById(R.id.switchAutoPrint);
        thermalPrintSpinner = findViewById(R.id.switchThermalPrint);
        thermalPrintSizeSpinner = findViewById(R.id.switchThermalPrintSize);
        printSelectionLayout = findViewById(R.id.printSelectionLayout);
        autoPrintLabel = findViewById(R.id.tvAutoPrint);
        thermalPrintLabel = findViewById(R.id.tvThermalPrint);
        thermalPrintSizeLabel = findViewById(R.id.tvThermalPrintSize);

        // Label texts come from preferences with English fallbacks when no localized value is
        // stored.
        thermalPrintSizeLabel.setText(preferences.getString("PaperSizeKey","Paper Size"));
        autoPrintLabel.setText(preferences.getString("AutoPrintTitleKey","Auto Print"));
        thermalPrintLabel.setText(preferences.getString("PrintModeTitleKey","Print Mode"));



        mainLayout.setVisibility(View.VISIBLE);
        printerModel = new PrinterModel();
        bluetoothIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        autoPrintSwitch.setOnCheckedChangeListener(this);
        // for dark mode
        if (AppUtils.isDarkModeEnabled(this)) {
            // On API 29 and above force-dark is turned off for the back icon so the white tint
            // below is not altered by the system.
            if (Build.VERSION.SDK_INT >= 29) {
                backIcon.setForceDarkAllowed(false);
                thermalPrintSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP);
                thermalPrintSizeSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP);
            }
            backIcon.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            thermalPrintSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP);
            thermalPrintSizeSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP);
        }

        // Must be built before the mode adapter below, which takes this array.
        modeNames = new String[] {preferences.getString("NormalTitleKey","Normal"), preferences.getString("ThermalTitleKey","Thermal") };

        thermalPrintSpinner.setOnItemSelectedListener(this);
        // This listener is replaced a few lines later by the anonymous size listener, so the
        // activity's onItemSelected only gets mode spinner events.
        thermalPrintSizeSpinner.setOnItemSelectedListener(this);



        ArrayAdapter<String> thermalPrintSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, modeNames);
        thermalPrintSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thermalPrintSpinner.setAdapter(thermalPrintSpinnerAdapter);

        ArrayAdapter<String> thermalPrintSizeSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, sizeNames);
        thermalPrintSizeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thermalPrintSizeSpinner.setAdapter(thermalPrintSizeSpinnerAdapter);

        thermalPrintSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                String selectedSize = parent.getItemAtPosition(position).toString();
                preferences.edit().putString("printerSizeSelection", selectedSize).apply();
                // Scales the width in millimetres to a value where 80 mm gives 48, using integer
                // division: "57 mm" gives 57*48/80 = 2736/80 = 34, and "44 mm" gives 2112/80 = 26.
                preferences.edit().putInt("printerSize", (Integer.parseInt(selectedSize.replace(" mm", "")) * 48) / 80).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        // CHECK DATABASE
        DatabaseHelper2 dbH2 = new DatabaseHelper2(this);
        dbH2.openDatabase();

        // Lookup order: the setting stored for the first argument 0, then for 1, then a default of
        // "1" only when the app's package name matches the one given, otherwise "0".
        if(dbH2.hasSetting(0,4,"thermal_print")) {
            thermalPrintValue = String.valueOf(dbH2.getSettingValue(0, 4, "thermal_print"));
        }else
        {
            if(dbH2.hasSetting(1,4,"thermal_print")) {
                thermalPrintValue = String.valueOf(dbH2.getSettingValue(1, 4, "thermal_print"));
            }else{
                if (this.getPackageName().equals("com.evdedor.posandroid")) {
                    thermalPrintValue = "1";
                } else {
                    thermalPrintValue = "0";
                }
            }
        }

        // Auto-print uses the same fallback chain as thermal_print.
        if(dbH2.hasSetting(0,4,"auto_print")) {
            autoPrintValue = String.valueOf(dbH2.getSettingValue(0, 4, "auto_print"));
        }else {
            if (dbH2.hasSetting(1, 4, "auto_print")) {
                autoPrintValue = String.valueOf(dbH2.getSettingValue(1, 4, "auto_print"));
            } else {
                if (this.getPackageName().equals("com.evdedor.posandroid")) {
                    autoPrintValue = "1";
                } else {
                    autoPrintValue = "0";
                }
            }
        }

        dbH2.closeDatabase();
        // Any value other than "1" selects Normal.
        if (thermalPrintValue.equals("1")) {
            thermalPrintSpinner.setSelection(1);
        } else {
            thermalPrintSpinner.setSelection(0);
        }
        if (autoPrintValue.equals("1")) {
            // setChecked is not a press, so onCheckedChanged skips saving this restored value.
            autoPrintSwitch.setChecked(true);
        } else {
            autoPrintSwitch.setChecked(false);
        }

        Intent intent = new Intent(this, PermissionChecker.class);

        // From Android 12 (S) the Bluetooth scan and connect runtime permissions are requested;
        // older versions request fine location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissionName = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            intent.putExtra("requestPermission", permissionName);
        } else {
            String[] permissionName = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            intent.putExtra("requestPermission", permissionName);
        }

        // Request code 12345 ties the result to this launch. OK shows the Bluetooth list; a cancel
        // closes the screen with RESULT_CANCELED; any other code leaves the screen as it is.
        new ActivityResultHelper(this).launch(12345, intent, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    showBluetoothPanel();
                }else if(resultCode == RESULT_CANCELED)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        // Restores the saved paper width, defaulting to "80 mm", which is index 0 of sizeNames.
        if (!preferences.getString("printerSizeSelection", "80 mm").equals("")) {
            int position = Arrays.asList(sizeNames).indexOf(preferences.getString("printerSizeSelection","80 mm"));
            thermalPrintSizeSpinner.setSelection(position);
        }

        // Paper width only applies in thermal mode, so the size spinner is disabled while the mode
        // is "0".
        thermalPrintSizeSpinner.setEnabled(!Objects.equals(thermalPrintValue, "0"));
    }

    /**
     * Must be called before connectPrinter, which reads both values set here.
     */
    public void setPrinter(PrinterModel model, boolean isBluetooth) {
        bluetoothMode = isBluetooth;
        printerModel = model;
    }


    /**
     * Tests the printer chosen through setPrinter; success leads to finishWithPrinter and failure
     * shows an alert, leaving the screen open.
     */
    public void connectPrinter() {
        if (bluetoothMode) {
            try {
                UUID serviceUuid;
                serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerModel.deviceAddress);
                // The dialog is indeterminate and not cancelable, so it stays until success or the
                // failure path dismisses it.
                progressDialog = ProgressDialog.show(this, "Connecting...", bluetoothDevice.getName(), true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The socket is kept in the static AppConstants.bluetoothSocket, so it
                            // outlives this screen when the connection succeeds.
                            AppConstants.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(serviceUuid);
                            // Discovery is stopped before connect because an ongoing scan slows or
                            // disturbs RFCOMM connections.
                            bluetoothAdapter.cancelDiscovery();
                            AppConstants.bluetoothSocket.connect();
                            connectionHandler.sendEmptyMessage(0);
                        }
                        catch (IOException e) {

                            progressDialog.dismiss();
                            // The alert touches views, so it is posted to the UI thread from the
                            // worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appUtils.showAlertDialog(PrinterSelectionActivity.this, preferences.getString("AlertKey","Alert"), "Unable to connect !!", preferences.getString("OkeyKey","OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                                }
                            });
                            try {
                                // On failure the shared socket is closed and set to null so no
                                // other code finds a half-made connection.
                                if (AppConstants.bluetoothSocket != null) {
                                    AppConstants.bluetoothSocket.close();
                                    AppConstants.bluetoothSocket = null;
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null or empty IP skips the attempt and shows "could not connect" at once.
            if (printerModel.ip != null && !printerModel.ip.equalsIgnoreCase("")) {
                progressDialog = ProgressDialog.show(this, "Connecting...", printerModel.name, true, false);
                new Thread() {
                    @Override
                    public void run() {
                        // The socket only checks that ip:port accepts a connection;
                        // try-with-resources closes it again before the method ends.
                        try (Socket socket = new Socket(printerModel.ip, Integer.parseInt(printerModel.port))) {
                            if (socket.getOutputStream() != null) {
                                finishWithPrinter();
                            }
                        } catch (IOException e) {
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appUtils.showAlertDialog(PrinterSelectionActivity.this, preferences.getString("AlertKey","Alert"), "Unable to connect !!", preferences.getString("OkeyKey","OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                appUtils.showAlertDialog(this, preferences.getString("AlertKey","Alert"), "could not connect", preferences.getString("OkeyKey","OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, null, false);
            }
        }
    }

    /**
     * Hides the mode controls and transport icons while a printer is added or edited; null opens a
     * new AddPrinterFragment, otherwise the given fragment is shown under an update title.
     */
    public void showDeviceFragment(Fragment selectedPrinter) {
        printSelectionLayout.setVisibility(View.GONE);
        bluetoothIcon.setVisibility(View.GONE);
        wifiIcon.setVisibility(View.GONE);

        if (selectedPrinter == null) {
            titleText.setText(preferences.getString("AddPrinterTitleKey","Add Printer"));
            getSupportFragmentManager().beginTransaction().replace(R.id.deviceListView, new AddPrinterFragment()).commit();
        } else {
            titleText.setText("Update Printer");
            getSupportFragmentManager().beginTransaction().replace(R.id.deviceListView, selectedPrinter).commit();
        }
    }

    /**
     * Marks Bluetooth as active by tinting its icon black and dimming the Wi-Fi icon, then shows
     * the Bluetooth device list in the frame.
     */
    void showBluetoothPanel() {
        printSelectionLayout.setVisibility(View.VISIBLE);
        bluetoothIcon.setVisibility(View.VISIBLE);
        wifiIcon.setVisibility(View.VISIBLE);
        titleText.setText(preferences.getString("PrinterTitleKey","Printer"));
        bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        wifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.pos_30_alpha), android.graphics.PorterDuff.Mode.MULTIPLY);
        getSupportFragmentManager().beginTransaction().replace(R.id.deviceListView, new BluetoothPrinterFragment()).commit();
    }

    /**
     * Mirror of showBluetoothPanel for network printers: Wi-Fi is tinted black and the frame shows
     * PrinterListFragment.
     */
    public void showWifiPanel() {
        printSelectionLayout.setVisibility(View.VISIBLE);
        bluetoothIcon.setVisibility(View.VISIBLE);
        wifiIcon.setVisibility(View.VISIBLE);
        wifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        bluetoothIcon.setColorFilter(ContextCompat.getColor(this, R.color.pos_30_alpha), android.graphics.PorterDuff.Mode.MULTIPLY);
        titleText.setText(preferences.getString("PrinterTitleKey","Printer"));
        getSupportFragmentManager().beginTransaction().replace(R.id.deviceListView, new PrinterListFragment()).commit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fragment is read after the default back handling; if the add-printer form is
        // showing, its entries are saved.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.deviceListView);
        if (currentFragment instanceof AddPrinterFragment) {
            ((AddPrinterFragment) currentFragment).saveCustomPrinter();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a touch, so calls to setChecked in code do not write the
        // database.
        if (buttonView.isPressed()) {


            String userIds;
            // An empty or "0" current_user_id becomes "0"; any other value is used as it is. This
            // value is stored only when a new row is inserted.
            if (preferences.getString("current_user_id", "").equalsIgnoreCase("")||preferences.getString("current_user_id", "").equalsIgnoreCase("0")) {
                userIds = "0";
            } else {
                userIds = preferences.getString("current_user_id", "");
            }
            if (userIds.equalsIgnoreCase("")||userIds.equalsIgnoreCase("0")) {
                userIds = "0";
            }





            // CREATE DATABASE  OBJECT
            DatabaseHelper2 dbH2 = new DatabaseHelper2(this);
            dbH2.openDatabase();

            if (buttonView.getId() == R.id.switchAutoPrint) {
                if (!isChecked) {
                    autoPrintValue = "0";

                }else {
                    autoPrintValue = "1";
                }
                // SET AUTO PRINT VALUE IN DATABASE
                if (dbH2.settingExists("auto_print", 4, 0,preferences.getString(AppConstants.userIdKey, "1"),"")) {
                    dbH2.updateSetting("auto_print", Integer.parseInt(autoPrintValue), 0, 4,  preferences.getString(AppConstants.userIdKey,"1"),"", AppConstants.defaultUserId,false,0L,0L);
                }else {
                    dbH2.insertSetting("auto_print", Integer.parseInt(autoPrintValue), 0, 4, preferences.getString(AppConstants.userIdKey,"1"),"", userIds, AppConstants.defaultUserId,false,0L,0L);
                }
            }
            dbH2.closeDatabase();

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBluetooth:
                showBluetoothPanel();
                break;
            case R.id.imgWifi:
                showWifiPanel();
                break;
            case R.id.imgBack:
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.deviceListView);
                // Back from the add form saves the custom printer and returns to the network
                // printer list instead of closing; from any other view it closes the screen.
                if (currentFragment instanceof AddPrinterFragment) {
                    ((AddPrinterFragment) currentFragment).saveCustomPrinter();
                    showWifiPanel();
                } else {

                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        // On tablets the activity shows as a dimmed floating window: on a 1600x2560 screen the
        // height becomes 2560 - 640 = 1920 and the width 1600 - 800 = 800.
        if (AppUtils.isTablet(this)) {

            PrinterSelectionActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int win_hight = dm.heightPixels; // get the height in pixel
            int win_width = dm.widthPixels; // get the width in pixel

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            params.height = (win_hight - (win_hight / 4)); // make windows 3/4 of device height
            params.width = (win_width - (win_width / 2)); // make windows half of device width
            PrinterSelectionActivity.this.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
            PrinterSelectionActivity.this.getWindow().setLayout(params.width, params.height);

        }

        setContentView(R.layout.activity_printer_selection);
        // init needs the inflated layout, because it looks up every view by id.
        init();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Same user id rule as onCheckedChanged: empty or "0" gives "0", otherwise
        // current_user_id.
        String userIds;
        if (preferences.getString("current_user_id", "").equalsIgnoreCase("")||preferences.getString("current_user_id", "").equalsIgnoreCase("0")) {
            userIds = "0";
        } else {
            userIds = preferences.getString("current_user_id", "");
        }
        if (userIds.equalsIgnoreCase("")||userIds.equalsIgnoreCase("0")) {
            userIds = "0";
        }


        DatabaseHelper2 dbH2 = new DatabaseHelper2(this);
        dbH2.openDatabase();

        // Position 0 is Normal and stores "0"; any other position stores "1" as thermal.
        if (position == 0) {
            thermalPrintValue = "0";
        }else {
            thermalPrintValue = "1";
        }

        if (!preferences.getString("current_user_id", "").equalsIgnoreCase("")&&!preferences.getString("current_user_id", "").equalsIgnoreCase("0")) {
            userIds = preferences.getString("current_user_id", "");
        }
        if (userIds.equalsIgnoreCase("")||userIds.equalsIgnoreCase("0")) {
            userIds = "0";
        }
        // SET THERMAL PRINT VALUE IN DATABASE
        if (dbH2.settingExists("thermal_print", 4, 0, preferences.getString(AppConstants.userIdKey, "1"), "")) {
            dbH2.updateSetting("thermal_print", Integer.parseInt(thermalPrintValue), 0, 4, preferences.getString(AppConstants.userIdKey, "1"), "", AppConstants.defaultUserId, false, 0L, 0L);
        } else {
            dbH2.insertSetting("thermal_print", Integer.parseInt(thermalPrintValue), 0, 4, preferences.getString(AppConstants.userIdKey, "1"), "", userIds, AppConstants.defaultUserId, false, 0L, 0L);
        }

        dbH2.closeDatabase();

        // Keeps the size spinner enabled only while thermal mode is selected, matching the rule
        // used in init.
        thermalPrintSizeSpinner.setEnabled(!Objects.equals(thermalPrintValue, "0"));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


}
