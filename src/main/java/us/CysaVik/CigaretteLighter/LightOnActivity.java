/*
 * Shows a full-screen animated lighter. The user opens its lid by dragging, spins the wheel to
 * light it, and tilts the flame by turning the device. The activity passes touch, accelerometer
 * and orientation events to setters on the inner LighterView, which holds all animation state in
 * fields. A background thread started by LighterView.onResume redraws a frame from that state
 * about every 15 ms. When the flash setting is on and the device has a flash, the thread also
 * switches the camera torch to follow the flame; onPause joins the thread before the camera is
 * released.
 */
package us.CysaVik.CigaretteLighter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class LightOnActivity extends Activity implements
		View.OnTouchListener {

	private LighterView myLighter;
	/**
	 * The down point anchors the wheel gesture: its angle is the offset from here. The last-move
	 * point gives the per-event delta that drives the lid.
	 */
	private float downTouchX=0,downTouchY=0,downLastMoveX=0,downLastMoveY=0;
	/**
	 * Records which part the current gesture grabbed. Set on ACTION_DOWN and cleared on ACTION_UP,
	 * so a drag that starts elsewhere moves nothing.
	 */
	private boolean ifWeCachedHead,ifWeCachedCircle;
	/**
	 * Read from the intent extra "lighter". Values 0 to 4 pick the matching top and bottom
	 * artwork.
	 */
	int lighterType=0;
	Activity activity=this;

	/**
	 * Set only by the load callback in onCreate. ads() falls back to StartAppAd while it is still
	 * false.
	 */
	boolean unityReady =false;
	private void ads(){
		// Ads are shown only once the wall clock passes MainActivity.time. Before that, this
		// method does nothing.
		if ((System.currentTimeMillis() > MainActivity.time)) {
			// The interstitial is shown only after its placement has reported a successful load.
			if(unityReady){
				UnityAds.show(activity,"Interstitial_Android", new UnityAdsShowOptions(), null);
			}else {
				StartAppAd.showAd(activity);
			}
		}
	}

	@Override
	public void onBackPressed() {

		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


		//unity
		UnityAds.initialize(getApplicationContext(), MainActivity.unity, false, new IUnityAdsInitializationListener() {
			@Override
			public void onInitializationComplete() {
				// The placement is loaded only after initialisation succeeds. Any failure leaves
				// unityReady false.
				UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
					@Override
					public void onUnityAdsAdLoaded(String placementId) {

						unityReady =true;
					}

					@Override
					public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

					}
				});
			}

			@Override
			public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

			}
		});

		//flurry
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.withCaptureUncaughtExceptions(true)
				.build(this, MainActivity.flurry);

		//startapp
		StartAppSDK.setUserConsent (this,
				"pas",
				System.currentTimeMillis(),
				true);
		StartAppAd.disableSplash();

		Intent i=getIntent();
		lighterType=i.getIntExtra("lighter",0);
		// The view must exist before the orientation and shake detectors start, because their
		// callbacks call myLighter directly.
		myLighter = new LighterView(this);
		myLighter.setOnTouchListener(this);
		this.setContentView(myLighter);
		setOrientationDetector();
		setShakingDetector();
	}

	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector, about 9.81 when the device lies still.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			// Example: a jolt raises the magnitude from 9.81 to 19, so delta is about 9.2 and
			// mAccel is more than 8, which counts as a shake. Steady readings let mAccel decay by
			// 10% per event.
			if (mAccel > myLighter.getSHAKE_INSENSITIVITY()) {

				// The "shake" preference defaults to false and is re-read on every sensor event,
				// so toggling it takes effect at once.
				if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
						.getBoolean("shake",false))
				myLighter.setShaken(true);
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private void setShakingDetector() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		// Starting both readings at gravity makes the first delta near zero for a device at rest,
		// so the first reading does not register as a shake.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	private OrientationEventListener myOrientationEventListener;
	private void setOrientationDetector() {
		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Screen rotations of 90, 180 or 270 degrees are added so that the angle is measured
				// relative to the current screen orientation.
				int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				if(rotation == Surface.ROTATION_90){
					orientation = orientation + 90;
				}else if(rotation == Surface.ROTATION_180){
					orientation = orientation + 180;
				}else if(rotation == Surface.ROTATION_270){
					orientation = orientation + 270;
				}
				// After the screen rotation is added, the value can reach 629, so one subtraction
				// of 360 brings it back into range. Exactly 0 or 360 matches no branch below, and
				// the flame keeps its previous tilt.
				if(orientation > 360)
					orientation = orientation - 360;
				// Examples: 30 gives -30, 120 gives -90, 200 gives 90, 300 gives 59. The target
				// tilt is therefore limited to the range -90 to 90.
				if (orientation > 0 && orientation <= 90) {
					myLighter.setFlameTiltInDegrees(-orientation);
				} else if (orientation > 90 && orientation <= 180) {
					myLighter.setFlameTiltInDegrees(-90);
				} else if (orientation > 180 && orientation <= 270) {
					myLighter.setFlameTiltInDegrees(90);
				} else if (orientation > 270 && orientation < 360) {
					myLighter.setFlameTiltInDegrees(359-orientation);
				}
			}
		};
		// Devices without orientation support never enable the listener, so the flame stays
		// upright.
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLighter.onResume();
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}
		try{
			// Listener registration is retried on every resume because onPause unregisters it.
			// Exceptions are swallowed.
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}catch (Exception e) {
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Sensors are stopped before the view pauses, so no callback changes view state while the
		// render thread is being joined.
		mSensorManager.unregisterListener(mSensorListener);
		myOrientationEventListener.disable();
		myLighter.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				myLighter.setIfWeTakeOffFinger(false);
				downTouchX = event.getX();
				downTouchY = event.getY();
				downLastMoveX = event.getX();
				downLastMoveY = event.getY();
				// Both hit tests can be true at once. Each later ACTION_MOVE updates whichever
				// parts were grabbed.
				ifWeCachedHead = myLighter.checkIfCachedHead(downTouchX,downTouchY);
				ifWeCachedCircle = myLighter.checkIfCachedCircle(downTouchX,downTouchY);
				// The down and current Y are equal here, so this resets the wheel angle to 0.
				// Later moves are then measured from this press.
				if (ifWeCachedCircle)
					myLighter.setCircleRotate(downTouchY,event.getY(),true);
				break;
			}
			case MotionEvent.ACTION_UP: {
				myLighter.setIfWeTakeOffFinger(true);
				ifWeCachedHead = false;
				ifWeCachedCircle = false;
				myLighter.setCanIMakeSound(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (ifWeCachedHead) {
					// The X and Y deltas are summed. Dragging up or left gives a negative value,
					// which opens the lid because open angles are negative.
					myLighter.setHeadOpenedAngle(event.getX() - downLastMoveX
							+ event.getY() - downLastMoveY);
				}
				if (ifWeCachedCircle) {
					myLighter.setCircleRotate(downTouchY,event.getY(),false);
				}
				downLastMoveX = event.getX();
				downLastMoveY = event.getY();
				break;
			}
		}
		// Returning true consumes ACTION_DOWN, so this listener keeps receiving the MOVE and UP
		// events of the same gesture.
		return true;
	}

	SharedPreferences prefs;

	class LighterView extends SurfaceView implements Runnable {
		/**
		 * Forced to false in the constructor when the "flash" preference is off or the device
		 * reports no camera flash.
		 */
		private boolean USE_FLASHLIGHT = true; // set from preferences

		// public methods to change paremeters that play with sound and
		// animation behaviors
		// on user touch or move -their conditions are checked outside this
		// class
		public boolean checkIfCachedHead(float x, float y) {
			// A closed lid is grabbed by any touch above its bottom edge plus an eighth of the
			// screen height. An open lid needs that plus a sixth, and must also be in the left
			// quarter of the width.
			if (headIsClosed) {
				if (y < headRightY + (devHeight / 8))
					return true;
			} else if ((y < headRightY + (devHeight / 6))
					&& (x < devWidth / 4))
				return true;

			return false;
		}

		public boolean checkIfCachedCircle(float x, float y) {
			// Example: with a height of 1000 the margin is 80 px on every side of the wheel. The
			// wheel cannot be grabbed while the lid is fully closed.
			int TOUCH_SENSITIVITY = (int) ((devHeight * 8) / 100);
			if ((x > circleLeftX - TOUCH_SENSITIVITY)
					&& (x < circleRightX + TOUCH_SENSITIVITY)
					&& (y > circleLeftY - TOUCH_SENSITIVITY)
					&& (y < circleRightY + TOUCH_SENSITIVITY)
					&& (headIsClosed == false))
				return true;
			return false;
		}

		public void setShaken(boolean shaken) {
			// Whether the lid was fully open is recorded only on the first shake event.
			// updateHeadByShaking then knows whether to swing it shut or toward half-open.
			if (!this.shaken)
				wasItOpenedWhenShaked = (headOpenedAngle == MAX_DEGRRES_TOP_OPENED);
			this.shaken = shaken;
		}

		private int TOP_SENSITIVITY = 300; // the less - then head is more
		// sensitivity to user moves
		public void setHeadOpenedAngle(float moveFloat) {
			// A half-open lid ignores drags only while the finger is up.
			if (!headIsClosed && !headIsOpened && ifWeTakeOffFinger)
				return;
			// Example: a 600×1000 screen divides by 5.33, so a 160 px drag up turns the lid by -30
			// degrees. The result is then clamped between -150 and 0.
			moveFloat = moveFloat / ((devWidth + devHeight) / TOP_SENSITIVITY);
			headOpenedAngle += moveFloat;
			if (headOpenedAngle >= 0)
				headOpenedAngle = 0;
			if (headOpenedAngle <= MAX_DEGRRES_TOP_OPENED)
				headOpenedAngle = MAX_DEGRRES_TOP_OPENED;
			demandOpenedOrClosedHead();
			temporary = moveFloat;
		}

		private double circleAngleRotation = 0;
		private int CIRCLE_ROTATING_SENSITYVITY = 4; // the less - then head is
		// more sensitivity to user
		// moves
		private boolean canIMakeSound = true;
		public void setCircleRotate(float downTouch, float moveFloat, boolean touch) {
			// The wheel turns only with the lid fully open and a finger on the screen.
			if (headIsOpened == false || ifWeTakeOffFinger == true || (headIsClosed == true))
				return;

			double cashCirclePosition = circleAngleRotation;
			// The angle is absolute, not cumulative. Example: dragging 50 px down from the press
			// point gives 200 degrees.
			circleAngleRotation = (moveFloat-downTouch) * CIRCLE_ROTATING_SENSITYVITY;

			// Only a forward (downward) move lights the spark. The flame catches only if one move
			// event jumps the angle by more than a fifth of the screen height, for example 200 on
			// a 1000 px screen.
			if (circleAngleRotation > cashCirclePosition && !touch) {
				if (canIMakeSound)
					canIMakeSound = false;

				canIDrawLight = true;
				roundLightKeeping = KEEP_LIGHT_FOR_ROUNDS;
				if (circleAngleRotation>cashCirclePosition+(devHeight/5)) {
					flameIsOn = true;
				}
			} else {
				// After forward spinning stops, the spark survives up to 10 more non-forward calls
				// before it is hidden.
				if (roundLightKeeping > 0) {
					roundLightKeeping--;// continue light,when u start to rotate
					// circle and then up again
				} else {
					canIDrawLight = false;
				}
			}
		}

		// head is opened only at the top angle and closed only at zero
		private void demandOpenedOrClosedHead() {
			headIsOpened = headOpenedAngle == MAX_DEGRRES_TOP_OPENED;
			headIsClosed = headOpenedAngle == 0;
		}

		public void setIfWeTakeOffFinger(boolean ifWeTakeOffFinger) {
			this.ifWeTakeOffFinger = ifWeTakeOffFinger;
		}

		public void setFlameTiltInDegrees(int newFlameTilt) {
			// for tilting(розворот) flame
			flameTiltInDegrees = newFlameTilt;
		}

		// private methods for creating graphics proccess
		private void drawBackgroundRectangle() {
			Paint rectPaint = new Paint();
			rectPaint.setColor(Color.BLACK);// BLACK
			// Screen size is re-read every frame. Layout, however, is calculated from it only on
			// the first frame after each resume.
			devWidth = getMeasuredWidth();
			devHeight = getMeasuredHeight();

			myCanvas.drawRect(0, 0, devWidth, devHeight, rectPaint);
		}

		private void calculateParameters() {
			// Example: with a height of 1000 the lighter is 600 tall and 450 wide, narrowed to the
			// screen width if needed. Its bottom sits on the bottom edge because the floor
			// distance is 0.
			lighterHeight = (devHeight * LIGHTER_SIZE) / 100;

			lighterWidth = lighterHeight * PROPORTION_WIDTH_TO_HEIGHT
					/ 100;

			if (lighterWidth > devWidth)
				lighterWidth = devWidth;// so we don't cut lighter body and don't
			// make whole lighter bigger than displays
			lighterRightY = (int) (devHeight - (devHeight
					* LIGHTER_DISTANCE_FROM_FLOOR / 100));
			lighterLeftY = (int) (lighterRightY - lighterHeight);
			lighterLeftX = (int) (devWidth / 2 - lighterWidth / 2);
			lighterRightX = (int) (devWidth / 2 + lighterWidth / 2);
		}

		private void drawHead() {

			int HEAD_SPEED = TOP_FALLING_SPEED;
			// With the finger up and no shake running, the lid snaps 14 degrees per frame. If it
			// is less open than -90 it moves toward closed (0); otherwise it moves toward fully
			// open (-150).
			if (ifWeTakeOffFinger && !shaken) {
				if ((headOpenedAngle > CLOSING_WHEN_HEAD_GETS_DEGREE)) {
					headOpenedAngle += HEAD_SPEED;
					headOpenedAngle = headOpenedAngle > 0 ? 0 : headOpenedAngle;
				} else if (headOpenedAngle <= CLOSING_WHEN_HEAD_GETS_DEGREE) {
					headOpenedAngle -= HEAD_SPEED;
					headOpenedAngle = headOpenedAngle < MAX_DEGRRES_TOP_OPENED ? MAX_DEGRRES_TOP_OPENED
							: headOpenedAngle;
				}
			}

			myCanvas.save();

			myCanvas.rotate((float) headOpenedAngle, headLeftX, headRightY); // angle,
			// pivot(sharnir) x , pivot y
			headLeftX = (int) (lighterLeftX + lighterWidth * 0.0375 / 2); // /2-чтобы не было разрыва картинки
			headLeftY = (int) lighterLeftY;
			headRightX = (int) (lighterRightX - lighterWidth * 0.0375 / 2);
			// The lid covers the top 32% of the lighter. Its bottom edge headRightY is also the
			// flame base and the rotation pivot.
			headRightY = (int) (lighterRightY - lighterHeight * (100 - HEAD_HEIGHT) / 100);
			if (lighterType==0){
				headLighter = getResources().getDrawable(R.drawable.top1);
			}else if(lighterType==1){
				headLighter = getResources().getDrawable(R.drawable.top2);
			}else if(lighterType==2){
				headLighter = getResources().getDrawable(R.drawable.top3);
			}else if(lighterType==3){
				headLighter = getResources().getDrawable(R.drawable.top4);
			}else {
				headLighter = getResources().getDrawable(R.drawable.top5);
			}
			headLighter.setBounds(headLeftX, headLeftY, headRightX, headRightY);
			headLighter.draw(myCanvas);

			myCanvas.restore();
			// The open and closed flags are refreshed after each snap step, so the touch checks on
			// the next events see the new state.
			demandOpenedOrClosedHead();
		}

		private void setFlameDensinity() {
			// for more interesting flame(run it quicker) when its rotate bigger
			// or stick out for device
			double delta = Math.sqrt(Math.abs(this.flameTiltInDegrees
					- this.curFlameTiltInDegrees)); // using  sqrt  for calculating for more precise and balanced results
			double friction = 3;
			// Example: from 0 toward a target of -90, delta is about 9.5, so friction is 10.
			// Divided by 1.4, the flame moves about 7.1 degrees per frame.
			if (delta > 6) {
				friction = 10;
			} else if (delta > 3) {
				friction = 3;
			} else {
				friction = 1;
			}
			// Once the flame is well past the 14-degree drawing limit, the step is divided by 0.3,
			// which makes it more than three times larger.
			if (Math.abs(this.curFlameTiltInDegrees) > MAX_FLAME_TILT + friction) {
				friction /= FLAME_DENSITY_FAST;
			} else {
				friction /= FLAME_DENSITY_SLOW;
			}
			double edge = this.flameTiltInDegrees;
			if (edge > (this.curFlameTiltInDegrees + friction)) {
				this.curFlameTiltInDegrees += friction;
			} else if (edge < (this.curFlameTiltInDegrees - friction)) {
				this.curFlameTiltInDegrees -= friction;
			}
			// A tilt that lands near zero is held at 0.1.
			if ((this.curFlameTiltInDegrees > (0 - 0.1))
					&& (this.curFlameTiltInDegrees < (0 + 0.1))) {
				this.curFlameTiltInDegrees = 0.1;
			}
		}

		private void drawFlame(){
			setFlameDensinity();
			// The height swings by 0.3 per frame between about 59.4% and 60.6% of the screen
			// height. This flicker is all the flame animation there is.
			if (currentlyDecreesFlameHeight == true) {
				currentFlameHeight -= FLAME_HEIGHT_SPEED_CHANGING;

				if (currentFlameHeight + FLAME_HEIGHT_SPEED_CHANGING < FLAME_HEIGHT_IN_PROC_OF_HEIGHT) {
					currentlyDecreesFlameHeight = false;
				}
			} else {
				currentFlameHeight += FLAME_HEIGHT_SPEED_CHANGING;

				if (currentFlameHeight - FLAME_HEIGHT_SPEED_CHANGING > FLAME_HEIGHT_IN_PROC_OF_HEIGHT) {
					currentlyDecreesFlameHeight = true;
				}
			}

			int currentFlameWidth = (int) (devHeight * FLAME_WIDTH_IN_PROC_OF_HEIGHT / 100);
			int currentFlameHeightNumber = (int) (currentFlameHeight * devHeight / 100);
			// decreasing flame height when flame stays on side
			double decreeseFlameFakeHeight = 0;

			// Example: a tilt of 90 lowers the flame top by (90-14)×0.0036, which is about 27% of
			// the screen height.
			if (Math.abs(this.curFlameTiltInDegrees) > MAX_FLAME_TILT) {
				decreeseFlameFakeHeight = (Math
						.abs(this.curFlameTiltInDegrees) - MAX_FLAME_TILT)
						* DECREASING_FLAME_HEIGHT_WHEN_TILTED;
			}
			// Dividing by 2.13 instead of 2 places the flame slightly left of the lid centre.
			flameLeftX = (int) ((headLeftX + headRightX) / 2.13
					- currentFlameWidth / 2);
			flameLeftY = (int) (headRightY - currentFlameHeightNumber + decreeseFlameFakeHeight * devHeight);
			flameRightX = (int) ((headLeftX + headRightX) / 2.13
					+ currentFlameWidth / 2);
			flameRightY = headRightY;
			double currentTilt = this.curFlameTiltInDegrees;

			// The drawn rotation is capped at ±14 degrees. A larger tilt only makes the flame
			// shorter.
			if (Math.abs(this.curFlameTiltInDegrees) > MAX_FLAME_TILT) {

				if (currentTilt > 0) {
					currentTilt = MAX_FLAME_TILT;
				} else {
					currentTilt = 0 - MAX_FLAME_TILT;
				}
			}

			flameLighter = getResources().getDrawable(R.drawable.flame);
			flameLighter.setBounds(flameLeftX, flameLeftY, flameRightX,
					flameRightY);

			myCanvas.save();

			myCanvas.rotate((float) currentTilt, (flameLeftX + flameRightX) / 2,
					flameRightY); // angle, pivot(sharnir) x , pivot y

			flameLighter.draw(myCanvas);

			myCanvas.restore();
		}

		private void drawCircle() {
			// The wheel sits at 84% of the lid's right edge and near its vertical middle. Its
			// diameter is 20% of the lid width.
			circleCenterX = (int) (headRightX * 0.84);// for turning wheel
			// precise
			circleCenterY = (int) ((headLeftY + headRightY) * 0.518);// for
			// turning
			// wheel
			// precise
			int circleHeight = (int) ((headRightX - headLeftX) * 0.2);
			int circleWidth = circleHeight;
			circleLeftX = circleCenterX - circleWidth / 2;
			circleLeftY = circleCenterY - circleHeight / 2;
			circleRightX = circleCenterX + circleWidth / 2;
			circleRightY = circleCenterY + circleHeight / 2;
			circleLighter = getResources().getDrawable(R.drawable.circle);
			circleLighter.setBounds(circleLeftX, circleLeftY, circleRightX,
					circleRightY);

			myCanvas.save();
			myCanvas.rotate((float) circleAngleRotation, circleCenterX,
					circleCenterY); // angle, pivot(sharnir) x , pivot y
			circleLighter.draw(myCanvas);

			myCanvas.restore();
		}

		boolean firstRound=true;
		private void drawLight(){
			lightLighter = getResources().getDrawable(
					R.drawable.light);
			// The glow extends 25% of the screen height beyond the wheel on every side. It is
			// drawn at alpha 190 out of 255.
			lightLighter.setBounds(
					(int) (circleLeftX - devHeight * LIGHT_FIELD_PROC_OF_HEIGHT
							/ 100),
					(int) (circleLeftY - devHeight * LIGHT_FIELD_PROC_OF_HEIGHT
							/ 100),
					(int) (circleRightX + devHeight
							* LIGHT_FIELD_PROC_OF_HEIGHT / 100),
					(int) (circleRightY + devHeight
							* LIGHT_FIELD_PROC_OF_HEIGHT / 100));

			lightLighter.setAlpha(LIGHT_TRANSPARENCY);

			lightLighter.draw(myCanvas);

			// Cleared after every draw, so the glow appears only on frames where setCircleRotate
			// has set it again.
			canIDrawLight = false;
		}

		private void drawBody() {
			if (lighterType==0){
				bodyLighter = getResources().getDrawable(R.drawable.bottom1);
			}else if(lighterType==1){
				bodyLighter = getResources().getDrawable(R.drawable.bottom2);
			}else if(lighterType==2){
				bodyLighter = getResources().getDrawable(R.drawable.bottom3);
			}else if(lighterType==3){
				bodyLighter = getResources().getDrawable(R.drawable.bottom4);
			}else if(lighterType==4){
				bodyLighter = getResources().getDrawable(R.drawable.bottom5);
			}
			// The drawable is loaded and sized only on the first frame after a resume. run() draws
			// it on every frame.
			bodyLighter.setBounds((int) lighterLeftX, (int) lighterLeftY,
					(int) lighterRightX, (int) lighterRightY);
		}

		private Camera camera;
		private Camera.Parameters params;
		private boolean isFlashOn;
		boolean hasFlash;

		public LighterView(Context context) {// used once when create
			// lighterView
			super(context);

			myHolder = getHolder();

			// hasFlash stays false when the preference is off. The check below then also forces
			// USE_FLASHLIGHT off.
			if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
					.getBoolean("flash",true)){
				USE_FLASHLIGHT=true;
				try {
					hasFlash = getContext().getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_FLASH);
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}else USE_FLASHLIGHT=false;

			if (!hasFlash) {
				USE_FLASHLIGHT = false;
			}
		}

		@Override
		public void run() {// used in cycle for reperform in time
			// isThatOk is cleared by onPause, which ends this loop; onPause then joins the thread.
			// While the surface is invalid, the loop spins without drawing.
			while (isThatOk) {
				if (myHolder.getSurface().isValid()) {

					try {
						Thread.sleep(RUNNING_SLEEP_TIME);
					} catch (InterruptedException e) {}

					try {

						// The canvas is always posted in finally once locked, even if drawing
						// throws.
						myCanvas = myHolder.lockCanvas();

						synchronized (myHolder) {
							drawBackgroundRectangle();

							//Turn on or off flashlight depending on animation state
							if (USE_FLASHLIGHT)
								turnOnOrOffFlashlight();

							// firstRound is true on the first frame and again after each onPause,
							// so layout is recalculated for the new surface size.
							if (firstRound)
								calculateParameters();

							if (canIDrawLight) {
								drawLight();
							}

							// The flame goes out whenever the lid is closed or less open than -80
							// degrees.
							if (headIsClosed == true
									|| (headOpenedAngle > -80))
								flameIsOn = false;
							if (flameIsOn) {
								drawFlame();
							}

							drawCircle();

							if (firstRound)
								drawBody();
							bodyLighter.draw(myCanvas);

							// The shake step runs before drawHead, which skips its own finger-up
							// snapping while a shake is active.
							updateHeadByShaking();

							drawHead();

						}
					} finally {
						if (myCanvas != null) {
							myHolder.unlockCanvasAndPost(myCanvas);
						}
					}

					firstRound = false;
				}
			}
		}

		private void turnOnOrOffFlashlight(){
			try {
				if (USE_FLASHLIGHT){
					if (flameIsOn){
						turnOnFlash();
					}
					else {
						turnOffFlash();
					}
				}
			} catch (Exception ignore) {
			}
		}

		public void onPause() {
			// Stopping the loop and joining the thread before releasing the camera keeps the
			// render thread from touching a released camera.
			isThatOk = false;
			firstRound=true;
			try {
				myThread.join();

			} catch (Exception e) {
			}
			myThread = null;
			try {
				// Any failure releasing the camera is swallowed, and isFlashOn stays as it was.
				if (USE_FLASHLIGHT) {
					camera.stopPreview();
					camera.release();
					camera = null;
					isFlashOn = false;

				}
			} catch (Exception e) {
			}

		}

		public void onResume() {
			// A new thread is created on each resume because a finished Thread cannot be
			// restarted.
			isThatOk = true;
			myThread = new Thread(this);
			myThread.start();
			try {
				if (USE_FLASHLIGHT) {

					getCamera();
					turnOnOrOffFlashlight();
				}
			} catch (Exception e) {
			}
		}

		// stopped flash
		private void turnOffFlash() {
			if (isFlashOn && USE_FLASHLIGHT) {
				// Both camera and params must have been set by getCamera. Otherwise the torch
				// state is left as it is.
				if (camera == null || params == null) {
					return;
				}
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.stopPreview();
				isFlashOn = false;
			}
		}

		private void turnOnFlash() {
			if (!isFlashOn && USE_FLASHLIGHT) {
				if (camera == null || params == null) {
					return;
				}

				// The torch is lit by switching to torch mode and starting the preview.
				// turnOffFlash reverses both steps.
				params = camera.getParameters();

				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.startPreview();
				isFlashOn = true;

			}
		}

		private void getCamera() { // Camera.open() throws RuntimeException when the camera is unavailable
			// The camera is opened once and kept until onPause releases it and sets it to null.
			if (camera == null) {
				try{
					camera = Camera.open();
					params = camera.getParameters();

				}catch (RuntimeException e){


				}
			}

		}

		// moves the head towards closed or half-opened state after a shake
		private void updateHeadByShaking() {
			if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
					.getBoolean("shake",false)){
				// Example from a closed lid: the angle drops by 14 per frame until the next step
				// would pass -90, then stops at -90 and ends the shake. With the finger up,
				// drawHead then sees -90 and snaps the lid fully open.
				if (shaken)
					if (wasItOpenedWhenShaked){
						if (headOpenedAngle+TOP_FALLING_SPEED<=0){
							headOpenedAngle += TOP_FALLING_SPEED;
						}
						else {
							headOpenedAngle=0;
							shaken = false;
						}
					}
					else {
						if (headOpenedAngle-TOP_FALLING_SPEED >= CLOSING_WHEN_HEAD_GETS_DEGREE){
							headOpenedAngle -= TOP_FALLING_SPEED;
						}
						else {
							headOpenedAngle=CLOSING_WHEN_HEAD_GETS_DEGREE;
							shaken = false;
						}
					}
			}
		}

		/**
		 * The lid starts closed. headIsOpened and headIsClosed are true only at exactly -150 and
		 * 0.
		 */
		private boolean headIsClosed = true,
				headIsOpened=false,
				shaken=false,
				wasItOpenedWhenShaked=false;

		public void setCanIMakeSound(boolean canI) {
			canIMakeSound = canI;
		}

		public int getSHAKE_INSENSITIVITY() {
			return SHAKE_INSENSITIVITY;
		}

		private boolean ifWeTakeOffFinger = true, flameIsOn = false;// for
		// animation
		private boolean canIDrawLight = false;

		private boolean isThatOk = false;

		private Drawable lightLighter;
		private Drawable headLighter;
		private Drawable circleLighter;
		private Drawable flameLighter;
		private Drawable bodyLighter;
		// decreasing flame height when flame stays on side degrees*this
		private final double DECREASING_FLAME_HEIGHT_WHEN_TILTED = 0.0036;
		float temporary;
		private Canvas myCanvas = null;

		private int roundLightKeeping;
		/**
		 * The number of non-forward wheel updates that still show the spark.
		 */
		private final int KEEP_LIGHT_FOR_ROUNDS = 10;
		private final int LIGHT_TRANSPARENCY = 190;

		private final int LIGHT_FIELD_PROC_OF_HEIGHT = 25;
		private final int MAX_FLAME_TILT = 14;// for side tilting

		private double currentFlameHeight = 60, flameTiltInDegrees = 0,
				curFlameTiltInDegrees = 0;
		private boolean currentlyDecreesFlameHeight = true;

		private final int HEAD_HEIGHT = 32;
		/**
		 * Angles are negative when open. At -90 the finger-up snapping switches direction, and the
		 * flame stays lit only below -80.
		 */
		private final int MAX_DEGRRES_TOP_OPENED = -150;
		private final int TOP_FALLING_SPEED = 14;
		private final int CLOSING_WHEN_HEAD_GETS_DEGREE = -90;

		// sleep time of thread - the more - the thread is slower to refresh
		private int RUNNING_SLEEP_TIME = 15;// ms
		/**
		 * Wheel bounds are recalculated in every drawCircle call and read by the touch hit test.
		 */
		private int circleCenterX, circleCenterY, circleLeftX, circleLeftY,
				circleRightX, circleRightY;
		private final int CIRCLE_LAUNCH_FLAME_INSENSITIVITY = 5;
		private final int CATCHING_CIRCLE_BEYOND_IMAGE = 8;

		private int flameLeftX, flameLeftY, flameRightX, flameRightY;

		/**
		 * Flame width and base height are percentages of the screen height, not of the lighter.
		 */
		private double FLAME_WIDTH_IN_PROC_OF_HEIGHT = 18, // for flame
		// rectangle
		// bounds
		FLAME_HEIGHT_IN_PROC_OF_HEIGHT = 60, // that depend on flame
		// height
		FLAME_HEIGHT_SPEED_CHANGING = 0.3,// for flame animation +
		// changing of degree of fire
		FLAME_HEIGHT_MAX_CHANGE = 0.3;

		private final double FLAME_DENSITY_SLOW = 1.4;
		private final double FLAME_DENSITY_FAST = 0.3;

		private Thread myThread = null;
		private int headLeftX, headLeftY, headRightX, headRightY;

		private float devWidth, devHeight;

		/**
		 * Compared against the filtered acceleration in the activity's sensor listener.
		 */
		private final int SHAKE_INSENSITIVITY = 8;
		private final int LIGHTER_SIZE = 60;
		private final int LIGHTER_DISTANCE_FROM_FLOOR = 0;//%
		private double lighterWidth, lighterHeight;
		private float lighterLeftX, lighterLeftY, lighterRightX, lighterRightY;
		// proportion of width to height
		private final int PROPORTION_WIDTH_TO_HEIGHT = 75;

		private SurfaceHolder myHolder;

		/**
		 * The lid angle in degrees. It ranges from 0 (closed) to -150 (fully open) and is changed
		 * by drags, snapping and shakes.
		 */
		private double headOpenedAngle = 0;
	}
}
