/*
 * Runs a full-screen still-camera screen on the legacy android.hardware.Camera API. onResume reads
 * preferences, opens the camera with the requested facing, attaches the preview layout and builds
 * the side panels and subpanels from what the camera parameters report; it then restores the saved
 * picture size, raw camera parameters and mode choices. onPause releases the camera and removes
 * the preview, so this whole setup runs again on every resume. Shutter touches, hardware keys and
 * preview taps funnel into onShutterDown, onShutterUp, onShutterClick and camera_autoFocus, which
 * share the flags isShutterDown, isFocusSet, isShotPending and isDuringBurst so that a shot waits
 * for focus in the modes that need it. Panel buttons write camera choices through
 * commitSetParameters, save them in one of two preference files, and most then call
 * updateAppStateToMatchCameraSettings to redraw icons and enabled states.
 */
package com.mivador.hqcamerapro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mivador.hqcamerapro.pratinjau.GridlineView.GridType;
import com.mivador.hqcamerapro.pratinjau.HistogramView;
import com.mivador.hqcamerapro.pratinjau.PreviewLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields are package-visible and many methods are public. Callbacks such as onPictureSaved,
 * onPictureScanCompleted, onLocationChanged, onBatteryLevelChanged and onHistogramReady are not
 * called anywhere in this class; they are entry points for the helper objects built with a
 * reference to this activity.
 */
public class MainActivity extends Activity {

	static final String TAG = "MainActivity";

	// config (set by SharedPreferences)
	boolean useFrontCamera;
	/**
	 * These flags are re-read from the default preference file on every onResume, so a change made
	 * on the settings screen takes effect when this activity resumes.
	 */
	boolean maximizeBrightness;
	boolean soundsEnabled;
	boolean volumeKeysEnabled;
	boolean locationEnabled;
	boolean animationsEnabled;
	/**
	 * Unlike the flags above, this is read from the OTHER_PREFS file in loadSetting and flipped by
	 * histogramPanelButtonPressed. Many methods call mPreviewAnalyzer.disable() or enable() when
	 * it is true without a null check, so it must only become true where the analyzer is created
	 * as well; both onResume and histogramPanelButtonPressed create it.
	 */
	boolean histogramEnabled;
	
	// Animation Constants
	static final long DURATION_100 = 100;
	static final long DURATION_150 = 150;
	/**
	 * Panel slides and status label fades use DURATION_SHORT, subpanels use DURATION_150, and the
	 * viewfinder scale uses DURATION_100. Most callers replace the duration with 0 when
	 * animationsEnabled is false, so motion becomes instant but the same listeners still run.
	 */
	static final long DURATION_SHORT = 300;

	
	/**
	 * Default preference file, holding the keys edited on the settings screen (camera facing,
	 * sounds, storage location, preview duration and the like).
	 */
	SharedPreferences sharedPrefs;
	/**
	 * "CAMERA_PREFS": each key is a raw camera parameter name, such as "scene-mode", "flash-mode",
	 * "whitebalance", "effect", "focus-mode", "iso" or "metering". Because the keys match the
	 * parameter names, loadSetting can replay every entry with params.set(key, value).
	 */
	SharedPreferences mPrefsCamera;
	/**
	 * "OTHER_PREFS": app-level state that is not a camera parameter, namely the picture width and
	 * height, the FocusMode, TimerMode and GridType names, the histogram flag and the last saved
	 * file URI.
	 */
	SharedPreferences mPrefsOther;

	/**
	 * Set in onResume before any method that sizes panels or picks a picture size. setupSubPanels,
	 * setPictureSize and setDefaultPictureSize read widthPixels and heightPixels from it.
	 */
	DisplayMetrics metrics;

	/**
	 * Set by getCameraInstance when a camera of the wanted facing is found.
	 * setCameraDisplayOrientation looks up this id, and showPreviewWithData mirrors the thumbnail
	 * when the facing is front.
	 */
	int mCameraId;
	int mCameraFacing;
	/**
	 * Null before onResume opens it and again after releaseCamera. Only a few methods check it for
	 * null (sendFeedback, updateAppStateToMatchCameraSettings, onLocationChanged and
	 * releaseCamera); the rest assume the camera is open.
	 */
	Camera mCamera;
	/**
	 * Built anew by setupCameraPreview on every resume, and removed from the container and set to
	 * null by releaseCamera.
	 */
	PreviewLayout mPreview;
	/**
	 * Created only when the histogram is turned on, and kept across pauses: onPause disables it
	 * and onDestroy releases it.
	 */
	PreviewAnalyzer mPreviewAnalyzer;
	/**
	 * The histogram drawing view. onHistogramReady feeds it, and its visibility follows
	 * histogramEnabled.
	 */
	HistogramView mHistogramView;
	MyBatteryListener mMyBatteryListener;
	MyAutoFocusCallback mMyAutoFocusCallback;
	MyFaceDetectionListener mMyFaceDetectionListener;
	MyLocationListener mMyLocationListener;
	MyOrientationListener mMyOrientationListener;

	// Sounds
	MediaPlayer focusSuccessSound;
	MediaPlayer focusErrorSound;
	MediaPlayer timerBeep;

	// Panels
	ViewGroup mLeftPanel;
	ViewGroup mLeftPanel2;
	ViewGroup mRightPanel;
	ViewGroup mTopPanel;
	ViewGroup mBottomPanel;
	ViewGroup mBottomPanel2;

	// Panel Buttons
	ImageButton btnSettings;
	ImageButton btnScene;
	ImageButton btnFlash;
	ImageButton btnMetering;
	ImageButton btnAutofocus;
	ImageButton btnWhiteBalance;
	ImageButton btnISO;
	ImageButton btnTimer;
	ImageButton btnEffect;
	Button btnPictureSize;
	ImageButton btnGrid;
	ImageButton btnHistogram;

	// Subpanels
	ViewGroup panelSettings;
	ViewGroup panelScene;
	ViewGroup panelFlash;
	ViewGroup panelMetering;
	ViewGroup panelAutofocus;
	ViewGroup panelWhiteBalance;
	ViewGroup panelISO;
	ViewGroup panelTimer;
	ViewGroup panelEffect;
	ViewGroup panelGrid;
	ViewGroup panelHistogram;
	/**
	 * The popup subpanels that hideAllSubPanelsExcept fades out together. panelSettings is kept
	 * out of this list because it slides in from the right and is hidden by a separate step.
	 */
	List<ViewGroup> allSubPanels;

	ImageButton mShutterButton;
	ImageView mViewfinderFocus;
	TextView mFreeSpaceLabel;
	ImageView mGPSImage;
	ImageView mBatteryImage;

	TextView mStatusLabel;

	ImageView mPreviewImage;
	FrameLayout mPreviewFrame;
	LinearLayout mPreviewResultPanel;

	FrameLayout mContainer;

	SeekBar mExposureSeekBar;
	SeekBar mExposureSeekBar2;

	SeekBar mZoomSeekBar;
	SeekBar mZoomSeekBar2;

	/**
	 * Set in onResume when a calling activity exists. In that case the preview stays open with
	 * accept and retry buttons, and mOutputBitmap holds the small thumbnail handed back on accept.
	 */
	boolean isStartedForResult;
	/**
	 * The EXTRA_OUTPUT value from the starting intent as a string, or null when the extra is
	 * absent.
	 */
	String mOutputFileName;
	Bitmap mOutputBitmap;

	/**
	 * Start as true and are cleared by setupPanels when the parameters lack the feature.
	 * updateAppStateToMatchCameraSettings reads a feature's current value only while its flag is
	 * still true.
	 */
	boolean isSceneSupported = true;
	boolean isFlashSupported = true;
	boolean isMeteringSupported = true;
	boolean isWhiteBalanceSupported = true;
	boolean isISOSupported = true;
	boolean isEffectSupported = true;

	public StorageManager mStorageManager;
	/**
	 * Set by onPictureScanCompleted and stored as a string so loadSetting can restore it.
	 * previewLastPicturePressed opens it.
	 */
	Uri mLastSavedFileUri;

	/**
	 * How long, in milliseconds, the captured preview stays on screen. A value of 0 makes
	 * onPictureSaved skip the preview altogether.
	 */
	long previewDuration;
	/**
	 * Paired with hideAllMenusRunnable. Using one handler and one runnable instance lets
	 * showAllMenus remove a hide that is still pending.
	 */
	Handler hideAllMenusHandler = new Handler();

	/**
	 * Both flags ignore repeated ACTION_DOWN events from a held hardware key: each is set on the
	 * first down and cleared on the matching up.
	 */
	boolean isCameraButtonDown;
	boolean isFocusButtonDown;

	// Flags
	boolean isShutterDown;
	boolean isFocusSet;
	boolean isShotPending;

	/**
	 * isTimerRunning blocks a second countdown while one is active. timerSeconds counts down once
	 * per second on timerHandler.
	 */
	boolean isTimerRunning;
	Handler timerHandler;
	int timerSeconds;

	/**
	 * isDuringBurst stays true while the shutter or camera key is held in burst mode, and the
	 * repeating burst runnable stops at the first tick after it is cleared. burstCount is reset
	 * for each burst and incremented in onPictureSaved.
	 */
	boolean isDuringBurst;
	Handler burstHandler;
	int burstCount;

	/**
	 * isPreviewAnimating stops hidePreviewAnimated from starting its slide twice.
	 * mPreviewHideHandler holds the single scheduled auto-hide of the captured preview.
	 */
	boolean isPreviewAnimating;
	Handler mPreviewHideHandler = new Handler();
	boolean leftPanelVisible = true;

	/**
	 * Used as BitmapFactory's inSampleSize for the captured preview. It is the floor of picture
	 * height over screen height: a 4000x3000 picture on a screen 1080 pixels high gives
	 * floor(2.78) = 2, which means half-size decoding. A result of 0 or 1 decodes at full size.
	 */
	int mPreviewScaleFactor;
	Tutorial mTutorial;

	int lastOrientation = -1;

	/**
	 * Defaults that apply until loadSetting replaces them with stored names.
	 */
	FocusMode focusMode = FocusMode.ON_SHUTTER_DOWN;
	TimerMode timerMode = TimerMode.OFF;
	AspectRatio imageAspect = AspectRatio._16_9;
	GridType gridType = GridType.OFF;
	Camera.Size mPictureSize;

	/**
	 * App-level focus behaviour, mapped to platform modes in autofocusPanelButtonPressed.
	 * ON_SHUTTER_DOWN and ON_TOUCH both use FOCUS_MODE_AUTO and differ only in what starts
	 * camera_autoFocus: a shutter press or a tap on the preview. FACE_DETECT uses
	 * continuous-picture plus face detection, and MACRO focuses on shutter down like
	 * ON_SHUTTER_DOWN.
	 */
	enum FocusMode {
		CONTINUOUS, ON_SHUTTER_DOWN, ON_TOUCH, MACRO, INFINITY, FACE_DETECT
	}

	/**
	 * takePictureOrStartTimer sends the three DELAY values to the countdown, BURST_MODE to a
	 * repeating burst, and every other value, OFF included, to a single picture. onPictureSaved
	 * shows a preview only for OFF and the two single-shot delays.
	 */
	enum TimerMode {
		OFF, DELAY_2_SEC, DELAY_10_SEC, DELAY_10_SEC_3_PICTURES, BURST_MODE, TIME_LAPSE
	}

	/**
	 * Named picture aspect ratios, used to label picture sizes in the size dialog and on the size
	 * button.
	 */
	enum AspectRatio {
		_16_9, _16_10, _3_2, _4_3, _1_1, UNKNOWN;

		/**
		 * Tests the ratios in declaration order and returns the first one within 0.1. For example
		 * 1.55 lies 0.05 from both 16:10 and 3:2, so it becomes _16_10 because that test comes
		 * first. 1.7 becomes _16_9 (a gap of 0.078), and anything farther than 0.1 from all five
		 * ratios gives UNKNOWN.
		 */
		public static AspectRatio fromFloat(float ratio) {
			if (Math.abs(ratio - (16f / 9)) < 0.1)
				return _16_9;
			if (Math.abs(ratio - (16f / 10)) < 0.1)
				return _16_10;
			if (Math.abs(ratio - (3f / 2)) < 0.1)
				return _3_2;
			if (Math.abs(ratio - (4f / 3)) < 0.1)
				return _4_3;
			if (Math.abs(ratio - (1f / 1)) < 0.1)
				return _1_1;
			return UNKNOWN;
		}

		/**
		 * Width over height for each named ratio; UNKNOWN gives 0.
		 */
		public float toFloat() {
			if (this == _16_9)
				return 16f / 9;
			if (this == _16_10)
				return 16f / 10;
			if (this == _3_2)
				return 3f / 2;
			if (this == _4_3)
				return 4f / 3;
			if (this == _1_1)
				return 1f;
			return 0;
		}

		@Override
		public String toString() {
			if (this == _16_9)
				return "16:9";
			if (this == _16_10)
				return "16:10";
			if (this == _3_2)
				return "3:2";
			if (this == _4_3)
				return "4:3";
			if (this == _1_1)
				return "1:1";
			return "UNKNOWN";
		}
	}
	
	/* ================= End of Class Variables ================= */

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The default handler is installed before any other setup, so an exception thrown later,
		// on this or any thread without its own handler, goes to it.
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));

		setContentView(R.layout.main_activity);
		// With readAgain false, the XML defaults are written only on first run, so the getBoolean
		// and getString defaults in onResume matter only if a key is still missing.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Only views and objects that do not depend on the camera are set up here; everything that
		// reads camera parameters waits for onResume, which is where the camera is opened.
		mContainer = (FrameLayout) findViewById(R.id.container);
		mMyAutoFocusCallback = new MyAutoFocusCallback();
		mMyFaceDetectionListener = new MyFaceDetectionListener(this);

		mViewfinderFocus = (ImageView) findViewById(R.id.viewfinder_focus);

		mPreviewFrame = (FrameLayout) findViewById(R.id.preview_frame);
		mPreviewImage = (ImageView) findViewById(R.id.preview_image);
		mPreviewResultPanel = (LinearLayout) findViewById(R.id.preview_result_panel);
		// Any touch on the shown capture dismisses it. Returning true consumes the whole gesture,
		// so the frame does not pass it on.
		mPreviewFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hidePreviewAnimated();
				}
				return true;
			}
		});

		mFreeSpaceLabel = (TextView) findViewById(R.id.label_free_space);
		mGPSImage = (ImageView) findViewById(R.id.gps_image);
		mBatteryImage = (ImageView) findViewById(R.id.battery_image);
		mHistogramView = (HistogramView) findViewById(R.id.histogram_view);

		focusSuccessSound = MediaPlayer.create(this, R.raw.beep_double_2637hz_30ms);
		focusErrorSound = MediaPlayer.create(this, R.raw.beep_quad_2637hz_60ms);
		timerBeep = MediaPlayer.create(this, R.raw.beep_single_2637hz_30ms);
		
		// The launch count is read later: showWhatsNewDialog wants more than 10 launches before
		// offering rate and share buttons, and onResume wants more than 1 so the dialog is skipped
		// on first install.
		Prefs.incrementLaunchCount(this);
	}

	/**
	 * Dims the system bars, keeps the screen on while the activity is visible, and forces full
	 * brightness when maximizeBrightness is set, otherwise it leaves the system brightness alone.
	 */
	public void setupScreenFlags() {					 
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager.LayoutParams layout = getWindow().getAttributes();		
		layout.screenBrightness = maximizeBrightness ? 1f : -1f; // 1f = maximum, -1f = don't override
		getWindow().setAttributes(layout);
	}

	/**
	 * Must run after the camera is open. For each optional feature it checks whether the
	 * parameters report it, hides the left-panel button when they do not, and clears the matching
	 * is*Supported flag. Metering counts as supported under either of two parameter keys, and ISO
	 * under any of four.
	 */
	public void setupPanels() {

		mLeftPanel = (ViewGroup) findViewById(R.id.left_panel);
		mLeftPanel2 = (ViewGroup) findViewById(R.id.left_panel2);
		mRightPanel = (ViewGroup) findViewById(R.id.right_panel);
		mTopPanel = (ViewGroup) findViewById(R.id.top_panel);
		mBottomPanel = (ViewGroup) findViewById(R.id.bottom_panel);
		mBottomPanel2 = (ViewGroup) findViewById(R.id.bottom_panel2);

		btnSettings = (ImageButton) findViewById(R.id.btn_settings);
		btnScene = (ImageButton) findViewById(R.id.btn_scene);		
		btnFlash = (ImageButton) findViewById(R.id.btn_flash);
		btnMetering = (ImageButton) findViewById(R.id.btn_metering);
		btnAutofocus = (ImageButton) findViewById(R.id.btn_autofocus);
		btnWhiteBalance = (ImageButton) findViewById(R.id.btn_white_balance);
		btnISO = (ImageButton) findViewById(R.id.btn_iso);
		btnTimer = (ImageButton) findViewById(R.id.btn_timer);
		btnEffect = (ImageButton) findViewById(R.id.btn_effect);
		btnPictureSize = (Button) findViewById(R.id.btn_picture_size);
		btnGrid = (ImageButton) findViewById(R.id.btn_grid);
		btnHistogram = (ImageButton) findViewById(R.id.btn_histogram);

		// remove buttons not supported by device
		if (mCamera.getParameters().getSupportedSceneModes() == null) {
			isSceneSupported = false;
			btnScene.setVisibility(View.GONE);
		}
		if (mCamera.getParameters().getSupportedFlashModes() == null) {
			isFlashSupported = false;
			btnFlash.setVisibility(View.GONE);
		}				
		if (mCamera.getParameters().get("metering") == null && mCamera.getParameters().get("auto-exposure") == null) { // new method or older method
			isMeteringSupported = false;
			btnMetering.setVisibility(View.GONE);
		}
		if (mCamera.getParameters().getSupportedWhiteBalance() == null) {
			isWhiteBalanceSupported = false;
			btnWhiteBalance.setVisibility(View.GONE);
		}
		if (mCamera.getParameters().get("iso") == null && mCamera.getParameters().get("iso-values") == null && mCamera.getParameters().get("iso-speed") == null && mCamera.getParameters().get("iso-speed-values") == null) {
			isISOSupported = false;
			btnISO.setVisibility(View.GONE);
		}
		if (mCamera.getParameters().getColorEffect() == null) {
			isEffectSupported = false;
			btnEffect.setVisibility(View.GONE);
		}	
	}

	/**
	 * panelSettings starts just past the right screen edge with alpha 0.1, so the alpha-below-1
	 * test in settingsButtonPressed reads it as closed. The other subpanels start GONE and fully
	 * transparent, so leftPanelButtonPressed reads them as closed and their fade-in begins from
	 * invisible. Each subpanel is added to allSubPanels for group hiding.
	 */
	public void setupSubPanels() {

		allSubPanels = new ArrayList<ViewGroup>();
		Camera.Parameters params = mCamera.getParameters();

		panelSettings = (ViewGroup) findViewById(R.id.panel_settings);
		panelSettings.setX(metrics.widthPixels);
		panelSettings.setAlpha(0.1f);
		
		// Camera Scene submenu
		panelScene = (ViewGroup) findViewById(R.id.panel_scene);
		panelScene.setVisibility(View.GONE);
		panelScene.setAlpha(0);
		allSubPanels.add(panelScene);

		List<String> scenes = params.getSupportedSceneModes();
		// Buttons are removed for scene values the camera does not list. When the list is null, no
		// buttons are removed, but setupPanels has already hidden the scene button that opens this
		// panel.
		if (scenes != null) {
			if (!scenes.contains("portrait"))
				panelScene.removeView(findViewById(R.id.btn_scene_portrait));
			if (!scenes.contains("landscape"))
				panelScene.removeView(findViewById(R.id.btn_scene_landscape));
			if (!scenes.contains("sports"))
				panelScene.removeView(findViewById(R.id.btn_scene_sports));
			if (!scenes.contains("sunset"))
				panelScene.removeView(findViewById(R.id.btn_scene_sunset));
			if (!scenes.contains("text"))
				panelScene.removeView(findViewById(R.id.btn_scene_text));
			if (!scenes.contains("candlelight"))
				panelScene.removeView(findViewById(R.id.btn_scene_candlelight));
			if (!scenes.contains("night"))
				panelScene.removeView(findViewById(R.id.btn_scene_night));
			if (!scenes.contains("party"))
				panelScene.removeView(findViewById(R.id.btn_scene_party));
			if (!scenes.contains("snow"))
				panelScene.removeView(findViewById(R.id.btn_scene_snow));
		}

		// Flash Submenu
		panelFlash = (ViewGroup) findViewById(R.id.flash_panel);
		panelFlash.setVisibility(View.GONE);
		panelFlash.setAlpha(0);
		allSubPanels.add(panelFlash);

		// Metering Submenu
		panelMetering = (ViewGroup) findViewById(R.id.panel_metering);
		panelMetering.setVisibility(View.GONE);
		panelMetering.setAlpha(0);
		allSubPanels.add(panelMetering);

		// Autofocus Submenu
		panelAutofocus = (ViewGroup) findViewById(R.id.panel_autofocus);
		panelAutofocus.setVisibility(View.GONE);
		panelAutofocus.setAlpha(0);
		allSubPanels.add(panelAutofocus);

		// A camera reporting fewer than one detectable face has no face detection, so its
		// autofocus option is removed.
		if (params.getMaxNumDetectedFaces() < 1) // no face detection
			panelAutofocus.removeView(findViewById(R.id.btn_af_facedetect));

		// White Balance Submenu
		panelWhiteBalance = (ViewGroup) findViewById(R.id.whitebalance_panel);
		panelWhiteBalance.setVisibility(View.GONE);
		panelWhiteBalance.setAlpha(0);
		allSubPanels.add(panelWhiteBalance);

		// ISO Submenu
		panelISO = (ViewGroup) findViewById(R.id.panel_iso);
		panelISO.setVisibility(View.GONE);
		panelISO.setAlpha(0);
		allSubPanels.add(panelISO);

		// Timer Submenu
		panelTimer = (ViewGroup) findViewById(R.id.panel_timer);
		panelTimer.setVisibility(View.GONE);
		panelTimer.setAlpha(0);
		allSubPanels.add(panelTimer);

		// Effect Submenu
		panelEffect = (ViewGroup) findViewById(R.id.panel_effect);
		panelEffect.setVisibility(View.GONE);
		panelEffect.setAlpha(0);
		allSubPanels.add(panelEffect);

		List<String> effects = params.getSupportedColorEffects();
		// Same pruning as for scenes: each effect button stays only if its value string appears in
		// the camera's supported list.
		if (effects != null) {
			if (!effects.contains("aqua"))
				panelEffect.removeView(findViewById(R.id.btn_effect_aqua));
			if (!effects.contains("blackboard"))
				panelEffect.removeView(findViewById(R.id.btn_effect_blackboard));
			if (!effects.contains("cartoonize"))
				panelEffect.removeView(findViewById(R.id.btn_effect_cartoonize));					
			if (!effects.contains("mono"))
				panelEffect.removeView(findViewById(R.id.btn_effect_mono));
			if (!effects.contains("negative"))
				panelEffect.removeView(findViewById(R.id.btn_effect_negative));
			if (!effects.contains("posterize"))
				panelEffect.removeView(findViewById(R.id.btn_effect_posterize));
			if (!effects.contains("sepia"))
				panelEffect.removeView(findViewById(R.id.btn_effect_sepia));
			if (!effects.contains("solarize"))
				panelEffect.removeView(findViewById(R.id.btn_effect_solarize));
			if (!effects.contains("vintage-cold"))
				panelEffect.removeView(findViewById(R.id.btn_effect_vintage_cold));
			if (!effects.contains("vintage-warm"))
				panelEffect.removeView(findViewById(R.id.btn_effect_vintage_warm));
			if (!effects.contains("washed"))
				panelEffect.removeView(findViewById(R.id.btn_effect_washed));
			if (!effects.contains("whiteboard"))
				panelEffect.removeView(findViewById(R.id.btn_effect_whiteboard));
		}

		// Grid Submenu
		panelGrid = (ViewGroup) findViewById(R.id.panel_grid);
		panelGrid.setVisibility(View.GONE);
		panelGrid.setAlpha(0);
		allSubPanels.add(panelGrid);

		// Histogram Submenu
		panelHistogram = (ViewGroup) findViewById(R.id.panel_histogram);
		panelHistogram.setVisibility(View.GONE);
		panelHistogram.setAlpha(0);
		allSubPanels.add(panelHistogram);
	}

	/**
	 * Touch phases map onto onShutterDown, onShutterUp and onShutterMove. Returning false leaves
	 * the event to the button's own touch handling, which keeps its pressed state current
	 * (onShutterMove relies on that) and lets any click listener still fire.
	 */
	public void setupShutterButton() {
		mShutterButton = (ImageButton) findViewById(R.id.shutter_button);
		mShutterButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onShutterDown(view);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					onShutterUp(view);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					onShutterMove(view);
				}
				return false;
			}
		});
	}

	/**
	 * Does nothing without an open camera, because the current parameter string is captured up
	 * front for the report body. The dialog's negative button opens an ACTION_SEND chooser with a
	 * message/rfc822 type, a prefilled subject, and a body holding the app version, device build
	 * fields and the flattened parameters.
	 */
	public void sendFeedback() {

		if (mCamera != null) {
			final String paramsStr = mCamera.getParameters().flatten();
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name) + " " + Tools.getAppVersion(this))
			.setMessage("В этом разделе Вы можете написать комментарий.\nНажмите «Далее», чтобы для продолжить")
			.setNegativeButton("Далее", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String subject = getString(R.string.app_name) + " Feedback";
					String body = 
							"App version: " + Tools.getAppVersion(MainActivity.this) + "\n" +
							"Device: " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + "Android " + Build.VERSION.RELEASE + "\n\n" +
							paramsStr + "\n\n" + 
							"Additional comments:\n";
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, body);
					startActivity(Intent.createChooser(intent, "Отправить через..."));
				}
			})
			.setPositiveButton("Закрыть", null)
			.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code rather than the request code: 1 starts the tutorial and 2
		// opens feedback. Feedback waits 1500 ms because onPause released the camera, and onResume
		// reopens it only after this callback; called at once, sendFeedback would see a null
		// mCamera and show nothing.
		switch (resultCode) {
		case 1: showTutorial(); break; // tutorial
		case 2: new Handler().postDelayed(new Runnable() { @Override public void run() { sendFeedback(); } }, 1500); break; // feedback
		}
	}

	/**
	 * Turns the viewfinder green and shrinks it to 0.7 over 100 ms. The histogram analyzer is
	 * paused for the length of the animation and re-enabled after the same delay. The two finish
	 * methods below grow the viewfinder back to 1.0.
	 */
	public void indicateAutofocusStart() {

		if (histogramEnabled)
			mPreviewAnalyzer.disable();

		mViewfinderFocus.setImageDrawable(getResources().getDrawable(R.drawable.ic_viewfinder_focus_green));
		mViewfinderFocus
		.animate()
		.scaleX(0.7f)
		.scaleY(0.7f)
		.setDuration(DURATION_100)
		.start();

		// enable histogram again with a delay
		if (histogramEnabled)
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, DURATION_100);
	}

	public void indicateAutofocusFinishedWithSuccess() {

		if (histogramEnabled)
			mPreviewAnalyzer.disable();

		// play focus sound only in specific modes or while the shutter is held
		if (
				(focusMode == FocusMode.ON_SHUTTER_DOWN || 
				focusMode == FocusMode.ON_TOUCH || 
				focusMode == FocusMode.MACRO || 
				isShutterDown) && 
				soundsEnabled
		)
			focusSuccessSound.start();

		mViewfinderFocus.setImageDrawable(getResources().getDrawable(R.drawable.ic_viewfinder_focus_green));
		mViewfinderFocus
		.animate()
		.scaleX(1.0f)
		.scaleY(1.0f)		
		.setDuration(DURATION_100)
		.start();

		// enable histogram again with a delay
		if (histogramEnabled)
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, DURATION_100);
	}

	/**
	 * Same flow as the success case, except for the red viewfinder and the four-beep sound.
	 */
	public void indicateAutofocusFinishedWithError() {

		if (histogramEnabled)
			mPreviewAnalyzer.disable();

		// play focus sound only in specific modes or while the shutter is held
		if (
				(focusMode == FocusMode.ON_SHUTTER_DOWN || 
				focusMode == FocusMode.ON_TOUCH || 
				focusMode == FocusMode.MACRO || 
				isShutterDown) && 
				soundsEnabled
		)
			focusErrorSound.start();

		mViewfinderFocus.setImageDrawable(getResources().getDrawable(R.drawable.ic_viewfinder_focus_red));
		mViewfinderFocus
		.animate()
		.scaleX(1.0f)
		.scaleY(1.0f)
		.setDuration(DURATION_100)
		.start();

		// enable histogram again with a delay
		if (histogramEnabled)
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, DURATION_100);
	}

	/**
	 * Shown as a white viewfinder while a touch drags the focus point; focus colours return once
	 * the autofocus result arrives.
	 */
	public void indicateViewfinderMoveStart() {
		mViewfinderFocus.setImageDrawable(getResources().getDrawable(R.drawable.ic_viewfinder_focus_white));
	}

	public void indicateViewfinderMoveEnd() {
		// do nothing
	}

	public void resetViewfinder() {
		mViewfinderFocus.setImageDrawable(getResources().getDrawable(R.drawable.ic_viewfinder_focus_white));
	}

	/**
	 * The label starts hidden and transparent. showStatusLabel, hideStatusLabel and
	 * toastStatusLabel fade it by alpha and switch its visibility around the fade.
	 */
	public void setupStatusLabel() {

		mStatusLabel = (TextView) findViewById(R.id.statusLabel);
		mStatusLabel.setVisibility(View.GONE);
		mStatusLabel.setAlpha(0);
	}

	/**
	 * Adds the preview layout to the container and routes surface touches. CONTINUOUS, INFINITY
	 * and FACE_DETECT ignore taps apart from closing subpanels. In the other modes, down moves the
	 * viewfinder and, with animations on, hides the menus after 100 ms; move drags it; up sets the
	 * focus area and brings the menus back. Only ON_TOUCH focuses on release, while
	 * ON_SHUTTER_DOWN and MACRO wait for the shutter.
	 */
	public void setupCameraPreview() {

		mPreview = new PreviewLayout(this);
		mPreview.mSurfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideAllSubPanelsExcept(null);
					if (!(focusMode == FocusMode.CONTINUOUS || focusMode == FocusMode.INFINITY || focusMode == FocusMode.FACE_DETECT)) {
						if (animationsEnabled)
							hideAllMenusDelayed(100);
						// Event coordinates are relative to the surface view, so adding the
						// surface's own offset gives container coordinates for the viewfinder.
						// setFocusAreaForCoordinates below takes the raw surface coordinates
						// instead.
						setViewfinderPosition(event.getX() + mPreview.mSurfaceView.getX(), event.getY() + mPreview.mSurfaceView.getY());
						indicateViewfinderMoveStart();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!(focusMode == FocusMode.CONTINUOUS || focusMode == FocusMode.INFINITY || focusMode == FocusMode.FACE_DETECT)) {
						setViewfinderPosition(event.getX() + mPreview.mSurfaceView.getX(), event.getY() + mPreview.mSurfaceView.getY());
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!(focusMode == FocusMode.CONTINUOUS || focusMode == FocusMode.INFINITY || focusMode == FocusMode.FACE_DETECT)) {
						indicateViewfinderMoveEnd();
						setFocusAreaForCoordinates(event.getX(), event.getY());
						showAllMenus();
						if (focusMode == FocusMode.ON_TOUCH)
							camera_autoFocus();
					}
				}
				return true;
			}
		});
		// Index 0 places the preview at the bottom of the container's drawing order, under the
		// panels and overlays.
		mContainer.addView(mPreview, 0);
	}

	/**
	 * Maps surface pixels to the camera area grid of -1000 to 1000. On a surface 1080 wide, x =
	 * 810 gives 810 * (2000/1080) = 1500, minus 1000, so 500. The centre is clamped to ±980 so the
	 * ±20 square never goes past ±1000. The weight of 1000 is the maximum, and a camera that
	 * rejects focus areas is caught here.
	 */
	public void setFocusAreaForCoordinates(float x, float y) {

		float ratioX = 2000f / mPreview.mSurfaceView.getWidth();
		float ratioY = 2000f / mPreview.mSurfaceView.getHeight();

		int focusX = Math.round(x * ratioX) - 1000;
		int focusY = Math.round(y * ratioY) - 1000;

		focusX = Math.min(Math.max(focusX, -980), 980);
		focusY = Math.min(Math.max(focusY, -980), 980);

		try {
			Camera.Parameters params = mCamera.getParameters();
			List<Camera.Area> focusList = new ArrayList<Camera.Area>();
			Camera.Area focusArea = new Camera.Area(new Rect(focusX - 20, focusY - 20, focusX + 20, focusY + 20), 1000);
			focusList.add(focusArea);
			params.setFocusAreas(focusList);

			commitSetParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The inverse of setFocusAreaForCoordinates. On a surface 1080 wide, area x = 500 gives (500 +
	 * 1000) * 0.54 = 810, plus the surface's X offset, in container pixels.
	 */
	public void setViewfinderPositionByArea(int areaX, int areaY) {

		float ratioX = (float) mPreview.mSurfaceView.getWidth() / 2000;
		float ratioY = (float) mPreview.mSurfaceView.getHeight() / 2000;

		float viewfinderX = (areaX + 1000) * ratioX + mPreview.mSurfaceView.getX();
		float viewfinderY = (areaY + 1000) * ratioY + mPreview.mSurfaceView.getY();

		setViewfinderPosition(viewfinderX, viewfinderY);
	}

	/**
	 * Centres the indicator on (x, y), then clamps its top-left corner so the whole indicator
	 * stays within the surface bounds. For example, a touch at the very left edge puts it flush
	 * with the surface's left side instead of half off screen.
	 */
	public void setViewfinderPosition(float x, float y) {

		float finalX = x - mViewfinderFocus.getWidth() / 2;
		finalX = Math.min(Math.max(finalX, mPreview.mSurfaceView.getX()), mPreview.mSurfaceView.getRight() - mViewfinderFocus.getWidth());

		float finalY = y - mViewfinderFocus.getHeight() / 2;		
		finalY = Math.min(Math.max(finalY, mPreview.mSurfaceView.getY()), mPreview.mSurfaceView.getBottom() - mViewfinderFocus.getHeight());

		mViewfinderFocus.setX(finalX);
		mViewfinderFocus.setY(finalY);
	}

	/**
	 * Centres on the container rather than on the surface; this matches the centred ±20 focus area
	 * that autofocusPanelButtonPressed sets.
	 */
	public void centerViewfinder() {

		mViewfinderFocus.setX((mContainer.getWidth() / 2) - mViewfinderFocus.getWidth() / 2);
		mViewfinderFocus.setY((mContainer.getHeight() / 2) - mViewfinderFocus.getHeight() / 2);
	}

	/**
	 * Maps a zero-based SeekBar onto the camera's compensation range. With min -12 and max 12, the
	 * bar runs 0 to 24 and starts at 12, which is 0 EV. Progress 18 means index 6, which times a
	 * step of 1/6 is +1.0 EV. Both bars share one listener. They are hidden when min and max are
	 * both 0, which means the camera offers no compensation.
	 */
	public void setupExposureSeekBar() {

		mExposureSeekBar = (SeekBar) findViewById(R.id.exposureSeekBar);
		mExposureSeekBar2 = (SeekBar) findViewById(R.id.exposureSeekBar2);

		final int minExposure = mCamera.getParameters().getMinExposureCompensation();
		int maxExposure = mCamera.getParameters().getMaxExposureCompensation();

		if (minExposure == 0 && maxExposure == 0) {
			mExposureSeekBar.setVisibility(View.INVISIBLE);
			mExposureSeekBar2.setVisibility(View.INVISIBLE);
		} else {

			final float exposureStep = mCamera.getParameters().getExposureCompensationStep();			
			int diff = Math.abs(minExposure) + Math.abs(maxExposure);

			mExposureSeekBar.setMax(diff);
			mExposureSeekBar.setProgress(-minExposure);

			mExposureSeekBar2.setMax(diff);
			mExposureSeekBar2.setProgress(-minExposure);

			OnSeekBarChangeListener exposureListener = new SeekBar.OnSeekBarChangeListener() {				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try {
						Camera.Parameters params = mCamera.getParameters();
						params.setExposureCompensation(minExposure + progress);				
						commitSetParameters(params);
					} catch (Exception e) {
						Tools.__ERROR__("Błąd podczas zmiany kompensacji ekspozycji!");
					}
					// The label is updated even when the camera rejected the value, so it shows
					// the requested compensation, not a confirmed one.
					mStatusLabel.setText("Экспозиция: " + exposureFormattedValue(exposureStep * (minExposure + progress)));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mStatusLabel.setText("Экспозиция: " + exposureFormattedValue(exposureStep * (minExposure + seekBar.getProgress())));
					showStatusLabel();
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					hideStatusLabel();
				}
			};

			mExposureSeekBar.setOnSeekBarChangeListener(exposureListener);
			mExposureSeekBar2.setOnSeekBarChangeListener(exposureListener);
		}
	}

	/**
	 * Only positive values get an explicit plus sign. For example 1.0 gives "+1.0EV", -0.67 gives
	 * "-0.7EV" and 0 gives "0.0EV". Locale.US keeps the decimal point whatever the device
	 * language.
	 */
	public String exposureFormattedValue(float exposure) {
		if (exposure > 0)
			return String.format(Locale.US, "+%.1fEV", exposure);
		return String.format(Locale.US, "%.1fEV", exposure);
	}

	/**
	 * Progress is a zoom index from 0 to getMaxZoom. getZoomRatios gives the magnification for
	 * each index times 100, so a ratio of 250 is shown as "2.5x". Both bars start at index 0.
	 */
	public void setupZoomSeekBar() {

		mZoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
		mZoomSeekBar2 = (SeekBar) findViewById(R.id.zoomSeekBar2);

		if (!mCamera.getParameters().isZoomSupported()) {
			mZoomSeekBar.setVisibility(View.INVISIBLE);
			mZoomSeekBar2.setVisibility(View.INVISIBLE);
		} else {

			int maxZoom = mCamera.getParameters().getMaxZoom();
			final List<Integer> zoomRatios = mCamera.getParameters().getZoomRatios();

			mZoomSeekBar.setMax(maxZoom);
			mZoomSeekBar.setProgress(0);

			mZoomSeekBar2.setMax(maxZoom);
			mZoomSeekBar2.setProgress(0);

			OnSeekBarChangeListener zoomListener = new SeekBar.OnSeekBarChangeListener() {				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try {
						Camera.Parameters params = mCamera.getParameters();
						params.setZoom(progress);
						commitSetParameters(params);
					} catch (Exception e) {
						Tools.__ERROR__("Błąd podczas zmiany zooma!");
					}
					mStatusLabel.setText(String.format(Locale.US, "Масштаб: %.1fx", (float) zoomRatios.get(progress) / 100));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mStatusLabel.setText(String.format(Locale.US, "Масштаб: %.1fx", (float) zoomRatios.get(seekBar.getProgress()) / 100));
					showStatusLabel();
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					hideStatusLabel();
				}
			};

			mZoomSeekBar.setOnSeekBarChangeListener(zoomListener);
			mZoomSeekBar2.setOnSeekBarChangeListener(zoomListener);
		}
	}

	/**
	 * The running animation is cancelled before the label is made visible, so the end listener of
	 * a hide, which sets GONE, fires during the cancel and not afterwards. The listener is reset
	 * to null because a view's animator keeps the last listener set on it.
	 */
	public void showStatusLabel() {
		mStatusLabel.animate().cancel();
		mStatusLabel.setVisibility(View.VISIBLE);
		mStatusLabel
		.animate()
		.alpha(1f)
		.setDuration(DURATION_SHORT)
		.setListener(null)
		.start();
	}

	public void hideStatusLabel() {
		mStatusLabel
		.animate()
		.alpha(0f)
		.setDuration(DURATION_SHORT)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mStatusLabel.setVisibility(View.GONE);
			}
		})
		.start();
	}

	public void toastStatusLabel(String text) {
		toastStatusLabel(null, text);
	}

	/**
	 * Builds HTML with an optional bold subject and <br /> for each newline. It fades in, then
	 * holds through a second alpha-to-1 animation lasting 30 ms per character of the HTML (at
	 * least 500 ms), then hides. A 11-character message holds for 500 ms, and a 40-character one
	 * for 1200 ms.
	 */
	public void toastStatusLabel(String subject, String text) {

		StringBuffer finalText = new StringBuffer();
		if (subject != null)
			finalText.append("<b>").append(subject).append("</b><br />");
		finalText.append(text.replaceAll("\n", "<br />"));

		final long duration = Math.max(finalText.length() * 30, 500);
		// Clearing the listener before cancelling drops an earlier toast's chain, so its pending
		// hide cannot cut this toast short.
		mStatusLabel.animate().setListener(null).cancel();

		// Text size follows the HTML length: more than 25 characters get 18sp, fewer than 3 get
		// 36sp (countdown digits such as "10"), and everything else 22sp.
		if (finalText.length() > 25)
			mStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		else if (finalText.length() < 3)
			mStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		else
			mStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

		mStatusLabel.setText(Html.fromHtml(finalText.toString()));
		mStatusLabel.setVisibility(View.VISIBLE);		
		mStatusLabel
		.animate()
		.alpha(1f)
		.setDuration(DURATION_SHORT)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mStatusLabel
				.animate()
				.alpha(1f)
				.setDuration(duration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						hideStatusLabel();
					}
				})
				.start();
			}
		})
		.start();
	}

	/**
	 * Throws a RuntimeException for a null or unsupported size, and loadSetting and
	 * setDefaultPictureSize use that to fall back. The preview size is chosen to match the
	 * picture's ratio and fit within the screen's pixels. The preview is stopped, the parameters
	 * applied, the surface rebuilt through switchCamera, and the preview started again.
	 * mPictureSize and the scale factor change only after all of that succeeds.
	 */
	public void setPictureSize(Camera.Size pictureSize) {

		if (pictureSize == null)
			throw new RuntimeException("size cannot be null!");

		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

		// contains relies on Camera.Size equality by width and height, so a Size built from stored
		// numbers, as loadSetting does, matches a supported entry.
		if (!pictureSizes.contains(pictureSize))
			throw new RuntimeException("unsupported size!");

		// we need to find best suitable preview size
		params.setPictureSize(pictureSize.width, pictureSize.height);
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

		double targetPreviewRatio = (double) pictureSize.width / pictureSize.height;
		Camera.Size previewSize = Tools.getOptimalSizeForRatioThatFitsInSize(previewSizes, targetPreviewRatio, metrics.widthPixels, metrics.heightPixels);

		// apply settings
		mCamera.stopPreview();
		params.setPreviewSize(previewSize.width, previewSize.height);
		commitSetParameters(params);

		// re-create surface for new preview size
		mPreview.switchCamera(mCamera);
		mCamera.startPreview();

		mPictureSize = pictureSize;
		mPreviewScaleFactor = (int) Math.floor((double) mPictureSize.height / metrics.heightPixels);
		updateFreeSpaceLabel();
	}

	/**
	 * Picks the largest picture size whose ratio matches the screen, for example 1920x1080, a
	 * ratio of 1.778. If no size matches, or setPictureSize rejects it, it falls back to the
	 * largest 4:3 size. That second attempt is not guarded, so a failure there propagates to the
	 * caller.
	 */
	public void setDefaultPictureSize() {

		double targetPictureRatio = (float) metrics.widthPixels / metrics.heightPixels;

		// set picture size
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		Camera.Size pictureSize = Tools.getBiggestSizeForRatio(pictureSizes, targetPictureRatio);

		try {
			setPictureSize(pictureSize);
		} catch (Exception e) {
			pictureSize = Tools.getBiggestSizeForRatio(pictureSizes, (float) 4 / 3);
			setPictureSize(pictureSize);
		}
	}

	/**
	 * The order matters. The picture size comes first because setPictureSize restarts the preview,
	 * then every stored raw camera parameter is replayed, then the mode names are read, and last
	 * the button icons are refreshed, which needs mPictureSize set. Enum valueOf throws if a
	 * stored name is not one of the constants.
	 */
	public void loadSetting() {

		// load / restore last picture size
		mPrefsOther = getSharedPreferences("OTHER_PREFS", Context.MODE_PRIVATE);
		int pictureWidth = mPrefsOther.getInt("pictureWidth", 0);
		int pictureHeight = mPrefsOther.getInt("pictureHeight", 0);
		if (pictureWidth > 0 && pictureHeight > 0) {
			try {
				setPictureSize(mCamera.new Size(pictureWidth, pictureHeight));
			} catch (Exception e) {
				// last selected resolution is not supported by device, use default
				setDefaultPictureSize();
			}
		} else
			setDefaultPictureSize();

		// load / restore camera settings
		mPrefsCamera = getSharedPreferences("CAMERA_PREFS", Context.MODE_PRIVATE);
		Camera.Parameters params = mCamera.getParameters();
		Map<String, ?> allParams = mPrefsCamera.getAll();
		if (allParams.size() > 0) {
			// Stored values are replayed as strings, whatever their stored type, and the parameter
			// keys match the stored keys.
			for (Map.Entry<String, ?> entry : allParams.entrySet())
				params.set(entry.getKey(), entry.getValue().toString());
			params.setFocusMode("continuous-picture"); // actual autofocus mode is applied later
			try {
				commitSetParameters(params);
			} catch (Exception e) {
				e.printStackTrace();
				mPrefsCamera.edit().clear().commit(); // stored settings were rejected, remove all
			}
		}

		// load / restore other misc settings												
		focusMode = FocusMode.valueOf(mPrefsOther.getString("focusMode", FocusMode.ON_SHUTTER_DOWN.name()));
		timerMode = TimerMode.valueOf(mPrefsOther.getString("timerMode", TimerMode.OFF.name()));
		gridType = GridType.valueOf(mPrefsOther.getString("gridType", GridType.OFF.name()));
		mPreview.gridlineView.setGridType(gridType);
		histogramEnabled = mPrefsOther.getBoolean("histogramEnabled", false);
		String lastUriString = mPrefsOther.getString("lastSavedFileUri", null);
		if (lastUriString != null)
			mLastSavedFileUri = Uri.parse(lastUriString);
		// This refresh needs the buttons and mPictureSize, which is why loadSetting runs only
		// after setupPanels and after a picture size has been chosen.
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * The one path most callers use to apply parameters. setParameters throws a RuntimeException
	 * when the camera rejects a value, which is why callers wrap this in try blocks and several
	 * fall back to alternative keys.
	 */
	public void commitSetParameters(Parameters params) {
		mCamera.setParameters(params);
	}

	private void setupDisplayMetrics() {
		metrics = getResources().getDisplayMetrics();
	}

	/**
	 * The dialog cannot be cancelled; its only button finishes the activity, since nothing on this
	 * screen works without a camera.
	 */
	public void showCameraNotAvailableDialog() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setMessage("Камера недоступна.\nПожалуйста, попробуйте ещё раз.")
		.setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		})
		.show();
	}

	/**
	 * Shown only when the installed version code equals latestVersionCode. After more than 10
	 * launches, and if the app is not already both rated and shared, the message gains a request,
	 * and each of the Rate and Share buttons appears only if its flag is still false; pressing one
	 * sets its flag before acting.
	 */
	public void showWhatsNewDialog() {

		int latestVersionCode = 18;
		if (Tools.getAppVersionCode(this) == latestVersionCode) { // was updated

			final String message = "- исправления для Samsung Galaxy S4, LG Optimus G Pro, Sony Xperia Z1, Oppo Neo R831, GABA A57, Celkon A15 и многое другое.";

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("Что нового?")
			.setMessage(message)
			.setPositiveButton("Да", null);

			if (Prefs.getLaunchCount(this) > 10 && (!Prefs.getAlreadyRated(this) || !Prefs.getAlreadyShared(this))) { // launched more than 10 times
				builder.setMessage(message + "\n\nЕсли Вам нравится это приложение, не забудьте оценить его в Google Play :)");
				if(!Prefs.getAlreadyRated(this)) { // don't show "Rate" button if already rated
					builder.setNegativeButton("Оценить", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							Prefs.setAlreadyRated(MainActivity.this, true);
							Tools.rateThisApp(MainActivity.this);
						}
					});
				}
				if(!Prefs.getAlreadyShared(this)) { // don't show "Share" button if already shared
					builder.setNeutralButton("Поделиться", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {
							Prefs.setAlreadyShared(MainActivity.this, true);
							Tools.shareThisApp(MainActivity.this);
						}
					});
				}
			}

			builder.show();
		}
	}


	/**
	 * The dismissed flag is saved only when the button is pressed, so dismissing the dialog any
	 * other way lets it appear again on a later resume.
	 */
	public void showFrontCameraWarningDialog() {
		new AlertDialog.Builder(this)
		.setTitle("Фронтальная камера")
		.setMessage("Фронтальная камера имеет низкое качество, она не поддерживает автофокус, и т.д.")
		.setPositiveButton("Да", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Prefs.setFrontCameraWarningDismissed(MainActivity.this, true);
			}
		})
		.show();
	}

	/**
	 * Sets the music stream to one third of its maximum, using integer division: a maximum of 15
	 * gives 5. Flag 0 shows no volume UI.
	 */
	public void setAudioVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, 0);
	}

	// rename "HQ Camera Pro" to "Camera"
	public String fixMediaDir(String mediaDir, SharedPreferences sharedPrefs) {
		if (mediaDir != null && mediaDir.endsWith("HQ Camera Pro")) {
			mediaDir = mediaDir.replace("HQ Camera Pro", "Camera");
			sharedPrefs.edit().putString("pref_storage_location", mediaDir).commit();
		}
		return mediaDir;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Check if started from another app
		isStartedForResult = (getCallingActivity() != null);
		if (isStartedForResult) {
			try {
				mOutputFileName = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
			} catch (Exception e) {
				mOutputFileName = null;
			}
		}

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);		
		useFrontCamera = sharedPrefs.getBoolean("pref_use_front_camera", false);
		maximizeBrightness = sharedPrefs.getBoolean("pref_maximize_brightness", true);
		soundsEnabled = sharedPrefs.getBoolean("pref_enable_sounds", true);
		if (soundsEnabled)
			setAudioVolume();
		animationsEnabled = sharedPrefs.getBoolean("pref_enable_animations", true);
		volumeKeysEnabled = sharedPrefs.getBoolean("pref_enable_volume_keys", true);
		locationEnabled = sharedPrefs.getBoolean("pref_enable_gps_location", true);
		// The preference is stored as a string and parsed into milliseconds here.
		previewDuration = Long.parseLong(sharedPrefs.getString("pref_preview_duration", "99999"));
		if (isStartedForResult)
			previewDuration = 99999; // keep preview open until the result is accepted or retried

		String mediaDir = sharedPrefs.getString("pref_storage_location", null);
		mediaDir = fixMediaDir(mediaDir, sharedPrefs);
		// A missing storage preference gives the StorageManager a null directory.
		mStorageManager = new StorageManager((mediaDir != null) ? new File(mediaDir) : null);

		setupScreenFlags();
		setupDisplayMetrics();
		// The preview layout is added before the camera is opened, but it is handed the camera
		// only after setupCamera has set the frame rate and display orientation.
		setupCameraPreview();

		mCamera = getCameraInstance(useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		if (mCamera == null) {
			showCameraNotAvailableDialog();
		} else {
			setupCamera();
			mPreview.setCamera(mCamera);

			// Every step from here to loadSetting reads camera parameters or the views those steps
			// look up, so the calls only run in the branch where the camera opened.
			setupPanels();
			setupStatusLabel();
			setupExposureSeekBar();
			setupZoomSeekBar();
			setupShutterButton();
			setupSubPanels();

			mMyOrientationListener = new MyOrientationListener(this);
			mMyOrientationListener.enable();

			mMyLocationListener = new MyLocationListener(this);
			if (locationEnabled) {
				mGPSImage.setVisibility(View.VISIBLE);
				mMyLocationListener.enable();
			} else {
				mGPSImage.setVisibility(View.GONE);
			}

			mMyBatteryListener = new MyBatteryListener(this);
			mMyBatteryListener.enable();

			loadSetting();

			// histogram state is known only after settings are loaded
			if (histogramEnabled) {
				if (mPreviewAnalyzer == null)
					mPreviewAnalyzer = new PreviewAnalyzer(this);
				mPreviewAnalyzer.enable();
				mHistogramView.setVisibility(View.VISIBLE);
			} else {
				mHistogramView.setVisibility(View.GONE);
			}

			// front camera uses fixed infinity focus and no viewfinder
			if (useFrontCamera) {
				focusMode = FocusMode.INFINITY;
				mViewfinderFocus.setVisibility(View.GONE);
				if (Prefs.shouldShowFrontCameraWarning(this))
					showFrontCameraWarningDialog();
			}

			if (Prefs.shouldShowTutorial(this))
				showTutorial();
			
			if (Prefs.appVersionChanged(this)) {
				if (Prefs.getLaunchCount(this) > 1) // don't show on first install, only on upgrades
					showWhatsNewDialog();
				Prefs.updateLastAppVersion(this);
			}

			// animate menu
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					long duration = animationsEnabled ? DURATION_SHORT : 0;
					mLeftPanel2
					.animate()
					.setDuration(duration)
					.x(-mLeftPanel2.getWidth())
					.start();
					mLeftPanel
					.animate()
					.setDuration(duration)
					.x(0)
					.start();

					View view = new View(MainActivity.this);
					int id = 0;
					switch (focusMode) {
					case CONTINUOUS: 	id = R.id.btn_af_continuous; 	break;
					case ON_SHUTTER_DOWN: 	id = R.id.btn_af_shutter;		break;
					case ON_TOUCH: 		id = R.id.btn_af_touch;			break;
					case MACRO: 		id = R.id.btn_af_macro;			break;
					case INFINITY: 		id = R.id.btn_af_infinity;		break;
					case FACE_DETECT: 	id = R.id.btn_af_facedetect;	break;
					}
					view.setId(id);
					view.setTag("no_toast");
					autofocusPanelButtonPressed(view);
				}
			}, 1500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mMyOrientationListener != null)
			mMyOrientationListener.disable();
		if (mMyLocationListener != null)
			mMyLocationListener.disable();
		if (mMyBatteryListener != null)
			mMyBatteryListener.disable();
		if (mPreviewAnalyzer != null)
			mPreviewAnalyzer.disable();
		if (mTutorial != null)
			mTutorial.finish(false);
		releaseCamera(); // it's important to release camera in onPause()
	}

	@Override
	protected void onDestroy() {
		// releaseCamera returns at once if the camera is already null, so calling it again after
		// onPause is harmless.
		super.onDestroy();

		releaseCamera(); // in case it was not released in onPause()
		focusSuccessSound.release();
		focusErrorSound.release();
		timerBeep.release();
		if (mPreviewAnalyzer != null)
			mPreviewAnalyzer.release();
		// The bitmap meant for the calling app is kept until here, so an accept after a pause still
		// returns it.
		if (mOutputBitmap != null)
			mOutputBitmap.recycle();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean dispatched = true;

		if (volumeKeysEnabled && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {					
			// The isShutterDown check filters out key auto-repeat.
			if (event.getAction() == KeyEvent.ACTION_DOWN && !isShutterDown)
				onShutterDown(mShutterButton);
			else if (event.getAction() == KeyEvent.ACTION_UP) {
				onShutterUp(mShutterButton);
				onShutterClick(mShutterButton);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_FOCUS) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && !isFocusButtonDown) {
				isFocusButtonDown = true;
				if (focusMode == FocusMode.ON_SHUTTER_DOWN || focusMode == FocusMode.MACRO) // this mode is focused via focus button
					camera_autoFocus();
			}
			if (event.getAction() == KeyEvent.ACTION_UP)
				isFocusButtonDown = false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && !isCameraButtonDown) {
				isCameraButtonDown = true;
				// A camera-key burst starts at once if focus is already set or the mode does not
				// need a shutter focus; otherwise it waits for onAutoFocus, which starts it while
				// isDuringBurst is still true.
				if (timerMode == TimerMode.BURST_MODE) {
					isDuringBurst = true;
					if (isFocusSet || focusMode == FocusMode.CONTINUOUS || focusMode == FocusMode.ON_TOUCH || focusMode == FocusMode.INFINITY || focusMode == FocusMode.FACE_DETECT)
						burstModeStart();
				} else
					onShutterClick(mShutterButton);
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onShutterUp(mShutterButton);
				isCameraButtonDown = false;
			}
		} else
			dispatched = super.dispatchKeyEvent(event);									

		return dispatched;
	}

	/**
	 * Looks for the range with the highest maximum frame rate (values are frames per second times
	 * 1000). From [15000,30000], [30000,30000] and [7500,30000], it picks [30000,30000]. If no
	 * range is found, the parameters are left alone. This method calls setParameters directly
	 * instead of commitSetParameters.
	 */
	public void setPreviewFrameRateToMax() {
		Camera.Parameters params = mCamera.getParameters();
		List<int[]> frameRates = params.getSupportedPreviewFpsRange();
		int minRate = 0;
		int maxRate = 0;
		for (int[] range : frameRates) {
			// The range with the highest maximum wins; among equal maximums, the higher minimum.
			if ((range[1] > maxRate) || (range[1] == maxRate && range[0] > minRate)) {
				minRate = range[0];
				maxRate = range[1];
			}
		}
		if (minRate != 0 && maxRate != 0) {
			params.setPreviewFpsRange(minRate, maxRate);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Turns the display rotation into degrees and combines it with the sensor mounting angle. For
	 * a back camera mounted at 90 with the display at ROTATION_90: (90 - 90 + 360) % 360 = 0. For
	 * a front camera mounted at 270 with the display at ROTATION_0: (270 + 0) % 360 = 270.
	 */
	public void setCameraDisplayOrientation() {

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;

		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		Tools.__LOG__("setDisplayOrientation = " + result);
		mCamera.setDisplayOrientation(result);
	}

	public void setupCamera() {
		setPreviewFrameRateToMax();
		setCameraDisplayOrientation();
	}

	/**
	 * Searches all cameras for the given facing, opens the match and records its id and facing. If
	 * none matches, it returns null and the id fields keep their old values. The switch-camera
	 * button is hidden on devices with fewer than two cameras. Any failure, such as a camera held
	 * by another app, is logged and gives null, which onResume answers with the not-available
	 * dialog.
	 */
	public Camera getCameraInstance(int cameraFacing) {
		Camera camera = null;
		try {
			int cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				// Every matching camera is opened, so if several share a facing, only the last
				// one's id is kept and the earlier ones are released.
				if (cameraInfo.facing == cameraFacing) {
					mCameraFacing = cameraFacing;
					mCameraId = camIdx;
					if (camera != null)
						camera.release();
					camera = Camera.open(mCameraId);
				}
			}
			
			if (cameraCount < 2)
				findViewById(R.id.btn_settings_switch_camera).setVisibility(View.GONE);
		} catch (Exception e) {
			Tools.__ERROR__("Camera is not available! (in use or does not exist)");
		}
		return camera;
	}

	/**
	 * The preview is detached first, so it stops using the camera before release. Stopping face
	 * detection can throw when detection was never started, so that call is guarded on its own.
	 * The preview view is removed and nulled along with the camera, which makes onResume build
	 * both again.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			if (mPreview != null)
				mPreview.setCamera(null);
			try {
				mCamera.stopFaceDetection();
			} catch (Exception e) {
				Tools.__ERROR__("stop face detection failed");
			}
			mCamera.setFaceDetectionListener(null);
			mCamera.release();
			mCamera = null;
			mContainer.removeView(mPreview);
			mPreview = null;
		}
	}

	/**
	 * In burst mode, modes that need no shutter focus start the burst at once. In ON_SHUTTER_DOWN
	 * and MACRO the press starts autofocus, and onAutoFocus starts the burst if the shutter is
	 * still held.
	 */
	public void onShutterDown(View view) {
		isShutterDown = true;
		if (timerMode == TimerMode.BURST_MODE) {
			isDuringBurst = true;
			if (focusMode == FocusMode.CONTINUOUS || 
					focusMode == FocusMode.ON_TOUCH || 
					focusMode == FocusMode.INFINITY || 
					focusMode == FocusMode.FACE_DETECT)
				burstModeStart();
		}
		if (focusMode == FocusMode.ON_SHUTTER_DOWN || focusMode == FocusMode.MACRO) // this mode is focused here
			camera_autoFocus();
	}

	/**
	 * Clearing isDuringBurst ends a running burst at its next 500 ms tick. In CONTINUOUS mode the
	 * autofocus is cancelled when the shutter is released.
	 */
	public void onShutterUp(View view) {
		isShutterDown = false;
		isDuringBurst = false;
		mShutterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shutter_default));
		mViewfinderFocus.setImageDrawable(getResources().getDrawable(R.drawable.ic_viewfinder_focus_white));
		if (focusMode == FocusMode.CONTINUOUS) // in continuous mode, finger moved from screen, stop automatic focus
			mCamera.cancelAutoFocus();
	}

	/**
	 * When the finger slides off, the button loses its pressed state: the press is treated as
	 * cancelled, the cancel icon is shown and the viewfinder reset. isDuringBurst is left as it is
	 * here.
	 */
	public void onShutterMove(View view) {
		if (!view.isPressed()) {
			isShutterDown = false;
			mShutterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shutter_cancel));
			resetViewfinder();
		}
	}

	/**
	 * Burst mode is skipped because the burst was driven by onShutterDown. Otherwise the shot goes
	 * ahead if focus is already set or the mode keeps focus by itself. ON_SHUTTER_DOWN, MACRO and
	 * ON_TOUCH without a finished focus only mark the shot pending, and onAutoFocus takes it when
	 * the focus result arrives.
	 */
	public void onShutterClick(View view) {
		if (timerMode != TimerMode.BURST_MODE) { // burst mode is progressed in onShutterDown()
			if (isFocusSet || focusMode == FocusMode.CONTINUOUS || 
					focusMode == FocusMode.INFINITY || focusMode == FocusMode.FACE_DETECT)
				takePictureOrStartTimer();
			else
				isShotPending = true;
		}
	}

	/**
	 * Toggles on alpha, because the panel is never set to GONE before its first opening. It is
	 * placed half a button width short of its final spot, then slides and fades in. With a
	 * container 1920 wide, a panel 600 wide and a button 100 wide, x goes from 1270 to 1220.
	 */
	public void settingsButtonPressed(View view) {

		if (panelSettings.getAlpha() < 1) {
			hideAllSubPanelsExcept(panelSettings);
			if (histogramEnabled) mPreviewAnalyzer.disable();						
			panelSettings.setX(mContainer.getWidth() - panelSettings.getWidth() - btnSettings.getWidth()/2);
			panelSettings.setY(4 * metrics.density);
			
			long duration = animationsEnabled ? DURATION_150 : 0;
			panelSettings.setVisibility(View.VISIBLE);
			panelSettings
			.animate()
			.setDuration(duration)
			.alpha(1)
			.x(mContainer.getWidth() - panelSettings.getWidth() - btnSettings.getWidth())
			.setListener(null)
			.start();
			if (histogramEnabled)
				new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, duration);
		} else {
			hideAllSubPanelsExcept(null);
		}
	}

	/**
	 * Opens the last saved picture in whatever app handles ACTION_VIEW for its URI. A failure,
	 * such as no app to open it, is caught and reported.
	 */
	public void previewLastPicturePressed(View view) {
		if (mLastSavedFileUri == null) {
			toastStatusLabel("Нет фотографий.");
		}  else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, mLastSavedFileUri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Tools.__ERROR__("Błąd");
			}
		}
	}

	/**
	 * The picture-size button opens a dialog instead of a panel. Every other known id toggles its
	 * subpanel, opening it next to its button after closing all the others. Unknown ids are
	 * ignored.
	 */
	public void leftPanelButtonPressed(View view) {

		if (view.getId() == R.id.btn_picture_size) {
			showPictureSizeDialog();
			return;
		}

		ViewGroup panel;
		View button;

		switch (view.getId()) {
		case R.id.btn_flash: 		panel = panelFlash; 		button = btnFlash; 			break;
		case R.id.btn_metering: 	panel = panelMetering; 		button = btnMetering; 		break;
		case R.id.btn_autofocus: 	panel = panelAutofocus; 	button = btnAutofocus; 		break;
		case R.id.btn_white_balance:panel = panelWhiteBalance; 	button = btnWhiteBalance; 	break;
		case R.id.btn_iso: 			panel = panelISO; 			button = btnISO; 			break;
		case R.id.btn_timer: 		panel = panelTimer; 		button = btnTimer; 			break;
		case R.id.btn_scene: 		panel = panelScene; 		button = btnScene; 			break;
		case R.id.btn_effect: 		panel = panelEffect; 		button = btnEffect; 		break;
		case R.id.btn_grid: 		panel = panelGrid; 			button = btnGrid; 			break;
		case R.id.btn_histogram: 	panel = panelHistogram; 	button = btnHistogram; 		break;
		default: return;
		}

		try {
			if (panel.getVisibility() == View.GONE) {
				hideAllSubPanelsExcept(panel);
				showSubpanelRelativeToView(panel, button);
			} else {
				hideSubpanel(panel);
			}
		} catch (Exception e) {
			Tools.__ERROR__("Не поддерживается!");
		}
	}

	/**
	 * Retry just dismisses the preview. Accept returns RESULT_OK with the thumbnail under the
	 * "data" extra, when one exists, and closes the activity.
	 */
	public void previewButtonPressed(View view) {
		switch (view.getId()) {
		case R.id.btn_preview_retry:
			hidePreviewAnimated();
			break;

		case R.id.btn_preview_accept:
			Intent data = new Intent();
			if (mOutputBitmap != null)
				data.putExtra("data", mOutputBitmap);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * Removes picture sizes for which no preview size has the same ratio. The loop runs backwards
	 * so removing an entry does not shift entries not yet visited. After sorting, item positions
	 * match pictureSizes. Sizes above 0.9 MP are labelled in whole megapixels, for example "4000 x
	 * 3000 (12 MP, 4:3)"; smaller ones get one decimal, for example "640 x 480 (0.3 MP, 4:3)".
	 */
	public void showPictureSizeDialog() {

		Camera.Parameters params = mCamera.getParameters();
		final List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

		final int itemCount = pictureSizes.size();
		for (int i = itemCount - 1; i >= 0; i--) { // remove unsupported sizes from list
			Camera.Size size = pictureSizes.get(i);
			double ratio = (double) size.width / size.height;
			Camera.Size bestPreviewSize = Tools.getBiggestSizeForRatio(previewSizes, ratio);
			if (bestPreviewSize == null)
				pictureSizes.remove(i);
		}

		Tools.sortSizes(pictureSizes);

		List<String> items = new ArrayList<String>();
		for (Camera.Size size : pictureSizes) {
			if ((size.width * size.height / 1000000f) > 0.9)
				items.add(String.format(Locale.US, "%d x %d (%d MP, %s)", size.width, size.height, Math.round(size.width * size.height / 1000000f), AspectRatio.fromFloat((float) size.width / size.height).toString()));
			else
				items.add(String.format(Locale.US, "%d x %d (%.1f MP, %s)", size.width, size.height, size.width * size.height / 1000000f, AspectRatio.fromFloat((float) size.width / size.height).toString()));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("Размер фото")
		.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichItem) {
				try {
					Camera.Size selectedSize = pictureSizes.get(whichItem);
					setPictureSize(selectedSize);
					// Sizes picked while using the front camera are not stored, so the stored size
					// stays the back camera's choice.
					if (!useFrontCamera) // don't save selected size if front camera is used
						mPrefsOther.edit().putInt("pictureWidth", selectedSize.width).putInt("pictureHeight", selectedSize.height).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateAppStateToMatchCameraSettings();
			}
		})
		.setNegativeButton("Отмена", null);

		builder.show();
	}

	/**
	 * The toast is shown inside the switch, before the commit, so a rejected scene still shows its
	 * message. The stored key is the camera's own "scene-mode" parameter name, which loadSetting
	 * replays directly.
	 */
	public void scenePanelButtonPressed(View view) {

		Camera.Parameters params = mCamera.getParameters();
		switch (view.getId()) {
		case R.id.btn_scene_off: params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO); toastStatusLabel("Сцена ВЫКЛ"); break;
		case R.id.btn_scene_portrait: params.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT); toastStatusLabel("Портрет:\nНатуральный цвет."); break;
		case R.id.btn_scene_landscape: params.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE); toastStatusLabel("Пейзаж:\nЯркие синие и зеленые тона."); break;
		case R.id.btn_scene_sports: params.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS); toastStatusLabel("Спортивная сцена:\nПовышенная ISO и скорость затвора."); break;
		case R.id.btn_scene_sunset: params.setSceneMode(Camera.Parameters.SCENE_MODE_SUNSET); toastStatusLabel("Закат:\nЯркие красные и жёлтые тона."); break;
		case R.id.btn_scene_text: params.setSceneMode("text"); toastStatusLabel("Текстовая:\nПовышенная контрастность."); break;
		case R.id.btn_scene_candlelight: params.setSceneMode(Camera.Parameters.SCENE_MODE_CANDLELIGHT); toastStatusLabel("Сцена со свечами:\nТёплые цвета."); break;
		case R.id.btn_scene_night: params.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT); toastStatusLabel("Ночная сцена:\nЗамедление скорости затвора.\nПо возможности, используйте штатив."); break;	
		case R.id.btn_scene_party: params.setSceneMode(Camera.Parameters.SCENE_MODE_PARTY); toastStatusLabel("Групповая сцена"); break;
		case R.id.btn_scene_snow: params.setSceneMode(Camera.Parameters.SCENE_MODE_SNOW); toastStatusLabel("Снежная сцена:\nНизкая компенсация экспозиции."); break;
		}
		try {
			commitSetParameters(params);
			mPrefsCamera.edit().putString("scene-mode", params.getSceneMode()).commit();
		} catch (Exception e) {
			Tools.__ERROR__("Nieobsługiwana scena!");
			e.printStackTrace();
		}
		hideSubpanel(panelScene);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * The main flash button takes the pressed button's icon even when the camera rejected the
	 * value. This handler does not call updateAppStateToMatchCameraSettings.
	 */
	public void flashPanelButtonPressed(View view) {
		try {
			Camera.Parameters params = mCamera.getParameters();
			switch (view.getId()) {
			case R.id.btn_flash_auto: params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO); toastStatusLabel("Вспышка: Авто"); break;
			case R.id.btn_flash_on: params.setFlashMode(Camera.Parameters.FLASH_MODE_ON); toastStatusLabel("Вспышка ВКЛ"); break;
			case R.id.btn_flash_off: params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); toastStatusLabel("Вспышка ВЫКЛ"); break;
			case R.id.btn_flash_torch: params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); toastStatusLabel("Фонарик"); break;
			}
			commitSetParameters(params);
			mPrefsCamera.edit().putString("flash-mode", params.getFlashMode()).commit();
		} catch (Exception e) {
			Tools.__ERROR__("Unsupported flash value!");
		}
		btnFlash.setImageDrawable(((ImageButton)view).getDrawable());
		hideSubpanel(panelFlash);
	}

	/**
	 * First tries the "metering" key with matrix, center or spot. If the camera rejects it, it
	 * retries under "auto-exposure" with frame-average, center-weighted or spot-metering.
	 * Whichever key is accepted is the one stored, so loadSetting replays the same form.
	 */
	public void meteringPanelButtonPressed(View view) {

		try {

			String msg = null;
			Camera.Parameters params = mCamera.getParameters();
			switch (view.getId()) {										
			case R.id.btn_metering_matrix: params.set("metering", "matrix"); msg = "Экспозамер: Матрица"; break;
			case R.id.btn_metering_center: params.set("metering", "center"); msg = "Экспозамер: Центрально-взвешенный"; break;
			case R.id.btn_metering_spot: params.set("metering", "spot"); msg = "Экспозамер: Точечный"; break;
			}
			commitSetParameters(params);
			toastStatusLabel(msg);
			mPrefsCamera.edit().putString("metering", params.get("metering")).commit();

		} catch (Exception e) {

			try {
				String msg = null;
				Camera.Parameters params = mCamera.getParameters();
				switch (view.getId()) {										
				case R.id.btn_metering_matrix: params.set("auto-exposure", "frame-average"); msg = "Metering: Matrix"; break;
				case R.id.btn_metering_center: params.set("auto-exposure", "center-weighted"); msg = "Экспозамер: Центрально-взвешенный"; break;
				case R.id.btn_metering_spot: params.set("auto-exposure", "spot-metering"); msg = "Экспозамер: Точечный"; break;
				}
				commitSetParameters(params);
				toastStatusLabel(msg);
				mPrefsCamera.edit().putString("auto-exposure", params.get("auto-exposure")).commit();
			} catch (Exception e1) {
				Tools.__ERROR__("Значение замера не поддерживается!");
			}
		}
		hideSubpanel(panelMetering);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * Estimates how many pictures fit at 0.45 bytes per pixel. A 4000x3000 picture weighs
	 * 5,400,000 bytes, so 2,147,483,648 free bytes give 397. Any failure, including storage
	 * errors, is caught and leaves the label unchanged.
	 */
	public void updateFreeSpaceLabel() {
		try {
			long freeSpace = mStorageManager.getFreeSpace();
			Camera.Size pictureSize = mCamera.getParameters().getPictureSize();
			long pixelCount = pictureSize.width * pictureSize.height;
			long pictureWeight = Math.round(pixelCount * 0.45f);
			long pictureCount = freeSpace / pictureWeight;
			mFreeSpaceLabel.setText("" + pictureCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the icons and enabled states from the live parameters and the mode fields; a value
	 * with no matching icon leaves the old icon in place. Enabled states are built up in stages:
	 * the front camera disables several buttons first, then a non-auto scene and face detection
	 * AND into the current isEnabled, so a button disabled earlier stays disabled. This needs
	 * mPictureSize set.
	 */
	public void updateAppStateToMatchCameraSettings() {

		if (mCamera == null)
			return;

		Camera.Parameters params = null;
		try {
			params = mCamera.getParameters();
			if (params == null)
				return;
		} catch (Exception e) {
			Tools.__ERROR__("updateAppStateToMatchCameraSettings - nie udało się pobrać parametrów!");
			return;
		}

		// disable some options for the front camera
		btnFlash.setEnabled(!useFrontCamera);
		btnMetering.setEnabled(!useFrontCamera);
		btnAutofocus.setEnabled(!useFrontCamera);
		btnWhiteBalance.setEnabled(true);
		btnISO.setEnabled(!useFrontCamera);
		btnScene.setEnabled(!useFrontCamera);

		if (isSceneSupported) {
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_AUTO)) btnScene.setImageResource(R.drawable.ic_scene_auto);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_PORTRAIT)) btnScene.setImageResource(R.drawable.ic_scene_portrait);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_LANDSCAPE)) btnScene.setImageResource(R.drawable.ic_scene_landscape);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_SPORTS)) btnScene.setImageResource(R.drawable.ic_scene_sports);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_SUNSET)) btnScene.setImageResource(R.drawable.ic_scene_sunset);
			if (params.getSceneMode().equals("text")) btnScene.setImageResource(R.drawable.ic_scene_text);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_CANDLELIGHT)) btnScene.setImageResource(R.drawable.ic_scene_candlelight);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_NIGHT)) btnScene.setImageResource(R.drawable.ic_scene_night);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_PARTY)) btnScene.setImageResource(R.drawable.ic_scene_party);
			if (params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_SNOW)) btnScene.setImageResource(R.drawable.ic_scene_snow);

			// disable white balance, iso and flash in scenes other than auto
			boolean isSceneAuto = params.getSceneMode().equals(Camera.Parameters.SCENE_MODE_AUTO);
			btnFlash.setEnabled(isSceneAuto && btnFlash.isEnabled());
			btnWhiteBalance.setEnabled(isSceneAuto && btnWhiteBalance.isEnabled());
			btnISO.setEnabled(isSceneAuto && btnISO.isEnabled());

			// disable exposure seekbar in some scenes
			mExposureSeekBar.setVisibility(isSceneAuto ? View.VISIBLE : View.INVISIBLE);
		}

		if (isEffectSupported) {
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_NONE)) btnEffect.setImageResource(R.drawable.ic_effect_none);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_AQUA)) btnEffect.setImageResource(R.drawable.ic_effect_aqua);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_BLACKBOARD)) btnEffect.setImageResource(R.drawable.ic_effect_blackboard);
			if (params.getColorEffect().equals("cartoonize")) btnEffect.setImageResource(R.drawable.ic_effect_cartoonize);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_MONO)) btnEffect.setImageResource(R.drawable.ic_effect_mono);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_NEGATIVE)) btnEffect.setImageResource(R.drawable.ic_effect_negative);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_POSTERIZE)) btnEffect.setImageResource(R.drawable.ic_effect_posterize);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_SEPIA)) btnEffect.setImageResource(R.drawable.ic_effect_sepia);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_SOLARIZE)) btnEffect.setImageResource(R.drawable.ic_effect_solarize);
			if (params.getColorEffect().equals("vintage-cold")) btnEffect.setImageResource(R.drawable.ic_effect_vintage_cold);
			if (params.getColorEffect().equals("vintage-warm")) btnEffect.setImageResource(R.drawable.ic_effect_vintage_warm);				
			if (params.getColorEffect().equals("washed")) btnEffect.setImageResource(R.drawable.ic_effect_washed);
			if (params.getColorEffect().equals(Camera.Parameters.EFFECT_WHITEBOARD)) btnEffect.setImageResource(R.drawable.ic_effect_whiteboard);
		}

		if (isFlashSupported) {
			if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_AUTO)) btnFlash.setImageResource(R.drawable.ic_flash_auto);
			if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) btnFlash.setImageResource(R.drawable.ic_flash_on);
			if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) btnFlash.setImageResource(R.drawable.ic_flash_off);
			if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) btnFlash.setImageResource(R.drawable.ic_flash_torch);
		}

		if (isMeteringSupported) {
			if (params.get("metering") != null) {
				if (params.get("metering").equals("matrix")) btnMetering.setImageResource(R.drawable.ic_metering_matrix);
				if (params.get("metering").equals("center")) btnMetering.setImageResource(R.drawable.ic_metering_center);
				if (params.get("metering").equals("spot")) btnMetering.setImageResource(R.drawable.ic_metering_spot);		 
			} else if (params.get("auto-exposure") != null) {
				if (params.get("auto-exposure").equals("frame-average")) btnMetering.setImageResource(R.drawable.ic_metering_matrix);
				if (params.get("auto-exposure").equals("center-weighted")) btnMetering.setImageResource(R.drawable.ic_metering_center);
				if (params.get("auto-exposure").equals("spot-metering")) btnMetering.setImageResource(R.drawable.ic_metering_spot);	
			}
		}

		if (focusMode == FocusMode.ON_SHUTTER_DOWN)
			btnAutofocus.setImageResource(R.drawable.ic_af_shutter);
		if (focusMode == FocusMode.CONTINUOUS)
			btnAutofocus.setImageResource(R.drawable.ic_af_continuous);
		if (focusMode == FocusMode.ON_TOUCH)
			btnAutofocus.setImageResource(R.drawable.ic_af_pre);
		if (focusMode == FocusMode.MACRO)
			btnAutofocus.setImageResource(R.drawable.ic_af_macro);
		if (focusMode == FocusMode.INFINITY)
			btnAutofocus.setImageResource(R.drawable.ic_af_infinity);
		if (focusMode == FocusMode.FACE_DETECT)
			btnAutofocus.setImageResource(R.drawable.ic_af_facedetect);

		// White balance is also disabled in FACE_DETECT, on top of any earlier disabling.
		boolean isFaceDetectDisabled = focusMode != FocusMode.FACE_DETECT;
		btnWhiteBalance.setEnabled(isFaceDetectDisabled && btnWhiteBalance.isEnabled());

		if (isWhiteBalanceSupported) {
			if (params.getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_AUTO)) btnWhiteBalance.setImageResource(R.drawable.ic_wb_auto);
			if (params.getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) btnWhiteBalance.setImageResource(R.drawable.ic_wb_sunlight);
			if (params.getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) btnWhiteBalance.setImageResource(R.drawable.ic_wb_cloudy);
			if (params.getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)) btnWhiteBalance.setImageResource(R.drawable.ic_wb_incandescent);
			if (params.getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) btnWhiteBalance.setImageResource(R.drawable.ic_wb_fluorescent);
		}

		if (isISOSupported) {
			// The "iso" key is checked before "iso-speed", matching the order
			// isoPanelButtonPressed tries them. Both the plain and the "ISO"-prefixed forms map to
			// the same icon.
			if (params.get("iso") != null) {		
				if (params.get("iso").equals("auto")) btnISO.setImageResource(R.drawable.ic_iso_auto);		
				if (params.get("iso").equals("100") || params.get("iso").equals("ISO100")) btnISO.setImageResource(R.drawable.ic_iso_100);
				if (params.get("iso").equals("200") || params.get("iso").equals("ISO200")) btnISO.setImageResource(R.drawable.ic_iso_200);
				if (params.get("iso").equals("400") || params.get("iso").equals("ISO400")) btnISO.setImageResource(R.drawable.ic_iso_400);
				if (params.get("iso").equals("800") || params.get("iso").equals("ISO800")) btnISO.setImageResource(R.drawable.ic_iso_800);
			
			} else if (params.get("iso-speed") != null) {
				
				if (params.get("iso-speed").equals("auto")) btnISO.setImageResource(R.drawable.ic_iso_auto);		
				if (params.get("iso-speed").equals("100")) btnISO.setImageResource(R.drawable.ic_iso_100);
				if (params.get("iso-speed").equals("200")) btnISO.setImageResource(R.drawable.ic_iso_200);
				if (params.get("iso-speed").equals("400")) btnISO.setImageResource(R.drawable.ic_iso_400);
				if (params.get("iso-speed").equals("800")) btnISO.setImageResource(R.drawable.ic_iso_800);
				
			}
		}
		
		if (timerMode == TimerMode.OFF)
			btnTimer.setImageResource(R.drawable.ic_timer_off);

		if (timerMode == TimerMode.BURST_MODE)
			btnTimer.setImageResource(R.drawable.ic_timer_burst);
		if (timerMode == TimerMode.DELAY_2_SEC)
			btnTimer.setImageResource(R.drawable.ic_timer_2sec);
		if (timerMode == TimerMode.DELAY_10_SEC)
			btnTimer.setImageResource(R.drawable.ic_timer_10sec);
		if (timerMode == TimerMode.DELAY_10_SEC_3_PICTURES)
			btnTimer.setImageResource(R.drawable.ic_timer_10_3);

		// calculate and set megapixels and aspect ratio of picture size button
		if ((mPictureSize.width * mPictureSize.height / 1000000f) > 0.9)
			btnPictureSize.setText(String.format(Locale.US, "%dMP\n%s", Math.round(mPictureSize.width * mPictureSize.height / 1000000f), AspectRatio.fromFloat((float) mPictureSize.width / mPictureSize.height).toString()));
		else
			btnPictureSize.setText(String.format(Locale.US, "%.1fMP\n%s", mPictureSize.width * mPictureSize.height / 1000000f, AspectRatio.fromFloat((float) mPictureSize.width / mPictureSize.height).toString()));

		if (gridType == GridType.OFF) btnGrid.setImageResource(R.drawable.ic_grid_off);
		if (gridType == GridType.RULE_OF_THIRDS) btnGrid.setImageResource(R.drawable.ic_grid_thirds);
		if (gridType == GridType.GOLDEN_RATIO) btnGrid.setImageResource(R.drawable.ic_grid_golden);
		if (gridType == GridType.DIAGONAL) btnGrid.setImageResource(R.drawable.ic_grid_diagonal);
		if (gridType == GridType.COMPLEX) btnGrid.setImageResource(R.drawable.ic_grid_complex);

		if (!histogramEnabled) btnHistogram.setImageResource(R.drawable.ic_histogram_off);
		if (histogramEnabled) btnHistogram.setImageResource(R.drawable.ic_histogram_on);
	}

	/**
	 * Maps the chosen app mode to a platform focus mode and focus area. Shutter, touch and macro
	 * modes get a centred ±20 area, continuous and infinity clear the areas, and face detection
	 * starts the face listener after stopping any detection already running. After the commit, any
	 * autofocus in progress is cancelled. If any step throws, the previous focusMode is restored.
	 */
	public void autofocusPanelButtonPressed(View view) {

		FocusMode oldFocusMode = focusMode;

		try {
			Camera.Parameters params = mCamera.getParameters();
			String title = null;
			String msg = null;

			switch (view.getId()) {

			case R.id.btn_af_shutter:
				focusMode = FocusMode.ON_SHUTTER_DOWN;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				title = "Однократный автофокус";
				msg = "Нажмите затвор для фокусировки";
				break;				

			case R.id.btn_af_continuous:
				focusMode = FocusMode.CONTINUOUS;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				title = "Постоянный автофокус";
				msg = "Камера постоянно отслеживает фокус";
				break;

			case R.id.btn_af_touch:
				focusMode = FocusMode.ON_TOUCH;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				title = "Предварительный автофокус";
				msg = "Нажмите в любом месте для фокусировки";
				break;

			case R.id.btn_af_macro:
				focusMode = FocusMode.MACRO;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				msg = "Режим макросъёмки";
				break;

			case R.id.btn_af_infinity:
				focusMode = FocusMode.INFINITY;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
				msg = "Бесконечность";
				break;

			case R.id.btn_af_facedetect:
				focusMode = FocusMode.FACE_DETECT;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				title = "Распознавание лиц";
				msg = "Фокусировка на обнаруженных лицах";
				break;
			}

			// set focus area (focus and metering)
			if (
					focusMode == FocusMode.ON_SHUTTER_DOWN ||
					focusMode == FocusMode.ON_TOUCH ||
					focusMode == FocusMode.MACRO) {
				List<Camera.Area> list = new ArrayList<Camera.Area>();
				Camera.Area area = new Camera.Area(new Rect(-20, -20, 20, 20), 1000);
				list.add(area);
				params.setFocusAreas(list);
				centerViewfinder();
			} else if (focusMode == FocusMode.CONTINUOUS || focusMode == FocusMode.INFINITY) {
				params.setFocusAreas(null);
				centerViewfinder();
			}

			// face detection listeners
			if (focusMode == FocusMode.FACE_DETECT) {
				params.setFocusAreas(null);
				// Detection is stopped before it is started, because the platform throws if
				// startFaceDetection is called while detection is already running.
				try { mCamera.stopFaceDetection(); } catch (Exception e) { Tools.__ERROR__("stop face detection failed"); }
				mCamera.setFaceDetectionListener(mMyFaceDetectionListener);
				mCamera.startFaceDetection();
				mViewfinderFocus.setVisibility(View.GONE);
			} else {
				try { mCamera.stopFaceDetection(); } catch (Exception e) { Tools.__ERROR__("stop face detection failed"); }
				mCamera.setFaceDetectionListener(null);
				mMyFaceDetectionListener.hideAllFaceIndicators();
				if (focusMode == FocusMode.INFINITY)
					mViewfinderFocus.setVisibility(View.GONE);
				else
					mViewfinderFocus.setVisibility(View.VISIBLE);
			}

			commitSetParameters(params);
			mCamera.cancelAutoFocus();

			// A null tag means a real button press, which is saved and toasted. The synthetic view
			// from onResume carries a tag, so the mode is applied silently and nothing is saved.
			if (view.getTag() == null) {
				mPrefsCamera.edit().putString("focus-mode", params.getFocusMode()).commit();
				mPrefsOther.edit().putString("focusMode", focusMode.name()).commit();
			}			

			if (view.getTag() == null)
				toastStatusLabel(title, msg);

		} catch (Exception e) {
			focusMode = oldFocusMode; // restore
			Tools.__ERROR__("Режим фокусировки не поддерживается!");
		}
		hideSubpanel(panelAutofocus);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * Same pattern as flash: it commits, stores under the platform "whitebalance" key, and copies
	 * the pressed icon to the main button even if the commit failed.
	 */
	public void whiteBalancePanelButtonPressed(View view) {

		ImageButton button = (ImageButton) view;
		try {
			Camera.Parameters params = mCamera.getParameters();
			switch (view.getId()) {										
			case R.id.btn_wb_auto: params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO); toastStatusLabel("Баланс белого: Авто"); break;
			case R.id.btn_wb_sunlight: params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT); toastStatusLabel("Баланс белого: Дневной свет"); break;
			case R.id.btn_wb_cloudy: params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT); toastStatusLabel("Баланс белого: Облачность"); break;
			case R.id.btn_wb_incandescent: params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT); toastStatusLabel("Баланс белого: Лампа накаливания"); break;
			case R.id.btn_wb_fluorescent: params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT); toastStatusLabel("Баланс белого: Люминесцентная лампа"); break;
			}
			commitSetParameters(params);
			mPrefsCamera.edit().putString("whitebalance", params.getWhiteBalance()).commit();
		} catch (Exception e) {
			Tools.__ERROR__("Значение баланса белого не поддерживается!");
		}
		btnWhiteBalance.setImageDrawable(button.getDrawable());
		hideSubpanel(panelWhiteBalance);
	}

	/**
	 * Tries three parameter forms in turn: "iso" with plain numbers, "iso" with "ISO" prefixes,
	 * then "iso-speed". msg is set only by the first switch, which runs before its commit can
	 * throw, so the fallbacks still toast the same label. The stored key is the one that worked,
	 * so loadSetting replays it.
	 */
	public void isoPanelButtonPressed(View view) {

		String msg = null;

		try {

			Camera.Parameters params = mCamera.getParameters();

			switch (view.getId()) {										
			case R.id.btn_iso_auto: params.set("iso", "auto"); msg = "Авто ISO"; break;
			case R.id.btn_iso_100: params.set("iso", "100"); msg = "ISO 100"; break;
			case R.id.btn_iso_200: params.set("iso", "200"); msg = "ISO 200"; break;
			case R.id.btn_iso_400: params.set("iso", "400"); msg = "ISO 400"; break;
			case R.id.btn_iso_800: params.set("iso", "800"); msg = "ISO 800"; break;
			}
			commitSetParameters(params);
			mPrefsCamera.edit().putString("iso", params.get("iso")).commit();
			toastStatusLabel(msg);

		} catch (Exception e) {

			try {
				Camera.Parameters params = mCamera.getParameters();
				switch (view.getId()) {										
				case R.id.btn_iso_auto: params.set("iso", "auto"); break;
				case R.id.btn_iso_100: params.set("iso", "ISO100"); break;
				case R.id.btn_iso_200: params.set("iso", "ISO200"); break;
				case R.id.btn_iso_400: params.set("iso", "ISO400"); break;
				case R.id.btn_iso_800: params.set("iso", "ISO800"); break;
				}
				commitSetParameters(params);
				mPrefsCamera.edit().putString("iso", params.get("iso")).commit();
				toastStatusLabel(msg);
			} catch (Exception e1) {

				try {
					Camera.Parameters params = mCamera.getParameters();
					switch (view.getId()) {										
					case R.id.btn_iso_auto: params.set("iso-speed", "auto"); break;
					case R.id.btn_iso_100: params.set("iso-speed", "100"); break;
					case R.id.btn_iso_200: params.set("iso-speed", "200"); break;
					case R.id.btn_iso_400: params.set("iso-speed", "400"); break;
					case R.id.btn_iso_800: params.set("iso-speed", "800"); break;
					}
					commitSetParameters(params);
					mPrefsCamera.edit().putString("iso-speed", params.get("iso-speed")).commit();
					toastStatusLabel(msg);
				} catch (Exception e2) {
					Tools.__ERROR__("Unsupported ISO value!");
				}
			}
		}

		hideSubpanel(panelISO);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * Changes no camera parameter: the mode is only stored and read later by the shutter paths.
	 */
	public void timerPanelButtonPressed(View view) {
		switch (view.getId()) {
		case R.id.btn_timer_off: timerMode = TimerMode.OFF; toastStatusLabel("Режим покадровой съёмки"); break;
		case R.id.btn_burst_mode: timerMode = TimerMode.BURST_MODE; toastStatusLabel("Режим серийной съёмки"); break;
		case R.id.btn_timer_2sec: timerMode = TimerMode.DELAY_2_SEC; toastStatusLabel("Таймер 2 секунды"); break;
		case R.id.btn_timer_10sec: timerMode = TimerMode.DELAY_10_SEC; toastStatusLabel("Таймер 10 секунд"); break;
		case R.id.btn_timer_10_3: timerMode = TimerMode.DELAY_10_SEC_3_PICTURES; toastStatusLabel("10 секунд / 3 снимка"); break;
		}
		mPrefsOther.edit().putString("timerMode", timerMode.name()).commit();
		hideSubpanel(panelTimer);
		updateAppStateToMatchCameraSettings();
	}

	public void effectPanelButtonPressed(View view) {

		try {

			Camera.Parameters params = mCamera.getParameters();
			String msg = null;

			switch (view.getId()) {										
			case R.id.btn_effect_none: params.setColorEffect(Camera.Parameters.EFFECT_NONE); msg = "Без эффектов"; break;
			case R.id.btn_effect_aqua: params.setColorEffect(Camera.Parameters.EFFECT_AQUA); msg = "Эффект: Вода"; break;
			case R.id.btn_effect_blackboard: params.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD); msg = "Эффект: Чёрная сцена"; break;
			case R.id.btn_effect_cartoonize: params.setColorEffect("cartoonize"); msg = "Эффект: Мультипликация"; break;
			case R.id.btn_effect_mono: params.setColorEffect(Camera.Parameters.EFFECT_MONO); msg = "Эффект: Моно"; break;
			case R.id.btn_effect_negative: params.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE); msg = "Эффект: Негатив"; break;
			case R.id.btn_effect_posterize: params.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE); msg = "Эффект: Постеризация"; break;
			case R.id.btn_effect_sepia: params.setColorEffect(Camera.Parameters.EFFECT_SEPIA); msg = "Эффект: Сепия"; break;
			case R.id.btn_effect_solarize: params.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE); msg = "Эффект: Соляризация"; break;
			case R.id.btn_effect_vintage_cold: params.setColorEffect("vintage-cold"); msg = "Эффект: Холодный винтаж"; break;
			case R.id.btn_effect_vintage_warm: params.setColorEffect("vintage-warm"); msg = "Эффект: Тёплый винтаж"; break;
			case R.id.btn_effect_washed: params.setColorEffect("washed"); msg = "Эффект: Смывание"; break;
			case R.id.btn_effect_whiteboard: params.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD); msg = "Эффект: Белая сцена"; break;
			}
			commitSetParameters(params);
			toastStatusLabel(msg);
			mPrefsCamera.edit().putString("effect", params.getColorEffect()).commit();
		} catch (Exception e) {
			Tools.__ERROR__("Не поддерживается!");
		}
		hideSubpanel(panelEffect);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * The grid is purely a preview overlay, so no camera parameter is set.
	 */
	public void gridPanelButtonPressed(View view) {
		String msg = null;
		switch (view.getId()) {
		case R.id.btn_grid_off: gridType = GridType.OFF; msg = "Сетка ВЫКЛ"; break;
		case R.id.btn_grid_thirds: gridType = GridType.RULE_OF_THIRDS; msg = "Правило третей"; break;
		case R.id.btn_grid_golden: gridType = GridType.GOLDEN_RATIO; msg = "Золотое сечение"; break;
		case R.id.btn_grid_diagonal: gridType = GridType.DIAGONAL; msg = "Диагональная сетка"; break;
		case R.id.btn_grid_complex: gridType = GridType.COMPLEX; msg = "Комплексная сетка"; break;
		}
		mPreview.gridlineView.setGridType(gridType);
		toastStatusLabel(msg);
		mPrefsOther.edit().putString("gridType", gridType.name()).commit();
		hideSubpanel(panelGrid);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * The analyzer is created on first use and only disabled, never released, when the histogram
	 * is turned off, so turning it on again reuses the same instance.
	 */
	public void histogramPanelButtonPressed(View view) {
		String msg = null;
		switch (view.getId()) {
		case R.id.btn_histogram_off: histogramEnabled = false; msg = "Гистограмма ВЫКЛ"; break;
		case R.id.btn_histogram_on: histogramEnabled = true; msg = "Гистограмма ВКЛ"; break;
		}
		if (histogramEnabled) {
			if (mPreviewAnalyzer == null)
				mPreviewAnalyzer = new PreviewAnalyzer(this);
			mPreviewAnalyzer.enable();
			mHistogramView.setVisibility(View.VISIBLE);
		} else {
			if (mPreviewAnalyzer != null)
				mPreviewAnalyzer.disable();
			mHistogramView.setVisibility(View.GONE);
		}
		toastStatusLabel(msg);
		mPrefsOther.edit().putBoolean("histogramEnabled", histogramEnabled).commit();
		hideSubpanel(panelHistogram);
		updateAppStateToMatchCameraSettings();
	}

	/**
	 * Settings opens with request code 1 and About with request code 2. onActivityResult switches
	 * on the result code these activities return, not on these request codes.
	 */
	public void settingsPanelButtonPressed(View view) {

		switch (view.getId()) {
		case R.id.btn_settings_switch_camera: switchCamera(); break;
		case R.id.btn_settings_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_settings_tutorial: showTutorial(); break;
		case R.id.btn_settings_about:
			Intent intent2 = new Intent(this, AboutActivity.class);
			startActivityForResult(intent2, 2);
			break;
		}
		hideAllSubPanelsExcept(null);
	}

	/**
	 * The flipped preference is saved before recreate, because the new instance's onResume reads
	 * it to choose the camera; the old instance releases its camera in onPause.
	 */
	public void switchCamera() {
		sharedPrefs.edit().putBoolean("pref_use_front_camera", !useFrontCamera).commit();
		recreate();
	}

	/**
	 * Swaps which left panel is on screen: the visible one slides out past its own width and the
	 * other slides to x = 0. The histogram is paused for the length of the slide.
	 */
	public void toggleLeftMenuPressed(View view) {

		if (histogramEnabled)
			mPreviewAnalyzer.disable();

		hideAllSubPanelsExcept(null);		
		long duration = animationsEnabled ? DURATION_SHORT : 0;

		if (leftPanelVisible) {
			mLeftPanel
			.animate()
			.setDuration(duration)
			.x(-mLeftPanel.getWidth())
			.start();

			mLeftPanel2
			.animate()
			.setDuration(duration)
			.x(0)
			.start();

			leftPanelVisible = false;
		} else {

			mLeftPanel
			.animate()
			.setDuration(duration)
			.x(0)
			.start();

			mLeftPanel2
			.animate()
			.setDuration(duration)
			.x(-mLeftPanel2.getWidth())
			.start();

			leftPanelVisible = true;
		}

		if (histogramEnabled)
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, duration);
	}

	/**
	 * A new Tutorial is made each time; onPause finishes whichever one is current.
	 */
	public void showTutorial() {
		mTutorial = new Tutorial(this);
		mTutorial.start();
	}				

	/**
	 * The panel is placed at the button's horizontal centre and then slides to the button's right
	 * edge while fading in. Child heights (for a GridLayout) or the panel height are matched to
	 * the button's height before it becomes visible, so the first layout uses them.
	 */
	public void showSubpanelRelativeToView(final ViewGroup panel, View view) {

		if (histogramEnabled)
			mPreviewAnalyzer.disable();

		// resize and position panel
		panel.setX(view.getX() + view.getWidth() / 2);
		panel.setY(view.getY());		

		// workaround: update child sizes to match main buttons
		if (panel instanceof GridLayout) {
			for (int i = 0, l = panel.getChildCount(); i < l; i++) {
				View child = panel.getChildAt(i);
				child.getLayoutParams().height = view.getHeight();
			}
		} else { // panels other than grid don't need workaround
			panel.getLayoutParams().height = view.getHeight();
		}

		long duration = animationsEnabled ? DURATION_150 : 0;
		panel.setVisibility(View.VISIBLE);
		panel.animate()
		.setDuration(duration)
		.alpha(1)
		.x(view.getX() + view.getWidth())
		.setListener(null)
		.start();

		if (histogramEnabled)
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, duration);
	}

	/**
	 * The panel is set to GONE only when the fade ends, which is when leftPanelButtonPressed's
	 * GONE test starts reading it as closed.
	 */
	public void hideSubpanel(final ViewGroup panel) {

		long duration = animationsEnabled ? DURATION_150 : 0;
		panel
		.animate()
		.alpha(0)
		.setDuration(duration)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				panel.setVisibility(View.GONE);
			}
		})
		.start();
	}

	/**
	 * Passing null hides every subpanel, panelSettings included; any other panel is left as it is.
	 */
	public void hideAllSubPanelsExcept(final ViewGroup exceptSubPanel) {

		long duration = animationsEnabled ? DURATION_150 : 0;

		for (final ViewGroup panel : allSubPanels) {
			if (panel != exceptSubPanel) {
				panel
				.animate()
				.setDuration(duration)
				.alpha(0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						panel.setVisibility(View.GONE);
					}
				})
				.start();
			}
		}

		// Settings submenu - it's animation is different than others
		if (panelSettings != exceptSubPanel) {
			panelSettings
			.animate()
			.setDuration(duration)
			.alpha(0)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					panelSettings.setVisibility(View.GONE);
				}
			})
			.start();	
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Tools.__LOG__("newConfig = " + newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each panel slides just past its own edge: the left panels to minus their width, the right
	 * panel, shutter and bottom panel 2 to the container width, the top panel up by its height,
	 * and the bottom panel down to the container height.
	 */
	public void hideAllMenus() {
		
		if (histogramEnabled)
			mPreviewAnalyzer.disable();

		long duration = animationsEnabled ? DURATION_SHORT : 0;

		mLeftPanel.animate()
		.setDuration(duration)
		.x(-mLeftPanel.getWidth())
		.setListener(null)
		.start();

		mLeftPanel2.animate()
		.setDuration(duration)
		.x(-mLeftPanel2.getWidth())
		.setListener(null)
		.start();

		mRightPanel.animate()
		.setDuration(duration)
		.x(mContainer.getWidth())
		.setListener(null)
		.start();

		mTopPanel.animate()
		.setDuration(duration)
		.y(-mTopPanel.getHeight())
		.setListener(null)
		.start();

		mBottomPanel.animate()
		.setDuration(duration)
		.y(mContainer.getHeight())
		.setListener(null)
		.start();

		mShutterButton.animate()
		.setDuration(duration)
		.x(mContainer.getWidth())
		.setListener(null)
		.start();

		mBottomPanel2.animate()
		.setDuration(duration)
		.x(mContainer.getWidth())
		.setListener(null)
		.start();
	}

	public void hideAllMenusDelayed(long time) {
		hideAllMenusHandler.postDelayed(hideAllMenusRunnable, time);
	}

	/**
	 * A single shared instance, so showAllMenus can remove a pending post of it; a new Runnable
	 * for each call could not be removed that way.
	 */
	Runnable hideAllMenusRunnable = new Runnable() {		
		@Override
		public void run() {
			hideAllMenus();
		}
	};

	/**
	 * Cancels any pending delayed hide first, so a quick tap-and-release does not hide the menus
	 * right after they return. Only the left panel that leftPanelVisible marks is brought back.
	 */
	public void showAllMenus() {

		hideAllMenusHandler.removeCallbacks(hideAllMenusRunnable);

		if (leftPanelVisible)
			mLeftPanel.animate().x(0).setListener(null).start();
		else
			mLeftPanel2.animate().x(0).setListener(null).start();

		long duration = animationsEnabled ? DURATION_SHORT : 0;

		mRightPanel.animate().setDuration(duration).setListener(null).x(mContainer.getWidth() - mRightPanel.getWidth()).start();
		mTopPanel.animate().setDuration(duration).setListener(null).y(0).start();
		mBottomPanel.animate().setDuration(duration).setListener(null).y(mContainer.getHeight() - mBottomPanel.getHeight()).start();
		
		mShutterButton.animate().setDuration(duration).setListener(null).x(mContainer.getWidth() - mShutterButton.getWidth()).start();
		mBottomPanel2.animate().setDuration(duration).setListener(null).x(mContainer.getWidth() - mBottomPanel2.getWidth()).start();
		
		if (histogramEnabled)
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, duration);
	}

	/**
	 * Sets the exposure and white-balance lock keys together to the same "true" or "false" string.
	 */
	public void setAEL(boolean AELock) {
		Tools.__LOG__("setAEL: " + AELock);
		Camera.Parameters params = mCamera.getParameters();
		params.set("auto-exposure-lock", Boolean.toString(AELock));
		params.set("auto-whitebalance-lock", Boolean.toString(AELock));
		commitSetParameters(params);
	}

	/**
	 * onFocusStart runs first, so isFocusSet is false and the indicator shows focusing before the
	 * camera call. If autoFocus throws, no result arrives: isFocusSet stays false and any pending
	 * shot remains pending.
	 */
	public void camera_autoFocus() {
		mMyAutoFocusCallback.onFocusStart(mCamera);
		try { mCamera.autoFocus(mMyAutoFocusCallback); } catch (Exception e) { Tools.__ERROR__("autoFocus failed"); }
	}

	/**
	 * An inner class, so it reads and updates the activity's focus, shot and burst flags directly.
	 */
	class MyAutoFocusCallback implements Camera.AutoFocusCallback {

		public void onFocusStart(Camera camera) {
			isFocusSet = false;
			indicateAutofocusStart();
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success)
				indicateAutofocusFinishedWithSuccess();
			else
				indicateAutofocusFinishedWithError();
			isFocusSet = true;

			// a shot asked for while focusing, or a burst held in a mode that focuses on shutter down
			if (isShotPending) {
				isShotPending = false;
				takePictureOrStartTimer();
			} else if (isDuringBurst && (focusMode == FocusMode.ON_SHUTTER_DOWN || focusMode == FocusMode.MACRO)) {
				burstModeStart();
			}
		}
	}

	/**
	 * The first picture is taken at once, then one every 500 ms while isDuringBurst holds. At the
	 * first tick after it clears, the count is toasted and the loop stops. The count comes from
	 * onPictureSaved, so it holds the pictures saved by the time of that tick.
	 */
	public void burstModeStart() {
		burstCount = 0;
		takePicture();
		burstHandler = new Handler();
		burstHandler.postDelayed(new Runnable() {
			public void run() {
				if (isDuringBurst) {
					takePicture();
					burstHandler.postDelayed(this, 500);
				} else {
					toastStatusLabel(burstCount + " pictures taken.");
				}
			}
		}, 500);
	}

	/**
	 * The single entry for a shot once focus allows it; timerMode chooses among countdown, burst
	 * and single picture.
	 */
	public void takePictureOrStartTimer() {

		switch (timerMode) {
		case DELAY_2_SEC:
		case DELAY_10_SEC:
		case DELAY_10_SEC_3_PICTURES:
			timerStart();
			break;

		case BURST_MODE:
			burstModeStart();
			break;

		default:
			takePicture();
		}
	}

	/**
	 * A shutter callback is passed only when sounds are enabled, and no raw callback is requested.
	 * The JPEG callback gets this activity twice. Any exception from takePicture, such as a call
	 * made while the camera cannot take a picture, is caught and printed.
	 */
	public void takePicture() {
		try {
			Camera.ShutterCallback shutterCallback = null;
			if (soundsEnabled)
				shutterCallback = new MyShutterCallback(mCamera);
			mCamera.takePicture(shutterCallback, null, new MyJpegCallback(this, this));
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}

	/**
	 * Shows the start number at once, then ticks once per second. For DELAY_10_SEC it shows "10",
	 * then beeps and shows 9 down to 1, and at 0 takes the picture, which makes nine beeps. For
	 * DELAY_2_SEC it shows "2", beeps at "1", and shoots after two seconds.
	 * DELAY_10_SEC_3_PICTURES takes three pictures at 0.
	 */
	public void timerStart() {

		if (isTimerRunning) // a press while counting down starts no second count
			return;
		if (timerMode == TimerMode.DELAY_2_SEC) timerSeconds = 2;
		else timerSeconds = 10;

		toastStatusLabel("" + timerSeconds);
		isTimerRunning = true;
		timerHandler = new Handler();
		timerHandler.postDelayed(new Runnable() {

			public void run() {

				timerSeconds--;
				if (timerSeconds == 0) {
					isTimerRunning = false;
					toastStatusLabel("Smile :)");
					if (timerMode == TimerMode.DELAY_10_SEC_3_PICTURES)
						takeThreePicturesWithInterval(1000);
					else
						takePicture();
				} else {
					if (soundsEnabled)
						timerBeep.start();
					toastStatusLabel("" + timerSeconds);
					timerHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	/**
	 * Takes pictures at 0, interval and twice interval: with 1000 ms that is 0, 1 and 2 seconds
	 * after the countdown ends.
	 */
	public void takeThreePicturesWithInterval(long interval) {
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				takePicture();
			}
		};
		runnable.run();
		handler.postDelayed(runnable, interval);
		handler.postDelayed(runnable, interval * 2);
	}

	/**
	 * Only single-shot modes show the captured preview, and only when previewDuration is above 0.
	 * Burst mode only counts, and the three-picture mode shows nothing. The free-space estimate
	 * and viewfinder are refreshed after every picture.
	 */
	public void onPictureSaved(byte[] data, File file) {

		if (timerMode == TimerMode.OFF || timerMode == TimerMode.DELAY_2_SEC || timerMode == TimerMode.DELAY_10_SEC) {
			if (previewDuration > 0)
				showPreviewWithData(data);
		} else if (timerMode == TimerMode.BURST_MODE) {
			burstCount++;
		}

		updateFreeSpaceLabel();
		resetViewfinder();
	}

	/**
	 * The URI is stored as a string so previewLastPicturePressed works after a restart as well.
	 */
	public void onPictureScanCompleted(String path, Uri uri) {
		mLastSavedFileUri = uri;
		mPrefsOther.edit().putString("lastSavedFileUri", uri.toString()).commit();
	}

	/**
	 * Decodes the JPEG at the preview scale factor and mirrors it horizontally for the front
	 * camera. When started for a result, it also keeps a thumbnail 160 pixels wide with the same
	 * ratio: 4:3 gives 160x120. The hide is scheduled previewDuration ms later. OutOfMemoryError
	 * is caught separately because it is not an Exception.
	 */
	public void showPreviewWithData(byte[] data) {
		if (histogramEnabled)
			mPreviewAnalyzer.disable();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = mPreviewScaleFactor;

			Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// preview image from front camera is mirrored manually
			if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Matrix matrix = new Matrix();
				matrix.preScale(-1.0f, 1.0f);
				thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, false);
			}

			if (isStartedForResult) { // generate small thumbnail returned as the result
				double ratio = (double) thumb.getWidth() / thumb.getHeight();
				int thumbWidth = 160;
				int thumbHeight = (int) Math.round(thumbWidth / ratio);
				mOutputBitmap = ThumbnailUtils.extractThumbnail(thumb, thumbWidth, thumbHeight);
			}

			mPreviewResultPanel.setVisibility(isStartedForResult ? View.VISIBLE : View.GONE);
			// Any hide animation still running is cancelled and its listener dropped, so it cannot
			// set the frame to GONE over the new preview; its flag is cleared here instead.
			mPreviewFrame.animate().setListener(null).cancel();
			isPreviewAnimating = false;
			mPreviewImage.setImageBitmap(thumb);
			mPreviewFrame.setAlpha(1f);
			mPreviewFrame.setY(0);
			mPreviewFrame.setVisibility(View.VISIBLE);

			// Dropping every pending message means only the newest preview's hide timer remains.
			mPreviewHideHandler.removeCallbacksAndMessages(null); // an earlier preview's hide is dropped
			mPreviewHideHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							hidePreviewAnimated();
						}
					}, previewDuration);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			releasePreviewBitmap();
		}
	}	

	/**
	 * Slides the frame down off the container over 300 ms, then sets it GONE, recycles its bitmap
	 * and clears the flag. Calls made during the slide return early, and the histogram restarts
	 * after the same 300 ms.
	 */
	public void hidePreviewAnimated() {

		if (isPreviewAnimating)
			return;

		isPreviewAnimating = true;
		mPreviewFrame
		.animate()
		.y(mContainer.getHeight())
		.setDuration(DURATION_SHORT)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				mPreviewFrame.setVisibility(View.GONE);
				releasePreviewBitmap();
				isPreviewAnimating = false;
			}
		})
		.start();

		if (histogramEnabled) // restart histogram when preview is closed
			new Handler().postDelayed(new Runnable() { @Override public void run() { mPreviewAnalyzer.enable(); } }, DURATION_SHORT);
	}

	/**
	 * The ImageView is cleared right after the bitmap is recycled, so it never tries to draw a
	 * recycled bitmap. Drawables that are not bitmaps are left alone.
	 */
	public void releasePreviewBitmap() {

		Drawable previewDrawable = mPreviewImage.getDrawable();
		if (previewDrawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) previewDrawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null)
				bitmap.recycle();
			mPreviewImage.setImageBitmap(null);
		}

		System.gc();
	}

	/**
	 * The GPS icon shows off when the provider is disabled, searching when it is enabled, and
	 * found after a fix has been written to the camera.
	 */
	public void onLocationDisabled(String provider) {
		mGPSImage.setImageResource(R.drawable.osd_gps_off);
	}

	public void onLocationEnabled(String provider) {
		mGPSImage.setImageResource(R.drawable.osd_gps_searching);
	}

	/**
	 * Writes the fix into the camera parameters so the next JPEG carries the GPS fields. The
	 * timestamp is converted from milliseconds to seconds: 12,345 ms becomes 12. Nothing is done
	 * while the camera is closed.
	 */
	public void onLocationChanged(Location location) {

		if (mCamera != null) {
			try {
				Camera.Parameters params = mCamera.getParameters();
				params.setGpsAltitude(location.getAltitude());
				params.setGpsLatitude(location.getLatitude());
				params.setGpsLongitude(location.getLongitude());
				params.setGpsProcessingMethod(location.getProvider());
				params.setGpsTimestamp(location.getTime() / 1000);
				commitSetParameters(params);

				mGPSImage.setImageResource(R.drawable.osd_gps_found);
			} catch (Exception e) {
				Tools.__ERROR__("Błąd przy zmianie lokalizacji GPS!");
				e.printStackTrace();
			}
		}
	}

	public void onBatteryLevelChanged(int batteryLevel) {
		// Thresholds: above 75 is full, 51 to 75 high, 26 to 50 medium, and 25 or below low; 50
		// therefore shows medium.
		if (batteryLevel > 75)
			mBatteryImage.setImageResource(R.drawable.osd_battery_full);
		else if (batteryLevel > 50)
			mBatteryImage.setImageResource(R.drawable.osd_battery_high);
		else if (batteryLevel > 25)
			mBatteryImage.setImageResource(R.drawable.osd_battery_medium);
		else
			mBatteryImage.setImageResource(R.drawable.osd_battery_low);
	}

	/**
	 * Passes the histogram bins to the view unchanged.
	 */
	public void onHistogramReady(int[] histogramData) {
		mHistogramView.setData(histogramData);
	}
}
