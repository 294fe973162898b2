/*
 * Shows a panorama bitmap that can be dragged to pan and double-tapped to switch between a fitted
 * and a doubled zoom. A tappable marker button sits over it for each target read from a
 * property-list resource, and a slide-up list lets the user search targets by name or partner.
 * onCreate reads the launch extras; initView wires the views, parses the targets and schedules
 * marker creation; onWindowFocusChanged then computes the fitted image matrix once and may run a
 * zoom-in entry animation. The pan offset, zoom level and fitted-matrix values are shared fields
 * that refreshDisplay and imageToScrollView combine to place each marker. Picking a target from a
 * marker or from the list goes through displaySelectedTable, and Back reverses the entry animation
 * before returning a result.
 */
package ch.belletro.tdr.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.tdr.App;
import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.panorama.PanoramaTarget;
import ch.belletro.tdr.singelton.Manager;
import ch.belletro.tdr.util.BitmapScreenShot;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PanoramaActivity extends Activity {
    private RelativeLayout screenView;
    private ImageView screenImageView;
    private ImageView screenBackgroundImageView;
    private ImageView tableSelectionScreenBackgroundImageView;
    private ImageView headerLogoImageView;
    private TextView titleTextView;       
    private ImageButton listSelectionCloseButton;
    private ImageButton tableSelectionButton;
    private EditText listSelectionEditText;
    private String title;
    private Context context;
    private int headerLogoResource;
    /**
     * Rectangle the screen animates in from and back to: indexes 0 and 1 are its left and top, 2
     * and 3 its width and height. When null, the activity opens and closes without animation.
     */
    private int[] animationPreviousRect = null;            

    private Bitmap screenBackgroundBitmap;

    /**
     * Guards onWindowFocusChanged so that screen measuring, the fitted matrix and the entry
     * animation run only on the first focus change.
     */
    private Boolean viewLoaded = false;
    
    private ArrayList<PanoramaTarget> panoramaTargetArray;
    /**
     * Filtered subset of panoramaTargetArray that the list adapter displays. The adapter holds
     * this same list object, so it is only ever cleared and refilled in place, never reassigned.
     */
    private ArrayList<PanoramaTarget> panoramaListTargetArray;
    private ImageView panoramaImageView;
    private Bitmap panoramaImage;
    /**
     * Current zoom level, either 1 (fitted) or 2 (after a double tap). It scales marker sizes, the
     * image-to-screen ratios and the pan offset baseline.
     */
    private float panoramaScale;
    private TextView tableIDTextView;
    private TextView tableNameTextView;
    private ImageView targetCircleImageView;    
    private RelativeLayout tableSelectionView;
    private ListView tableSelectionListView; 
    private ListAdapter tableSelectionListAdapter;   
    private PanoramaTarget panoramaTargetSelected;
    int screenWidth;
    int screenHeight;
    /**
     * Translation and scale of the fitted matrix as captured in onWindowFocusChanged; the pan
     * offset and the double-tap zoom are measured from these.
     */
    float loadTranslateX;
    float loadTranslateY;
    float loadScale;
    double imageXToScreen;
    double imageYToScreen;
    float scaleX;
    float scaleY;
    float translateX;
    float translateY; 
    
    // Touch
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken at each touch-down, so every move rebuilds the translation from it
     * instead of adding deltas up.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * View coordinates of the finger at touch-down; each move translates by the distance from this
     * point.
     */
    PointF start = new PointF();
    /**
     * Pan offset in view pixels relative to the fitted position scaled by panoramaScale;
     * imageToScrollView adds it to every marker position.
     */
    float moveX = 0;
    float moveY = 0;
    private final float maxZoom = 2.0f;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panorama);       
        context = this;
        
        // get extras from intent
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle.
        title = intent.getExtras().getString("title");
        headerLogoResource = intent.getIntExtra("headerLogo", 0);
        animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");

        // When requested, a screenshot held by the shared BitmapScreenShot instance becomes the
        // backdrop behind the animated screen.
        if (intent.getBooleanExtra("useBitmapScreenShot", false)) {
        	screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
        } else {
        	screenBackgroundBitmap = null;
        }

        // Call init view
        initView();
	}
	
	/**
	 * Wires every view and listener, parses the target file into panoramaTargetArray, builds the
	 * filtered list adapter, and posts marker creation for later. readPlist must run before the
	 * adapter is built, because the adapter shows panoramaListTargetArray, which readPlist fills.
	 */
	private void initView() {
        screenView = findViewById(R.id.screenView);

        // Screen background
        screenBackgroundImageView = findViewById(R.id.screenBackgroundImageView);
        if (screenBackgroundBitmap != null) {
        	screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
        }
        
        // table selection background
        tableSelectionScreenBackgroundImageView = findViewById(R.id.tableSelectionScreenBackgroundImageView);
        tableSelectionScreenBackgroundImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
        
        // Screen general background
        screenImageView = findViewById(R.id.screenImageView);
        screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

        // Title
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        // Header logo
        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        // A zero resource id, the default when the extra is absent, hides the logo entirely.
        headerLogoImageView.setImageResource(headerLogoResource);
        if (headerLogoResource == 0) {
            headerLogoImageView.setVisibility(View.GONE);
        }
        
        // TOUCH IMAGE VIEW
        
        panoramaTargetArray = new ArrayList<PanoramaTarget>();
        panoramaListTargetArray = new ArrayList<PanoramaTarget>();        
        
        // open image
        BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off, the bitmap keeps its raw pixel size. imageToScrollView and the marker
		// coordinates from the target file work in those pixels.
		options.inScaled = false;
        panoramaImage = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(Constants.kPanoramaImage, "raw", context.getPackageName()), options);

        // set view
        panoramaScale = 1.0f;
        panoramaImageView = findViewById(R.id.panoramaImageView);
        panoramaImageView.setVisibility(View.INVISIBLE);
        panoramaImageView.setImageDrawable(new BitmapDrawable(context.getResources(), panoramaImage));
        
        // Handles drag panning on the image. Markers are hidden while a finger is down and are
        // repositioned and shown again only on release, because refreshDisplay runs only then.
        panoramaImageView.setOnTouchListener(new View.OnTouchListener() {        	
        	// Reused buffer for reading the nine matrix values on every move, to avoid allocating
        	// per event.
        	float[] values = new float[9];

            // double tap: toggle between zoomed and fitted view
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Switches zoom. Zooming in replaces the whole matrix with twice the fitted scale,
                // pivoting at the negative image size, which also drops any pan translation.
                // Zooming out redoes the same fit-center mapping as onWindowFocusChanged.
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                	matrix.set(savedMatrix);
                	if (panoramaScale == 1.0f){
                		panoramaScale = 2.0f;
                		matrix.setScale(loadScale*2, loadScale*2, -panoramaImage.getWidth(), -panoramaImage.getHeight());
                	} else {
                		panoramaScale = 1.0f;
            			DisplayMetrics metrics = getResources().getDisplayMetrics();
            	        RectF src = new RectF(0, 0, panoramaImage.getWidth() * metrics.density, panoramaImage.getHeight() * metrics.density);
            	        RectF dst = new RectF(0, 0, panoramaImageView.getWidth(), panoramaImageView.getHeight());
            	        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                	}
                	// moveX and moveY are left unchanged here, so markers are placed with the pan
                	// offset from the last drag.
                	refreshDisplay();
                    return super.onDoubleTap(e);
                }
            });
        	
        	@Override
            public boolean onTouch(View v, MotionEvent event) {
            	
                // The gesture detector sees every event first, so a double tap is detected
                // alongside the down and up handling below.
                gestureDetector.onTouchEvent(event);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:   // first press
                        // Saving the matrix here lets move and up rebuild the translation from
                        // this baseline.
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());

                        // hide buttons
                        for (PanoramaTarget panoramaTarget : panoramaTargetArray) {
                        	// generateTarget must already have run, since each target's layout is
                        	// read here.
                        	panoramaTarget.buttonPanoramaLayout.setVisibility(View.INVISIBLE);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:   // second press

                        break;

                    case MotionEvent.ACTION_MOVE:
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        
                        // recalculate moveX and moveY
                        matrix.getValues(values)      ;    
                        // Subtracting the fitted translation times the zoom gives the pan relative
                        // to the start position. For example, with loadTranslateY 690 at zoom 1,
                        // dragging 50 pixels down yields a translate-y of 740 and moveY 50.
                        moveX = values[Matrix.MTRANS_X] - loadTranslateX * panoramaScale;
                        moveY = values[Matrix.MTRANS_Y] - loadTranslateY * panoramaScale;
                        break;

                    case MotionEvent.ACTION_UP:
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        
                        // recalculate moveX and moveY
                        matrix.getValues(values)      ;    
                        moveX = values[Matrix.MTRANS_X] - loadTranslateX * panoramaScale;
                        moveY = values[Matrix.MTRANS_Y] - loadTranslateY * panoramaScale;
                        
                        // Markers are repositioned only on release, which is why they were hidden
                        // during the drag.
                        refreshDisplay();

                        // show buttons
                        for (PanoramaTarget panoramaTarget : panoramaTargetArray) {
                        	panoramaTarget.buttonPanoramaLayout.setVisibility(View.VISIBLE);
                        }
                    	
                        break;

                    case MotionEvent.ACTION_POINTER_UP:

                        break;
                }
                
                // Applied after every event, including the double-tap change made by the gesture
                // detector above.
                panoramaImageView.setImageMatrix(matrix);
                return true; // indicate event was handled
            }
        });
        
        // Table selection part
        
        tableIDTextView = findViewById(R.id.tableIDTextView);
        tableNameTextView = findViewById(R.id.tableNameTextView);
        targetCircleImageView = findViewById(R.id.targetCircleImageView);

        tableSelectionView = findViewById(R.id.tableSelectionView);
        tableSelectionView.setVisibility(View.INVISIBLE);

        listSelectionEditText = findViewById(R.id.listSelectionEditText);
        // Touching the search field reveals the list. Returning false still lets the field take
        // focus and place the cursor. Posting the keyboard request defers it until this touch has
        // been handled.
        listSelectionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tableSelectionListView.setVisibility(View.VISIBLE);
                listSelectionEditText.post(new Runnable() {
                    @Override
                    public void run() {
                         showKeyboard();
                    }
                });
                return false;
            }
        });
    	
        // Editing text changed
        listSelectionEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Rebuilds the filtered list on every keystroke by case-insensitive substring match
            // against name or partner. An empty search matches every target, because indexOf of an
            // empty string is 0. Both fields must be non-null on every target.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
        		// update filtered list
            	String searchString = String.valueOf(listSelectionEditText.getText()).toLowerCase();
            	// Cleared in place because the adapter holds this exact list.
            	panoramaListTargetArray.clear();
                for (PanoramaTarget panoramaTarget : panoramaTargetArray) {
                    if (panoramaTarget.name.toLowerCase().indexOf(searchString) != -1
                    		|| panoramaTarget.partner.toLowerCase().indexOf(searchString) != -1) {
                    	panoramaListTargetArray.add(panoramaTarget);
                    }
                }
                
                // refresh data
                tableSelectionListAdapter.notifyDataSetChanged();
            }
        });
        
        listSelectionEditText.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only dismisses the keyboard. Consuming the key keeps it from reaching the
                // field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        listSelectionCloseButton = findViewById(R.id.listSelectionCloseButton);
        listSelectionCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	closeSelectionTable();
            }
        });
        
        tableSelectionButton = findViewById(R.id.tableSelectionButton);
        tableSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openSelectionTable();
            }
        });

        // Read plist
        readPlist();
        
        // Generate list
        tableSelectionListAdapter = new ListAdapter(this, R.layout.list_item_table_selection, panoramaListTargetArray);
        tableSelectionListView = findViewById(R.id.tableSelectionListView);
        tableSelectionListView.setAdapter(tableSelectionListAdapter);
        // Finds the target in the full list with the same name as the tapped row and selects that
        // row's target. If no name matches, the previous selection stays and is shown again.
        tableSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            	
	        	for (PanoramaTarget panoramaTarget : panoramaTargetArray) {
	        		if (panoramaTarget.name.equals(panoramaListTargetArray.get(position).name)){
	            		panoramaTargetSelected = panoramaListTargetArray.get(position);
	            		break;
	        		}
	        	}

            	displaySelectedTable();
            	closeSelectionTable();
            }
        });
        // Tells the list about the entries readPlist already added before the adapter was
        // attached.
        tableSelectionListAdapter.notifyDataSetChanged();
        
        // Generate targets
        new Handler().postDelayed(new Runnable() {
		    // Markers are built after a 300 ms delay rather than immediately. Their placement in
		    // refreshDisplay reads the image view's measured width and height.
		    @Override
		    public void run() {
		    	generateTarget();
		    }
        }, 300);

	}

	
    /**
     * Runs its body only on the first focus change. It measures the screen, starts the optional
     * entry animation, and computes the fit-center matrix whose translation and scale become the
     * load values that panning and zooming measure from.
     */
    public void onWindowFocusChanged(boolean hasFocus) {

        if (!viewLoaded) {
            // get screen dimension
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // animation
            if (animationPreviousRect != null) {
	            // calculate start scale and translation
	            scaleX = (float) animationPreviousRect[2] / screenWidth;
	            scaleY = (float) animationPreviousRect[3] / screenHeight;
	            // Scale shrinks the screen to the source rectangle's size, and the translation
	            // moves the screen's centre, about which the view scales by default, onto the
	            // rectangle's centre. For a 1080x1920 screen and rect {100, 200, 300, 400}: scaleX
	            // is 300/1080 (about 0.28), scaleY is 400/1920 (about 0.21), translateX is 100 -
	            // 540 + 150 = -290, and translateY is 200 - 960 + 200 = -560.
	            translateX = (int) ((double) animationPreviousRect[0] - ((double) screenWidth / (double) 2) + ((double) animationPreviousRect[2] / 2));
	            translateY = (int) ((double) animationPreviousRect[1] - ((double) screenHeight / (double) 2) + ((double) animationPreviousRect[3] / 2));
	        
	            // The same scale and translation are replayed in reverse by onBackPressed.
	            screenView.setScaleX(scaleX);
	            screenView.setScaleY(scaleY);
	            screenView.setTranslationX(translateX);
	            screenView.setTranslationY(translateY);
	            screenView.setAlpha(0.0f);
	            screenView.setVisibility(View.VISIBLE);
	
	            // animate
	            screenView.animate().alpha(1.0f).translationX(0.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(Constants.kHomeButtonAnimationSpeed)
	                    .setListener(new Animator.AnimatorListener() {
	                        @Override
	                        public void onAnimationStart(Animator animation) {
	
	                        }
	
	                        @Override
	                        public void onAnimationEnd(Animator animation) {
	                            // Clears the listener because the view's property animator is
	                            // shared with later animations on screenView.
	                            screenView.animate().setListener(null);
	                        }
	
	                        @Override
	                        public void onAnimationCancel(Animator animation) {
	
	                        }
	
	                        @Override
	                        public void onAnimationRepeat(Animator animation) {
	
	                        }
	                    });
            }
            
	        // Calculate matrix
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
	        // The source rectangle is the image's pixel size times the display density. For a
	        // 2000x1000 image at density 2 in a 1080x1920 view, the scale is min(1080/4000,
	        // 1920/2000) = 0.27, giving a 1080x540 image centred with translate (0, 690).
	        RectF src = new RectF(0, 0, panoramaImage.getWidth() * metrics.density, panoramaImage.getHeight() * metrics.density);
	        RectF dst = new RectF(0, 0, panoramaImageView.getWidth(), panoramaImageView.getHeight());         
	        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            panoramaImageView.setImageMatrix(matrix);
	        
            float[] values = new float[9];
            matrix.getValues(values);       
            // Saved once; these three values are the fitted baseline for moveX, moveY and the
            // double-tap zoom.
            loadTranslateX = values[Matrix.MTRANS_X];
            loadTranslateY = values[Matrix.MTRANS_Y];
            loadScale = values[Matrix.MSCALE_X];
            
            // loading finished
            panoramaImageView.setVisibility(View.VISIBLE);
            // The image was kept invisible until the fitted matrix was set, so it never shows
            // unscaled.
            viewLoaded = true;
        }
    }

    /**
     * Returns the text of the first child of the first descendant with the given tag name. Returns
     * an empty string when that child is not character data. At least one matching element must
     * exist, since the result of item(0) is dereferenced.
     */
    public String getCharacterDataFromElement(Element e, String name) {
    	Element element = (Element) e.getElementsByTagName(name).item(0);
        Node child = element.getFirstChild();
        if( child instanceof CharacterData) {
           CharacterData cd = (CharacterData) child;
           return cd.getData();
        }
        return "";
    }
    
    /**
     * Fills panoramaTargetArray from the target property list, sorts it by name, and copies it
     * into the filtered list. Any exception during parsing is printed and stops reading, but
     * targets already added are kept and still sorted.
     */
    private void readPlist() {
    	try {
    		
    		// get properties of object
            Field[] fields = PanoramaTarget.class.getFields();

            // open plist file
            InputStream inputStream = App.getContext().getResources().openRawResource(
                    App.getContext().getResources().getIdentifier(Constants.kTargetFile,
                    null, App.getContext().getPackageName()));
            
            // The file's root must be an array; the resource name has no default type, so the
            // constant must carry its own resource type.
            NSArray array = (NSArray) PropertyListParser.parse(inputStream); 
            inputStream.close();
            NSObject[] arrayObject = array.getArray();
            for (NSObject object : arrayObject) { 
            	PanoramaTarget panoramaTarget = new PanoramaTarget();
            	// Entries that are not dictionaries are skipped.
            	if (object.getClass().equals(NSDictionary.class)) {
                	NSDictionary dictionary = (NSDictionary) object; 
                	
                    // set attributes whose key matches a public field name
            		 Iterator it = dictionary.entrySet().iterator();
            		    // Each dictionary key is matched against the public field names of the
            		    // target class. Keys with no matching field are ignored, and fields with
            		    // no key keep their default.
            		    while (it.hasNext()) {
            		        Map.Entry pairs = (Map.Entry)it.next();
            		        
            		        for (int j = 0; j<fields.length; j++) {
            		        	if (fields[j].getName().equals(pairs.getKey())) {
                                    // Every value is stored as its string form, so matched fields
                                    // must be String-typed; otherwise set throws and the catch
                                    // below ends parsing.
                                    fields[j].set(panoramaTarget, pairs.getValue().toString());
            		        		break;
            		        	}
            		        }
            		    }
                    panoramaTargetArray.add(panoramaTarget);                	
                }
            }
    	} catch (Exception ex){
    		ex.printStackTrace();
    	}
    	
        // sort panoramaTargetArray
        PanoramaTarget[] sortedPanoramaTargetArray = new PanoramaTarget[panoramaTargetArray.size()];
        sortedPanoramaTargetArray = panoramaTargetArray.toArray(sortedPanoramaTargetArray);

        // Sorts by name with case-sensitive String.compareTo, so uppercase names sort before
        // lowercase ones. Every target needs a non-null name, and this sort runs outside the try.
        Arrays.sort(sortedPanoramaTargetArray, new Comparator<PanoramaTarget>() {
            @Override
            public int compare(PanoramaTarget  g1, PanoramaTarget  g2)
            {
                return g1.name.compareTo(g2.name);
            }
        });

        // back to array
        panoramaTargetArray = new ArrayList<PanoramaTarget>(Arrays.asList(sortedPanoramaTargetArray));

        // The full list is reassigned above, but the filtered list is only appended to, because
        // the adapter shares it.
        panoramaListTargetArray.addAll(panoramaTargetArray);
    }
    
    /**
     * Inflates one marker per target into the touch layout and stores the marker layout and button
     * on the target. The touch, selection and refresh code rely on these references. Ends by
     * positioning all markers.
     */
    private void generateTarget() {
        ViewGroup panoramaTouchImageViewLayout = findViewById(R.id.panoramaTouchImageViewLayout);

        for (final PanoramaTarget panoramaTarget : panoramaTargetArray) {
            View buttonPanoramaLayout = LayoutInflater.from(context).inflate(R.layout.button_panorama, null);
            // Added without explicit layout parameters, so the parent supplies them.
            // refreshDisplay casts them to RelativeLayout.LayoutParams, so this container must be
            // a RelativeLayout.
            panoramaTouchImageViewLayout.addView(buttonPanoramaLayout);

            ImageButton targetButton = buttonPanoramaLayout.findViewById(R.id.targetButton);
            // The button image is the drawable whose name the target file gives in
            // targetButtonImage.
            targetButton.setBackgroundResource(context.getResources().getIdentifier(panoramaTarget.targetButtonImage, "drawable", context.getPackageName()));
            targetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            		panoramaTargetSelected = panoramaTarget;
                	displaySelectedTable();
                }
            });

            // Tapping a marker selects its target directly, without going through the list.
            panoramaTarget.targetButton = targetButton;
            panoramaTarget.buttonPanoramaLayout = buttonPanoramaLayout;
            panoramaTarget.buttonPanoramaLayout.setVisibility(View.VISIBLE);
        }
        
        refreshDisplay();
	}
	
	/**
	 * Recomputes each marker's size and position from the current zoom and pan. The x and y
	 * strings from the target file must parse as integers.
	 */
	private void refreshDisplay() {
        for (PanoramaTarget panoramaTarget : panoramaTargetArray) {
        	
        	// calculate position
        	int[] point = imageToScrollView(Integer.parseInt(panoramaTarget.x), Integer.parseInt(panoramaTarget.y));
        	
        	// calculate size
        	float zoomFactor;
        	
        	// Type "2" markers are drawn at double size; any other type, including unknown ones,
        	// uses normal size.
        	if (panoramaTarget.type.equals("2")){
	            zoomFactor = 2.0f;
        	} else {
	            zoomFactor = 1.0f;
        	}
        	
        	// For example, a 40-pixel dimension at zoom 2 on a type "2" target gives 40 x 2 x 2 =
        	// 160 pixels.
        	int w = (int) (getResources().getDimension(R.dimen.button_panorama_width) * panoramaScale * zoomFactor);
        	int h = (int) (getResources().getDimension(R.dimen.button_panorama_height) * panoramaScale * zoomFactor);
        	
        	// Subtracting half the size centres the marker on its point: a 160-pixel marker at
        	// (500, 300) gets margins (420, 220).
        	int x = (int) (point[0] - w / 2.0);
        	int y = (int) (point[1] - h / 2.0);
        	
        	// set position
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panoramaTarget.buttonPanoramaLayout.getLayoutParams();
            params.width = w;
            params.height = h;
            params.leftMargin = x;
            params.topMargin = y;

            panoramaTarget.buttonPanoramaLayout.setLayoutParams(params);
        }
	}
	
	/**
	 * Maps image pixel coordinates to view coordinates, assuming the image spans the view's full
	 * width with equal padding above and below. Also stores the two ratios in fields as a side
	 * effect.
	 */
	private int[] imageToScrollView(int x, int y) {
        
        // calculate delta (according of image view ratio and image ratio), top left corner
        double xOffset = 0f;
        // Vertical padding in image pixels: the image height the view would hold at the width-fit
        // ratio, minus the real height, halved. For a 2000x1000 image in a 1080x1920 view: 1920 x
        // 2000/1080 is about 3555.6, minus 1000 and halved gives about 1277.8.
        double yOffset = Math.abs(panoramaImageView.getHeight() * ((double)panoramaImage.getWidth()/(double)panoramaImageView.getWidth()) - (double)panoramaImage.getHeight()) / 2;

        // Calculate ratio
        imageXToScreen = panoramaImageView.getWidth() / ((panoramaImage.getWidth() + xOffset * 2) / panoramaScale);
        // Zoom multiplies both ratios. In the example above, both are 1080/2000 = 0.54 at zoom 1.
        imageYToScreen = panoramaImageView.getHeight() / ((panoramaImage.getHeight() + yOffset * 2) / panoramaScale);

        // Calculate screen coordinate
        double xx = (x + xOffset) *  imageXToScreen + moveX;
        // With the example values and no pan, image point (1000, 500) maps to (540, (500 + 1277.8)
        // x 0.54 = 960), the view's centre.
        double yy = (y + yOffset) * imageYToScreen + moveY;
        
        // return touch point
        int[] touchImageViewPoint = {(int) xx, (int) yy};
        return touchImageViewPoint;
	}
	
	/**
	 * Draws a red circle of radius 25 image pixels at the given point on a mutable ARGB_8888 copy
	 * of the panorama and shows that copy in place of the current image.
	 */
	private void imageByDrawingCircleOnImage(int x, int y) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(128);
		paint.setColor(Color.RED);

		Bitmap workingBitmap = Bitmap.createBitmap(panoramaImage);
		Bitmap mutableBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mutableBitmap);

		canvas.drawCircle(x, y, 25, paint);
		
		panoramaImageView.setImageBitmap(mutableBitmap);
	}

	
	/**
	 * Shows the selected target's name, partner and ID in the header, then marks only that
	 * target's button as selected. panoramaTargetSelected must be set and every target must
	 * already have its button.
	 */
	private void displaySelectedTable() {
		// update table info header    	
    	tableNameTextView.setText(panoramaTargetSelected.name + "\n" + panoramaTargetSelected.partner);
    	tableIDTextView.setText(panoramaTargetSelected.ID);
        targetCircleImageView.setVisibility(View.VISIBLE);
        
        
		// Every button is reset first, so exactly one selected drawable remains even after several
		// selections.
		for (int i = 0; i<panoramaTargetArray.size(); i++) {			
			PanoramaTarget panoramaTarget = panoramaTargetArray.get(i); 
			
			panoramaTarget.targetButton.setBackgroundResource(R.drawable.not_selected_table);
			
        	// Matched by object identity, not by name.
        	if (panoramaTarget == panoramaTargetSelected) {
    			panoramaTarget.targetButton.setBackgroundResource(R.drawable.selected_table);
        	}
		}
	}
	
	
	/**
	 * Clears the search, hides the keyboard, restores the full list, and slides the panel down by
	 * one screen height while fading it out.
	 */
	private void closeSelectionTable(){
		// Clearing the text also fires the text watcher, which refilters with an empty search, so
		// every target matches there too.
		listSelectionEditText.setText("");
    	hideKeyboard();

        // restore filtered list
    	panoramaListTargetArray.clear();
    	panoramaListTargetArray.addAll(panoramaTargetArray);
        tableSelectionListAdapter.notifyDataSetChanged();
		
    	// animate
    	tableSelectionView.animate().alpha(0.0f).translationY(screenHeight)
                .setDuration(Constants.kHomeButtonAnimationSpeed)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                		// Once hidden, the translation is reset so the panel sits back at its
                		// laid-out position.
                		tableSelectionView.setVisibility(View.INVISIBLE);
                		tableSelectionView.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
	}
	
	
	/**
	 * Resets the search and list, then slides the panel up from one screen height below while
	 * fading it in. screenHeight is measured in onWindowFocusChanged and is still 0 before that
	 * runs.
	 */
	private void openSelectionTable(){
		listSelectionEditText.setText("");
    	
        // restore full list
    	panoramaListTargetArray.clear();
    	panoramaListTargetArray.addAll(panoramaTargetArray);
        tableSelectionListAdapter.notifyDataSetChanged();
		
    	// animate
		tableSelectionView.setVisibility(View.VISIBLE);
		// The start position must be set before animating, or the panel would appear in place
		// without sliding.
		tableSelectionView.setTranslationY(screenHeight);
		tableSelectionView.setAlpha(0.0f);
		tableSelectionView.setVisibility(View.VISIBLE);

        tableSelectionView.animate().alpha(1.0f).translationY(0).setDuration(Constants.kHomeButtonAnimationSpeed)
            .setListener(new Animator.AnimatorListener() {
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
            }

        );
	}
	
    /**
     * Implicit request: the system may decline to show the keyboard if the user did not explicitly
     * ask for it.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(listSelectionEditText, InputMethodManager.SHOW_IMPLICIT);

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, which works whether or not the field has focus.
        imm.hideSoftInputFromWindow(listSelectionEditText.getWindowToken(), 0);
    }
	
	/**
	 * Returns RESULT_OK with the finished URI in both branches. With an entry rectangle, the
	 * screen first animates back into it, and the result is set and the activity finished only
	 * when that animation ends.
	 */
	@Override
	public void onBackPressed() {
        if (animationPreviousRect != null) {
	        screenView.animate().alpha(0.0f).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY)
	                .setDuration(Constants.kHomeButtonAnimationSpeed)
	                .setListener(new Animator.AnimatorListener() {
	                    @Override
	                    public void onAnimationStart(Animator animation) {
	
	                    }
	
	                    @Override
	                    public void onAnimationEnd(Animator animation) {
	                    	// Drops the reference to the large panorama bitmap before finishing.
	                    	panoramaImage = null;
	                    	
	                        // set result for previous activity
	                        Intent data = new Intent();
	
	                        // The result carries a URI built from the finished constant as its
	                        // data, which the caller can read to tell this screen has closed.
	                        data.setData(Uri.parse(Constants.kPanoramaActivityFinished));
	                        setResult(RESULT_OK, data);
	
	                    	// Close current screen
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
        	
        	// Close current activity directly
            Intent data = new Intent();

            data.setData(Uri.parse(Constants.kPanoramaActivityFinished));
            setResult(RESULT_OK, data);

        	// Close current screen
            finish();
        }
    }


    /**
     * Lists targets by name only. It inflates a fresh row on every call rather than reusing
     * convertView, and it reads from the list passed in, which is panoramaListTargetArray here.
     */
    public class ListAdapter extends ArrayAdapter<PanoramaTarget> {
        private final Context context;
        /**
         * The same list object the activity filters in place, so changes appear after
         * notifyDataSetChanged.
         */
        private ArrayList<PanoramaTarget> data;
        private int resource;

        public ListAdapter(Context context, int resource, ArrayList<PanoramaTarget> data) {
            super(context, resource, data);
            this.resource = resource;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resource, parent, false);

            TextView titleLabel = rowView.findViewById(R.id.titleLabel);
            titleLabel.setText(data.get(position).name);

            return rowView;
        }

        /**
         * Counts the shared list directly, so the count always matches the current filter.
         */
        @Override
        public int getCount() {
            return data.size();
        }
    }    
}
