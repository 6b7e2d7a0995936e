package com.soltaro.screencracker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Full-screen activity that draws a crack image wherever the screen is touched. The menu key opens
 * CrackerSettings, and its result changes the style, sound, lock and background.
 */
public class ScreenCracker extends Activity {
	static final int CRACKERSETTINGS_REQUEST = 0;  
	private int holeStyleIndex = 0;
	private boolean soundEffectEnable = false;
	private MediaPlayer mp;
	private int soundEffectIndex = 0;
	private boolean prelockScreen = false;
	/**
	 * Starts locked so touches are ignored while the instruction panel shows.
	 * dismissInstructionImage unlocks it after 5 seconds.
	 */
	private boolean lockScreen = true;
	private boolean fullScreenCrack = false;
	private Handler mHandler = new Handler();
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Hide title bar and go fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //Layout
        setContentView(R.layout.main);      
		//Sound MP
        mp = MediaPlayer.create(getBaseContext(), R.raw.sound1);
        
        //Dismiss the instruction panel after 5 seconds
        mHandler.postDelayed(dismissInstructionImage, 5000);
    }
    
    private Runnable dismissInstructionImage = new Runnable() {
        public void run() {
        	ImageView instrPanel = (ImageView) findViewById(R.id.instrPanel);
            instrPanel.setVisibility(LinearLayout.GONE);
            lockScreen = false;
            prelockScreen = false;
        }
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	//Handle the touch down event
    	if(!lockScreen && event.getAction() == MotionEvent.ACTION_DOWN) 
    	{
    		//Sound Effect
    		if(soundEffectEnable)
    		{
    			//Sound Effect            
    			mp.stop();
    	        // A stopped MediaPlayer must be prepared again before start. Each touch therefore
    	        // restarts the sound from the beginning and cuts off any sound still playing.
    	        // Failures are only logged, and the crack is drawn anyway.
    	        try 
    	        {
    	            mp.prepare();
    	            mp.start();
    	        } 
    	        catch (IllegalStateException e1) 
    	        {
    	            e1.printStackTrace();
    	        } 
    	        catch (IOException e1) 
    	        {
    	            e1.printStackTrace();
    	        }
    		}
     
            //Draw crack in the position where the screen is touched.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.screencanvas);            
            ImageView iv = new ImageView(this);              
            RelativeLayout.LayoutParams params;
            
            //Select the crack image by the chosen hole style
            switch (holeStyleIndex)
            {
            	case 0:
            		iv.setImageResource(R.drawable.hole0);
            		// The view is centred on the touch point: a tap at (300, 400) gives margins
            		// 250 and 350. Near an edge the margins go negative and the image is clipped.
            		params= new RelativeLayout.LayoutParams(100, 100);
            		params.leftMargin = (int) event.getX() - 50;
                    params.topMargin = (int) event.getY() - 50;
                    break;
            	case 1:
            		iv.setImageResource(R.drawable.hole1);
            		params= new RelativeLayout.LayoutParams(150, 150);
            		params.leftMargin = (int) event.getX() - 75;
                    params.topMargin = (int) event.getY() - 75;
                    break;
            	case 2:
            		iv.setImageResource(R.drawable.hole2);
            		params= new RelativeLayout.LayoutParams(200, 200);
            		params.leftMargin = (int) event.getX() - 100;
                    params.topMargin = (int) event.getY() - 100;
                    break;
            	// Unknown styles are drawn like style 0.
            	default:
            		iv.setImageResource(R.drawable.hole0);
            		params= new RelativeLayout.LayoutParams(100, 100);
            		params.leftMargin = (int) event.getX() - 50;
                    params.topMargin = (int) event.getY() - 50;
                    break;              		
            }
           
            // Every touch adds another view. They stay until a CleanScreen result removes them
            // all.
            rl.addView(iv, params);
                        
    	}
        // All touch events are consumed, whether the screen is locked or not.
        return true;
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//Handle the cracker settings
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
	        //Bring up the panel to modify settings
			Intent settInt = new Intent(this, CrackerSettings.class);
			settInt.putExtra("HoleStyle", holeStyleIndex);
			settInt.putExtra("SoundEffectEnable", soundEffectEnable);
			settInt.putExtra("SoundEffect", soundEffectIndex);
			settInt.putExtra("LockScreen", lockScreen);
			settInt.putExtra("FullScreenCrack", fullScreenCrack);
			
			startActivityForResult(settInt, CRACKERSETTINGS_REQUEST);  
			// Saved so that onActivityResult can restore the lock state from before the panel
			// opened, including after a cancel. dismissInstructionImage clears it when it unlocks.
			prelockScreen = lockScreen;
		}	
		return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		  
	    //Restore the lock state from before the settings were opened
		lockScreen = prelockScreen;
		
	    //Check which request we're responding to  
	    if (requestCode == CRACKERSETTINGS_REQUEST) {  
	        // Make sure the request was successful  
	        if (resultCode == RESULT_OK) {  
            	// A result without CleanScreen counts as a request to clean the screen.
            	if(data.getBooleanExtra("CleanScreen", true)) 
        		{
            		//Clean the screen
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.screencanvas);
                    rl.removeAllViews();
        		}
        		else
        		{
        			//Change the cracking pattern  
        			holeStyleIndex = data.getIntExtra("HoleStyle", 0);
        			//Sound effect
        			soundEffectEnable = data.getBooleanExtra("SoundEffectEnable", false);
        			soundEffectIndex = data.getIntExtra("SoundEffect", 0);
        			// The old player is released and a new one is created for the chosen sound.
        			// Indexes outside 0-2 fall back to sound1.
        			mp.release();
        			switch(soundEffectIndex) 
        			{
        				case 0:
        					mp = MediaPlayer.create(getBaseContext(), R.raw.sound1);
        	        		break;
        				case 1:
        					mp = MediaPlayer.create(getBaseContext(), R.raw.sound2);
        	        		break;
        				case 2:
        					mp = MediaPlayer.create(getBaseContext(), R.raw.sound3);
        	        		break;
        				default:
        					mp = MediaPlayer.create(getBaseContext(), R.raw.sound1);
        	        		break;
        			}
        			
        			// After a save, this replaces the lock state just restored from prelockScreen.
        			lockScreen = data.getBooleanExtra("LockScreen", false);
        			fullScreenCrack = data.getBooleanExtra("FullScreenCrack", false);
        			
        			//Show the full screen crack or clear the background
        			ImageView mb = (ImageView) findViewById(R.id.mainBackground);
        	        if(fullScreenCrack) 
        	        {
        	        	mb.setImageResource(R.drawable.fullscreen_crack);
        	        }
        	        else
        	        {
        	        	// Passing null clears the background image.
        	        	mb.setImageBitmap(null);     
        	        }
        		}
	        }  
	    }  
	}  

	@Override
	protected void onDestroy() {
		mp.release();
		super.onDestroy();
	}
}
