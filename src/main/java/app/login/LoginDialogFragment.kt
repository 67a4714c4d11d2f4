/*
 * Shows a non-cancelable login dialog with an onboarding image pager above a form that switches
 * between login, sign-up and password reset through loginMode (0, 1, 2) and updateUiForMode.
 * Password submits and every social sign-in (Google, Facebook, Apple, Microsoft) end in
 * callLoginApi, and ApiRequester hands each reply to onResponse, which dispatches on request code.
 * A 200 login reply saves the session to the "MI_Pref" preferences, then a chain runs: messaging
 * token, DismissApi, handleLoginCancel, storage check, company and preference sync,
 * PaymentSetupCoroutine, getPaymentList and finally finishLoginSuccess. onAttach records the host
 * activity type, and that decides whether loginCallback is ever called.
 */
package app.login

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.evdedor.Activity.SplashActivity
import com.evdedor.Activity.TabletActivity
import com.evdedor.BackupRestore.BackupPromptDialog
import com.evdedor.Login.FacebookLoginActivity
import com.evdedor.MainActivity
import com.evdedor.Models.DBPermission
import com.evdedor.Payment.AcceptedPaymentActivity
import com.evdedor.Settings.PlanSubsciptionTimeTracker
import com.evdedor.Settings.PlanSubscriptionActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.Welcome.WelcomeActivity
import com.evdedor.timetracker.R
import app.productlist.CompanyListLoader
import app.api.CompanySyncLoader
import app.productlist.DismissApi
import app.api.PreferenceSyncLoader
import app.api.StorageCheckLoader
import app.config.ApiRequester
import constants.AppConstants
import app.config.AppConstants2
import app.config.ResponseListener
import database.DatabaseHelper
import database.DatabaseHelper2
import app.databinding.ActivityLoginBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import constants.AppConstants as AppGlobals
import app.sync.dialog.SyncStorageDialog
import app.task.InitialDataTask
import app.template.settings.BaseFragment
import dashboard.ActivityResultHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import androidx.fragment.app.FragmentActivity
import app.productlist.ApiCallbacks
import com.evdedor.Models.CompanyListModel
import com.bumptech.glide.Glide as ImageLoader
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlin.jvm.internal.Ref

class LoginDialogFragment : BaseFragment(), View.OnClickListener, ResponseListener,
    SyncStorageDialog.StorageDialogListener {
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned in setupViews; the Google, Facebook and pending-Apple paths dereference it with !!,
     * so they depend on setupViews having run before any sign-in button can be used.
     */
    var firebaseAuth: FirebaseAuth? = null
        private set
    lateinit var promptsView: View
    /**
     * Captured in onAttach from getTargetFragment(). onDismiss notifies it when the host activity
     * is not a DialogCloseListener, and DismissCallback falls back to it as a
     * StorageDialogListener when there is no activity.
     */
    private var targetFragment: Fragment? = null
    /**
     * Set only when the host is none of the main/tablet, accepted-payment, plan-subscription or
     * welcome screens and implements LoginCallback, so for those four kinds of host it stays null.
     * Several paths call it with !!, so those paths rely on a plain host such as the splash
     * screen.
     */
    private var loginCallback: LoginCallback? = null
    /**
     * Host-type flags, fixed once in onAttach. They decide whether loginCallback is told the
     * result after login or cancel, and fromSplash also makes onDismiss leave the dialog up and
     * makes the skip/cancel paths report to the callback.
     */
    private var fromMainOrTablet = false
    private var fromAcceptedPayment = false
    private var fromPlanSubscription = false
    private var fromSplash = false
    private var fromWelcome = false
    /**
     * When this list dialog is showing, onConfigurationChanged resizes its window for the new
     * orientation and sets dialogContentView's height to a multiple of dialogContainer's measured
     * height.
     */
    private var listDialog: Dialog? = null
    private var dialogContentView: RecyclerView? = null
    private var dialogContainer: LinearLayout? = null
    private var pagerAdapter: OnboardingPagerAdapter? = null
    /**
     * Three drawable ids chosen in applyLayoutSizes by tablet or phone, orientation and dark
     * theme; OnboardingPagerAdapter.getCount returns this array's size, so it must be set before
     * the adapter is attached.
     */
    private var slideImageIds: IntArray? = null
    /**
     * Filled in applyLayoutSizes with three entries, like slideMessages; pageChangeListener
     * indexes both by page position, so both must have an entry for every pager page.
     */
    var slideTitles: Array<String>? = null
        private set
    var slideMessages: Array<String>? = null
        private set
    private var fadeInAnimation: Animation? = null
    /**
     * Turned on by a 203 login reply. From then on mode 0 shows the existing-user layout (email
     * locked, social buttons hidden), mode 2 shows the header image, and a password login also
     * sends the saved socialToken and socialType.
     */
    private var isExistingUser = false
    /**
     * Read from the "isForceLogin" argument. When true the skip icon becomes a help icon, back
     * presses are consumed, and a successful login only hides the spinner and dismisses instead of
     * running the storage and sync chain.
     */
    private var isForceLogin = false
    /**
     * From the "showDialog" argument, default true. When false, handleLoginCancel skips the
     * storage check and sync entirely and only dismisses, telling loginCallback false first if the
     * host is the splash screen.
     */
    private var showDialog = true
    /**
     * onActivityResult treats a result under this code as an email sign-in that returns "email"
     * and "accessToken" extras and logs in with social type "2".
     */
    private var emailRequestCode = 3000
    private val tag = ""
    /**
     * The last social identity used. After a 203 reply, updateUiForMode prefills email and message
     * into the form, and callLoginApi resends socialToken and socialType with the typed password.
     * Types used: "1" Google, "2" the emailRequestCode result, "3" Facebook, "4" Microsoft, "5"
     * Apple.
     */
    private var email: String = ""
    private var message: String = ""
    private var socialToken: String = ""
    private var socialType: String = ""
    /**
     * From the "errorMsg" and "errorEmail" arguments. A non-empty message replaces the login
     * subtitle in setupViews, and an email other than empty or the text "null" is prefilled and
     * locked when not in reset mode.
     */
    private var errorMessage: String = ""
    private var errorEmail: String? = ""
    /**
     * Shared by requestLogout and the logout branch of onResponse so the reply can be matched to
     * the request.
     */
    private val logoutRequestCode = 1001
    /**
     * Built in onCreateView from the host cast to AppCompatActivity, so the host must be one. The
     * Facebook, Google and help flows launch through it with per-call result lambdas instead of
     * using onActivityResult.
     */
    private var activityResultLauncher: ActivityResultHelper? = null

    /**
     * On each page change it moves the dot highlight, keeps the pager on the selected item,
     * restarts the fade-in on the text block and shows the title and message at the same index.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            updatePageIndicator(position)
            binding!!.viewPagerImg.currentItem = position
            // Title and message update with fade-in animation
            binding!!.linearTxt.startAnimation(fadeInAnimation)
            // Assumes slideTitles and slideMessages have an entry for each page; applyLayoutSizes
            // gives three of each, matching the three slide images.
            binding!!.titleTxt.text = slideTitles!![position]
            binding!!.descTxt.text = slideMessages!![position]
        }
        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * onAttach runs before onCreate, so currentActivity is already set when apiClient is built;
     * setupViews later rebuilds both preferences and apiClient.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        apiClient = ApiRequester(currentActivity, this)
    }

    /**
     * promptsView aliases the binding root so setupViews can attach the back-key handler to it
     * when login is forced.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        binding = ActivityLoginBinding.inflate(inflater, container, false)
        promptsView = binding!!.root
        activityResultLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return binding!!.root
    }

    /**
     * Classifies the host activity once. fromPlanSubscription is true for either subscription
     * screen, and loginCallback is kept only for hosts outside the main/tablet, accepted-payment,
     * plan-subscription and welcome screens that implement LoginCallback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            currentActivity = context
            fromMainOrTablet = context is MainActivity || context is TabletActivity
            fromAcceptedPayment = context is AcceptedPaymentActivity
            fromPlanSubscription = context is PlanSubscriptionActivity || context is PlanSubsciptionTimeTracker
            fromSplash = context is SplashActivity
            fromPlanSubscription = fromPlanSubscription || context is PlanSubsciptionTimeTracker
            fromWelcome = context is WelcomeActivity
            if (!fromMainOrTablet && !fromAcceptedPayment && !fromPlanSubscription && !fromWelcome && context is LoginCallback) {
                loginCallback = context
            }
        }
        // Stored so onDismiss and DismissCallback can notify a target fragment set by whoever
        // showed this dialog.
        targetFragment = getTargetFragment()
    }

    /**
     * Builds a bare Dialog around an empty RelativeLayout; the back key is swallowed and outside
     * touches ignored, so only code paths that call dismiss() close it. Phones get a full-screen
     * window; tablets get full screen only when opened from splash, otherwise the sized window
     * from resizeDialogWindow.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialogPopup = Dialog(requireActivity())
        dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPopup.setContentView(root)
        dialogPopup.setCancelable(false)
        dialogPopup.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes both the down and up events, so the system back
        // button never closes the dialog.
        dialogPopup.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        // Removes the default dialog window background so only the fragment's own layout is drawn.
        dialogPopup.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (AppUtils.isTablet(currentActivity)) {
            // False when there are no arguments or the flag is absent. The result is kept in
            // isComingFromSplash, which setupViews and onConfigurationChanged use to choose
            // between padded full-screen and resized-window layouts.
            val comingFromSplash =
                if (arguments != null && requireArguments().getBoolean("isComingFromSplash", false))
                    requireArguments().getBoolean("isComingFromSplash", false) else false
            isComingFromSplash = comingFromSplash
            if (comingFromSplash) {
                dialogPopup.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                resizeDialogWindow()
            }
        } else {
            dialogPopup.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        if (dialogPopup == null) {
            super.setShowsDialog(false)
        }
        return dialogPopup
    }

    /**
     * Notifies the host activity if it is a DialogCloseListener, otherwise the target fragment;
     * the activity wins when both qualify. Then, unless the host is SplashActivity, it dismisses
     * the fragment if its dialog is still showing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val activity: Activity? = currentActivity
        when {
            activity is DialogCloseListener -> activity.onDialogClose(dialog)
            targetFragment is DialogCloseListener -> (targetFragment as DialogCloseListener)
                .onDialogClose(dialog)
        }
        if (this.dialog!!.isShowing) {
            if (activity !is SplashActivity)
                dismiss()
        }
    }

    /**
     * Closes the dialog window when the fragment's view goes away, so the window does not outlive
     * the view it shows.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
    }

    /**
     * Only for the splash host: when sign-up is forced (android_force_signup "1" or "2"), a
     * purchase was found, or isForceLogin is set, the skip icon becomes a help icon. In every
     * splash case the view then takes focus and consumes back-key presses so the user cannot back
     * out of login.
     */
    override fun onResume() {
        super.onResume()
        if (requireActivity() is SplashActivity && view != null) {
            if (preferences.getString("android_force_signup", "").equals("1", true) || preferences.getString(
                    "android_force_signup", "").equals("2", true) || preferences.getBoolean("purchase_found", false) || isForceLogin) {
                binding!!.imgSkipSignUp.visibility = View.VISIBLE
                binding!!.imgSkipSignUp.setImageResource(R.mipmap.ic_help_outline)
            }
            requireView().isFocusableInTouchMode = true
            requireView().requestFocus()
            // True only for ACTION_DOWN of BACK; that is the event that would trigger back
            // navigation, so it is the one consumed.
            requireView().setOnKeyListener { _, i, keyEvent ->
                keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Adds the fragment with commitAllowingStateLoss so showing it after the host saved its state
     * does not throw; an IllegalStateException from the transaction is caught and printed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Implemented by a host activity or target fragment that wants to hear about dismissal;
     * onDismiss calls it with the closing dialog.
     */
    interface DialogCloseListener {
        fun onDialogClose(dialog: DialogInterface?)
    }

    /**
     * success is true only from the skip path when the "showBack" argument is set; every login,
     * cancel and forced-dismiss path passes false.
     */
    interface LoginCallback {
        fun onLoginResult(success: Boolean)
    }

    /**
     * Pages are plain views: instantiateItem inflates and adds one per position and returns the
     * view itself as the key, which isViewFromObject compares by identity and destroyItem removes
     * from the container.
     */
    inner class OnboardingPagerAdapter : PagerAdapter() {
        private var inflaterField: LayoutInflater? = null

        override fun getCount(): Int {
            return slideImageIds!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Each call fetches the inflater from the activity and inflates a fresh slide layout; no
         * view is recycled between positions.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflaterField = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val itemView = inflaterField!!.inflate(R.layout.welcome_slide_image, container, false)
            container.addView(itemView)
            val imageView = itemView.findViewById<ImageView>(R.id.screenImg)
            // If setImageResource throws an Exception, the catch loads the same resource id
            // through Glide with memory and disk caching off and no animation.
            try {
                imageView.setImageResource(slideImageIds!![position])
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.adjustViewBounds = true
            } catch (ex: Exception) {
                ImageLoader.with(requireActivity())
                    .load(slideImageIds!![position]).apply(
                        ImageRequestOptions()
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    ).into(imageView)
            }
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Non-null from onCreateView on; nearly every UI method reads it with !!, so none of them may
     * run before onCreateView.
     */
    private var binding: ActivityLoginBinding? = null

    /**
     * 0 is login, 1 is sign-up, 2 is password reset, which sends the "resend" request.
     * onLoginClicked, updateUiForMode and the sign-up toggle in onClick all switch on it.
     */
    private var loginMode: Int = 0

    /**
     * Set in onAttach. Most asynchronous callbacks check it for null together with isAdded before
     * touching the UI, because replies can arrive after the fragment is gone.
     */
    var currentActivity: Activity? = null
        private set

    private var apiClient: ApiRequester? = null

    private var providerList: ArrayList<String>? = null

    /**
     * Prepared in setupViews with the cloud-sync backup message and this fragment as target under
     * request 201; onDialogDismissed dismisses it if it is added.
     */
    private var backupFragment: BackupPromptDialog? = null
    private var isComingFromSplash = false
    private var isSignUp = false
    private var showBack = false
    private var skipSignUp = false
    private var resetPassword = false
    /**
     * One shared spinner: callLoginApi creates it only when none is showing, the sign-up success
     * branch replaces it, and dismissProgressDialog hides it on each ending path.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Online payment entries. setupViews starts it empty, and a 200 payment-setup reply replaces
     * it from user_detail.online_payment_details before getPaymentList walks it.
     */
    var jsonArray: JSONArray? = null
    /**
     * Created in onCreateDialog; resizeDialogWindow and onConfigurationChanged resize root and
     * dialogPopup, so both must run after onCreateDialog.
     */
    lateinit var root: RelativeLayout
    lateinit var dialogPopup: Dialog
    /**
     * Built in setupViews requesting an ID token for default_web_client_id plus the email. The
     * Google button launches its sign-in intent, and a 201 login reply after a Google login signs
     * it out.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Starts Apple sign-in through Firebase's OAuth provider with email and name scopes, or
     * resumes a pending result from an earlier attempt. On success the profile keys "sub" and
     * "email" become the social token and email for callLoginApi with type "5"; if either key is
     * missing nothing further happens. Failures are only logged.
     */
    private fun signInWithApple() {
        val provider = OAuthProvider.newBuilder("apple.com")
        val scopes = ArrayList<String>()
        scopes.add("email")
        scopes.add("name")
        provider.setScopes(scopes)

        val firebaseAuth = FirebaseAuth.getInstance()
        // A non-null pending result means a provider sign-in was already in progress; listening to
        // it instead of starting another flow picks up that earlier attempt.
        val pendingResultTask = this.firebaseAuth!!.pendingAuthResult

        fun onSuccess(authResult: AuthResult) {
            // Both !! throw if Firebase returns no additional user info or no profile map.
            val operationProfile = authResult.additionalUserInfo!!.profile!!
            if (operationProfile.containsKey("sub") && operationProfile.containsKey("email")) {
                val userId = operationProfile["sub"].toString()
                val userEmail = operationProfile["email"].toString()
                email = userEmail
                socialToken = userId
                // The same values go into email, socialToken and socialType so that a 203 reply
                // can later resend them with a password.
                socialType = "5"
                callLoginApi("", userEmail, "5", userId, true)
            }
        }

        if (pendingResultTask != null) {
            pendingResultTask.addOnSuccessListener { authResult -> onSuccess(authResult) }
                .addOnFailureListener { e ->
                    AppUtils.logException(e, requireActivity())
                    Log.e("apple_login_fails", "951: ${e.message}")
                }
        } else {
            firebaseAuth.startActivityForSignInWithProvider(requireActivity(), provider.build())
                .addOnSuccessListener { authResult -> onSuccess(authResult) }
                .addOnFailureListener { e ->
                    AppUtils.logException(e, requireActivity())
                    Log.e("apple_login_fails", "964: ${e.message}")
                }
        }
    }

    /**
     * Only while attached: online, it launches PaymentSetupCoroutine on the fragment's lifecycle
     * scope with empty parameters, which ends in getPaymentList and finishLoginSuccess; offline it
     * goes straight to finishLoginSuccess. When detached nothing runs and the login chain stops
     * here.
     */
    private fun syncCompanyData() {
        if (currentActivity != null && isAdded) {
            if (AppUtils.isNetworkConnected(requireActivity())) {
                val parameters: HashMap<String, String> = HashMap()
                val fragmentActivity = requireActivity()
                lifecycleScope.launch {
                    PaymentSetupCoroutine(fragmentActivity, parameters, this@LoginDialogFragment).execute()
                }
            } else {
                finishLoginSuccess()
            }
        }
    }

    /**
     * Last step of the successful login chain: hides the spinner, starts InitialDataTask (told
     * whether the host is the splash screen), tells a plain host the result, and dismisses the
     * dialog if it is still shown. A dismiss failure is printed, not rethrown.
     */
    private fun finishLoginSuccess() {
        val isFromSplash = fromSplash

        dismissProgressDialog()
        InitialDataTask(requireContext(), isFromSplash, false).execute()

        if (!fromMainOrTablet && !fromAcceptedPayment && !fromPlanSubscription) {
            // Passes false, the same value the cancel paths use; only the skip path reports true.
            loginCallback?.onLoginResult(false)
        }

        // These guards keep dismiss() from running after the fragment is detached or its window
        // already closed.
        if (currentActivity != null && isAdded && dialog!!.isShowing) {
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Continues after the login reply and messaging-token step. With showDialog on and a stored
     * user id other than empty or "0", it logs the success event and checks storage: any storage
     * except the labels stored under iCloudKey and DropBoxHeaderKey goes on to
     * saveSyncPreferences, while either label shows a not-supported alert whose OK reloads the
     * company list and finishes. Otherwise it reports false to a plain host and dismisses.
     */
    private fun handleLoginCancel() {
        if (showDialog) {
            // An empty or "0" user id means the login reply saved no usable user, so the storage
            // check and sync are skipped.
            if (preferences.getString("current_user_id", "") != null && !preferences.getString("current_user_id", "").equals("", true) && !preferences.getString("current_user_id", "").equals("0", true)) {
                if (currentActivity != null && isAdded) {
                    AppUtils.logEvent(requireContext(), AppConstants2.loginSuccessEvent)
                }

                StorageCheckLoader(currentActivity, false,
                    object : StorageCheckLoader.StorageCheckCallback {
                        override fun onResult(response: String, storageMessage: String) {
                            // Compared case-insensitively against the localized labels from
                            // preferences, falling back to the default label text when the key is
                            // missing.
                            if (!storageMessage.equals(
                                    preferences.getString("iCloudKey", "iCloud"), true
                                ) && !storageMessage.equals(
                                    preferences.getString("DropBoxHeaderKey", "DropBox"), true
                                )
                            ) {
                                saveSyncPreferences(response)
                            } else {
                                // The %@ placeholder is replaced with the storage label returned
                                // by the check, so the alert names the storage in use.
                                val syncNotSupportedMessage = preferences.getString(
                                    "SyncNotSupportMessageKey",
                                    "%@ Sync not support on this device, if you want to sync data with all devices then you need to change storage to \"Acme Sync\" at all devices."
                                )?.replace("%@", storageMessage)

                                allFunction.showAlertDialog(
                                    currentActivity,
                                    preferences.getString("AlertKey", "Alert"),
                                    syncNotSupportedMessage,
                                    preferences.getString("OkeyKey", "OK"),
                                    "no",
                                    false,
                                    false,
                                    "no",
                                    { dialog: DialogInterface, _: Int ->
                                        dialog.cancel()
                                        CompanyListLoader(
                                            requireActivity(),
                                            false,
                                            object : CompanyListLoader.CompanyListCallback {
                                                override fun onResult(status: Int, companies: ArrayList<CompanyListModel>) {
                                                    finishLoginSuccess()
                                                }
                                            }
                                        )
                                    },
                                    null,
                                    null,
                                    false
                                )
                            }
                        }
                    })
            } else {
                if (!fromMainOrTablet && !fromAcceptedPayment && !fromPlanSubscription) {
                    loginCallback!!.onLoginResult(false)
                }
                dismiss()
            }
        } else {
            if (fromSplash) {
                loginCallback!!.onLoginResult(false)
            }
            dismiss()
        }
    }

    /**
     * Turns sync on and records the mail server, then starts a company list load whose result is
     * not awaited and a company sync. When the sync replies and the fragment is still attached, a
     * preference sync starts and syncCompanyData continues the chain.
     */
    private fun saveSyncPreferences(status: String) {
        if (currentActivity != null && isAdded) {
            val editor = preferences.edit()
            editor.putBoolean("sync_status", true)
            editor.putString("email_server", "Acme Mail Server")
            editor.apply()

            CompanyListLoader(requireActivity(), false,
                object : CompanyListLoader.CompanyListCallback {
                    override fun onResult(status: Int, companies: ArrayList<CompanyListModel>) {
                    }
                })

            // Only this callback continues the login chain; the company list load above runs
            // alongside and is not waited for.
            CompanySyncLoader(currentActivity, false,
                object : CompanySyncLoader.CompanySyncCallback {
                    override fun onResult(status: String?, details: String?) {
                        if (currentActivity != null && isAdded) {
                            PreferenceSyncLoader(requireActivity(), false,
                                object : PreferenceSyncLoader.PreferenceSyncCallback {
                                    override fun onResult() {
                                    }
                                })

                            // Called without waiting for PreferenceSyncLoader, so payment setup
                            // and preference sync can run at the same time.
                            syncCompanyData()
                        }
                    }
                })
        }
    }

    /**
     * Wipes every table and resets the company selection prefs. pos_selected_list becomes "[]",
     * which is the text form of an empty ArrayList. When sendLogout is true the logout request follows.
     */
    private fun clearLocalData(sendLogout: Boolean) {
        val databaseHelper = DatabaseHelper(currentActivity)
        databaseHelper.openDatabase()
        databaseHelper.clearAllTables(currentActivity)
        databaseHelper.closeDatabase()

        // The first apply() already writes pos_selected_list; COMPANY is then put on the same
        // editor and written by the second apply().
        val editor = preferences.edit()
        editor.putString("pos_selected_list", ArrayList<String>().toString()).apply()
        editor.putString("COMPANY", "")
        editor.apply()

        if (sendLogout) {
            requestLogout()
        }
    }

    /**
     * Stops the running timer. With resetTimers true it also zeroes each company's timer and the saved timer
     * state, then asks a main or tablet host to refresh its time logs. The database is closed on
     * both branches.
     */
    private fun clearTimeLogData(resetTimers: Boolean) {
        val databaseHelper = DatabaseHelper2(currentActivity)
        databaseHelper.openDatabase()
        databaseHelper.updateRunningTimer(0, 0, 0, "", "", "", 3)

        if (resetTimers) {
            // Turned back on so the time-log card is shown again once the timers are reset.
            preferences.edit().putBoolean("show_timelog_card", true).apply()

            val permissionList: ArrayList<DBPermission> = databaseHelper.permissionHelper.getDBPermissions("")
            val arrTimeLoggerCompanyId = ArrayList<String?>()
            // Permissions can list the same company more than once; collecting ids in
            // arrTimeLoggerCompanyId makes each company's timer reset exactly once. E.g.
            // permissions for companies A, A, B reset A and B.
            for (i in permissionList.indices) {
                if (!arrTimeLoggerCompanyId.contains(permissionList[i].getCompanyID())) {
                    arrTimeLoggerCompanyId.add(permissionList[i].getCompanyID())
                    databaseHelper.resetCompanyTimer(permissionList[i].getCompanyID(), true)
                }
            }

            databaseHelper.saveTimerState(0, 0, 0, "", 0, 0, "", "", "", 3, "", 0, "", 0)

            // MainActivity's refresh takes a flag, TabletActivity's takes none; any other host
            // gets no refresh.
            when (val act = currentActivity) {
                is MainActivity -> act.refreshTimeLogs(true)
                is TabletActivity -> act.refreshTimeLogs()
            }

            databaseHelper.closeDatabase()
        } else {
            databaseHelper.closeDatabase()
        }
    }

    /**
     * Locks the email field so an email prefilled from the arguments or from a 203 reply cannot be
     * edited.
     */
    private fun disableEmailField() {
        binding!!.edtEmailId.setFocusable(false)
        binding!!.edtEmailId.isEnabled = false
        binding!!.edtEmailId.isCursorVisible = false
    }


    /**
     * Marks dot 1, 2 or 3 as selected for pages 0, 1 or 2 and leaves the dots as they are for any
     * other position. In dark theme each dot drawable then gets a white SRC_ATOP tint, which keeps
     * the dot's shape but replaces its colour.
     */
    private fun updatePageIndicator(currentPage: Int) {
        when (currentPage) {
            0 -> {
                binding!!.dotImg1.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.selected_dot
                )
                binding!!.dotImg2.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.unselected_dot
                )
                binding!!.dotImg3.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.unselected_dot
                )
            }

            1 -> {
                binding!!.dotImg1.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.unselected_dot
                )
                binding!!.dotImg2.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.selected_dot
                )
                binding!!.dotImg3.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.unselected_dot
                )
            }

            2 -> {
                binding!!.dotImg1.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.unselected_dot
                )
                binding!!.dotImg2.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.unselected_dot
                )
                binding!!.dotImg3.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.selected_dot
                )
            }
        }
        // The backgrounds just set come from getDrawable, so the white tint applied in
        // applyLayoutSizes was on the replaced drawables and is set again here.
        if (AppUtils.isDarkTheme(requireContext())) {
            binding!!.dotImg1.background.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                ), PorterDuff.Mode.SRC_ATOP
            )
            binding!!.dotImg2.background.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                ), PorterDuff.Mode.SRC_ATOP
            )
            binding!!.dotImg3.background.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Handles only "signup" and "resend"; any other type does nothing when online. Sign-up posts
     * email, password and free_trial_type under request 1000; resend posts only the email under
     * 1004. Replies arrive in onResponse. Offline it shows the network alert when still attached.
     */
    private fun requestAuthApi(email: String, password: String, type: String) {
        if (AppUtils.isNetworkConnected(requireContext())) {
            if (type.equals("signup", ignoreCase = true)) {
                val parameters = HashMap<String, String?>()
                parameters["email"] = email
                parameters["password"] = password
                val packageName = requireActivity().packageName
                // The trial key depends on which of three package names is running; an unknown
                // package, or a missing key, gives "0". E.g. a stored value of "1" for the running
                // package sends free_trial_type "1", and any other value sends "0".
                val freeTrial =
                    if (packageName == "com.evdedor.miandroid") preferences.getString(
                        "android_mi_signup_trial",
                        "0"
                    ).toString() else if (packageName == "com.evdedor.posandroid") preferences.getString(
                        "android_pos_signup_trial",
                        "0"
                    ).toString() else if (packageName == "com.evdedor.timetracker") preferences.getString(
                        "android_tt_signup_trial",
                        "0"
                    ).toString() else "0"
                if (freeTrial == "1") {
                    parameters["free_trial_type"] = "1"
                } else {
                    parameters["free_trial_type"] = "0"
                }

                apiClient!!.request(
                    parameters,
                    1000,
                    AppConstants.signUpEndpoint,
                    true,
                    "POST"
                )
            } else if (type.equals("resend", ignoreCase = true)) {
                val parameters = HashMap<String, String?>()
                parameters["email"] = email
                apiClient!!.request(
                    parameters,
                    1004,
                    AppConstants.resendEndpoint,
                    true,
                    "POST"
                )
            }
        } else {
            if (currentActivity != null && isAdded) {
                allFunction.showAlertDialog(
                    currentActivity,
                    preferences.getString("AlertKey", "Alert"),
                    preferences.getString(
                        "NetworkErrorKeyMessage",
                        "The Internet connection not available."
                    ),
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.cancel()
                    },
                    null,
                    null, false
                )
            }
        }
    }

    /**
     * Requests focus on the fragment's root view and, if focus is granted, asks the window to keep
     * the soft keyboard visible; both validators call it after setting an error text.
     */
    private fun focusPasswordField() {
        val view: View = requireView()

        if (view.requestFocus()) {
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential, then fetches a fresh Firebase ID
     * token (forceRefresh true) and uses that, not the Google token, as the social token. The
     * first provider entry whose id contains "google.com" supplies the email for callLoginApi with
     * type "1". A failed Firebase sign-in shows an alert; a failed token refresh or missing user
     * ends without a message.
     */
    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        Log.d(tag, "firebaseAuthWithGoogle:" + account.id)
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)

        firebaseAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {
                    val user = firebaseAuth!!.currentUser
                    if (user != null) {
                        user.getIdToken(true).addOnCompleteListener { idTokenTask ->
                            if (idTokenTask.isSuccessful) {
                                val idToken = idTokenTask.result?.token
                                for (profile in user.providerData) {
                                    val providerId = profile.providerId
                                    if (providerId.contains("google.com")) {
                                        AppGlobals.loginType = "1"
                                        email = profile.email.toString()
                                        socialToken = idToken.toString()
                                        socialType = "1"
                                        callLoginApi("", profile.email, "1", idToken, true)
                                        break
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (currentActivity != null && isAdded) {
                        allFunction.showAlertDialog(
                            currentActivity,
                            preferences.getString("AlertKey", "Alert"),
                            "Authentication failed.",
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.cancel()
                            },
                            null,
                            null, false
                        )
                    }
                }
            }
    }

    /**
     * Tablet sizing when not opened from splash. Landscape takes half the width, portrait four
     * fifths; height in both is the screen minus a seventh plus 80 px. E.g. 1600x2560 portrait:
     * width 1600-320=1280, height 2560-365+80=2275. Root's layout params get the same size.
     */
    private fun resizeDialogWindow() {
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val screenHeight = metrics.heightPixels
        val screenWidth = metrics.widthPixels
        val layoutParams = root.layoutParams

        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = screenWidth - (screenWidth / 2)
            layoutParams.height = (screenHeight - (screenHeight / 7)) + 80
            dialogPopup.window!!.setLayout(layoutParams.width, layoutParams.height)
        } else {
            layoutParams.width = screenWidth - (screenWidth / 5)
            layoutParams.height = (screenHeight - (screenHeight / 7)) + 80
            dialogPopup.window!!.setLayout(layoutParams.width, layoutParams.height)
        }
    }

    /**
     * Validates before sending: the email always, the password except in reset mode. Mode 0 logs
     * in through callLoginApi, mode 1 signs up, and any other mode sends the resend request with
     * only the email.
     */
    private fun onLoginClicked() {
        if (!validateEmail()) return

        // In mode 2 a false result is ignored, so an empty password never blocks the reset
        // request.
        if (!validatePassword("", false) && loginMode != 2) return

        when (loginMode) {
            0 -> {
                AppUtils.logEvent(requireContext(), AppConstants2.loginClickEvent)
                // trim { it <= ' ' } strips leading and trailing spaces and control characters,
                // the same trimming validateEmail and the sign-up follow-up in onResponse use, so
                // the validated text is the text sent.
                val pass = binding!!.edtPassword.text.toString().trim { it <= ' ' }
                val email = binding!!.edtEmailId.text.toString().trim { it <= ' ' }
                callLoginApi(pass, email, "", "", false)
            }

            1 -> {
                AppUtils.logEvent(requireContext(), AppConstants2.signUpClickEvent)
                val email = binding!!.edtEmailId.text.toString().trim { it <= ' ' }
                val pass = binding!!.edtPassword.text.toString().trim { it <= ' ' }
                requestAuthApi(email, pass, "signup")
            }

            else -> {
                val email = binding!!.edtEmailId.text.toString().trim { it <= ' ' }
                requestAuthApi(email, "", "resend")
            }
        }
    }

    /**
     * Trims the field, then shows the empty or invalid-format error from preferences and
     * refocuses, or clears the error when valid; only the valid case returns true.
     */
    private fun validateEmail(): Boolean {
        val email = binding!!.edtEmailId.text.toString().trim { it <= ' ' }
        when {
            email.isEmpty() -> {
                binding!!.inputLayoutEmailId.error =
                    preferences.getString("EnterEmailPlaceholder", "Enter Email")
                focusPasswordField()
            }
            !AppUtils.isValidEmail(email) -> {
                binding!!.inputLayoutEmailId.error =
                    preferences.getString("InvalidEmailKey", "Email has the invalid format.")
                focusPasswordField()
            }
            else -> {
                binding!!.inputLayoutEmailId.error = null
                return true
            }
        }
        return false
    }

    /**
     * Empty input always fails with the empty-password message. Otherwise customError false passes
     * and clears the error, while customError true fails and shows errorMsg. The only caller
     * passes ("", false), so any non-empty password passes.
     */
    private fun validatePassword(errorMsg: String, customError: Boolean): Boolean {
        val password = binding!!.edtPassword.text.toString().trim { it <= ' ' }
        when {
            password.isEmpty() -> {
                binding!!.inputLayoutPassword.error = preferences.getString("EmptyPasswordKey", "Please enter password.")
                focusPasswordField()
            }
            !customError -> {
                binding!!.inputLayoutPassword.error = null
                return true
            }
            else -> {
                binding!!.inputLayoutPassword.error = errorMsg
                focusPasswordField()
            }
        }
        return false
    }

    /**
     * Walks jsonArray on the lifecycle scope and stores, per entry, the merchant id and client
     * secret, plus a scaled logo when custom_image is non-empty; each entry commits its own
     * editor. An exception stops the loop, but finally always calls finishLoginSuccess, so login
     * ends whether or not the entries parse.
     */
    private fun getPaymentList(context: Context) {
        lifecycleScope.launch {
            try {
                for (i in 0 until jsonArray!!.length()) {
                    val jsonObject = jsonArray!!.getJSONObject(i)
                    val companyId = jsonObject.getString("company_id")
                    val merchantId = jsonObject.getString("merchant_id")
                    val customImage = jsonObject.getString("custom_image")
                    val clientSecret = jsonObject.getString("client_secret")

                    val edit = preferences.edit()
                    // Keys combine company_id and type; e.g. company_id "12" with type "3" gives
                    // "12_3" for the merchant id, "12_3_secret" for the secret and "12_3_IMG" for
                    // the logo.
                    edit.putString("${companyId}_${jsonObject.getString("type")}", merchantId)
                    edit.putString("${companyId}_${jsonObject.getString("type")}_secret", clientSecret)

                    if (!customImage.equals("", ignoreCase = true)) {
                        // Image size in pixels for the screen density
                        var width: Int
                        var height: Int
                        val density = resources.displayMetrics.density.toDouble()
                        // Logo size in pixels by density: 4.0 and up gives 155x99, 3.0 up 116x74,
                        // 2.0 up 77x49, 1.5 up 38x24, anything lower 58x37. E.g. density 2.75
                        // falls into the 2.0 branch and gets 77x49.
                        if (density >= 4.0) {
                            width = 155
                            height = 99
                        } else if (density >= 3.0) {
                            width = 116
                            height = 74
                        } else if (density >= 2.0) {
                            width = 77
                            height = 49
                        } else if (density >= 1.5) {
                            width = 38
                            height = 24
                        } else {
                            width = 58
                            height = 37
                        }
                        try {
                            // Decoding and scaling run on the IO dispatcher. decodeByteArray
                            // returns null for bytes that are not an image, and bad Base64 throws
                            // into the inner catch, which skips only this entry's logo.
                            val bitmap: Bitmap? = withContext(Dispatchers.IO) {
                                val bytes = Base64.decode(customImage, Base64.DEFAULT)
                                val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                if (source != null) Bitmap.createScaledBitmap(source, width, height, true) else null
                            }
                            val imgString = AppUtils.encodeBitmap(AppUtils.scaleBitmap(context, bitmap), 0)
                            edit.putString("${companyId}_${jsonObject.getString("type")}_IMG", imgString)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Runs even when only the logo step failed, so the merchant id and secret are
                    // still saved.
                    edit.apply()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                finishLoginSuccess()
            }
        }
    }

    /**
     * Does nothing when no spinner was created, when it is already hidden, or when the fragment is
     * detached.
     */
    private fun dismissProgressDialog() {
        progressDialog?.let {
            if (it.isShowing && isAdded) {
                it.dismiss()
            }
        }
    }


    /**
     * Called from onViewCreated. Sizes the layout and loads the slides, registers Facebook and
     * Google sign-in, fills every label from preferences, applies the theme colour, reads the
     * arguments and picks the starting mode. applyLayoutSizes runs first and reads preferences
     * from onCreate.
     */
    fun setupViews() {
        applyLayoutSizes()
        val isTablet = AppUtils.isTablet(requireActivity())
        // Tablets opened from splash run full screen, so the form is inset by side padding: a
        // third of the width minus 50 in landscape, a quarter minus 50 in portrait. E.g. width
        // 2560 in landscape gives 853-50 = 803 px each side.
        if (isTablet && isComingFromSplash) {
            val screenWidth = AppUtils.getScreenSize(requireActivity())[0]
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val padding = screenWidth / 3 - 50
                binding!!.parentLayout.setPadding(padding, 0, padding, 0)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.TOP
                binding!!.parentLayout.layoutParams = params
            } else {
                val padding = screenWidth / 4 - 50
                binding!!.parentLayout.setPadding(padding, 0, padding, 0)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER
                binding!!.parentLayout.layoutParams = params
            }
        }
        loginMode = 0
        callbackManager = CallbackManager.Factory.create()
        // Facebook SDK results become a Firebase credential; on success the Firebase user's email
        // and the Facebook access token go to callLoginApi with type "3", and a failed Firebase
        // sign-in, a cancel or an SDK error each show an alert.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d("Success", "Login")
                val credential = FacebookAuthProvider.getCredential(loginResult.accessToken.token)
                val task = firebaseAuth!!.signInWithCredential(credential)
                task.addOnCompleteListener(currentActivity!!) { signInTask ->
                    if (signInTask.isSuccessful) {
                        val currentUser = firebaseAuth!!.currentUser
                        AppGlobals.loginType = "3"
                        callLoginApi("", currentUser!!.email, "3", loginResult.accessToken.token, true)
                    } else {
                        allFunction.showAlertDialog(
                            requireActivity(), preferences.getString("AlertKey", "Alert"),
                            "Authentication failed.", preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                            { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.cancel()
                            }, null, null, false
                        )
                    }
                }
            }

            override fun onCancel() {
                allFunction.showAlertDialog(
                    requireActivity(), preferences.getString("AlertKey", "Alert"), "Login Cancel",
                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                    { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.cancel()
                    }, null, null, false
                )
            }

            override fun onError(exception: FacebookException) {
                allFunction.showAlertDialog(
                    requireActivity(), preferences.getString("AlertKey", "Alert"),
                    exception.message, preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                    { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.cancel()
                    }, null, null, false
                )
            }
        })
        // Preferences and apiClient are rebuilt, and allFunction is built with the attached
        // activity, before the label setup below uses them.
        preferences = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        allFunction = AppUtils(currentActivity)
        apiClient = ApiRequester(currentActivity, this)
        jsonArray = JSONArray()
        binding!!.tvPrivacyPolicyHeader.text = preferences.getString("AcceptTermsTitleKey", "By signing up, you agree to our")
        binding!!.tvTerms.text = preferences.getString("TermsHeaderKey", "Terms")
        binding!!.tvAnd.text = preferences.getString("AndKey", "&")
        binding!!.tvPrivacyPolicy.text = preferences.getString("PrivacyPolicyKey", "Privacy Policy")
        binding!!.tvTerms.setOnClickListener(this)
        binding!!.tvPrivacyPolicy.setOnClickListener(this)
        binding!!.tvSignUp.text = preferences.getString("SignUpKey", "Sign Up")
        // Tablets push the "login with" row down 50 px; phones inset the social-icon row by a
        // twelfth of the screen width on each side, e.g. 1080 px wide gives 90 px.
        if (AppUtils.isTablet(requireActivity())) {
            binding!!.linearLoginWith.setPadding(0, 50, 0, 0)
        } else {
            val screenWidth = AppUtils.getScreenSize(requireActivity())[0]
            val padding = screenWidth / 12
            binding!!.linearSocialTypes.setPadding(padding, 0, padding, 0)
        }
        // Each argument read here falls back to its default when arguments are null or the key is
        // absent.
        isForceLogin = if (arguments != null && requireArguments().getBoolean("isForceLogin", false))
            requireArguments().getBoolean("isForceLogin", false) else false
        errorMessage = if (arguments != null && requireArguments().getString("errorMsg", "") != "") {
            requireArguments().getString("errorMsg", "")!!
        } else {
            ""
        }
        errorEmail = if (arguments != null && requireArguments().getString("errorEmail", "") != "")
            requireArguments().getString("errorEmail", "") else ""
        // Same forced-login rule as onResume: the skip icon becomes a help icon, and the root view
        // takes focus and consumes back presses.
        if (preferences.getString("android_force_signup", "").equals("1", true)
            || preferences.getString("android_force_signup", "").equals("2", true)
            || preferences.getBoolean("purchase_found", false) || isForceLogin) {
            binding!!.imgSkipSignUp.visibility = View.VISIBLE
            binding!!.imgSkipSignUp.setImageResource(R.mipmap.ic_help_outline)
            promptsView.isFocusableInTouchMode = true
            promptsView.requestFocus()
            promptsView.setOnKeyListener { _, keyCode, keyEvent ->
                keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        binding!!.imgSkipSignUp.setOnClickListener(this)
        providerList = ArrayList()
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = 12.0f
        // A stored theme colour equal to the default uses colorPrimary; any other value is parsed
        // as a colour string, with "#007aff" when the key is missing. Color.parseColor throws on
        // text it cannot parse.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            drawable.setColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        } else {
            drawable.setColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        }
        binding!!.linearLogin.background = drawable
        binding!!.inputLayoutPassword.visibility = View.VISIBLE
        binding!!.inputLayoutEmailId.hint = preferences.getString("EmailOrMoonIDKey", "Email or Acme ID")
        binding!!.inputLayoutPassword.hint = preferences.getString("PasswordKey", "Password")
        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            binding!!.loginResetPassword.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            binding!!.tvSignUp.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            binding!!.tvTerms.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            binding!!.tvPrivacyPolicy.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        } else {
            binding!!.tvSignUp.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
            binding!!.tvTerms.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
            binding!!.tvPrivacyPolicy.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        }
        binding!!.linearLoginWith.visibility = View.VISIBLE
        binding!!.linearSocialTypes.visibility = View.VISIBLE
        binding!!.tvLoginBtn.text = preferences.getString("LoginButtonKey", "Login")
        // An error message from the arguments takes priority over the subtitle; otherwise
        // getAppType 2 and 3 pick their own default text and any other value the third.
        if (errorMessage != "") {
            binding!!.tvLoginDesc.text = errorMessage
        } else if (getAppType() == 2) {
            binding!!.tvLoginDesc.text = preferences.getString("LoginToMoonKey", "Login to Acme POS")
        } else if (getAppType() == 3) {
            binding!!.tvLoginDesc.text = preferences.getString("LoginToMoonKey", "Login to Acme Tracker")
        } else {
            binding!!.tvLoginDesc.text = preferences.getString("LoginToMoonKey", "Login to Acme Invoice")
        }
        binding!!.tvHeaderSignup.text = preferences.getString("DontHaveAccountKey", "Don't have an account?")
        binding!!.txtLoginWith.text = preferences.getString("LoginWithKey", "Login With")
        binding!!.linearLogin.setOnClickListener(this)
        binding!!.ivFacebook.setOnClickListener(this)
        binding!!.loginResetPassword.setOnClickListener(this)
        binding!!.loginResetPassword.text = preferences.getString("ResetPasswordTitle", "Reset Password")
        binding!!.ivGoogle.setOnClickListener(this)
        binding!!.ivMicrosoft.setOnClickListener(this)
        binding!!.ivApple.setOnClickListener(this)
        binding!!.ivLinkedIn.setOnClickListener(this)
        binding!!.tvSignUp.setOnClickListener(this)
        firebaseAuth = FirebaseAuth.getInstance()
        callbackManager = CallbackManager.Factory.create()
        val bundle = Bundle()
        bundle.putString(
            "message",
            preferences.getString(
                "BackupCloudSyncMsg",
                "We recommend to take backup of your current data before turn ON/OFF Cloud Sync."
            )
        )
        bundle.putString("comingFrom", "")
        backupFragment = BackupPromptDialog()
        backupFragment!!.setTargetFragment(this, 201)
        backupFragment!!.arguments = bundle
        // Requesting an ID token for this web client id lets Google Sign-In return a token that
        // firebaseAuthWithGoogle can turn into a Firebase credential.
        val webClientId = getString(R.string.default_web_client_id)
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId).requestEmail().build()
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), options)
        isComingFromSplash = if (arguments != null && requireArguments().getBoolean("isComingFromSplash", false))
            requireArguments().getBoolean("isComingFromSplash", false) else false
        if (arguments != null && requireArguments().getBoolean("resetPassword", false)) {
            resetPassword = requireArguments().getBoolean("resetPassword", false)
        }
        showDialog = if (arguments != null && requireArguments().getBoolean("showDialog", true))
            requireArguments().getBoolean("showDialog", true) else true
        // The second read uses default true, but it only runs after the flag was found true, so
        // isSignUp equals the argument.
        isSignUp = if (arguments != null && requireArguments().getBoolean("isSignUp", false))
            requireArguments().getBoolean("isSignUp", true) else false
        showBack = if (arguments != null && requireArguments().getBoolean("showBack", false))
            requireArguments().getBoolean("showBack", false) else false
        skipSignUp = if (arguments != null && requireArguments().getBoolean("skipSignUp", false))
            requireArguments().getBoolean("skipSignUp", false) else false
        // Starting mode: sign-up when isSignUp or opened from splash; otherwise reset, with the
        // saved email prefilled and the cursor at its end, when resetPassword is set; otherwise
        // login, with an argument email locked in when present.
        if (!isSignUp && !isComingFromSplash) {
            if (resetPassword) {
                binding!!.jsonImg.visibility = View.GONE
                loginMode = 2
                updateUiForMode()
                binding!!.edtEmailId.setText(preferences.getString("current_user_email", ""))
                binding!!.edtEmailId.setSelection(binding!!.edtEmailId.text.toString().length)
            } else {
                val s = errorEmail
                // The literal "null" check excludes an email passed as the text form of a null
                // value.
                if (s != null && s != "null" && errorEmail != "") {
                    binding!!.edtEmailId.setText(errorEmail)
                    disableEmailField()
                }
            }
        } else {
            loginMode = 1
            updateUiForMode()
        }
        // Enter in the password field is consumed, and 100 ms later the scroll view is scrolled to
        // its bottom.
        binding!!.edtPassword.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                Handler().postDelayed({
                    binding!!.mainScrollView.post {
                        binding!!.mainScrollView.fullScroll(View.FOCUS_DOWN)
                    }
                }, 100)
                true
            } else {
                false
            }
        }
        // Dims the skip/help icon with black at alpha 180 out of 255.
        binding!!.imgSkipSignUp.setColorFilter(AppUtils.getColorWithAlpha(180, R.color.black))
    }

    /**
     * Sets visibility and texts for the current loginMode. Mode 0 has two layouts: the
     * existing-user one after a 203 reply, with the email and server message filled in, the email
     * locked and the social row hidden; and the normal one with social buttons and the app-type
     * subtitle. Mode 1 switches labels to sign-up and hides reset; mode 2 hides the password field
     * and turns the button into reset.
     */
    private fun updateUiForMode() {
        when (loginMode) {
            0 -> {
                if (currentActivity != null && isAdded) {
                    AppUtils.logEvent(currentActivity, AppConstants2.loginScreenEvent)
                }
                // Empty email or message are left as they are, so only values set from a 203 reply
                // overwrite the form.
                if (isExistingUser) {
                    if (!email.isEmpty()) binding!!.edtEmailId.setText(email)
                    if (!message.isEmpty()) binding!!.tvLoginDesc.text = message
                    disableEmailField()
                    binding!!.imgSkipSignUp.visibility = View.INVISIBLE
                    binding!!.jsonImg.visibility = View.INVISIBLE
                    binding!!.linearLoginWith.visibility = View.GONE
                    binding!!.linearSocialTypes.visibility = View.GONE

                    binding!!.inputLayoutPassword.visibility = View.VISIBLE
                    binding!!.inputLayoutPassword.hint = preferences.getString("PasswordKey", "Password")
                    binding!!.loginResetPassword.visibility = View.VISIBLE
                    binding!!.loginResetPassword.isEnabled = true
                    binding!!.tvLoginBtn.text = preferences.getString("LoginButtonKey", "Login")

                } else {
                    binding!!.linearLoginWith.visibility = View.VISIBLE
                    binding!!.linearSocialTypes.visibility = View.VISIBLE

                    binding!!.inputLayoutPassword.visibility = View.VISIBLE
                    binding!!.inputLayoutPassword.hint = preferences.getString("PasswordKey", "Password")
                    binding!!.loginResetPassword.visibility = View.VISIBLE
                    binding!!.loginResetPassword.isEnabled = true
                    binding!!.tvLoginBtn.text = preferences.getString("LoginButtonKey", "Login")
                    if (getAppType() == 2) {
                        binding!!.tvLoginDesc.text =
                            preferences.getString("LoginToMoonKey", "Login to Acme POS")
                    } else if (getAppType() == 3) {
                        binding!!.tvLoginDesc.text =
                            preferences.getString("LoginToMoonKey", "Login to Acme Tracker")
                    } else {
                        binding!!.tvLoginDesc.text =
                            preferences.getString("LoginToMoonKey", "Login to Acme Invoice")
                    }
                    binding!!.tvHeaderSignup.text = preferences.getString("DontHaveAccountKey", "Don't have an account?")
                    binding!!.tvSignUp.text = preferences.getString("SignUpKey", "Sign Up")
                }
            }

            1 -> {
                AppUtils.logEvent(requireContext(), AppConstants2.signUpScreenEvent)
                binding!!.linearLoginWith.visibility = View.VISIBLE
                binding!!.linearSocialTypes.visibility = View.VISIBLE
                binding!!.inputLayoutPassword.visibility = View.VISIBLE
                binding!!.inputLayoutPassword.hint = preferences.getString("CreatePasswordKey", "Create Password")
                binding!!.loginResetPassword.visibility = View.GONE
                binding!!.loginResetPassword.isEnabled = false
                binding!!.tvLoginBtn.text = preferences.getString("SignUpKey", "Sign Up")
                if (getAppType() == 2) {
                    binding!!.tvLoginDesc.text = preferences.getString(
                        "CreateMoonAccountKey", "Create your Acme POS account"
                    )
                } else if (getAppType() == 3) {
                    binding!!.tvLoginDesc.text = preferences.getString(
                        "CreateMoonAccountKey", "Create your Acme Tracker account"
                    )
                } else {
                    binding!!.tvLoginDesc.text = preferences.getString(
                        "CreateMoonAccountKey", "Create your Acme Invoice account"
                    )
                }
                binding!!.tvHeaderSignup.text = preferences.getString("AlreadyHaveAccountKey", "Already have an account?")
                binding!!.tvSignUp.text = preferences.getString("LoginButtonKey", "Login")
            }

            // Mode 2 shows the header image only for an existing user; the password field hides in
            // both cases because the reset request sends only the email.
            2 -> {
                AppUtils.logEvent(requireContext(), AppConstants2.resetPasswordScreenEvent)
                if (isExistingUser) {
                    binding!!.jsonImg.visibility = View.VISIBLE
                    binding!!.linearLoginWith.visibility = View.INVISIBLE
                    binding!!.linearSocialTypes.visibility = View.GONE
                } else {
                    binding!!.linearLoginWith.visibility = View.INVISIBLE
                    binding!!.linearSocialTypes.visibility = View.INVISIBLE
                }
                binding!!.inputLayoutPassword.visibility = View.GONE
                binding!!.tvLoginDesc.text = preferences.getString(
                    "SendLinkInEmailKey", "We'll send you a link in your \n email address"
                )
                binding!!.tvLoginBtn.text =
                    preferences.getString("ResetPasswordTitle", "Reset Password")
                binding!!.loginResetPassword.visibility = View.INVISIBLE
                binding!!.loginResetPassword.isEnabled = false
                binding!!.tvHeaderSignup.text = preferences.getString(
                    "AlreadyHaveAccountKey", "Already have an account?"
                )
                binding!!.tvSignUp.text = preferences.getString("LoginButtonKey", "Login")
            }
        }
    }

    /**
     * Posts an empty body to the logout endpoint under logoutRequestCode. The reply clears the
     * session in onResponse.
     */
    private fun requestLogout() {
        if (AppUtils.isNetworkConnected(context)) {
            val map = HashMap<String, String?>()

            apiClient!!.request(map, logoutRequestCode, AppConstants.logoutEndpoint, true, "POST")
        } else {
            allFunction.showAlertDialog(
                currentActivity,
                preferences.getString("AlertKey", "Alert"),
                preferences.getString(
                    "NetworkErrorKeyMessage",
                    "The Internet connection not available."
                ),
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.cancel()
                },
                null,
                null,
                false
            )

        }
    }

    /**
     * Picks the warning by priority: invited companies exist, else sync is on, else the purchases
     * message with %@ replaced by the current email. Confirming with no invited companies and sync
     * on first writes a timestamped backup, turns sync off, wipes local data and then logs out;
     * any other case just sends the logout request.
     */
    fun showLogoutConfirmation() {
        val databaseHelper: DatabaseHelper = DatabaseHelper2(currentActivity)
        databaseHelper.openDatabase()
        val invitedCompanyList = databaseHelper.permissionHelper.getDBPermissions("")
        databaseHelper.closeDatabase()

        val alertMessage: String? = when {
            invitedCompanyList.size > 0 -> preferences.getString("InvitedCompanyLogoutKey", "You'll no longer have access to invited companies after being logged out. Are you sure you want to log out?")
            preferences.getBoolean("sync_status", false) -> preferences.getString("LogoutDeleteDataMsgKey", "If you choose to log out from the app, you can\u2019t access the data. Are you sure you want to log out?")
            else -> preferences.getString("LogOutAlertMSGKEY", "You will no longer have the access to active purchases of %@")!!.replace("%@", preferences.getString("current_user_email", "")!!)
        }

        allFunction.showAlertDialog(context, "", alertMessage, preferences.getString("LogoutTitleKey", "Log Out"), preferences.getString("CancelKey", "Cancel"), false, true, "no", { dialog: DialogInterface, _: Int ->
            dialog.cancel()

            // Same condition that chose the sync warning: only a synced account with no invited
            // companies gets the backup and local wipe before logging out.
            if (invitedCompanyList.size <= 0 && preferences.getBoolean("sync_status", false)) {
                var backUpUri: String? = preferences.getString("FOLDER_PERMISSION_URI", "")
                val isCustom: Boolean

                // An empty FOLDER_PERMISSION_URI means no folder was chosen, so the default backup
                // folder is used and isCustom is false.
                if (backUpUri == "") {
                    backUpUri = AppUtils.getDefaultBackupFolder(currentActivity)
                    isCustom = false
                } else {
                    isCustom = true
                }
                val id = "Backup_" + AppUtils.formatDate(allFunction.getCurrentDate(), "dd-MMM-yyyy_hh-mm-ss")
                allFunction.createBackup(id, backUpUri, "", isCustom)

                val editor = preferences.edit()
                editor.putBoolean("sync_status", false)
                editor.apply()

                clearLocalData(true)
            } else {
                requestLogout()
            }
        }, { dialog: DialogInterface, _: Int ->
            dialog.cancel()
        }, null, false)
    }

    /**
     * Mirrors the Apple flow with the microsoft.com provider, prompt=consent and an empty scope
     * list. The profile's userPrincipalName and id become the email and social token with type
     * "4". On failure it logs the exception, shows the message as a toast and signs Firebase out.
     */
    private fun signInWithMicrosoft() {
        if (currentActivity != null && isAdded) {
            val provider = OAuthProvider.newBuilder("microsoft.com")
            provider.addCustomParameter("prompt", "consent")
            provider.setScopes(object : ArrayList<String>() {})

            fun handleMicrosoftLog(authResult: AuthResult) {
                val userInfo = authResult.additionalUserInfo!!.profile!!
                if (userInfo.containsKey("userPrincipalName") && userInfo.containsKey("id")) {
                    val msEmail = userInfo["userPrincipalName"].toString()
                    val msUserID = userInfo["id"].toString()
                    email = msEmail
                    socialToken = msUserID
                    socialType = "4"
                    callLoginApi("", msEmail, "4", msUserID, true)
                }
            }

            val auth = FirebaseAuth.getInstance()
            val pendingTask = auth.pendingAuthResult

            if (pendingTask != null) {
                pendingTask.addOnSuccessListener { authResult -> handleMicrosoftLog(authResult) }
                    .addOnFailureListener { e ->
                        AppUtils.logException(e, currentActivity)
                        Toast.makeText(currentActivity, e.message, Toast.LENGTH_SHORT).show()
                        auth.signOut()
                    }
            } else {
                auth.startActivityForSignInWithProvider(requireActivity(), provider.build())
                    .addOnSuccessListener { authResult -> handleMicrosoftLog(authResult) }
                    .addOnFailureListener { e ->
                        AppUtils.logException(e, currentActivity)
                        Toast.makeText(currentActivity, e.message, Toast.LENGTH_SHORT).show()
                        auth.signOut()
                    }
            }
        }
    }

    /**
     * Builds the login body and posts it under request code 1005. Social logins send email,
     * social_media_type and social_token; password logins send email and password, plus the saved
     * social token and type after a 203 reply. Offline shows the network alert instead. Any
     * exception is printed and no request is sent.
     */
    fun callLoginApi(pass: String?, email: String?, type: String?, id: String?, isSocialLogin: Boolean) {
        try {
            if (!AppUtils.isNetworkConnected(requireContext())) {
                allFunction.showAlertDialog(requireContext(), preferences.getString("AlertKey", "Alert"), preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.cancel()
                    }, null, null, false)
            } else {
                val parameters = HashMap<String, String?>()
                if (isSocialLogin) {
                    parameters["email"] = email
                    parameters["social_media_type"] = type
                    parameters["social_token"] = id
                } else {
                    parameters["email"] = email
                    parameters["password"] = pass
                    if (isExistingUser) {
                        parameters["social_token"] = socialToken
                        parameters["social_media_type"] = socialType
                    }
                }

                // A new spinner is created only when none is showing, so a sign-up that already
                // shows one keeps it.
                if (progressDialog == null || !progressDialog!!.isShowing) {
                    progressDialog = ProgressDialog(requireContext())
                    progressDialog!!.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."))
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.show()
                    AppUtils.showProgressDialog(requireActivity(), progressDialog)
                }

                apiClient!!.request(parameters, 1005, AppConstants.loginEndpoint, false, "POST")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles results delivered the classic way: emailRequestCode returns an email sign-in with
     * type "2", and request 3333 with OK closes the dialog, telling a splash host false first.
     * Google, Facebook and help results come through activityResultLauncher instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == emailRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val emailExtra = data.getStringExtra("email")
                val tokenExtra = data.getStringExtra("accessToken")
                email = emailExtra.toString()
                socialToken = tokenExtra.toString()
                socialType = "2"
                AppGlobals.loginType = "2"
                callLoginApi("", emailExtra, "2", tokenExtra, true)
            }
        } else if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
            if (fromSplash) {
                loginCallback!!.onLoginResult(false)
            }
            dismiss()
        }
    }

    /**
     * Routes taps by view id. Facebook, Google and the id ivlinkedIn check the network first;
     * Apple and Microsoft start sign-in without that check.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgSkipSignUp -> {
                // With no forced sign-up, purchase or isForceLogin the icon skips: it reports true
                // only when showBack is set, then dismisses. Otherwise it acts as help: it asks
                // for the two storage permissions through PermissionChecker and opens help support
                // once the result is OK.
                if (!preferences.getString("android_force_signup", "").equals("1", true)
                    && !preferences.getString("android_force_signup", "").equals("2", true)
                    && !preferences.getBoolean("purchase_found", false) && !isForceLogin) {
                    if (showBack) {
                        loginCallback!!.onLoginResult(true)
                    }
                    dismiss()
                } else {
                    val intent = Intent(currentActivity, PermissionChecker::class.java)
                    intent.putExtra(
                        "requestPermission",
                        arrayOf(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        )
                    )
                    activityResultLauncher?.launch(9999, intent) { resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            allFunction.openHelpSupport(requireActivity(), preferences, 0)
                        }
                    }
                }
            }
            R.id.ivApple -> {
                AppUtils.logEvent(requireContext(), AppConstants2.loginClickEvent)
                signInWithApple()
            }
            R.id.ivFacebook -> {
                if (AppUtils.isNetworkConnected(currentActivity)) {
                    AppUtils.logEvent(requireContext(), AppConstants2.loginClickEvent)
                    val intent = Intent(activity, FacebookLoginActivity::class.java)
                    // FacebookLoginActivity returns "email" and "token" extras; they become the
                    // social identity with type "3".
                    activityResultLauncher?.launch(1055, intent) { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            val emailExtra = data.getStringExtra("email")
                            val tokenExtra = data.getStringExtra("token")
                            email = emailExtra.toString()
                            socialToken = tokenExtra.toString()
                            socialType = "3"
                            AppGlobals.loginType = "3"
                            callLoginApi("", emailExtra, "3", tokenExtra, true)
                        }
                    }
                } else {
                    allFunction.showAlertDialog(
                        currentActivity, preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                        { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.cancel()
                        }, null, null, false
                    )
                }
            }
            R.id.ivGoogle -> {
                if (AppUtils.isNetworkConnected(currentActivity)) {
                    AppUtils.logEvent(requireContext(), AppConstants2.loginClickEvent)
                    val signInIntent = googleSignInClient!!.signInIntent
                    // An OK result goes to firebaseAuthWithGoogle; an ApiException from reading
                    // the account shows the alert asking to add a Google account on the device.
                    activityResultLauncher?.launch(234, signInIntent) { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK) {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                val account = task.getResult(ApiException::class.java)!!
                                firebaseAuthWithGoogle(account)
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                AppUtils.logException(e, requireActivity())
                                allFunction.showAlertDialog(
                                    currentActivity, preferences.getString("AlertKey", "Alert"),
                                    preferences.getString(
                                        "GoogleAccountNotAvailableKey",
                                        "Add a Google account in your device to login with the Google option. "
                                    ),
                                    preferences.getString("OkeyKey", "OK"), "", false, false, "",
                                    { dialogInterface: DialogInterface, _: Int ->
                                        dialogInterface.cancel()
                                    }, null, null, false
                                )
                            }
                        }
                    }
                } else {
                    allFunction.showAlertDialog(
                        currentActivity, preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                        { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.cancel()
                        }, null, null, false
                    )
                }
            }
            R.id.ivMicrosoft -> {
                AppUtils.logEvent(requireContext(), AppConstants2.loginClickEvent)
                signInWithMicrosoft()
            }
            // Only logs the click when online; no sign-in is started from this branch.
            R.id.ivlinkedIn -> {
                if (AppUtils.isNetworkConnected(currentActivity)) {
                    AppUtils.logEvent(requireContext(), AppConstants2.loginClickEvent)
                } else {
                    allFunction.showAlertDialog(
                        currentActivity, preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                        { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.cancel()
                        }, null, null, false
                    )
                }
            }
            R.id.linearLogin -> {
                AppUtils.hideKeyboard(currentActivity)
                onLoginClicked()
            }
            R.id.loginResetPassword -> {
                loginMode = 2
                updateUiForMode()
            }
            R.id.tvLogin -> {
                loginMode = 0
                binding!!.edtPassword.setText("")
                updateUiForMode()
            }
            R.id.tvPrivacyPolicy -> {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.product.example/privacypolicy.php?utm_source=android&utm_medium=app")
                        )
                    )
                } catch (e: Exception) {
                }
            }
            R.id.tvTerms -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.product.example/termsofuse.php?utm_source=android&utm_medium=app")
                    )
                )
            }
            R.id.tv_signUp -> {
                // Toggles between login and sign-up; from reset mode it returns to login, since
                // any non-zero mode becomes 0.
                loginMode = if (loginMode == 0) 1 else 0
                updateUiForMode()
            }
            else -> {
            }
        }
    }

    /**
     * Reapplies the sizing from onCreateDialog and setupViews for the new orientation, resizes a
     * showing list dialog, then reruns applyLayoutSizes, which reloads the slide set and attaches
     * a new pager adapter.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(requireActivity()) && isComingFromSplash) {
            val screenWidth = AppUtils.getScreenSize(requireActivity())[0]
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val padding = screenWidth / 3 - 50
                binding!!.parentLayout.setPadding(padding, 0, padding, 0)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.TOP
                binding!!.parentLayout.layoutParams = params
            } else {
                val padding = screenWidth / 4 - 50
                binding!!.parentLayout.setPadding(padding, 0, padding, 0)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER
                binding!!.parentLayout.layoutParams = params
            }
        } else if (AppUtils.isTablet(requireActivity()) && !isComingFromSplash) {
            resizeDialogWindow()
        } else {
            dialogPopup.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        if (listDialog != null && listDialog!!.isShowing) {
            val view: View = RelativeLayout(currentActivity)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            var widthPixels = metrics.widthPixels
            val layoutParams = view.layoutParams
            if (AppUtils.isTablet(currentActivity)) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // List dialog width: tablet landscape keeps a third (w - w/1.5), tablet
                    // portrait half, phone landscape two thirds, phone portrait the full width
                    // minus 60 px. E.g. tablet landscape at 2560 gives 2560-1706.67, truncated to
                    // 853.
                    val width = widthPixels.toDouble()
                    layoutParams.width = (width - width / 1.5).toInt()
                } else {
                    layoutParams.width = widthPixels - widthPixels / 2
                }
            } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = widthPixels - widthPixels / 3
            } else {
                widthPixels -= 60
                layoutParams.width = widthPixels
            }
            listDialog!!.window!!.setLayout(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the container's natural
            // height; the list is then three of those heights tall in landscape and five in
            // portrait.
            dialogContainer!!.measure(0, 0)
            val listLayoutParams = dialogContentView!!.layoutParams
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                listLayoutParams.height = dialogContainer!!.measuredHeight * 3
            } else {
                listLayoutParams.height = dialogContainer!!.measuredHeight * 5
            }
            dialogContentView!!.layoutParams = listLayoutParams
        }
        applyLayoutSizes()
    }

    /**
     * Storage-dialog callback: closes the backup prompt if it is added, reports false to
     * loginCallback while attached, then dismisses this dialog.
     */
    override fun onDialogDismissed(dialog: DialogInterface) {
        if (backupFragment != null) {
            if (backupFragment!!.isAdded) backupFragment!!.dismiss()
        }
        if (currentActivity != null) loginCallback!!.onLoginResult(false)
        dismiss()
    }



    /**
     * Dispatches every reply from apiClient by request code: 1005 is login, 1000 is sign-up, 1004
     * is the reset/resend request, and logoutRequestCode (1001) is the logout request. Replies
     * with any other code are ignored.
     */
    override fun onResponse(response: String, requestCode: Int) {
        if (requestCode == 1005) {
            if (response.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            // A 200 login clears isForceLoginOpen, then saves user id, email, the
                            // verified flag (true only for is_verified "1"), the access token
                            // (empty when absent) and isfirst=1 through one editor.
                            preferences.edit().putBoolean("isForceLoginOpen", false).apply()

                            val edit = preferences.edit()
                            // purchase_found is written back with its current value, so it is left
                            // unchanged.
                            edit.putBoolean("purchase_found", preferences.getBoolean("purchase_found", false))
                            edit.putString("current_user_id", jsonObject.getJSONObject("data").getString("user_id"))
                            // applyAccess receives the data object before the editor is applied.
                            CompanyListLoader.applyAccess(jsonObject.getJSONObject("data"))
                            edit.putString("current_user_email", jsonObject.getJSONObject("data").getString("email"))


                            if (jsonObject.getJSONObject("data").has("is_verified")) {
                                edit.putBoolean("email_verified", jsonObject.getJSONObject("data").getString("is_verified").equals("1", ignoreCase = true))
                            } else {
                                edit.putBoolean("email_verified", false)
                            }
                            if (jsonObject.has("access_token")) {
                                edit.putString("AccessToken", jsonObject.getString("access_token"))
                            } else {
                                edit.putString("AccessToken", "")
                            }
                            edit.putInt("isfirst", 1)
                            edit.apply()

                            // The messaging token lookup decides the next step: on failure it
                            // continues at once; on success DismissApi is called with the token
                            // first. Either way a normal login continues to handleLoginCancel,
                            // while isForceLogin only hides the spinner and dismisses.
                            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                                if (!task.isSuccessful) {
                                    if (!isForceLogin) {
                                        handleLoginCancel()
                                    } else {
                                        dismissProgressDialog()
                                        dismiss()
                                    }
                                } else if (currentActivity != null && isAdded) {
                                    val deviceToken = task.result
                                    DismissApi(requireActivity(), deviceToken!!, false, object : DismissApi.DismissListener {
                                        override fun onDismiss() {
                                            if (!isForceLogin) {
                                                handleLoginCancel()
                                            } else {
                                                dismissProgressDialog()
                                                dismiss()
                                            }
                                        }
                                    })
                                }
                            }



                        } else if (jsonObject.getInt("status") == 201) {
                            // 201 shows the server message; after a Google login (loginType "1")
                            // closing the alert also signs out of Firebase and the Google client.
                            dismissProgressDialog()
                            AppUtils.logEvent(requireActivity(), AppConstants2.loginFailedEvent)
                            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                                    dialogInterface.cancel()
                                    if (AppGlobals.loginType.equals("1", ignoreCase = true)) {
                                        firebaseAuth?.signOut()
                                        googleSignInClient?.signOut()?.addOnCompleteListener(requireActivity()) { }
                                    }
                                    }, null, null, false)
                        } else if (jsonObject.getInt("status") == 203) {
                            // 203 marks the user as existing and redraws login mode with the
                            // server message, so the next submit sends the password together with
                            // the saved social token and type.
                            dismissProgressDialog()
                            isExistingUser = true
                            loginMode = 0
                            message = jsonObject.getString("msg")
                            updateUiForMode()

                        } else if (jsonObject.getInt("status") == 204) {
                            // 204 shows the server message with Log Out and Cancel; Log Out opens
                            // showLogoutConfirmation, which may back up and wipe data before
                            // logging out.
                            dismissProgressDialog()
                            message = jsonObject.getString("msg")
                            updateUiForMode()
                            allFunction.showAlertDialog(currentActivity, "no", message, preferences.getString("LogoutTitleKey", "Log Out"),
                                preferences.getString("CancelKey", "Cancel"), false, true, "no", { dialog: DialogInterface, _: Int ->
                                dialog.cancel()
                                showLogoutConfirmation()
                                }, { dialog: DialogInterface, _: Int ->
                                    dialog.cancel()
                                }, null, false)
                        } else if (jsonObject.getInt("status") == 400) {

                            dismissProgressDialog()
                            AppUtils.logEvent(requireActivity(), AppConstants2.loginFailedEvent)
                            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"),
                                jsonObject.getString("msg"), preferences.getString("OkeyKey", "OK"),
                                "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.cancel()
                                }, null, null, false)
                        } else {
                            // Other statuses, and replies without a status, only log the failure
                            // and hide the spinner when still attached.
                            if (currentActivity != null && isAdded) {
                                AppUtils.logEvent(requireActivity(), AppConstants2.loginFailedEvent)
                                dismissProgressDialog()
                            }
                        }
                    } else {
                        if (currentActivity != null && isAdded) {
                            AppUtils.logEvent(requireActivity(), AppConstants2.loginFailedEvent)
                            dismissProgressDialog()
                        }
                    }
                } catch (e: Exception) {
                    AppUtils.logEvent(requireActivity(), AppConstants2.loginFailedEvent)
                    e.printStackTrace()
                    Log.i("MI", e.message!!)
                    dismissProgressDialog()
                }
            }
        } else if (requestCode == 1000) {
            if (response.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("status")) {
                        // A successful sign-up logs the success event and a with- or
                        // without-subscription event from HasSubscription, clears AccessToken and
                        // logs straight in with the same fields.
                        if (jsonObject.getInt("status") == 200) {
                            preferences.edit().putBoolean("isForceLoginOpen", false).apply()
                            AppUtils.logEvent(requireContext(), AppConstants2.signUpSuccessEvent)
                            if (preferences.getString("HasSubscription", "0")!!.equals("1", ignoreCase = true)) {
                                AppUtils.logEvent(requireContext(), AppConstants2.signUpWithSubscriptionEvent)
                            } else {
                                AppUtils.logEvent(requireContext(), AppConstants2.signUpWithoutSubscriptionEvent)
                            }
                            // The spinner made here is showing when callLoginApi runs, so
                            // callLoginApi keeps it instead of creating another.
                            progressDialog = ProgressDialog(requireContext())
                            progressDialog!!.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."))
                            progressDialog!!.setCancelable(false)
                            progressDialog!!.show()
                            AppUtils.showProgressDialog(requireContext(), progressDialog)
                            val edit = preferences.edit()
                            edit.putString("AccessToken", "")
                            edit.apply()
                            // These field texts are trimmed the same way onLoginClicked trimmed
                            // them for the sign-up request.
                            callLoginApi(binding!!.edtPassword.text.toString().trim { it <= ' ' }, binding!!.edtEmailId.text.toString().trim { it <= ' ' }, "", "", false)
                        } else {
                            AppUtils.logEvent(requireContext(), AppConstants2.signUpFailedEvent)
                            allFunction.showAlertDialog(currentActivity, preferences.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.cancel()
                                }, null, null, false)
                        }
                    } else {
                        AppUtils.logEvent(requireContext(), AppConstants2.signUpFailedEvent)
                    }
                } catch (e: Exception) {
                    if (currentActivity != null && isAdded) {
                        AppUtils.logEvent(requireContext(), AppConstants2.signUpFailedEvent)
                        allFunction.showAlertDialog(currentActivity, preferences.getString("AlertKey", "Alert"), preferences.getString("MoonServerNotRespondingKey", "Server is not responding, please try again later."), preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.cancel()
                        }, null, null, false)
                    }
                }
            }
        } else if (requestCode == 1004) {
            if (response.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("status")) {
                        // 200 shows the server message; closing it waits 100 ms, then hides the
                        // spinner and dismisses. 201 only shows the message; other statuses do
                        // nothing.
                        if (jsonObject.getInt("status") == 200) {
                            preferences.edit().putBoolean("isForceLoginOpen", false).apply()
                            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"),
                                jsonObject.getString("msg"), preferences.getString("OkeyKey", "OK"),
                                "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.cancel()
                                    Handler().postDelayed({
                                        dismissProgressDialog()
                                        dismiss()
                                    }, 100)
                                }, null, null, false)
                        } else if (jsonObject.getInt("status") == 201) {

                            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.cancel()
                                }, null, null, false)
                        }
                    }
                } catch (e: Exception) {
                    Log.i("MI", e.message!!)
                }
            }
        } else if (requestCode == logoutRequestCode && response.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("status")) {
                    // Statuses 200 and 205 both clear the session; only 200 shows the server
                    // message as a toast.
                    if (jsonObject.getInt("status") == 200 || jsonObject.getInt("status") == 205) {
                        preferences.edit().putBoolean("isForceLoginOpen", false).apply()
                        if (jsonObject.getInt("status") != 205) {
                            Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT
                            ).show()
                        }
                        // After a Facebook login (loginType "3") the session is also closed in
                        // Firebase and the Facebook SDK.
                        if (AppGlobals.loginType.equals("3", ignoreCase = true)) {
                            FirebaseAuth.getInstance().signOut()
                            LoginManager.getInstance().logOut()
                        }
                        // User fields are only reset when a user id other than "0" is stored.
                        if (preferences.contains("current_user_id") && preferences.getString("current_user_id", "0") != "0") {
                            val edit = preferences.edit()
                            edit.putString("current_user_id", "0")
                            edit.putString("current_user_email", "")
                            edit.putString("AccessToken", "")
                            edit.putInt("isfirst", 0)
                            edit.putBoolean("purchase_found", false)
                            edit.putBoolean("sync_status", false)
                            edit.putBoolean("email_verified", true)
                            edit.apply()
                        }
                        // For the POS package the in-memory posSelectedList is cleared as well.
                        if (requireActivity().packageName.equals("com.evdedor.posandroid", true)) {
                            AppGlobals.posSelectedList.clear()
                        }

                        clearTimeLogData(true)

                        // Firebase sign-out runs for every package except the time-tracker one;
                        // for that package it happens only after a Facebook login.
                        if (!requireActivity().packageName.equals("com.evdedor.timetracker", true)) {
                            FirebaseAuth.getInstance().signOut()
                        }
                        AppUtils.resetAppData()
                        preferences.edit().putString(AppGlobals.PREF_TOKEN_KEY, "").apply()

                        val arrayList = CompanyDetailLoader().loadCompanyDetail(currentActivity, "", "ALL")
                        val edit = preferences.edit()
                        // For each company the keys with suffixes 4, 1, 5, 7, 6, 8, 9, 10 and 25
                        // are blanked, the same set PaymentSetupResponseHandler blanks on a 200
                        // payment-setup reply.
                        for (i in arrayList.indices) {
                            edit.putString(arrayList[i].companyId + "_4", "")
                            edit.putString(arrayList[i].companyId + "_1", "")
                            edit.putString(arrayList[i].companyId + "_5", "")
                            edit.putString(arrayList[i].companyId + "_7", "")
                            edit.putString(arrayList[i].companyId + "_6", "")
                            edit.putString(arrayList[i].companyId + "_8", "")
                            edit.putString(arrayList[i].companyId + "_9", "")
                            edit.putString(arrayList[i].companyId + "_10", "")
                            edit.putString(arrayList[i].companyId + "_25", "")
                        }
                        edit.apply()

                    }
                    // This company list reload runs for every parsed logout reply that has a
                    // status field, whatever the status.
                    CompanyListLoader(requireActivity(), false, object : CompanyListLoader.CompanyListCallback {
                        override fun onResult(status: Int, companies: ArrayList<CompanyListModel>) {
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sizes the header to 25% and the pager to 35% of screen height, e.g. 2000 px gives 500 and
     * 700. Picks three slide images and backgrounds by tablet or phone, orientation and dark
     * theme, loads the fade-in animation and the package-specific titles and messages, shows the
     * first slide and attaches a new pager adapter. Runs from setupViews and on each configuration
     * change.
     */
    fun applyLayoutSizes() {
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

        val screenHeight = metrics.heightPixels

        var layoutParams = binding!!.bgLayout.layoutParams
        layoutParams.height = (screenHeight * 0.25).toInt()
        binding!!.bgLayout.layoutParams = layoutParams

        layoutParams = binding!!.viewPagerImg.layoutParams
        layoutParams.height = (screenHeight * 0.35).toInt()
        binding!!.viewPagerImg.layoutParams = layoutParams

        layoutParams = binding!!.relativeViewPager.layoutParams
        layoutParams.height = (screenHeight * 0.35).toInt()
        binding!!.relativeViewPager.layoutParams = layoutParams


        // In dark theme force-dark is turned off for the dots on Android 10 and later so the white
        // tint set below is the colour shown.
        if (AppUtils.isDarkTheme(requireActivity())) {
            binding!!.bgFogImg.visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding!!.dotImg1.isForceDarkAllowed = false
                binding!!.dotImg2.isForceDarkAllowed = false
                binding!!.dotImg3.isForceDarkAllowed = false
            }
            binding!!.dotImg1.background.setColorFilter(ContextCompat.getColor(
                    requireContext(), R.color.white), PorterDuff.Mode.SRC_ATOP)
            binding!!.dotImg2.background.setColorFilter(ContextCompat.getColor(
                    requireContext(), R.color.white), PorterDuff.Mode.SRC_ATOP)
            binding!!.dotImg3.background.setColorFilter(ContextCompat.getColor(
                    requireContext(), R.color.white), PorterDuff.Mode.SRC_ATOP)
        } else {
            binding!!.bgFogImg.visibility = View.VISIBLE
        }

        // Tablets have separate landscape and portrait images and backgrounds; phones use one set
        // for both orientations.
        if (AppUtils.isTablet(requireActivity())) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                slideImageIds = if (AppUtils.isDarkTheme(requireContext())) {
                    intArrayOf(
                        R.drawable.dark_welcome_tab_land1,
                        R.drawable.dark_welcome_tab_land2,
                        R.drawable.dark_welcome_tab_land3
                    )
                } else {
                    intArrayOf(
                        R.drawable.welcome_tab_land1,
                        R.drawable.welcome_tab_land2,
                        R.drawable.welcome_tab_land3
                    )
                }
                if (AppUtils.isDarkTheme(requireContext())) {
                    binding!!.bgLayout.background = ContextCompat.getDrawable(
                        requireActivity(), R.drawable.ic_ellipse_tab_land_dark
                    )
                } else {
                    binding!!.bgLayout.background = ContextCompat.getDrawable(
                        requireActivity(), R.drawable.ic_ellipse_tab_land
                    )
                }

                binding!!.bgFogImg.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.ic_fog_tab_land
                )
            } else {
                slideImageIds = if (AppUtils.isDarkTheme(requireContext())) {
                    intArrayOf(
                        R.drawable.dark_welcome_tab1,
                        R.drawable.dark_welcome_tab2,
                        R.drawable.dark_welcome_tab3
                    )
                } else {
                    intArrayOf(
                        R.drawable.welcome_tab1,
                        R.drawable.welcome_tab2,
                        R.drawable.welcome_tab3
                    )
                }
                if (AppUtils.isDarkTheme(requireContext())) {
                    binding!!.bgLayout.background = ContextCompat.getDrawable(
                        requireActivity(), R.drawable.ic_ellipse_tab_dark
                    )
                } else {
                    binding!!.bgLayout.background = ContextCompat.getDrawable(
                        requireActivity(), R.drawable.ic_ellipse_tab
                    )
                }

                binding!!.bgFogImg.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.ic_fog_tab
                )
            }
        } else {
            slideImageIds = if (AppUtils.isDarkTheme(requireContext())) {
                intArrayOf(
                    R.drawable.dark_welcome_phone1,
                    R.drawable.dark_welcome_phone2,
                    R.drawable.dark_welcome_phone3
                )
            } else {
                intArrayOf(
                    R.drawable.welcome_phone1,
                    R.drawable.welcome_phone2,
                    R.drawable.welcome_phone3
                )
            }
            if (AppUtils.isDarkTheme(requireContext())) {
                binding!!.bgLayout.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.ic_ellipse_tab_dark
                )
            } else {
                binding!!.bgLayout.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.ic_ellipse_tab
                )
            }

            binding!!.bgFogImg.background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.ic_fog
            )
        }


        fadeInAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_in)

        // Initialize titles and messages
        slideTitles = if (requireActivity().packageName == "com.evdedor.miandroid") {
            arrayOf(
                preferences.getString("OnboardingOneTitleKey", "Generate Business Reports")!!,
                preferences.getString("OnboardingTwoTitleKey", "Invoicing on-the-go")!!,
                preferences.getString("OnboardingThreeTitleKey", "Create and Track Invoices")!!
            )
        } else if (requireActivity().packageName == "com.evdedor.timetracker") {
            arrayOf(
                preferences.getString("InvoicesOnTheGoKey", "User Dashboard")!!,
                preferences.getString("ViewInvoiceKey", "Manage Projects")!!,
                preferences.getString("CreateTimelogsKey", "Create Time logs")!!
            )
        } else {
            arrayOf(
                preferences.getString("InvoicesOnTheGoKey", "Quick Access Menu")!!,
                preferences.getString("ViewInvoiceKey", "Payment Integration")!!,
                preferences.getString("RichTemplateKey", "Manager Orders With Details")!!
            )
        }
        // Titles and messages are chosen by package name, three of each. The two branches after
        // the first read the same preference keys, so only their default texts differ.
        slideMessages = if (requireActivity().packageName == "com.evdedor.miandroid") {
            arrayOf(
                preferences.getString("OnboardingOneMsgKey", "Track Profits, Sales, Expenses, Payments etc.")!!,
                preferences.getString("OnboardingTwoMsgKey", "Stay organized by Maintaining All invoices at One Place.")!!,
                preferences.getString("OnboardingThreeMsgKey", "Create Professional Invoices & Estimates in Seconds.")!!
            )
        } else if (requireActivity().packageName == "com.evdedor.timetracker") {
            arrayOf(
                preferences.getString("ProfessionalInvoiceKey", "Time Tracker Dashboard for \n Optimizing Various Tasks/Projects.")!!,
                preferences.getString("MaintainYourInvoiceKey", "Filter Time logs & Manage \n Various Projects in One Go")!!,
                preferences.getString("CustomizeDifferentInvoiceKey", "Three Different Timer Facilities \n for Creating Time Logs")!!
            )
        } else {
            arrayOf(
                preferences.getString("ProfessionalInvoiceKey", "Manage your products with a quick & \n easily accessible menu.")!!,
                preferences.getString("MaintainYourInvoiceKey", "Stay Organised, maintain your \n generated orders.")!!,
                preferences.getString("CustomizeDifferentInvoiceKey", "Create & Customize different \n PDF Orders.")!!
            )
        }

        // Set initial title and message
        binding!!.titleTxt.text = slideTitles!![0]
        binding!!.descTxt.text = slideMessages!![0]

        // A new adapter per run makes the pager read the slideImageIds chosen just above.
        pagerAdapter = OnboardingPagerAdapter()
        binding!!.viewPagerImg.adapter = pagerAdapter
        binding!!.viewPagerImg.addOnPageChangeListener(pageChangeListener)
    }

    override fun onSyncDialogClosed(result: Boolean) {
    }

    companion object {
        /** A set_default reply (ApiCallbacks, request code 1010) goes through the reply dispatcher. */
        private fun processResponse(f: LoginDialogFragment, response: String) = f.onResponse(response, 1010)
        /**
         * True when the host activity or target fragment implements StorageDialogListener;
         * DismissCallback checks it before casting either.
         */
        private fun hasSyncListener(f: LoginDialogFragment) =
            f.activity is SyncStorageDialog.StorageDialogListener || f.targetFragment is SyncStorageDialog.StorageDialogListener
    }

    /**
     * Constructs an ApiRequester for the P endpoint under request code 1005 with
     * PaymentSetupResponseHandler as its listener, so the reply goes to that handler and not to
     * the fragment's own onResponse.
     */
    internal class PaymentSetupCoroutine(
        private val activity: FragmentActivity,  private val params: HashMap<String, String>, private val fragment: LoginDialogFragment
    ){
        fun execute(){
            ApiRequester(activity, params, 1005, AppConstants.P, true, "POST",PaymentSetupResponseHandler(activity,fragment))
        }

        private class PaymentSetupResponseHandler(private val activity: FragmentActivity,  private val fragment: LoginDialogFragment):
            ResponseListener {
            override fun onResponse(response: String, responseCode: Int) {
                // Every response, an empty one too, ends in getPaymentList, which finishes the login.
                if (response.isNotEmpty()) {
                    try {
                        val reply = JSONObject(response)
                        if (reply.has("status")) {
                            val status = reply.getInt("status")
                            // A 200 reply first blanks the per-company payment keys, then reads
                            // user_detail: login_email_id, when it is a JSON object, updates the
                            // stored email and name, and online_payment_details replaces
                            // fragment.jsonArray for getPaymentList.
                            if (status == 200) {

                                val companyList= CompanyDetailLoader().loadCompanyDetail(activity, "", "ALL")
                                val editor = fragment.preferences.edit()
                                for (i in companyList.indices) {
                                    editor.putString(companyList[i].companyId + "_4", "")
                                    editor.putString(companyList[i].companyId + "_1", "")
                                    editor.putString(companyList[i].companyId + "_5", "")
                                    editor.putString(companyList[i].companyId + "_7", "")
                                    editor.putString(companyList[i].companyId + "_6", "")
                                    editor.putString(companyList[i].companyId + "_8", "")
                                    editor.putString(companyList[i].companyId + "_9", "")
                                    editor.putString(companyList[i].companyId + "_10", "")
                                    editor.putString(companyList[i].companyId + "_25", "")
                                }
                                editor.apply()

                                val dataObject = reply.getJSONObject("data")
                                if (dataObject.has("user_detail")) {
                                    val userDetail = dataObject.getJSONObject("user_detail")
                                    if (userDetail.has("login_email_id") && userDetail["login_email_id"] is JSONObject) {
                                        // login_email_id is parsed again from its string form into
                                        // a new JSONObject before its email and name are read.
                                        val loginEmailObject = JSONObject(userDetail.getString("login_email_id"))
                                        if (loginEmailObject.has("email")) {
                                            val email = loginEmailObject.getString("email")
                                            fragment.preferences.edit().putString("current_user_email", email).apply()
                                        }
                                        if (loginEmailObject.has("name")) {
                                            val name = loginEmailObject.getString("name")
                                            fragment.preferences.edit().putString("current_user_name", name).apply()
                                        }
                                    }
                                    if (userDetail.has("online_payment_details")) {
                                        fragment.jsonArray = userDetail.getJSONArray("online_payment_details")
                                    }
                                }
                                fragment.getPaymentList(activity)
                            } else {
                                fragment.getPaymentList(activity)
                            }
                        } else {
                            fragment.getPaymentList(activity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fragment.getPaymentList(activity)
                    }
                } else {
                    fragment.getPaymentList(activity)
                }
            }

        }
    }

    /**
     * Hides the spinner first, then hands a non-null reply to processResponse; a null reply only
     * hides the spinner.
     */
    internal class ResultCallback2(private val fragment: LoginDialogFragment) : ApiCallbacks.StringCallback {
        override fun onResponse(response: String?) {
            fragment.dismissProgressDialog()
            if (response != null) {
                processResponse(fragment, response)
            }
        }
    }

    internal class CompanyListHandler : CompanyListLoader.CompanyListCallback {
        override fun onResult(responseCode: Int, message: ArrayList<CompanyListModel>) {}
    }

    /**
     * A string list preloaded with "mail.read" and "calendars.read"; each override only delegates
     * to ArrayList.
     */
    internal class ScopeList : ArrayList<String>() {
        override val size: Int
            get() = super.size

        override operator fun contains(scope: String): Boolean {
            return super.contains(scope)
        }

        override fun remove(element: String): Boolean {
            return super.remove(element)
        }

        override fun indexOf(scope: String): Int {
            return super.indexOf(scope)
        }

        override fun lastIndexOf(scope: String): Int {
            return super.lastIndexOf(scope)
        }

        init {
            add("mail.read")
            add("calendars.read")
        }
    }

    /**
     * Logs each reply at error level under the SetDefault tag, including a null reply.
     */
    internal class LogResponseCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String?) {
            Log.e("SetDefault", "response: $response")
        }
    }

    internal class NoOpStringCallback : ApiCallbacks.StringCallback {
        override fun onResponse(s: String?) {
        }
    }

    /**
     * Same branch as the DismissApi listener inside onResponse. With isForceLogin it also notifies
     * a StorageDialogListener host: the activity when attached, otherwise the target fragment,
     * passing this fragment's dialog.
     */
    internal class DismissCallback(private val fragment: LoginDialogFragment) : DismissApi.DismissListener {
        override fun onDismiss() {
            if (!fragment.isForceLogin) {
                fragment.handleLoginCancel()
            } else {
                fragment.dismissProgressDialog()
                fragment.dismiss()
                if (fragment.isForceLogin && hasSyncListener(fragment)) {
                    val activity = fragment.activity
                    val targetFragment = fragment.targetFragment
                    if (activity != null) {
                        (activity as SyncStorageDialog.StorageDialogListener)
                            .onDialogDismissed(fragment.dialog)
                    } else if (targetFragment != null) {
                        (targetFragment as SyncStorageDialog.StorageDialogListener)
                            .onDialogDismissed(fragment.dialog)
                    }
                }
            }
        }
    }

    /**
     * Loads the URL as a bitmap resized to the IntRef width and height; submit().get() blocks the
     * calling thread until Glide finishes, so execute must not be called on the main thread.
     */
    internal class LoadBitmapCoroutine(
        private val context: Context,  private val url: String, private val width: Ref.IntRef,
        private val height: Ref.IntRef
    ) {
        fun execute(): Bitmap? {
            return ImageLoader.with(context).asBitmap().load(url)
                .apply(ImageRequestOptions().override(width.element, height.element)).submit().get()
        }
    }
}
