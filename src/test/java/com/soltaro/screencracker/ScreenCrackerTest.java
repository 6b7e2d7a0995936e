/*
 * Drives ScreenCracker and its CrackerSettings panel under Robolectric, checking touch cracks,
 * sound playback, the panel's controls and the results it hands back. Each test starts the
 * launcher activity in start(), then moves the main looper's clock with waitMs past the opening
 * five-second window, during which touches add no cracks. menu() presses the menu key and keeps
 * the intent ScreenCracker sent in the sent field. close() must then be called on that same panel
 * to deliver its result code and intent back, and save() does both around a series of clicks.
 */
package com.soltaro.screencracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreenCrackerTest {
	/**
	 * The activity under test, built fresh before every test by start().
	 */
	private ScreenCracker sc;
	/**
	 * Intent captured by the latest menu() call; close() replays it so that receiveResult matches
	 * the request ScreenCracker made.
	 */
	private Intent sent;

	/** Starts the activity that the manifest's launcher names, as Android does. */
	@Before
	public void start() {
		// Every media source reports a 1000 ms duration and no preparation delay, so a sound
		// started by a touch completes once the clock moves past one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher stops naming ScreenCracker, so the tests always
		// exercise the activity a user would open.
		assertEquals(ScreenCracker.class.getName(), launch.getComponent().getClassName());
		sc = Robolectric.buildActivity(ScreenCracker.class, launch).setup().get();
	}

	private static void waitMs(long ms) {
		// Runs the main-looper tasks that fall due within the span; this is how the timed
		// instruction panel and media playback move forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private RelativeLayout canvas() {
		return sc.findViewById(R.id.screencanvas);
	}

	private void touch(float x, float y) {
		// Down time and event time are both 0, with no meta state. The assertion requires the
		// activity to consume the touch even while it adds no crack, as the first test does at
		// time 0.
		assertTrue(sc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
	}

	private static void keyUp(Activity activity, int keyCode) {
		// Only a key-up event is sent, so these tests rely on the activity and the panel reacting
		// when the key is released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Presses the menu key and opens the panel from the intent that it sent. */
	private CrackerSettings menu() {
		keyUp(sc, KeyEvent.KEYCODE_MENU);
		// Takes the activity ScreenCracker started for a result after the menu key, and keeps its
		// intent so that close() can answer it.
		sent = shadowOf(sc).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CrackerSettings.class, sent).setup().get();
	}

	private static void click(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	/** Hands the finished panel's result back to ScreenCracker. */
	private void close(CrackerSettings cs) {
		assertTrue(cs.isFinishing());
		// receiveResult routes the panel's code and intent to ScreenCracker's result callback for
		// the request that sent matches.
		shadowOf(sc).receiveResult(sent, shadowOf(cs).getResultCode(), shadowOf(cs).getResultIntent());
	}

	private void save(int... ids) {
		CrackerSettings cs = menu();
		click(cs, ids);
		// Save is clicked after the chosen ids, so the result reflects them. Each click toggles a
		// box relative to the settings the panel opened with.
		click(cs, R.id.SaveBtn);
		close(cs);
	}

	private static int image(ImageView view) {
		// Compares drawables by the resource id they were created from, not by pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private void assertCrack(int index, int drawable, int size, int x, int y) {
		ImageView crack = (ImageView) canvas().getChildAt(index);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crack.getLayoutParams();
		assertEquals(drawable, image(crack));
		assertEquals(size, params.width);
		assertEquals(size, params.height);
		// A crack is centred on the touch: for style 1, size 150 at (300, 400) gives a left margin
		// of 225 and a top margin of 325.
		assertEquals(x - size / 2, params.leftMargin);
		assertEquals(y - size / 2, params.topMargin);
	}

	private static void assertHoleButtons(CrackerSettings cs, int... images) {
		// Images are given in button order 0, 1, 2; at most one of them is expected to be a sel
		// background.
		int[] ids = {R.id.holeBtn0, R.id.holeBtn1, R.id.holeBtn2};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(images[i], image(cs.findViewById(ids[i])));
		}
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void assertSoundsShown(CrackerSettings cs, int visibility) {
		for (int id : new int[] {R.id.soundEffect1, R.id.soundEffect2, R.id.soundEffect3}) {
			assertEquals(visibility, visibility(cs, id));
		}
	}

	private static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void startShowsInstructionsFullScreenAndIgnoresTouchesFor5Seconds() {
		assertTrue(sc.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((sc.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, visibility(sc, R.id.instrPanel));
		touch(100, 100);
		// 4800 ms is still inside the five-second window, so the second touch also adds nothing.
		// Another 200 ms reaches 5000, which hides the panel.
		waitMs(4800);
		touch(100, 100);
		assertEquals(0, canvas().getChildCount());
		waitMs(200);
		assertEquals(View.GONE, visibility(sc, R.id.instrPanel));
		touch(100, 100);
		assertEquals(1, canvas().getChildCount());
	}

	@Test
	public void touchesAddCracksCentredOnThem() {
		waitMs(5000);
		touch(300, 400);
		touch(10, 20);
		assertEquals(2, canvas().getChildCount());
		// The default style 0 draws hole0 at 100 pixels square.
		assertCrack(0, R.drawable.hole0, 100, 300, 400);
		assertCrack(1, R.drawable.hole0, 100, 10, 20);
	}

	@Test
	public void touchRestartsTheChosenSound() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		waitMs(5000);
		// Enabling sound and picking the third effect makes ScreenCracker create a player for
		// R.raw.sound3, and the last player created is the one in use.
		save(R.id.soundEffectEnable, R.id.soundEffect3);
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(R.raw.sound3, player.getSourceResId());
		touch(50, 50);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// With the 1000 ms duration, 2000 ms of clock reaches completion. The second touch must
		// restart that same player, and each touch still adds a crack.
		waitMs(2000);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
		touch(50, 50);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(2, canvas().getChildCount());
	}

	@Test
	public void menuKeyOpensPanelWithCurrentSettings() {
		waitMs(5000);
		save(R.id.holeBtn1, R.id.soundEffectEnable, R.id.soundEffect2, R.id.fullScreenCrack);
		menu();
		assertEquals(CrackerSettings.class.getName(), sent.getComponent().getClassName());
		// Indexes are zero-based: holeBtn1 sends 1, and soundEffect2 sends 1.
		assertEquals(1, sent.getIntExtra("HoleStyle", -1));
		assertTrue(sent.getBooleanExtra("SoundEffectEnable", false));
		assertEquals(1, sent.getIntExtra("SoundEffect", -1));
		// Reads the raw extra, so the test fails unless LockScreen is present as an explicit false
		// rather than a default.
		assertEquals(Boolean.FALSE, sent.getExtras().get("LockScreen"));
		assertTrue(sent.getBooleanExtra("FullScreenCrack", false));
	}

	@Test
	public void panelShowsTheSettingsItIsGiven() {
		CrackerSettings cs = menu();
		assertEquals("Screen Cracker Control Panel", cs.getTitle().toString());
		assertSoundsShown(cs, View.GONE);
		// A panel opened before the five-second window ends shows the lock box checked.
		assertTrue(checked(cs, R.id.lockScreen));
		click(cs, R.id.backBtn);
		close(cs);
		waitMs(5000);
		save(R.id.holeBtn2, R.id.soundEffectEnable, R.id.soundEffect2, R.id.fullScreenCrack);
		cs = menu();
		// After the window has passed and style 2 was saved, only holeBtn2 shows its sel
		// background.
		assertHoleButtons(cs, R.drawable.hole0btnbg, R.drawable.hole1btnbg, R.drawable.hole2btnbgsel);
		assertTrue(checked(cs, R.id.soundEffectEnable));
		assertSoundsShown(cs, View.VISIBLE);
		assertTrue(checked(cs, R.id.soundEffect2));
		assertTrue(!checked(cs, R.id.lockScreen) && checked(cs, R.id.fullScreenCrack));
	}

	@Test
	public void holeButtonHighlightsItAloneAndChoosesItsStyle() {
		waitMs(5000);
		CrackerSettings cs = menu();
		assertEquals(R.drawable.hole0btnbgsel, image(cs.findViewById(R.id.holeBtn0)));
		click(cs, R.id.holeBtn1);
		assertHoleButtons(cs, R.drawable.hole0btnbg, R.drawable.hole1btnbgsel, R.drawable.hole2btnbg);
		click(cs, R.id.SaveBtn);
		close(cs);
		touch(300, 400);
		// Style 1 draws hole1 at 150 pixels.
		assertCrack(0, R.drawable.hole1, 150, 300, 400);
	}

	@Test
	public void soundCheckboxShowsSoundsWithTheFirstChosenAndSaveKeepsTheChoice() {
		CrackerSettings cs = menu();
		click(cs, R.id.soundEffectEnable);
		assertSoundsShown(cs, View.VISIBLE);
		assertTrue(checked(cs, R.id.soundEffect1));
		// soundEffect3 is chosen before sound is turned off, so the result carries index 2 with
		// the enable flag false.
		click(cs, R.id.soundEffect3, R.id.soundEffectEnable);
		assertSoundsShown(cs, View.GONE);
		click(cs, R.id.SaveBtn);
		Intent result = shadowOf(cs).getResultIntent();
		assertEquals(Boolean.FALSE, result.getExtras().get("SoundEffectEnable"));
		assertEquals(2, result.getIntExtra("SoundEffect", -1));
	}

	@Test
	public void saveAppliesStyleLockAndBackground() {
		waitMs(5000);
		// Lock and full-screen crack are toggled on here. The second save toggles them off again
		// because each panel opens with the current values.
		save(R.id.holeBtn2, R.id.lockScreen, R.id.fullScreenCrack);
		ImageView background = sc.findViewById(R.id.mainBackground);
		assertEquals(R.drawable.fullscreen_crack, image(background));
		touch(300, 400);
		// With the lock on, touches add no crack.
		assertEquals(0, canvas().getChildCount());
		save(R.id.lockScreen, R.id.fullScreenCrack);
		// With full-screen crack off, the background is left as a BitmapDrawable holding no
		// bitmap.
		assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
		touch(300, 400);
		assertCrack(0, R.drawable.hole2, 200, 300, 400);
	}

	@Test
	public void styleOutsideTheButtonsHighlightsNoneAndIsDrawnLikeStyle0() {
		waitMs(5000);
		menu();
		// Rebuilds the panel with a HoleStyle of 7, which matches no button.
		CrackerSettings cs = Robolectric.buildActivity(CrackerSettings.class,
				new Intent(sent).putExtra("HoleStyle", 7)).setup().get();
		assertHoleButtons(cs, R.drawable.hole0btnbg, R.drawable.hole1btnbg, R.drawable.hole2btnbg);
		click(cs, R.id.SaveBtn);
		// The out-of-range style passes through the panel unchanged.
		assertEquals(7, shadowOf(cs).getResultIntent().getIntExtra("HoleStyle", -1));
		close(cs);
		touch(300, 400);
		// ScreenCracker draws the unknown style like style 0: hole0 at 100 pixels.
		assertCrack(0, R.drawable.hole0, 100, 300, 400);
	}

	@Test
	public void clearRemovesCracksAndKeepsTheOtherSettings() {
		waitMs(5000);
		save(R.id.holeBtn2);
		touch(300, 400);
		touch(500, 500);
		CrackerSettings cs = menu();
		// Clear ends the panel with a result that empties the canvas but leaves style 2 in force.
		click(cs, R.id.ClearBtn);
		close(cs);
		assertEquals(0, canvas().getChildCount());
		touch(300, 400);
		assertCrack(0, R.drawable.hole2, 200, 300, 400);
	}

	@Test
	public void backButtonAndKeyCancelAndRestoreTheLockStateFromBefore() {
		// The panel opens before the window ends, and the wait lets the window expire while the
		// panel is still up.
		CrackerSettings cs = menu();
		waitMs(5000);
		click(cs, R.id.holeBtn2);
		keyUp(cs, KeyEvent.KEYCODE_BACK);
		// The back key cancels, so the holeBtn2 click is dropped and the next crack is drawn in
		// style 0.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cs).getResultCode());
		close(cs);
		touch(300, 400);
		assertCrack(0, R.drawable.hole0, 100, 300, 400);
		save(R.id.lockScreen);
		cs = menu();
		click(cs, R.id.holeBtn2, R.id.backBtn);
		close(cs);
		touch(300, 400);
		// After the lock was saved, a cancelled panel leaves it on, so the crack count stays at
		// one.
		assertEquals(1, canvas().getChildCount());
	}

	@Test
	public void panelPutsTheBannerFirstAndHidesLoadingWhenTheAdAnswers() {
		CrackerSettings cs = menu();
		// The AdView here posts onFailedToReceiveAd to the main looper once loadAd returns; idle()
		// runs that callback so the panel can hide both loading views.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout bottom = cs.findViewById(R.id.SettingsBottomLayout);
		// The banner is inserted as the first child of the bottom layout.
		assertTrue(bottom.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, visibility(cs, R.id.settLoading));
		assertEquals(View.GONE, visibility(cs, R.id.loadingIndicator));
	}
}
