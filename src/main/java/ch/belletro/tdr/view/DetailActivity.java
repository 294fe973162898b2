/*
 * Shows the detail screen for one Generic item: a title, an optional header logo, a swipeable
 * image pager with a page indicator, and a description. onCreate reads the Intent extras and may
 * take a background bitmap from BitmapScreenShot, blurring it only when no start rectangle was
 * passed, and then initView binds every view while keeping screenView invisible. On the first
 * window focus, a passed rectangle makes screenView start scaled and shifted onto that rectangle
 * and zoom out to full size. The scale and translation fields set there are reused by
 * onBackPressed to run the same animation in reverse. Whether or not it animates, the screen then
 * returns RESULT_OK with kDetailActivityFinished as its data URI.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.singelton.Manager;
import ch.belletro.tdr.util.BitmapScreenShot;
import ch.belletro.tdr.util.RenderScript;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DetailActivity extends Activity {

    /**
     * Read from Parcelable extras with no null check; initView dereferences both, so starting this
     * activity without them throws.
     */
    private TypeData typeData;
    private Generic generic;

    private ScrollView scrollView;

    private ImageView screenImageView;
    private Bitmap screenBackgroundBitmap;
    private ImageView screenBackgroundImageView;
    private RelativeLayout screenView;

    private TextView titleTextView;
    private int headerLogoResource;
    private ImageView headerLogoImageView;
    private ViewPager mediaGallery;
    private CirclePageIndicator mediaGalleryPageIndicator;
    private TextView titleLabel;
    private TextView firstTextLabel;
    private TextView firstTextView;

    /**
     * Position of the last ACTION_DOWN on the gallery, compared against ACTION_UP to tell a tap
     * from a swipe.
     */
    private float oldX;
    private float oldY;

    private Context context;

    /**
     * Start rectangle as {x, y, width, height} in pixels; null means no zoom animation and a
     * blurred background.
     */
    private int[] animationPreviousRect = null;
    /**
     * Lets the sizing and zoom setup in onWindowFocusChanged run only on the first focus gain;
     * later focus changes skip it.
     */
    private Boolean viewLoaded = false;
    /**
     * Computed once in onWindowFocusChanged and reused by onBackPressed as the target of the
     * reverse animation.
     */
    int screenWidth;
    int screenHeight;
    float scaleX;
    float scaleY;
    float translateX;
    float translateY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        context = this;

        Intent intent = getIntent();

        typeData = intent.getParcelableExtra("typeData");
        generic = intent.getParcelableExtra("generic");

        // Defaults to 0 when absent; initView then hides the logo view.
        headerLogoResource = intent.getIntExtra("headerLogo", 0);

        animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");

        // With a start rectangle the shared bitmap is used as is, and without one it is replaced
        // by the result of RenderScript.blur. When the flag is false, no bitmap is set on the
        // background view.
        if(intent.getBooleanExtra("useBitmapScreenShot", false)) {
            screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
            if(animationPreviousRect == null)
                screenBackgroundBitmap = RenderScript.blur(this, screenBackgroundBitmap, Constants.kBlurRadius, true);
        }
        else
            screenBackgroundBitmap = null;

        initView();
    }

    private void initView() {
        scrollView = findViewById(R.id.scrollView);

        screenView = findViewById(R.id.screenView);
        // Kept invisible until onWindowFocusChanged has applied the start transform, so it is not
        // shown at full size first.
        screenView.setVisibility(View.INVISIBLE);

        screenBackgroundImageView = findViewById(R.id.screenBackgroundImageView);
        if(screenBackgroundBitmap != null)
            screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));

        screenImageView = findViewById(R.id.screenImageView);

        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
        titleTextView.setText(typeData.typeStringName);

        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        headerLogoImageView.setImageResource(headerLogoResource);
        // setImageResource(0) leaves the view empty; GONE also removes it from layout.
        if(headerLogoResource == 0)
            headerLogoImageView.setVisibility(View.GONE);

        mediaGallery = findViewById(R.id.mediaGallery);
        mediaGallery.setAdapter(new GalleryAdapter(this, generic.mediaUrlArray));
        // All three callbacks are empty, so page changes trigger nothing here.
        mediaGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // A gesture counts as a click when the up point lies within kTouchMoveThresholdForClick of
        // the down point on both axes. With threshold T and a down at (100, 200), an up at (100+T,
        // 200) opens the gallery, but one at (101+T, 200) does not. Returning false lets the
        // ViewPager still receive every event, so swiping keeps working.
        mediaGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldX = event.getX();
                    oldY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() <= oldX + Constants.kTouchMoveThresholdForClick
                            && event.getX() >= oldX - Constants.kTouchMoveThresholdForClick
                            && event.getY() <= oldY + Constants.kTouchMoveThresholdForClick
                            && event.getY() >= oldY - Constants.kTouchMoveThresholdForClick) {
                        // click
                        Intent intent = new Intent("ch.belletro.tdr.view.GalleryActivity");
                        // The full URL list is sent, and local=false marks the images as remote
                        // URLs.
                        intent.putExtra("imagesUrlArray", generic.mediaUrlArray);
                        intent.putExtra("local", false);
                        startActivity(intent);
                    }
                }
                return false;
            }
        });

        mediaGalleryPageIndicator = findViewById(R.id.mediaGalleryPageIndicator);
        // Binds the indicator dots to the pager's adapter and current page.
        mediaGalleryPageIndicator.setViewPager(mediaGallery);

        titleLabel = findViewById(R.id.titleLabel);
        titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
        titleLabel.setText(generic.name1);

        firstTextView = findViewById(R.id.firstTextView);
        firstTextView.setText(generic.description);
        firstTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/CenturyGothic.ttf"));


        // An empty URL list gives the adapter zero pages, so the pager is hidden instead.
        if(generic.mediaUrlArray.size() == 0)
            mediaGallery.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(!viewLoaded) {
            // Display.getSize gives the window size in pixels; the zoom math treats screenView as
            // filling it.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            if(animationPreviousRect != null) {
                // animationPreviousRect[2] = width, animationPreviousRect[3] = height, animationPreviousRect[0] = startX, animationPreviousRect[1] = startY
                scaleX = animationPreviousRect[2] / (float)screenWidth;
                scaleY = animationPreviousRect[3] / (float)screenHeight;
                // Scaling pivots on the view's center, which is the View default, so this shift
                // moves the center onto the rectangle's center. Example: screen 1080, x 100, width
                // 540 gives 100 - 540 + 270 = -170.
                translateX = (int)(animationPreviousRect[0] - (screenWidth / 2.0) + (animationPreviousRect[2] / 2.0));
                translateY = (int)(animationPreviousRect[1] - (screenHeight / 2.0) + (animationPreviousRect[3] / 2.0));

                screenView.setScaleX(scaleX);
                screenView.setScaleY(scaleY);
                screenView.setTranslationX(translateX);
                screenView.setTranslationY(translateY);

                // Starts transparent at the rectangle, then fades in while translation and scale
                // animate back to identity.
                screenView.setAlpha(0);
                screenView.setVisibility(View.VISIBLE);
                // The listener's callbacks are all empty; nothing waits for this animation to end.
                screenView.animate()
                        .alpha(1)
                        .translationX(0.0f)
                        .translationY(0.0f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(Constants.kHomeButtonAnimationSpeed)
                        .setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {}

                            @Override
                            public void onAnimationCancel(Animator animation) {}
                        });
            }
            else {
                // No rectangle means no animation; the view simply appears.
                screenView.setVisibility(View.VISIBLE);
            }

            viewLoaded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Animates back to the stored start transform, and sets the result and finishes only in
        // onAnimationEnd. A cancelled animation therefore leaves the activity open.
        if(animationPreviousRect != null) {
            screenView.animate()
                    .alpha(0.0f)
                    .translationX(translateX)
                    .translationY(translateY)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .setDuration(Constants.kHomeButtonAnimationSpeed)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Intent data = new Intent();
                            // The caller's onActivityResult receives this URI parsed from
                            // kDetailActivityFinished.
                            data.setData(Uri.parse(Constants.kDetailActivityFinished));
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
        }
        else {
            // Without a rectangle the result is the same as after the animation, but it is
            // returned at once.
            Intent data = new Intent();
            data.setData(Uri.parse(Constants.kDetailActivityFinished));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Pager adapter that creates one ImageView per URL and lets Picasso load the image into it.
     */
    public static class GalleryAdapter extends PagerAdapter {

        private final Context context;
        private ArrayList<String> data;

        public GalleryAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }


        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ImageView imageView = new ImageView(context);

            // fit() sizes the decoded image to the view, so loading waits until the view has been
            // measured.
            Picasso.with(context)
                    .load(data.get(position))
                    .fit()
                    .placeholder(R.drawable.placeholder) // placeholder while download image from url
                    .error(R.drawable.placeholder_broken_image) // if fail download
                    .into(imageView);

            collection.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page's ImageView when the pager drops that position.
            collection.removeView((ImageView) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the view itself, so reference equality is
            // enough.
            return view == object;
        }
    }
}
