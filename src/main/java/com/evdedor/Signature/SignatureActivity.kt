/*
 * Lets the user draw a signature or import one from the camera or gallery, edit name, title and an
 * optional date, and hand these back to the calling screen. onCreate sizes the window on tablets,
 * inflates the layout, loads the slide animations and the result launcher, then init fills the
 * fields from intent extras and the stored "signature" preference. Toolbar clicks switch between
 * pen, eraser, colour and image panels, tracked by the isEdit and isEraser flags. Colour picking,
 * permissions, camera, gallery and cropping run as a chain of launched screens whose results all
 * come back through handleResult, keyed by request code. The done action writes the signature to
 * preferences and returns the text fields and date in the result intent.
 */
package com.evdedor.Signature

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat

import app.databinding.SignatureBinding
import app.detail.AppUtils
import app.document.UriPathResolver
import app.template.settings.ImageSourceSheet
import com.evdedor.Activity.ColorPicker
import com.evdedor.CropImageClasses.CropImageActivity
import com.evdedor.CropImageClasses.CropImageUtils
import com.evdedor.Signature.SignaturePad.SignaturePad
import com.evdedor.StatusBarActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import dashboard.ActivityResultHelper
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import constants.AppConstants
import java.io.File
import java.util.Calendar

/**
 * One object serves as click, checked-change, seek-bar and animation listener for every control;
 * init and setAnim register it on the views and animations.
 */
@Suppress("SameParameterValue")
class SignatureActivity : StatusBarActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, Animation.AnimationListener,
    SeekBar.OnSeekBarChangeListener {
    lateinit var binding: SignatureBinding
    /**
     * Zero means no eraser width chosen yet; the first eraser click turns it into 20, and the
     * eraser seek bar overwrites it afterwards.
     */
    private var eraserWidth = 0
    /**
     * Stays zero until the pen panel is first opened (which sets 5) or the pen seek bar moves.
     * Reset and leaving the eraser call enablePen with whatever value this holds at that moment.
     */
    private var penWidth = 0
    /**
     * Comma-separated colour text from the colour picker, parsed with AppUtils.parseColor and the
     * "," separator each time the pen is enabled; it is empty until a colour is picked.
     */
    private var penColor = ""
    /**
     * True while the eraser width panel is open; the eraser click toggles it and reset clears it.
     */
    private var isEraser = false
    /**
     * True while the pen width panel is open; the edit click toggles it and reset clears it.
     */
    private var isEdit = false
    /**
     * Holds the camera output file between launching the capture and decoding it, and later the
     * cropped image file, which is deleted once it has been loaded.
     */
    private var tempFile: File? = null
    /**
     * Non-null while a stored or imported image is on the pad; the pad's onClear callback checks
     * it so the hint stays hidden over an image.
     */
    var bitmap: Bitmap? = null
        private set
    /**
     * Encoded signature as read from preferences. Done writes it back unchanged when the pad is
     * not focusable, so after a reset it is empty and the stored signature is cleared.
     */
    private var imageResult = ""
    /**
     * Starts true and becomes false once the pad reports a finished stroke; the eraser will not
     * open while it is true.
     */
    private var isEmpty = true
    private lateinit var slideUpAnimation: Animation
    private lateinit var slideDownAnimation: Animation
    private lateinit var slideIn: Animation
    private lateinit var slideOut: Animation
    /**
     * Records which source was chosen before the permission screen opens: 6 for gallery, 7 for
     * camera. handleResult reads it to decide which screen to launch next.
     */
    private var isAttach = 0
    /**
     * Created in onCreate; every launch goes through a null-safe call, so nothing is launched
     * while it is null.
     */
    private var activityLauncher: ActivityResultHelper? = null
    /**
     * Request codes used both to launch and to route results in handleResult, next to the literal
     * codes 9999, 203 and 7889.
     */
    private val GALLERY = 107
    private val CAMERA = 106
    /**
     * Date shown in the date field; init sets it from the "date" extra, the picker changes it and
     * done returns its millis.
     */
    private var date = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        // On tablets the activity becomes a dimmed floating window sized from the screen. Height
        // is always three quarters of the screen; width is half in landscape and three quarters in
        // portrait. For a 1600x2560 portrait screen this gives 1200 wide by 1920 high; for
        // 2560x1600 landscape it gives 1280 by 1200.
        if (AppUtils.isTablet(this)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            )
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val height = dm.heightPixels
            val width = dm.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.5f
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = height - (height / 4)
                params.width = width - (width / 2)
            } else {
                params.height = height - (height / 4)
                params.width = width - (width / 4)
            }
            // Moves the window up by half of the height that AppUtils.getStatusBarHeight returns.
            params.y = -(AppUtils.getStatusBarHeight(this) / 2)
            window.attributes = params
            // Applies the computed size to the window layout as well as to the attributes set just
            // above.
            window.setLayout(params.width, params.height)
        }
        // The binding has to exist before the toolbar sizing below and before init, since both go
        // through it.
        binding = SignatureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // On tablets the bottom toolbar gets a fixed size of 350 by 62 density units converted to
        // pixels. At density 2 that is 706 by 131 pixels in landscape and 706 by 130 in portrait,
        // because the height offset differs by one pixel.
        if (AppUtils.isTablet(this)) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val density = resources.displayMetrics.density
                val layoutParams = LinearLayout.LayoutParams(
                    (350 * density + 6f).toInt(), (62 * density + 7f).toInt()
                )
                binding.bottomLayout.layoutParams = layoutParams
            } else {
                val density = resources.displayMetrics.density
                val layoutParams = LinearLayout.LayoutParams(
                    (350 * density + 6f).toInt(), (62 * density + 6f).toInt()
                )
                binding.bottomLayout.layoutParams = layoutParams
            }
        }
        // Animations and the launcher are ready before init attaches the click listeners, so no
        // click can reach an uninitialised lateinit animation.
        setAnim()
        activityLauncher = ActivityResultHelper(this)
        init()
    }


    /**
     * When the activity handles a configuration change itself, it repeats the tablet window sizing
     * from onCreate with fresh metrics for the new orientation. The bottom toolbar size is not
     * recalculated here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(this)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            )
            val dm = DisplayMetrics()

            windowManager.defaultDisplay.getMetrics(dm)
            val height = dm.heightPixels
            val width = dm.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.5f
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = height - (height / 4)
                params.width = width - (width / 2)
            } else {
                params.height = height - (height / 4)
                params.width = width - (width / 4)
            }
            params.y = -(AppUtils.getStatusBarHeight(this) / 2)
            window.attributes = params
            window.setLayout(params.width, params.height)
        }
    }

    /**
     * Sets up the screen from intent extras and preferences, then attaches all listeners. It runs
     * once, from onCreate.
     */
    private fun init() {
        if (supportActionBar != null) {
            val actionBar = supportActionBar
            actionBar!!.title = intent.getStringExtra("actionBarTitle")
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // isForceDarkAllowed exists only from API 29, so the check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) binding.layout2.isForceDarkAllowed =
            false
        // A stored signature is decoded and shown on the pad. If decoding throws or gives null
        // (the !! turns null into an exception), the catch resets to the same empty state as when
        // nothing is stored.
        if (preferences.getString("signature", "") != "") {
            try {
                imageResult = preferences.getString("signature", "")!!
                bitmap = AppUtils.decodeBitmap(imageResult)!!
                // The pad's focusable flag also marks that its content should be saved when done
                // is pressed; the empty states below set it to false.
                binding.signatureView.isFocusable = true
                binding.signatureView.setTrimBitmap(bitmap)
                binding.hintText.visibility = View.GONE
            } catch (e: Exception) {
                bitmap = null
                imageResult = ""
                binding.signatureView.isFocusable = false
                binding.signatureView.clear()
                binding.hintText.visibility = View.VISIBLE
            }
        } else {
            bitmap = null
            imageResult = ""
            binding.signatureView.isFocusable = false
            binding.signatureView.clear()
            binding.hintText.visibility = View.VISIBLE
        }
        // Name and title are only prefilled when the extras are present and non-empty, so the
        // layout's own text stays otherwise.
        if (intent.getStringExtra("name") != null && intent.getStringExtra("name") != "") {
            binding.etName.setText(intent.getStringExtra("name"))
        }
        if (intent.getStringExtra("title") != null && intent.getStringExtra("title") != "") {
            binding.etTitle.setText(intent.getStringExtra("title"))
        }
        // The date section is hidden only when the extra is exactly "yes".
        if (intent.getStringExtra("isComingFromCompany") != null && intent.getStringExtra("isComingFromCompany") != "" && intent.getStringExtra(
                "isComingFromCompany"
            ) == "yes"
        ) {
            binding.dateMainLayout.visibility = View.GONE
        }

        // Without a "date" extra the date defaults to the current time.
        date.timeInMillis = intent.getLongExtra("date", Calendar.getInstance().timeInMillis)
        binding.edtDate.setText(
            AppUtils.formatDate(
                date.timeInMillis, 2, 1, 0, false,
                thirdConfig, secondConfig,
            )
        )
        // Labels come from preference keys, so the screen shows stored localized text and falls
        // back to the English defaults.
        binding.textLayoutName.hint = preferences.getString("NameKey", "Name")
        binding.textLayoutTitle.hint = preferences.getString("TitleKey", "Title")
        binding.hintText.text = preferences.getString("SignHereKey", "Sign here")
        binding.textLayoutDate.hint = preferences.getString("DateKey", "Date")

        binding.penSeekBar.setOnSeekBarChangeListener(this)
        binding.eraserSeekBar.setOnSeekBarChangeListener(this)
        binding.eraserLayout.setOnClickListener(this)
        binding.editLayout.setOnClickListener(this)
        binding.colorLayout.setOnClickListener(this)
        binding.plusLayout.setOnClickListener(this)
        binding.dateLayout.setOnClickListener(this)
        binding.resetSignatureImg.setOnClickListener(this)
        binding.switchDate.setOnCheckedChangeListener(this)
        binding.signatureView.setVelocityFilterWeight(10f)
        // A stroke start hides the hint and marks the pad as content to save. A finished stroke
        // clears isEmpty. A clear only brings the hint back and sets isEmpty when no imported
        // bitmap is present.
        binding.signatureView.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                binding.hintText.visibility = View.GONE
                binding.signatureView.isFocusable = true
            }

            override fun onSigned() {
                isEmpty = false
            }

            override fun onClear() {
                if (bitmap == null) {
                    binding.hintText.visibility = View.VISIBLE
                    isEmpty = true
                }
            }
        })
        // The switch defaults to on when no "dateValue" extra is given. onCheckedChanged ignores
        // changes that were not made by a press, so the date row's enabled state and alpha are set
        // by hand here to match.
        binding.switchDate.isChecked = intent.getBooleanExtra("dateValue", true)
        binding.dateLayout.isEnabled = binding.switchDate.isChecked
        binding.dateLayout.alpha = if (binding.switchDate.isChecked) 1f else 0.5f
    }

    /**
     * Shows the done action. With the light theme colour it also tints the done icon black and
     * swaps in the back-arrow drawable for the up button.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu!!.findItem(R.id.action_done).isVisible = true
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            val colorStateList = ContextColors.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList)
            supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back))
        }
        return true
    }

    /**
     * Done builds the result intent from the fields and passes the original action bar title back,
     * then saves the signature. If the pad is focusable, its trimmed bitmap is encoded, or "" is
     * stored when there is none. Otherwise the stored imageResult is written back. Up finishes
     * without a result and without touching preferences.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                AppUtils.hideKeyboard(this)
                val intent = Intent()
                intent.putExtra("name", binding.etName.text.toString())
                intent.putExtra("title", binding.etTitle.text.toString())
                intent.putExtra("date", date.timeInMillis)
                intent.putExtra("dateValue", binding.switchDate.isChecked)
                intent.putExtra(
                    "actionBarTitle", this@SignatureActivity.intent.getStringExtra("actionBarTitle")
                )
                val editor = preferences.edit()
                if (binding.signatureView.isFocusable) {
                    if (binding.signatureView.trimBitmap != null) {
                        editor.putString(
                            "signature",
                            AppUtils.encodeBitmap(binding.signatureView.trimBitmap, 100)
                        )
                    } else {
                        editor.putString("signature", "")
                    }
                } else {
                    editor.putString("signature", imageResult)
                }
                // apply writes the preference asynchronously, so finishing right after does not
                // wait for the disk write.
                editor.apply()
                setResult(RESULT_OK, intent)
                finish()
            }

            android.R.id.home -> {
                AppUtils.hideKeyboard(this)
                finish()
            }
        }
        // Both handled actions still fall through to the superclass after finish has been called.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {
        when (v.id) {
            android.R.id.home -> finish()

            // The eraser opens only when it is off and something has been drawn. Every other tap
            // goes to the else branch. For example, tapping on an empty pad with the eraser off
            // switches to the pen, shows "Edit First" and leaves isEraser false.
            R.id.eraserLayout -> if (!isEraser && !isEmpty) {
                if (eraserWidth == 0) eraserWidth = 20
                // The eraser is set up with the stored width and the white colour resource.
                binding.signatureView.enableEraser(eraserWidth, R.color.white)
                binding.signatureView.isFocusable = true
                binding.hintText.visibility = View.GONE
                binding.linearPenLayout.visibility = View.GONE
                binding.linearFunction.visibility = View.GONE
                binding.linearFunction.startAnimation(slideOut)
                binding.linearEraserLayout.visibility = View.VISIBLE
                binding.linearEraserSeek.startAnimation(slideOut)
                binding.linearEraserSeek.visibility = View.VISIBLE
                binding.linearEraserSeek.startAnimation(slideIn)
                binding.eraserLayoutBg.background =
                    ContextCompat.getDrawable(this, R.drawable.circle_border)
                isEraser = true
            } else {
                // Returning from the eraser re-enables the pen with the current width and colour.
                // The panels are only swapped back when the pad has content.
                binding.signatureView.enablePen(penWidth, AppUtils.parseColor(penColor, ","))
                binding.eraserLayoutBg.setBackgroundColor(-0x1)
                if (!isEmpty) {
                    binding.linearEraserSeek.visibility = View.GONE
                    binding.linearEraserSeek.startAnimation(slideIn)
                    binding.linearFunction.visibility = View.VISIBLE
                    binding.linearFunction.startAnimation(slideIn)
                    binding.linearPenLayout.visibility = View.VISIBLE
                    binding.signatureView.isFocusable = true
                } else Toast.makeText(this, "Edit First", Toast.LENGTH_LONG).show()
                binding.eraserLayoutBg.background =
                    ContextCompat.getDrawable(this, R.drawable.ripple_anim)
                isEraser = false
            }

            // Toggles the pen width panel. The first opening gives the pen width 5 if the seek bar
            // has not set one, and the function and eraser rows slide out while it is open.
            R.id.editLayout -> if (!isEdit) {
                if (penWidth == 0) penWidth = 5
                binding.signatureView.enablePen(penWidth, AppUtils.parseColor(penColor, ","))
                binding.linearFunction.visibility = View.GONE
                binding.linearFunction.startAnimation(slideOut)
                binding.linearEraserLayout.visibility = View.GONE
                binding.linearEraserLayout.startAnimation(slideOut)
                binding.linearPenSeek.visibility = View.VISIBLE
                binding.linearPenSeek.startAnimation(slideIn)
                binding.editLayoutBg.background =
                    ContextCompat.getDrawable(this, R.drawable.circle_border)
                isEdit = true
            } else {
                binding.linearPenSeek.visibility = View.GONE
                binding.linearPenSeek.startAnimation(slideOut)
                binding.linearFunction.visibility = View.VISIBLE
                binding.linearFunction.startAnimation(slideIn)
                binding.linearEraserLayout.visibility = View.VISIBLE
                binding.linearEraserLayout.startAnimation(slideIn)
                binding.editLayoutBg.background =
                    ContextCompat.getDrawable(this, R.drawable.ripple_anim)
                isEdit = false
            }

            // Opens the colour picker with a localized title; its result comes back under 7889 and
            // sets penColor.
            R.id.colorLayout -> {
                val intent = Intent(this, ColorPicker::class.java)
                intent.putExtra(
                    "actionBar",
                    preferences.getString("SelectColorKey", "Select Color")
                )
                activityLauncher?.launch(7889, intent) { code, result ->
                    handleResult(7889, code, result)
                }
            }

            // Opens the image source sheet with the remove option hidden. The chosen source string
            // goes to chooseImageSource.
            R.id.plusLayout -> {
                val bottomSheet = ImageSourceSheet(object : ImageSourceSheet.ImageSelectionInterface {
                    override fun onSelected(source: String) {
                        chooseImageSource(source!!)
                    }
                })
                val bundle = Bundle()
                bundle.putString(
                    "actionBarTitle", preferences.getString("ChooseImageKey", "Choose Image")
                )
                bundle.putBoolean("showRemovePhoto", false)
                bottomSheet.arguments = bundle
                bottomSheet.show(supportFragmentManager, "CustomTemplate")
            }

            // Reset drops any imported or stored image and clears the pad. It sets focusable to
            // false so that a later done stores the now empty imageResult. It also closes
            // whichever width panel is open and restores the default toolbar.
            R.id.resetSignatureImg -> {
                bitmap = null
                imageResult = ""
                binding.signatureView.isFocusable = false
                binding.signatureView.clear()
                binding.signatureView.enablePen(penWidth, AppUtils.parseColor(penColor, ","))
                binding.hintText.visibility = View.VISIBLE
                if (isEraser) {
                    binding.linearEraserSeek.visibility = View.GONE
                    binding.linearEraserSeek.startAnimation(slideOut)
                    binding.linearPenLayout.visibility = View.VISIBLE
                    binding.linearFunction.visibility = View.VISIBLE
                    binding.linearFunction.startAnimation(slideIn)
                    binding.eraserLayoutBg.background =
                        ContextCompat.getDrawable(this, R.drawable.ripple_anim)
                    isEraser = false
                }
                if (isEdit) {
                    binding.linearPenSeek.visibility = View.GONE
                    binding.linearPenSeek.startAnimation(slideOut)
                    binding.linearFunction.visibility = View.VISIBLE
                    binding.linearFunction.startAnimation(slideIn)
                    binding.linearEraserLayout.visibility = View.VISIBLE
                    binding.linearEraserLayout.startAnimation(slideIn)
                    binding.editLayoutBg.background =
                        ContextCompat.getDrawable(this, R.drawable.ripple_anim)
                    isEdit = false
                }
            }

            R.id.dateLayout -> showDatePicker()
        }
    }

    /**
     * The picker opens on the current date. On selection the calendar's year, month and day are
     * replaced and the time of day is kept. The field text is built from the millis string
     * returned by AppUtils.convertDatetoMillisForTime, which toLong must be able to parse.
     */
    private fun showDatePicker() {
        appUtils.showDatePicker(
            this, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)
        ) { _: DatePicker?, year: Int, month: Int, day: Int ->
            date[year, month] = day
            val dates: String = AppUtils.convertDatetoMillisForTime(year, month, day)
            val dateInMMSimpleFormat = dates.toLong()
            binding.edtDate.setText(
                AppUtils.formatDate(
                    dateInMMSimpleFormat, 2, 1, 0, false, thirdConfig, secondConfig,
                )
            )
        }
    }

    /**
     * Only the pen colour text is put into the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("color", penColor)
        super.onSaveInstanceState(outState)
    }

    /**
     * Stores the source in isAttach before asking for permissions, because the follow-up screen is
     * chosen from it once the permission result arrives. Camera needs either any camera or a front
     * camera; otherwise an alert is shown. "remove" does nothing.
     */
    private fun chooseImageSource(source: String) {
        when (source) {
            "camera" -> {
                isAttach = 7
                val pm: PackageManager = packageManager
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    val launcList =
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    launchPermissionChecker(launcList)
                } else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    val launcList =
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    launchPermissionChecker(launcList)
                } else {
                    appUtils.showAlertDialog(
                        this,
                        preferences.getString("AlertKey", "Alert"),
                        "Camera Not Supported.",
                        preferences.getString("OkeyKey", "OK"), "no", false,
                        false,
                        "no",
                        { di, i -> dismissCameraAlert(di, i) },
                        null, null, false,
                    )
                }
            }

            "gallery" -> {
                isAttach = 6
                val launchList =
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                this.launchPermissionChecker(launchList)
            }

            "remove" -> {
            }
        }
    }

    /**
     * Closes the camera alert when its button is pressed.
     */
    private fun dismissCameraAlert(di: DialogInterface, i: Int) {
        di.cancel()
    }

    /**
     * Passes the permission names to the permission screen under "requestPermission". Its result
     * comes back under 9999.
     */
    private fun launchPermissionChecker(launchList: Array<String>) {
        val intent = Intent(this, PermissionChecker::class.java)
        intent.putExtra("requestPermission", launchList)
        activityLauncher?.launch(9999, intent) { code, result ->
            handleResult(9999, code, result)
        }
    }

    /**
     * The pen bar sets the pad's minimum stroke width and remembers it. The eraser bar puts the
     * pad into eraser mode with the new width and remembers that width.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar === binding.penSeekBar) {
            binding.signatureView.setMinWidth(progress)
            penWidth = progress
        }
        if (seekBar === binding.eraserSeekBar) {
            binding.signatureView.enableEraser(progress, R.color.white)
            eraserWidth = progress
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
    /**
     * Only presses by the user change the date row, so the programmatic switch setup in init does
     * not come through here.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.isPressed) {
            binding.dateLayout.alpha = if (isChecked) 1f else 0.5f
            binding.dateLayout.isEnabled = isChecked
        }
    }

    /**
     * Loads the four slide animations. Only the up and down slides get this activity as listener,
     * and its animation callbacks do nothing. The panel toggles use slideIn and slideOut.
     */
    private fun setAnim() {
        slideUpAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        slideUpAnimation.setAnimationListener(this)
        slideDownAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)
        slideDownAnimation.setAnimationListener(this)
        slideIn = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in)
        slideOut = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out)
    }

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
    /**
     * Every result is ignored unless it is RESULT_OK. 9999 (permissions) leads to the gallery or
     * the camera. CAMERA and GALLERY load a bitmap and hand it to the crop screen as 203. 203
     * places the cropped image on the pad. 7889 sets the pen colour.
     */
    private fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 9999) {
                // A permission result without data launches nothing.
                if (data != null) {
                    if (isAttach == 6) {
                        val galleryIntent =
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        activityLauncher?.launch(GALLERY, galleryIntent) { code, result ->
                            handleResult(GALLERY, code, result)
                        }
                    } else {
                        Log.e("PERMISSION", "STORAGE_CAMERA")
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The capture always goes to the fixed name temp.jpg in the image
                        // directory, so each capture replaces the previous one.
                        val file = File(AppUtils.getImageDirectory(this), "temp.jpg")
                        // The camera app writes through a FileProvider content URI. The authority
                        // string has to match a provider the app declares.
                        val photoURI = FileProvider.getUriForFile(this, "com.evdedor.timetracker.provider", file)
                        tempFile = file
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        cameraIntent.putExtra("return-data", true)
                        activityLauncher?.launch(CAMERA, cameraIntent) { code, result ->
                            handleResult(CAMERA, code, result)
                        }
                    }
                }
            } else if (requestCode == CAMERA) {
                try {
                    val options = BitmapFactory.Options()
                    val converted_bmp = BitmapFactory.decodeFile(tempFile!!.absolutePath, options)
                    val createBitmap = Bitmap.createScaledBitmap(
                        converted_bmp, converted_bmp.width, converted_bmp.height, true
                    )
                    // The crop screen gets its source from the shared
                    // AppConstants.cropSourceBitmap, not from the intent, so it is set before the
                    // launch.
                    AppConstants.cropSourceBitmap = AppUtils.correctOrientation(tempFile, createBitmap)
                    val intent = Intent(this@SignatureActivity, CropImageActivity::class.java)
                    intent.putExtra("Shape", "Rectangle")
                    activityLauncher?.launch(203, intent) { code, result ->
                        handleResult(203, code, result)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else if (requestCode == GALLERY) {
                try {
                    if (data != null && data.data != null) {
                        var bitmap_origal: Bitmap?
                        val selectedImageUri = data.data
                        // When the URI has no file path, the image is loaded from the URI itself
                        // and no orientation correction is applied.
                        val path = UriPathResolver.getPath2(this, selectedImageUri)
                        if (path != null) {
                            val file = File(path)
                            // Files under 10 MB are loaded as they are. Larger ones are loaded
                            // from the path and then scaled so the longer side is 1024.
                            if (AppUtils.getFileSizeInMb(file.length()) < 10f) {
                                bitmap_origal = AppUtils.loadBitmapFromFile(file)
                            } else {
                                val temp_bitmap = AppUtils.loadBitmapFromPath(path, this)
                                bitmap_origal = if (temp_bitmap != null) AppUtils.scaleBitmap(temp_bitmap, 1024) else temp_bitmap
                            }
                            // Orientation is corrected from the file for both size branches.
                            bitmap_origal = AppUtils.correctOrientation(file, bitmap_origal)
                        } else {
                            bitmap_origal = AppUtils.loadBitmapFromUri(selectedImageUri, this)
                        }

                        // A null bitmap ends with a "check your image" alert instead of the crop
                        // screen.
                        if (bitmap_origal != null) {
                            AppConstants.cropSourceBitmap = bitmap_origal
                            val intent = Intent(this@SignatureActivity, CropImageActivity::class.java)
                            intent.putExtra("Shape", "Rectangle")
                            activityLauncher?.launch(203, intent) { code, result ->
                                handleResult(203, code, result)
                            }
                        } else {
                            appUtils.showAlertDialog(
                                this, preferences.getString("AlertKey", "Alert"),
                                "Please check your image",
                                preferences.getString("OkeyKey", "OK"), "no", false,
                                false,
                                "no",
                                { di, i -> dismissImageError(di, i) }, null, null, false,
                            )
                        }
                    } else {
                        // A gallery result with no URI shows a retry alert.
                        appUtils.showAlertDialog(
                            this, preferences.getString("AlertKey", "Alert"), "Please try again",
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                            { di, i -> dismissRetryAlert(di, i) }, null, null, false,
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else if (requestCode == 203) {
                // The cropped image is read back from the file at the result URI. It becomes oval
                // when the "Shape" extra matches the oval string, ignoring case. It is then passed
                // through scaleBitmap with 400.
                val result = CropImageUtils.getActivityResult(data)
                if (resultCode == RESULT_OK) {
                    tempFile = File(result.getUri().path)
                    var cropBitmap: Bitmap?
                    cropBitmap = if (data != null) {
                        if (data.extras!!.get("Shape").toString().equals(
                                resources.getString(R.string.oval), true
                            )
                        ) CropImageUtils.toOvalBitmap(AppUtils.loadBitmapFromFile(tempFile)) else AppUtils.loadBitmapFromFile(tempFile)
                    } else AppUtils.loadBitmapFromFile(tempFile)
                    // With bitmap non-null and the pad focusable, a later clear keeps the hint
                    // hidden, and done saves the pad's trimmed image.
                    bitmap = AppUtils.scaleBitmap(cropBitmap, 400)
                    binding.signatureView.setTrimBitmap(bitmap)
                    binding.signatureView.isFocusable = true
                    binding.hintText.visibility = View.GONE
                    // The cropped file is deleted after its bitmap has been loaded.
                    tempFile!!.delete()
                }
            } else if (requestCode == 7889) {
                if (data != null) {
                    // The picked colour is kept so that later enablePen calls on reset or on
                    // leaving the eraser use it too.
                    penColor = data.getStringExtra("color")!!
                    binding.signatureView.setPenColor(
                        AppUtils.parseColor(
                            penColor,
                            ","
                        )
                    )
                }
            }
        }
    }
    /**
     * Closes the retry alert.
     */
    private fun dismissRetryAlert(di: DialogInterface, i: Int) {
        di.cancel()
    }

    /**
     * Closes the image error alert.
     */
    private fun dismissImageError(di: DialogInterface, i: Int) {
        di.cancel()
    }

}
