/*
 * Shows one partners gold ad, picked at random, over the full screen. It closes after
 * Constants.kTimeFullScreenAd milliseconds or when the close button is pressed. Both paths go
 * through close, which returns RESULT_OK with kScreenAdActivityFinished as the data URI, and
 * RootActivity answers that by opening Home. Back presses are ignored.
 */
package ch.belletro.tdr.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.singelton.Manager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class ScreenAdActivity extends Activity{
	
	private Context context;
	
	/**
	 * closeHandler and closeHandlerRunnable are kept as fields so the pending auto close can be
	 * removed by the close button and in onDestroy.
	 */
	private Handler closeHandler;
	private Runnable closeHandlerRunnable;
	
	private ImageView screenAdImageView;
	private ImageButton closeButton;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_ad);
        
		context= this;
        
        // auto close after 10 sec
        closeHandler = new Handler();
       	closeHandlerRunnable = new Runnable() {   
       		public void run() {   
       			close();
       		}   
       	};      
        // Posted before initView, so the timer closes the screen even when no ad is found and no
        // image is loaded.
        closeHandler.postDelayed(closeHandlerRunnable, Constants.kTimeFullScreenAd);
        
        initView();
        
    }
    
    private void initView(){
    	
    	screenAdImageView = findViewById(R.id.screenAdImageView);
        
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
        	@Override
		    public void onClick(View v) {
		    	// Removing the timer first keeps close from running again after the button has
		    	// already finished the activity.
		    	closeHandler.removeCallbacks(closeHandlerRunnable);
		    	close();
		    }
		});
        
        
        // Copies the partners gold list before picking. An empty list skips loading, leaving the
        // image view as the layout defines it.
        ArrayList<GenericShort> genericShortAdList= new ArrayList<GenericShort>();
        
        for (GenericShort genericShort: Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray) {
        	genericShortAdList.add(genericShort);
        }
        
        if(genericShortAdList.size()>0){
        	
        	Random r = new Random();
    		// nextInt(size) returns 0 to size-1, so with three ads the index is 0, 1 or 2.
    		GenericShort genericShortAd= genericShortAdList.get( r.nextInt(genericShortAdList.size()) );
    		
    		if(genericShortAd!=null){
    			
    			// replace the file name of the thumbnail url by the full screen image name
    			int index= genericShortAd.thumbnailUrl.lastIndexOf("/");
    			// Replaces everything after the last slash with 640x960.png; StringBuilder cuts an
    			// end past the length down to the length. For example, a/b/logo.png becomes
    			// a/b/640x960.png.
    			String logoImageUrl= new StringBuilder(genericShortAd.thumbnailUrl).replace(index+1, genericShortAd.thumbnailUrl.length()+index, "640x960.png").toString();
    			
                // The placeholder shows while loading and on failure. fit and centerCrop scale the
                // image to fill the view, cropping the overflow.
                Picasso.with(context).load(logoImageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).fit().centerCrop().into(screenAdImageView);
                
        	}
    	
    	}
        
    }
	
    @Override
    public void onBackPressed() {
    	// block back button
    }
    
    private void close(){

		Intent data = new Intent();
		data.setData(Uri.parse(Constants.kScreenAdActivityFinished));
		setResult(RESULT_OK, data);
		finish();

    }

    @Override
    protected void onDestroy() {
    	// A pending auto close must not run on, or keep, a destroyed screen.
    	closeHandler.removeCallbacks(closeHandlerRunnable);
    	super.onDestroy();
    }

}
