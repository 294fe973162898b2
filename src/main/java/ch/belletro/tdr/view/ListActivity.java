/*
 * Shows a scrollable list for one content type, looked up through Manager by the intent's "type"
 * extra, and sends each tap to a detail, web, text or map screen. onCreate builds the row list and
 * then calls initView, which binds that list to the inner adapter. onWindowFocusChanged plays an
 * entry animation once, and onBackPressed plays the same motion in reverse before returning an OK
 * result. If the caller passes a rectangle, the screen zooms out of it; the bottom-news type
 * slides up from the bottom instead. For stage rows the adapter fetches the full database record
 * each time one of the row's buttons is pressed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.singelton.Database;
import ch.belletro.tdr.singelton.Manager;
import ch.belletro.tdr.util.BitmapScreenShot;
import ch.belletro.tdr.util.BitmapTransform;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlPlacemark;

public class ListActivity extends Activity {

    private Context context;
    /**
     * Caller's rectangle, read as [x, y, width, height]: indexes 0 and 1 are the offset, 2 and 3
     * the size. When it is null the screen appears without the zoom animation.
     */
    private int[] animationPreviousRect = null;
    /**
     * Filled from the display size on the first focus change and 0 before that. The bottom-news
     * exit slide in onBackPressed uses screenHeight.
     */
    int screenWidth;
    int screenHeight;
    /**
     * The entry transform is computed once in onWindowFocusChanged and kept here, so that
     * onBackPressed can animate back to exactly the same rectangle.
     */
    float translateX;
    float translateY;
    float scaleX;
    float scaleY;
    /**
     * Makes sure the entry animation runs only once, even though focus changes again each time
     * this screen returns from a child activity.
     */
    private Boolean viewLoaded = false;
    private Bitmap screenBackgroundBitmap;
    private TypeData typeData;
    private int headerLogoResource;
    /**
     * The adapter's backing list. Click handlers and getGeneric index into it by list position.
     * For stages, position 0 is the presentation row, so each position is one higher than the
     * entry's place among the enabled entries.
     */
    private ArrayList<GenericShort> genericShortArray;
    /**
     * Shallow snapshot of the rows as built in onCreate. It is a separate list, so later changes
     * to genericShortArray do not show up in it.
     */
    private ArrayList<GenericShort> originalGenericShortArray;
    private RelativeLayout screenView;
    private ImageView screenBackgroundImageView;
    private ImageView screenImageView;
    private ImageView headerLogoImageView;
    private LinearLayout headerLayout;
    private TextView titleTextView;
    private ListView genericListView;
    /**
     * Position of the last tapped row. The list click handler sets it and
     * openGenericDetailActivity reads it.
     */
    private int selectedGeneric;
    private GenericListAdapter genericListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        context = this;

        Intent intent = getIntent();
        // Precondition: the starting intent must carry extras with a "type" that Manager knows,
        // because typeData is dereferenced throughout the screen.
        String type = intent.getExtras().getString("type");
        typeData = Manager.sharedInstance().getTypeData(type);

        // Defaults to 0, which initView treats as "no logo" and hides the image view.
        headerLogoResource = intent.getIntExtra("headerLogo", 0);
        animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");

        // Uses the bitmap the previous screen left in the shared BitmapScreenShot as the
        // background. It is read here but not cleared.
        if (intent.getBooleanExtra("useBitmapScreenShot", false)) {
            screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
        } else {
            screenBackgroundBitmap = null;
        }

        genericShortArray = new ArrayList<GenericShort>();

        // stages get an extra first row for the presentation video
        if (typeData.type.equals(Constants.kTypeStage)) {
            // The presentation row stores its video URL in name2; the adapter's video button for
            // row 0 opens it.
            GenericShort videoGenericShort = new GenericShort();
            videoGenericShort.name1 = context.getString(R.string.presentation);
            videoGenericShort.name2 = Constants.kUrlPresentationTour;
            genericShortArray.add(videoGenericShort);
        }

        // Keeps only enabled entries, in their original order. For a stage type, entries A
        // (enabled), B (disabled) and C (enabled) give the rows [presentation, A, C].
        for (int i = 0; i < typeData.genericShortArray.size(); i++) {
            if (typeData.genericShortArray.get(i).enabled) {
                genericShortArray.add(typeData.genericShortArray.get(i));
            }
        }

        initView();
        // Taken after initView, so it holds the same rows the adapter was created with.
        originalGenericShortArray = new ArrayList<GenericShort>(genericShortArray);
    }

    private void initView() {
        screenView = this.findViewById(R.id.screenView);
        // Kept hidden until onWindowFocusChanged has applied the starting transform, so the first
        // frame is not drawn at full size before the animation.
        screenView.setVisibility(View.INVISIBLE);

        screenBackgroundImageView = this.findViewById(R.id.screenBackgroundImageView);

        // Without a bitmap, the background the layout defines stays in place.
        if(screenBackgroundBitmap!=null){
            screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
        }

        screenImageView = this.findViewById(R.id.screenImageView);
        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
        titleTextView.setText(typeData.typeStringName);

        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        headerLogoImageView.setImageResource(headerLogoResource);
        // A resource id of 0 hides the logo with GONE, so it also takes no space in the header.
        if (headerLogoResource == 0) {
            headerLogoImageView.setVisibility(View.GONE);
        }
        headerLayout = findViewById(R.id.headerLayout);

        // The resource id 0 is never used, because getView inflates its own layouts. The adapter
        // is given the same list object, so the rows and the click indexes always agree.
        genericListAdapter = new GenericListAdapter(this, 0, genericShortArray);

        genericListView = this.findViewById(R.id.genericListView);
        genericListView.setAdapter(genericListAdapter);
        // Taps are handled by type. Stage rows do nothing here apart from being marked selected;
        // they act only through the buttons inside each row. Types not listed below also only
        // update the selection.
        genericListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                genericListAdapter.setSelectedPosition(position);
                selectedGeneric = position;

                if (typeData.type.equals(Constants.kTypeCity)) {
                    // City rows open the detail screen for the tapped entry, which is passed
                    // through selectedGeneric.
                    openGenericDetailActivity(2);
                } else if (typeData.type.equals(Constants.kTypeArchive)) {
                    Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                    intent.putExtra("title", genericShortArray.get(selectedGeneric).name1);
                    intent.putExtra("url", "https://docs.google.com/viewer?url=" + genericShortArray.get(selectedGeneric).name2);
                    intent.putExtra("useBitmapScreenShot", false);
                    startActivityForResult(intent, 0);
                } else if (typeData.type.equals(Constants.kTypeNewsBottom)) {
                    Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                    intent.putExtra("title", genericShortArray.get(selectedGeneric).name1);
                    // For bottom news, the entry's ID field is the page URL itself.
                    intent.putExtra("url", genericShortArray.get(selectedGeneric).ID);
                    intent.putExtra("useBitmapScreenShot", false);
                    startActivityForResult(intent, 0);
                } else if (typeData.type.equals(Constants.kTypeNewsMenu)) {
                    // For menu news, name2 holds the body text, which SimpleTextActivity shows
                    // instead of loading a web page.
                    Intent intent = new Intent("ch.belletro.tdr.view.SimpleTextActivity");
                    intent.putExtra("title", genericShortArray.get(selectedGeneric).name1);
                    intent.putExtra("text", genericShortArray.get(selectedGeneric).name2);
                    intent.putExtra("useBitmapScreenShot", false);
                    intent.putExtra("useWeb", false);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!viewLoaded) {
            // The display size is read here rather than in onCreate, so the sizes are known when
            // the entry animation is set up.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            if (!typeData.type.equals(Constants.kTypeNewsBottom)) {
                if (animationPreviousRect != null) {
                    // The scale is the rectangle's size over the screen size, and the translation
                    // is the offset of the rectangle's centre from the screen's centre. For
                    // example, screen 1080x1920 and rect [100,200,540,480] give scaleX 0.5, scaleY
                    // 0.25, translateX 100−540+270 = −170 and translateY 200−960+240 = −520. The
                    // (int) cast cuts off any fraction toward zero.
                    scaleX = (float) animationPreviousRect[2] / screenWidth;
                    scaleY = (float) animationPreviousRect[3] / screenHeight;
                    translateX = (int) (animationPreviousRect[0] - (double) screenWidth / 2 + (double) animationPreviousRect[2] / 2);
                    translateY = (int) (animationPreviousRect[1] - (double) screenHeight / 2 + (double) animationPreviousRect[3] / 2);

                    // Scaling is done around the view's pivot, which is its centre by default.
                    // Shifting that centre by the translation makes the view sit exactly over the
                    // caller's rectangle.
                    screenView.setScaleX(scaleX);
                    screenView.setScaleY(scaleY);
                    screenView.setTranslationX(translateX);
                    screenView.setTranslationY(translateY);
                    screenView.setAlpha(0);
                    screenView.setVisibility(View.VISIBLE);

                    // Animates from the rectangle to full screen, fading in at the same time. The
                    // listener's callbacks do nothing.
                    screenView.animate().alpha(1).translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    // With no rectangle from the caller, the screen is shown at once without
                    // animating.
                    screenView.setVisibility(View.VISIBLE);
                }
            } else {
                // Bottom news starts one full screen height below its place and fades in as it
                // slides up.
                screenView.setTranslationY(screenHeight);
                screenView.setAlpha(0);
                screenView.setVisibility(View.VISIBLE);

                screenView.animate().alpha(1).translationY(0).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            viewLoaded = true;
        }
    }

    public Generic getGeneric(int index) {
        // Selects the row of the type's table whose ID column equals the list entry's ID. The
        // index is a list position, so for stages it already includes the presentation-row offset.
        // Both database calls run on the calling thread, which is the UI thread when a row button
        // is pressed.
        String query = "SELECT * FROM " + typeData.databaseTable + " WHERE " + typeData.databaseTable + "." + typeData.databaseIDName + "='" + genericShortArray.get(index).ID + "'";
        Generic generic = Database.sharedInstance().getGeneric(query, typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);

        // A second pass fills in more fields on the same Generic object, using the type's
        // field-matching data.
        Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);
        return generic;
    }

    void openGenericDetailActivity(int animationDirection) {
        // get object
        String query = "SELECT * FROM " + typeData.databaseTable + " WHERE " + typeData.databaseTable + "." + typeData.databaseIDName + "='" + genericShortArray.get(selectedGeneric).ID + "'";
        // Same lookup as getGeneric, but for the row stored in selectedGeneric.
        Generic generic = Database.sharedInstance().getGeneric(query, typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);

        Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);

        // Takes a snapshot of the current screen through the drawing cache. It is stored in the
        // shared BitmapScreenShot, and useBitmapScreenShot=true tells DetailActivity to use it, in
        // the same way onCreate reads a bitmap left by the screen before.
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache();
        Bitmap screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        BitmapScreenShot.sharedInstance().bitmap = screenViewBitmap;


        // start generic detail activity
        Intent intent = new Intent("ch.belletro.tdr.view.DetailActivity");
        // typeData and generic are sent as intent extras, so their types must be serializable or
        // parcelable for putExtra to accept them.
        intent.putExtra("typeData", typeData);
        intent.putExtra("generic", generic);
        intent.putExtra("useBitmapScreenShot", true);
        intent.putExtra("headerLogo", headerLogoResource);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The screen closes only through finish(), after any
        // exit animation, and returns the kListActivityFinished URI with RESULT_OK.
        if (!typeData.type.equals(Constants.kTypeNewsBottom)) {
            if (animationPreviousRect != null) {
                // Plays the entry animation in reverse, back to the translation and scale saved in
                // onWindowFocusChanged, while fading out.
                screenView.animate().alpha(0).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Finishing in onAnimationEnd lets the exit animation play out completely
                        // before the activity closes.
                        Intent data = new Intent();

                        // Activity finished ok, return the data
                        data.setData(Uri.parse(Constants.kListActivityFinished));
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                // With no rectangle there was no zoom in, so the result is set and the screen
                // closes at once.
                Intent data = new Intent();
                data.setData(Uri.parse(Constants.kListActivityFinished));
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            // Slides one screen height down while fading out, the reverse of the bottom-news
            // entry. The result is set when the slide ends.
            screenView.animate().alpha(0).translationY(screenHeight).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Intent data = new Intent();

                    // Activity finished ok, return the data
                    data.setData(Uri.parse(Constants.kListActivityFinished));
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }


    /**
     * An inner class, so it reads the outer typeData and can call getAssets, getGeneric and
     * startActivityForResult directly.
     */
    public class GenericListAdapter extends ArrayAdapter<GenericShort> {
        private final Context context;
        private ArrayList<GenericShort> data;
        /**
         * -1 means no row has been selected yet. The list click handler updates it through
         * setSelectedPosition.
         */
        private int selectedPos = -1;

        public GenericListAdapter(Context context, int resource, ArrayList<GenericShort> data) {
            super(context, resource, data);
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused. The layout
            // depends on typeData.type and, for stages, on the position.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final GenericShort genericShort = data.get(position);
            View rowView;

            if (typeData.type.equals(Constants.kTypeStage)) {
                // Row 0 of a stage list is always the presentation row that onCreate adds first.
                if (position == 0) {
                    rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_stage_presentation, parent, false);

                    TextView titleLabel = rowView.findViewById(R.id.titleLabel);
                    titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
                    titleLabel.setText(genericShort.name1);

                    ImageButton videoButton = rowView.findViewById(R.id.videoButton);
                    // Opens the presentation video URL that onCreate stored in name2.
                    videoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                            intent.putExtra("title", genericShort.name1);
                            intent.putExtra("url", genericShort.name2);
                            intent.putExtra("useBitmapScreenShot", false);
                            startActivityForResult(intent, 0);
                        }
                    });
                } else {
                    rowView = inflater.inflate(R.layout.list_item_stage, parent, false);

                    ImageButton scheduleButton = rowView.findViewById(R.id.scheduleButton);
                    scheduleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The full record is fetched only when the button is tapped. The label
                            // field holds a document URL, which is wrapped in the viewer URL.
                            Generic generic = getGeneric(position);

                            Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                            intent.putExtra("title", generic.name1);
                            intent.putExtra("url", "https://docs.google.com/viewer?url=" + generic.label);
                            intent.putExtra("useBitmapScreenShot", false);
                            startActivityForResult(intent, 0);

                        }
                    });

                    ImageButton kmlButton = rowView.findViewById(R.id.kmlButton);
                    kmlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Generic generic = getGeneric(position);

                            ArrayList<TypeData> typeDataArray = new ArrayList<TypeData>();
                            // The KML file is found by the record's teaser plus ".kml" inside
                            // Manager's kmzFolder. If the file does not exist, the tap does
                            // nothing.
                            File kmzFile = new File(Manager.sharedInstance().kmzFolder + File.separator + generic.teaser + ".kml");

                            if (kmzFile.exists()) {
                                TypeData kmlTypeData = new TypeData();
                                kmlTypeData.type = Constants.kTypeKmlItinerary;

                                // This local list hides the activity's field of the same name, so
                                // the points collected here never reach the list screen.
                                ArrayList<GenericShort> genericShortArray = new ArrayList<GenericShort>();

                                KmlDocument kmlDocument = new KmlDocument();

                                kmlDocument.parseKMLFile(kmzFile);

                                // create generic short objects
                                for (int j = 0; j < kmlDocument.mKmlRoot.mItems.size(); j++) {
                                    KmlPlacemark kmlPlacemark = (KmlPlacemark) kmlDocument.mKmlRoot.mItems.get(j);

                                    if (!kmlPlacemark.mStyle.equals("line")) {
                                        GenericShort genericShort = new GenericShort();
                                        genericShort.name1 = kmlPlacemark.mName;
                                        genericShort.latitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(0).getLatitude());
                                        genericShort.longitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(0).getLongitude());

                                        genericShortArray.add(genericShort);
                                    } else {
                                        for (int i = 0; i < kmlPlacemark.mGeometry.mCoordinates.size(); i++) {
                                            GenericShort genericShort = new GenericShort();
                                            genericShort.name1 = "x";
                                            genericShort.latitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(i).getLatitude());
                                            genericShort.longitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(i).getLongitude());

                                            genericShortArray.add(genericShort);
                                        }
                                    }
                                }

                                // All the points are wrapped into a single TypeData of the
                                // itinerary type. MapActivity receives it as an array with one
                                // element.
                                kmlTypeData.genericShortArray = new ArrayList<GenericShort>();
                                kmlTypeData.genericShortArray.addAll(genericShortArray);

                                typeDataArray.add(kmlTypeData);

                                Intent intent = new Intent("ch.belletro.tdr.view.MapActivity");
                                intent.putExtra("typeDataArray", typeDataArray.toArray(new TypeData[typeDataArray.size()]));
                                startActivityForResult(intent, 0);

                            }
                        }
                    });

                    ImageButton profileButton = rowView.findViewById(R.id.profileButton);
                    profileButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The record's services field holds the profile document URL, which is
                            // shown through the viewer.
                            Generic generic = getGeneric(position);

                            Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                            intent.putExtra("title", generic.name1);
                            intent.putExtra("url", "https://docs.google.com/viewer?url=" + generic.services);
                            intent.putExtra("useBitmapScreenShot", false);
                            startActivityForResult(intent, 0);
                        }
                    });

                    ImageButton videoButton = rowView.findViewById(R.id.videoButton);
                    videoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The record's videoLink is opened directly, without the document
                            // viewer.
                            Generic generic = getGeneric(position);

                            Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                            intent.putExtra("title", generic.name1);
                            intent.putExtra("url", generic.videoLink);
                            intent.putExtra("useBitmapScreenShot", false);
                            startActivityForResult(intent, 0);
                        }
                    });

                    TextView titleLabel = rowView.findViewById(R.id.titleLabel);
                    titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
                    titleLabel.setText(genericShort.name1);

                    // Stage and city rows also show name2 as a subtitle, in a second font.
                    TextView subTitleLabel = rowView.findViewById(R.id.subTitleLabel);
                    subTitleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/CenturyGothic.ttf"));
                    subTitleLabel.setText(genericShort.name2);
                }
            } else if (typeData.type.equals(Constants.kTypeNewsBottom)) {
                // Bottom-news rows show only the title.
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_default, parent, false);

                TextView titleLabel = rowView.findViewById(R.id.titleLabel);
                titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
                titleLabel.setText(genericShort.name1);
            } else if (typeData.type.equals(Constants.kTypeCity)) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city, parent, false);

                ImageView thumbnailImageView = rowView.findViewById(R.id.thumbnailImage);

                // A thumbnail is loaded only when the URL is not empty; otherwise the layout's own
                // image stays. Picasso shows the placeholder while loading and the broken-image
                // drawable on failure, then fits and centre-crops the result to the view after
                // BitmapTransform.
                if (!genericShort.thumbnailUrl.equals("")) {
                    Picasso.with(context).load(genericShort.thumbnailUrl)
                            .transform(new BitmapTransform())
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder_broken_image)
                            .fit().centerCrop()
                            .into(thumbnailImageView);
                }

                TextView titleLabel = rowView.findViewById(R.id.titleLabel);
                titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
                titleLabel.setText(genericShort.name1);

                TextView subTitleLabel = rowView.findViewById(R.id.subTitleLabel);
                subTitleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/CenturyGothic.ttf"));
                subTitleLabel.setText(genericShort.name2);
            } else {
                // Any type not matched above, such as archive or menu news, uses the default
                // title-only row.
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_default, parent, false);

                TextView titleLabel = rowView.findViewById(R.id.titleLabel);
                titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf"));
                titleLabel.setText(genericShort.name1);
            }

            return rowView;
        }

        public void setSelectedPosition(int pos) {
            // notifyDataSetChanged makes the list call getView again for every visible row.
            selectedPos = pos;
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPos;

        }

    }

}
