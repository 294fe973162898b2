/*
 * Shows a title, an optional header logo and a text, either as plain text or as HTML in a WebView,
 * all read from the launching Intent's extras. When animationPreviousRect is passed, the screen
 * grows from that rectangle to full size on open and shrinks back into it on back before
 * finishing. Otherwise it appears and closes at once. Closing returns RESULT_OK with
 * kSimpleTextActivityFinished as the data URI.
 */
package ch.belletro.tdr.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.singelton.Manager;
import ch.belletro.tdr.util.BitmapScreenShot;

public class SimpleTextActivity extends Activity{
	
	private Context context;
	
	private RelativeLayout screenView;
	private ImageView screenImageView;
	private ImageView screenBackgroundImageView;
	
	private TextView titleTextView;
	private String title;
	private int headerLogoResource;
	private ImageView headerLogoImageView;
	
	private TextView textView;
	private String text;
	private WebView webView;
	private Boolean useWeb;
	
	/**
	 * Read as x, y, width and height at indexes 0 to 3 by the scale and translation math in
	 * initView. Null means no open or close animation.
	 */
	private int[] animationPreviousRect= null;
	
	private Bitmap screenBackgroundBitmap;
	
	/**
	 * scaleX, scaleY, translateX and translateY are set once in initView and reused by
	 * onBackPressed to animate back to the starting rectangle.
	 */
	float scaleX;
	float scaleY;
	float translateX;
	float translateY;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_text);
        
		context= this;
					
		// read input extra param
		Intent intent = getIntent();
		title= intent.getExtras().getString("title");
		// 0 is the default when the extra is absent. initView then hides the logo view.
		headerLogoResource= intent.getIntExtra("headerLogo",0);
		text= intent.getExtras().getString("text");
		useWeb= intent.getExtras().getBoolean("useWeb");
		animationPreviousRect= intent.getIntArrayExtra("animationPreviousRect");
		// The background bitmap comes from the BitmapScreenShot shared instance only when the
		// caller sets this flag. Otherwise screenBackgroundImageView keeps what the layout gives
		// it.
		if(intent.getBooleanExtra("useBitmapScreenShot", false)){
			screenBackgroundBitmap= BitmapScreenShot.sharedInstance().bitmap;
		}else{
			screenBackgroundBitmap= null;
		}

        initView();
        
    }
    
    
    private void initView(){
    	
    	screenView = findViewById(R.id.screenView);
    	// Kept invisible until the starting transform and zero alpha are applied, so the full-size
    	// view is not shown before the animation begins.
    	screenView.setVisibility(View.INVISIBLE);
    	
        screenImageView = findViewById(R.id.screenImageView);
        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
        
		screenBackgroundImageView = findViewById(R.id.screenBackgroundImageView);
		if(screenBackgroundBitmap!=null){
			screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
		}
        
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/BebasNeue.otf"));
        titleTextView.setText(title);
        
        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        headerLogoImageView.setImageResource(headerLogoResource);
        // GONE takes the view out of the layout, so an absent logo leaves no empty space.
        if(headerLogoResource==0){
        	headerLogoImageView.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.textView);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/CenturyGothic.ttf"));
        textView.setText(text);
        
        webView = findViewById(R.id.webView);
        
        if(useWeb){
        	
            textView.setVisibility(View.GONE);
            
        	webView.getSettings().setJavaScriptEnabled(true);
        	webView.loadDataWithBaseURL("file:///android_res/raw/", text, "text/html", "utf-8", null);

        }else{
        	webView.setVisibility(View.GONE);
        }
        
		if(animationPreviousRect!=null){
		
			// get real screen width and height
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			float screenWidth = size.x;
			float screenHeight = size.y;

			// Example on a 1080x1920 screen with rect {100, 200, 270, 480}: scaleX = 270/1080 =
			// 0.25 and scaleY = 480/1920 = 0.25. translateX = (int)(100 - 540 + 135) = -305 and
			// translateY = (int)(200 - 960 + 240) = -520. Since scaling pivots on the view center
			// by default, this places the scaled view over the rectangle when the view fills the
			// screen.
			scaleX= (float)animationPreviousRect[2]/(float)screenWidth;
			scaleY= (float)animationPreviousRect[3]/(float)screenHeight;

			// The (int) cast truncates toward zero before the value is stored in the float field.
			translateX= (int)(animationPreviousRect[0] - (screenWidth/2.0) + (animationPreviousRect[2]/2.0));
			translateY= (int)(animationPreviousRect[1] - (screenHeight/2.0) + (animationPreviousRect[3]/2.0));

			screenView.setScaleX(scaleX);
			screenView.setScaleY(scaleY);
			screenView.setTranslationX(translateX);
			screenView.setTranslationY(translateY);
			screenView.setAlpha(0.0f);
			screenView.setVisibility(View.VISIBLE);

			// A ViewPropertyAnimator starts by itself on the next frame, so no start call or
			// listener is needed here.
			screenView.animate()
			.alpha(1.0f)
			.translationX(0f)
			.translationY(0f)
			.scaleX(1f)
			.scaleY(1f)
			.setDuration(Constants.kHomeButtonAnimationSpeed);
		
		}else{
			screenView.setVisibility(View.VISIBLE);
		}

    }
    
    @Override
    public void onBackPressed() {
    	
    	if(animationPreviousRect!=null){

			// Plays the opening animation in reverse to the stored values. The result is set and
			// finish called only in onAnimationEnd, so the activity stays on screen until the
			// shrink completes.
			screenView.animate()
			.alpha(0.0f)
			.translationX(translateX)
			.translationY(translateY)
			.scaleX(scaleX)
			.scaleY(scaleY)
			.setDuration(Constants.kHomeButtonAnimationSpeed)
			.setListener(new Animator.AnimatorListener() {
				 @Override
				 public void onAnimationStart(Animator animation) {}
	
				 @Override
				 public void onAnimationEnd(Animator animation) {
					 Intent data = new Intent();
					 data.setData(Uri.parse(Constants.kSimpleTextActivityFinished));
					 setResult(RESULT_OK, data);
					 finish();
				 }
	
				 @Override
				 public void onAnimationCancel(Animator animation) {}
				 @Override
				 public void onAnimationRepeat(Animator animation) {}
			});
				
    	
    	}else{
    		// Without a starting rectangle, the activity closes at once with the same result as
    		// the animated path.
    		Intent data = new Intent();
			data.setData(Uri.parse(Constants.kSimpleTextActivityFinished));
			setResult(RESULT_OK, data);
			finish();
    	}
    }


}
