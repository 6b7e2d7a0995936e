/*
 * Settings screen that receives the current options as intent extras, mirrors them into hole-style
 * buttons, checkboxes and sound radio buttons, and hands the user's choices back as an activity
 * result. The hole buttons store the chosen style in holeStyleIndex, while every other option is
 * read back from the views at save time. Save, clear and back each finish the activity: save
 * returns every option with CleanScreen false, clear returns only CleanScreen true, and back
 * returns RESULT_CANCELED with no data. A banner ad is loaded into the bottom layout, and the
 * loading image and progress bar are hidden when the ad arrives, when it fails, or after ten
 * seconds.
 */
package com.soltaro.screencracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class CrackerSettings extends Activity implements AdListener
{
	/**
	 * Selected hole style, 0 to 2, set only by the hole button handlers and copied into the result
	 * by saveBtnPress; an out-of-range value from the extras is returned unchanged on save.
	 */
	private int holeStyleIndex = 0;
	/**
	 * Created on the UI thread, so dismissLoading also runs there and may change views.
	 */
	private Handler mHandler = new Handler();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.settings);
		
		setTitle("Screen Cracker Control Panel");
		
        //Read defaults
		int soundEffectIndex = 0;
		Bundle extras = getIntent().getExtras();  
		boolean soundEffectEnable = false;
		boolean lockScreen = false;
		boolean fullScreenCrack = false;
	    if(extras !=null)
	    {
	    	holeStyleIndex = extras.getInt("HoleStyle", 0);
	    	soundEffectEnable = extras.getBoolean("SoundEffectEnable", false);
	    	lockScreen = extras.getBoolean("LockScreen", false);
	    	soundEffectIndex = extras.getInt("SoundEffect", 0);
	    	fullScreenCrack = extras.getBoolean("FullScreenCrack", false);
	    }
		
		//Reset the buttons
	    resetHoleImageButton();
		
		//Hole style buttons
		switch(holeStyleIndex)
		{
			case 0:
				// Passing null works because the press handlers never read their View argument.
				holeBtn0Press(null);
				break;
			case 1:
				holeBtn1Press(null);
				break;
			case 2:
				holeBtn2Press(null);
				break;
			default:
				break;
		}
		
		 
        //Sound  checkbox
        CheckBox soundEffectChk = (CheckBox) findViewById(R.id.soundEffectEnable);
        soundEffectChk.setChecked(soundEffectEnable);
        
        //Sound effect radio buttons
		if(soundEffectEnable) 
		{
	        // Only with sound enabled is the stored index turned into a checked button, for
	        // example SoundEffect 2 checks soundEffect3.
	        switch(soundEffectIndex)
	        {
	    		case 0:
	    			RadioButton soundEffectBtn = (RadioButton) findViewById(R.id.soundEffect1);
	    			soundEffectBtn.setChecked(true);
	    			break;
	    		case 1:
	    			RadioButton soundEffectBtn1 = (RadioButton) findViewById(R.id.soundEffect2);
	    			soundEffectBtn1.setChecked(true);
	    			break;
	    		case 2:
	    			RadioButton soundEffectBtn2 = (RadioButton) findViewById(R.id.soundEffect3);
	    			soundEffectBtn2.setChecked(true);
	    			break;
	    		default:
	    			break;
	        }
		}
		else
		{
			// With sound off the buttons are hidden and none is checked, so saveBtnPress then
			// reports SoundEffect 0.
			RadioButton soundEffectBtn = (RadioButton) findViewById(R.id.soundEffect1);
			soundEffectBtn.setVisibility(LinearLayout.GONE);
			RadioButton soundEffectBtn1 = (RadioButton) findViewById(R.id.soundEffect2);
			soundEffectBtn1.setVisibility(LinearLayout.GONE);
			RadioButton soundEffectBtn2 = (RadioButton) findViewById(R.id.soundEffect3);
			soundEffectBtn2.setVisibility(LinearLayout.GONE);
		}
		
		
		CheckBox lockChk = (CheckBox) findViewById(R.id.lockScreen);
		lockChk.setChecked(lockScreen);    
		
		CheckBox fullScreenChk = (CheckBox) findViewById(R.id.fullScreenCrack);
		fullScreenChk.setChecked(fullScreenCrack);    
		
		// Create the ad view
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Add the ad view to your activity layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.SettingsBottomLayout);	
		layout.addView(adView, 0);
		adView.setAdListener(this);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());	
		// Hides the loading overlay even if neither ad callback fires; if a callback already hid
		// it, this just sets GONE again.
		mHandler.postDelayed(dismissLoading, 10000);  //Dismiss the loading image after 10 seconds
	}
	
	private Runnable dismissLoading = new Runnable() {
		public void run() {
			ImageButton settLoading = (ImageButton) findViewById(R.id.settLoading);
			settLoading.setVisibility(LinearLayout.GONE);
			
			ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
			loadingIndicator.setVisibility(LinearLayout.GONE);
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backBtnPress(null);
		}		
		// Every key-up is consumed, not only back, so other keys released here do nothing.
		return true;
	}
	
	/**
	 * Turning sound on re-checks the first effect, replacing any earlier choice; turning it off
	 * only hides the buttons, so their checked state is still saved alongside SoundEffectEnable
	 * false.
	 */
	public void soundEffectEnableBtnPress(View view)
	{
		CheckBox soundEffectChk = (CheckBox) findViewById(R.id.soundEffectEnable);
		boolean soundEffectEnable = soundEffectChk.isChecked();		
		if(soundEffectEnable) 
		{
			RadioButton soundEffectBtn = (RadioButton) findViewById(R.id.soundEffect1);
			soundEffectBtn.setVisibility(LinearLayout.VISIBLE);
			RadioButton soundEffectBtn1 = (RadioButton) findViewById(R.id.soundEffect2);
			soundEffectBtn1.setVisibility(LinearLayout.VISIBLE);
			RadioButton soundEffectBtn2 = (RadioButton) findViewById(R.id.soundEffect3);
			soundEffectBtn2.setVisibility(LinearLayout.VISIBLE);
			
			soundEffectBtn.setChecked(true);
		}
		else
		{
			RadioButton soundEffectBtn = (RadioButton) findViewById(R.id.soundEffect1);
			soundEffectBtn.setVisibility(LinearLayout.GONE);
			RadioButton soundEffectBtn1 = (RadioButton) findViewById(R.id.soundEffect2);
			soundEffectBtn1.setVisibility(LinearLayout.GONE);
			RadioButton soundEffectBtn2 = (RadioButton) findViewById(R.id.soundEffect3);
			soundEffectBtn2.setVisibility(LinearLayout.GONE);
		}
	}
	
	public void holeBtn0Press(View view)
	{
		// Clearing all three first keeps exactly one button highlighted after the selected
		// drawable is set below.
		resetHoleImageButton();
		ImageButton holeBtn = (ImageButton) findViewById(R.id.holeBtn0);
		holeBtn.setImageResource(R.drawable.hole0btnbgsel);
		holeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holeStyleIndex = 0;
	}
	public void holeBtn1Press(View view)
	{
		resetHoleImageButton();
		ImageButton holeBtn = (ImageButton) findViewById(R.id.holeBtn1);
		holeBtn.setImageResource(R.drawable.hole1btnbgsel);
		holeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holeStyleIndex = 1;
	}
	public void holeBtn2Press(View view)
	{
		resetHoleImageButton();
		ImageButton holeBtn = (ImageButton) findViewById(R.id.holeBtn2);
		holeBtn.setImageResource(R.drawable.hole2btnbgsel);
		holeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holeStyleIndex = 2;
	}
	
	public void backBtnPress(View view)
	{
		//Cancel the settings and go back without handling the settings
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
	public void clearBtnPress(View view)
	{
		Intent returnIntent = new Intent();
		// Only CleanScreen is sent, so the receiver wipes the screen and keeps its other settings.
		returnIntent.putExtra("CleanScreen", true);
		setResult(RESULT_OK,returnIntent); 
		finish();
	}
	
	public void saveBtnPress(View view)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("HoleStyle", holeStyleIndex);
		// Default for when no radio button is checked; each later check overwrites it, so with
		// soundEffect2 checked the result is 1.
		returnIntent.putExtra("SoundEffect", 0);
		
		RadioButton soundEffectBtn = (RadioButton) findViewById(R.id.soundEffect1);
		if(soundEffectBtn.isChecked()) 
		{
			returnIntent.putExtra("SoundEffect", 0);
		}
		RadioButton soundEffectBtn1 = (RadioButton) findViewById(R.id.soundEffect2);
		if(soundEffectBtn1.isChecked()) 
		{
			returnIntent.putExtra("SoundEffect", 1);
		}
		RadioButton soundEffectBtn2 = (RadioButton) findViewById(R.id.soundEffect3);
		if(soundEffectBtn2.isChecked()) 
		{
			returnIntent.putExtra("SoundEffect", 2);
		}
			
		// Sent explicitly because ScreenCracker reads a missing CleanScreen as true and would
		// clear instead of applying settings.
		returnIntent.putExtra("CleanScreen", false);
		returnIntent.putExtra("FullScreenCrack", ((CheckBox) findViewById(R.id.fullScreenCrack)).isChecked());
		returnIntent.putExtra("SoundEffectEnable", ((CheckBox) findViewById(R.id.soundEffectEnable)).isChecked());
		returnIntent.putExtra("LockScreen", ((CheckBox) findViewById(R.id.lockScreen)).isChecked());
		setResult(RESULT_OK,returnIntent); 
		finish();
	}
	
	/**
	 * Puts every hole button back to its unselected drawable; callers then highlight at most one.
	 */
	public void resetHoleImageButton()
	{
		ImageButton holeBtn = (ImageButton) findViewById(R.id.holeBtn0);
		holeBtn.setImageResource(R.drawable.hole0btnbg);
		holeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageButton holeBtn1 = (ImageButton) findViewById(R.id.holeBtn1);
		holeBtn1.setImageResource(R.drawable.hole1btnbg);
		holeBtn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageButton holeBtn2 = (ImageButton) findViewById(R.id.holeBtn2);
		holeBtn2.setImageResource(R.drawable.hole2btnbg);
		holeBtn2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public void onDismissScreen(Ad ad) {	
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// Same hiding as dismissLoading, so a failed ad does not leave the overlay up for the full
		// ten seconds.
		ImageButton settLoading = (ImageButton) findViewById(R.id.settLoading);
		settLoading.setVisibility(LinearLayout.GONE);
		ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
		loadingIndicator.setVisibility(LinearLayout.GONE);
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {			
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// A received ad hides the overlay at once, making the later dismissLoading run redundant
		// but harmless.
		ImageButton settLoading = (ImageButton) findViewById(R.id.settLoading);
		settLoading.setVisibility(LinearLayout.GONE);
		ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
		loadingIndicator.setVisibility(LinearLayout.GONE);
	}
}
