/*
 * Shows a full-screen map with rotating partner banners and, in live mode, moving runner beacons
 * and a live news list. onCreate reads the TypeData list from the launching Intent and decides on
 * live mode. initView then wires the widgets, sets up tiles and camera, starts the banner rotation
 * and schedules either an itinerary drawing or, five seconds later, the live start. In live mode
 * buildGpsTracker adds today's route to typeDataArray and configureGpsTracker loads the runners
 * and starts a timer whose downloads reach displayGPSTracker on the UI thread.
 * displayKMLAnnotations lays out overlays in a fixed order: position marker, itinerary pins, route
 * line, then beacon markers from noneGpsBeaconAnnotationIndex upward.
 */
package ch.belletro.tdr.view;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.singelton.Manager;
import ch.belletro.tdr.util.BitmapScreenShot;
import ch.belletro.tdr.util.XMLParser;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlPlacemark;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.MarkerInfoWindow;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapActivity extends Activity {

	/**
	 * Set to this activity in onCreate and used for resources, dialogs and Picasso; being static,
	 * it holds whichever instance ran onCreate last.
	 */
	private static Context context;

	/**
	 * Bounds of the view the screen grows out of, read from the Intent and used as left, top,
	 * width, height; null means the screen appears and leaves without the scale animation.
	 */
	private int[] animationPreviousRect = null;
	private Handler backgroundAdHandler;

	private XYTileSource mapTileSource;
	private MapTileProviderBasic mapTileProvider;
	/**
	 * Static so that CustomInfoWindow can reach it as MapActivity.mapView.
	 */
	private static MapView mapView;
	private MapController mapController;
	/**
	 * Descending thresholds read by computeZoom: the first entry after index 0 that the
	 * distance-per-pixel ratio exceeds gives that index minus one as zoom, and the final 0.0 is
	 * exceeded by any positive ratio.
	 */
	double zoomLevel[] = {156.412, 78.206, 39.103, 19.551, 9.776, 4.888, 2.444, 1.222, 0.61, 0.305, 0.152, 0.076, 0.038, 0.019, 0.0095, 0.0047, 0.0023, 0.0011, 0.0005, 0.0002, 0.0};
	/**
	 * Makes onWindowFocusChanged read the screen size and run the entry animation on the first
	 * focus change only.
	 */
	private Boolean viewLoaded = false;
	/**
	 * Touch-down position; a touch-up within kTouchMoveThresholdForClick of it on both axes counts
	 * as a click.
	 */
	float oldX, oldY;

	// Layout Elements
	private RelativeLayout screenView;
	private ImageView screenImageView, screenBackgroundImageView;
	private LinearLayout headerLayout, adLayout;
	private RelativeLayout liveRssLayout;
	private ImageButton liveRssButton;
	private ImageButton adButtonLeft, adButtonRight, myPositionButton, autoLockButton;
	private ListView genericListView;
	private ArrayList<GenericShort> genericShortArray;
	private GenericListAdapter genericListAdapter;
	private GenericShort genericShortAdLeft, genericShortAdRight;
	private ArrayList<GenericShort> genericShortAdList;

	// Timer for Gps tracking
	ArrayList<HashMap<String,String>> gpsTrackerHashMap;
	/**
	 * Runner list from the tracker information feed, with keys ID_POINT_INTERET, NAME and COLOR;
	 * filled once by configureGpsTracker.
	 */
	ArrayList<HashMap<String,String>> gpsTrackerInformationHashMap;
	Timer gpsTrackerTimer;
	GPSTimerTask gpsTrackerTaskTimer;
	Timer liveRssTimer;
	LiveRssTimerTask liveRssTaskTimer;	
	String urlGpsTracker;
	String urlGpsTrackerInformation;
	/**
	 * Overlay count taken right after displayKMLAnnotations added the route line; overlays at this
	 * index and above are the beacon markers that deleteLiveGPSAnnotation strips before each
	 * redraw.
	 */
	int noneGpsBeaconAnnotationIndex;
	Boolean gpsLiveMode = false;
	/**
	 * While true, every beacon redraw refits zoom and center to the beacons' bounding box; it
	 * starts true in live mode and both location buttons switch it.
	 */
	Boolean autoLock = false;
	int screenWidth, screenHeight;
	float scaleX, scaleY, translateX, translateY;

	/**
	 * Holds the chrome toggle posted after a map click; CustomInfoWindow.onOpen removes
	 * clicHandlerRunnable from it so a tap that opens a bubble does not also toggle.
	 */
	private Handler clicHandler;
	private Runnable clicHandlerRunnable;
	/**
	 * Created by displayKMLAnnotations at the position stored in Manager; myPositionButton centers
	 * on it.
	 */
	Marker myPositionMarker;

	/**
	 * Screenshot shown behind the map when the Intent sets useBitmapScreenShot, otherwise null.
	 */
	private Bitmap screenBackgroundBitmap;

	/**
	 * Everything drawn on the map. buildGpsTracker appends an itinerary and an empty beacon entry,
	 * and each display method uses only the first entry of its type.
	 */
	private ArrayList<TypeData> typeDataArray;

	//---------------------------------------------------------------------------------------------
	// ::::: View
	//---------------------------------------------------------------------------------------------

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// typeDataArray and gpsLiveMode must be known before initView, which hides the live
		// buttons and chooses between the early itinerary drawing and the delayed live start.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		context = this;

		Manager.sharedInstance().mapViewActivityOpen();

		Intent intent = getIntent();

		// A NullPointerException while reading the extra leaves an empty list, so the screen opens
		// with nothing to draw.
		try {
			typeDataArray = new ArrayList<TypeData>(Arrays.asList(TypeData.toMyObjects(getIntent().getParcelableArrayExtra("typeDataArray"))));
		} catch (NullPointerException e) {
			typeDataArray = new ArrayList<TypeData>();
		}

		// Do we have LIVE_GPS ?
		for (TypeData typeData: typeDataArray) {
			// One LIVE_GPS entry is enough to switch to live mode with auto lock on.
			if (typeData.type.equals(Constants.kTypeLiveGPS)) {
				gpsLiveMode = true;
				autoLock = true;
				break;
			}
		}

		animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");

		if (intent.getBooleanExtra("useBitmapScreenShot", false)) {
			screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
		}
		else {
			screenBackgroundBitmap = null;
		}

		initView();
	}

	/**
	 * Looks up and wires every widget, configures tiles and camera, then schedules the timed work;
	 * it relies on typeDataArray and gpsLiveMode already being set.
	 */
	private void initView() {
		screenView = findViewById(R.id.screenView);
		// Stays invisible until onWindowFocusChanged either animates it in or shows it.
		screenView.setVisibility(View.INVISIBLE);

		screenImageView = findViewById(R.id.screenImageView);
		screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);

		screenBackgroundImageView = findViewById(R.id.screenBackgroundImageView);
		if (screenBackgroundBitmap != null) {
			screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
		}

		headerLayout = findViewById(R.id.headerLayout);
		adLayout = findViewById(R.id.adLayout);
		mapView = findViewById(R.id.mapView);
		// Both handlers return false, so scroll and zoom events are left to the map's own
		// handling.
		mapView.setMapListener(new MapListener() {
			@Override
			public boolean onScroll(ScrollEvent scrollEvent) {
				return false;
			}

			@Override
			public boolean onZoom(ZoomEvent zoomEvent) {
				return false;
			}
		});

		// Returning false below leaves every touch to the map, so panning and pinching keep
		// working; this listener only watches for taps.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					oldX = event.getX();
					oldY = event.getY();
				}
				// If no movement, we consider this as a click
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					// Example with a threshold of 10: a down at (100, 100) and an up at (108, 95)
					// is a click, while an up at (115, 100) is a drag and does nothing.
					if ((event.getX() <= oldX + Constants.kTouchMoveThresholdForClick) && (event.getX() >= oldX - Constants.kTouchMoveThresholdForClick) &&
							(event.getY() <= oldY + Constants.kTouchMoveThresholdForClick) && (event.getY() >= oldY - Constants.kTouchMoveThresholdForClick)) {

						// A new Handler is made per tap and the fields keep only the latest pair,
						// which is the one CustomInfoWindow.onOpen cancels.
						clicHandler = new Handler();
						clicHandlerRunnable = new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Chrome is shown again only when both header and banner
										// bar are hidden; in any other state a click hides both.
										if (headerLayout.getVisibility() == View.GONE && adLayout.getVisibility() == View.GONE) {
											shiftForWindowMode();
										}
										else {
											shiftForFullScreenMode();
										}
									}
								});
							}
						};
						// If a marker bubble opens within these 500 ms, CustomInfoWindow.onOpen
						// removes the runnable and the chrome stays as it is.
						clicHandler.postDelayed(clicHandlerRunnable, 500);

						MarkerInfoWindow.closeAllInfoWindowsOn(mapView);
					}
				}
				return false;
			}
		});

		adButtonLeft = findViewById(R.id.adButtonLeft);
		adButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		adButtonRight = findViewById(R.id.adButtonRight);
		adButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		myPositionButton = findViewById(R.id.myPositionButton);
		myPositionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto Lock OFF
				if (autoLock) {
					// Choosing a manual view ends auto lock, since the next beacon redraw would
					// otherwise refit the camera.
					autoLock = false;
					autoLockButton.setSelected(false);
					autoLockButton.setBackgroundResource(R.drawable.auto_lock_off);
				}

				// Deselecting returns to the default zoom and center; selecting zooms in to
				// kCloseZoom.
				if (myPositionButton.isSelected()) {
					myPositionButton.setSelected(false);
					myPositionButton.setBackgroundResource(R.drawable.cible_off);
					mapView.invalidate();

					mapController.setZoom(Constants.kDefaultZoom);
					mapController.animateTo(new GeoPoint(Constants.kDefaultLatitude, Constants.kDefaultLongitude));
				}
				else {
					myPositionButton.setSelected(true);
					myPositionButton.setBackgroundResource(R.drawable.cible_on);
					mapView.invalidate();

					mapController.setZoom(Constants.kCloseZoom);
					// The marker exists once live mode has drawn the map, 5 s after opening and
					// only with a connection.
					if (myPositionMarker != null) mapController.animateTo(myPositionMarker.getPosition());
				}
			}
		});

		autoLockButton = findViewById(R.id.autoLockButton);
		autoLockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position us ? OFF
				if (myPositionButton.isSelected()) {
					myPositionButton.setSelected(false);
					myPositionButton.setBackgroundResource(R.drawable.cible_off);
				}

				// Switching auto lock on redraws at once through displayGPSTracker, which refits
				// the camera without waiting for the next download; it reads gpsTrackerHashMap, so
				// a tracker refresh must have run.
				if (autoLock) {
					autoLock = false;
					autoLockButton.setBackgroundResource(R.drawable.auto_lock_off);
				}
				else {
					autoLock = true;
					autoLockButton.setBackgroundResource(R.drawable.auto_lock_on);
					displayGPSTracker();
				}
			}
		});

		liveRssLayout = findViewById(R.id.liveRssLayout);
		liveRssButton  = findViewById(R.id.liveRssButton);
		liveRssButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list's top margin sets how much of liveRssLayout it covers: expanded, it
				// fills the bottom 400 px; collapsed, only a strip as tall as the button. Example:
				// a layout 1500 px high gives a top margin of 1100 when expanded.
				int topMargin;
				if (!liveRssButton.isSelected()) {
					liveRssButton.setSelected(true);
					topMargin = liveRssLayout.getHeight() - 400;
				}
				else {
					liveRssButton.setSelected(false);
					topMargin = liveRssLayout.getHeight() - liveRssButton.getHeight();
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, topMargin, 0, 0);
				genericListView.setLayoutParams(layoutParams);
			}
		});

		// Selected from the start, matching autoLock's initial value in live mode; outside live
		// mode the button is hidden just below.
		autoLockButton.setSelected(true);

		if (!gpsLiveMode) {
			autoLockButton.setVisibility(View.GONE);
			liveRssButton.setVisibility(View.GONE);
			myPositionButton.setVisibility(View.GONE);
		}

		genericShortArray = new ArrayList<GenericShort>();
		genericListAdapter = new GenericListAdapter(this, 0, genericShortArray);

		genericListView = findViewById(R.id.genericListView);
		genericListView.setAdapter(genericListAdapter);
		genericListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			}
		});

		mapView.setMultiTouchControls(true);
		mapView.setClickable(true);

		mapTileProvider = new MapTileProviderBasic(mapView.getContext());
		String mapSource = "http://tiles.example/wms-c/maps/1.0.0/street/";
		// split drops the trailing empty piece, so the last element, "street", names the tile
		// source; the full string is its only base URL, with 256 px PNG tiles between kMinZoom and
		// kMaxZoom.
		String[] separated = mapSource.split("/");
		mapTileSource = new XYTileSource(separated[separated.length - 1], null, Constants.kMinZoom, Constants.kMaxZoom, 256, ".png", new String[]{mapSource});

		// The provider is emptied and its cache cleared before the new source is set; mapView
		// receives the same source separately.
		mapTileProvider.setTileSource(null);
		mapTileProvider.clearTileCache();
		mapTileProvider.setTileSource(mapTileSource);
		mapView.setTileSource(mapTileSource);
		mapView.invalidate();

		mapController = (MapController) mapView.getController();
		mapController.setZoom(Constants.kDefaultZoom);

		// The center is set 50 ms later on the main thread instead of together with the zoom.
		Handler mapControllerHandler = new Handler();
		mapControllerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mapController.setCenter(new GeoPoint(Constants.kDefaultLatitude, Constants.kDefaultLongitude));
			}
		}, 50);

		// Gold, silver and bronze partners are merged into one pool with no weighting, so each
		// listed entry has the same chance whatever its tier.
		genericShortAdList = new ArrayList<GenericShort>();

		for (GenericShort genericShort: Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray) {
			genericShortAdList.add(genericShort);
		}
		for (GenericShort genericShort: Manager.sharedInstance().getTypeData(Constants.kTypePartnersSilver).genericShortArray) {
			genericShortAdList.add(genericShort);
		}
		for (GenericShort genericShort: Manager.sharedInstance().getTypeData(Constants.kTypePartnersBronze).genericShortArray) {
			genericShortAdList.add(genericShort);
		}

		// With no partners, no rotation starts and Picasso never loads into the banner buttons.
		if (genericShortAdList.size() > 0) {
			backgroundAdHandler = new Handler();
			backgroundAdHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Left and right are drawn independently, so both sides can show the same
					// partner.
					genericShortAdLeft = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
					if (genericShortAdLeft != null) {
						int index = genericShortAdLeft.thumbnailUrl.lastIndexOf("/");
						// StringBuilder.replace clamps an end past the length, so everything after
						// the last slash is replaced. Example: "logos/abc.png" becomes
						// "logos/320x92.png".
						String logoImageUrl = new StringBuilder(genericShortAdLeft.thumbnailUrl).replace(index + 1, genericShortAdLeft.thumbnailUrl.length()+index, "320x92.png").toString();

						Picasso.with(context).
						load(logoImageUrl).
						placeholder(R.drawable.placeholder).
						error(R.drawable.placeholder).
						fit().
						centerInside().
						into(adButtonLeft);
					}

					genericShortAdRight = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
					if (genericShortAdRight != null) {
						int index = genericShortAdRight.thumbnailUrl.lastIndexOf("/");
						String logoImageUrl = new StringBuilder(genericShortAdRight.thumbnailUrl).replace(index + 1, genericShortAdRight.thumbnailUrl.length()+index, "320x92.png").toString();

						Picasso.with(context).
						load(logoImageUrl).
						placeholder(R.drawable.placeholder).
						error(R.drawable.placeholder).
						fit().
						centerInside().
						into(adButtonRight);
					}

					// Reposts itself, giving a refresh every kRefreshAdSecond until onDestroy
					// removes the callbacks.
					backgroundAdHandler.postDelayed(this, Constants.kRefreshAdSecond);
				}
			}, 10);
		}

		// Outside live mode the itinerary comes from the Intent and is drawn after 100 ms; in live
		// mode buildGpsTracker adds it later.
		if (!gpsLiveMode) {
			Handler kmlHandler = new Handler();
			kmlHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					displayKMLAnnotations();
				}
			}, 100);
		}

		// Fires once, five seconds after initView.
		Handler gpsLiveHandler = new Handler();
		gpsLiveHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A screen already left with back starts no tracking.
				if (gpsLiveMode && !isFinishing()) {
					finishStartGpsLiveMode();
				}
			}
		}, 5000);

	}

	/**
	 * Runs on the UI thread from the delayed start. Without a connection it only shows a dialog;
	 * without an event dated today that has a route file it does nothing, and the map keeps no
	 * overlays.
	 */
	public void finishStartGpsLiveMode() {
		if (Manager.sharedInstance().checkNetworkConnection()) {
			// buildGpsTracker must come first: it sets both tracker URLs and adds the beacon entry
			// that configureGpsTracker fills.
			if (buildGpsTracker()) {
				configureGpsTracker();

				liveRssTimer = new Timer();
				liveRssTaskTimer = new LiveRssTimerTask();
				// configureGpsTracker has already scheduled the GPS timer with no delay, but its
				// task posts the redraw to the UI thread, which is still running this
				// method. displayKMLAnnotations therefore runs first and sets
				// noneGpsBeaconAnnotationIndex before any beacon marker is drawn. Live news
				// refreshes every 10 seconds.
				liveRssTimer.schedule(liveRssTaskTimer, 0, Constants.kRefreshLiveRssSecond);

				displayKMLAnnotations();
			}
		}
		else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(context.getString(R.string.no_connection));
			alertDialog.setMessage(context.getString(R.string.internet_required));
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertDialogFinal = alertDialog.create();
			alertDialogFinal.show();
		}
	}


	/**
	 * Runs on the first focus change, when the screen size is known, and animates screenView from
	 * the caller's rectangle to full size.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!viewLoaded) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;

			if (animationPreviousRect != null) {
				// Scale and translation place the view's center on the rectangle's center at the
				// rectangle's size. Example: a 1080x1920 screen and rect {100, 200, 540, 960} give
				// scale 0.5 on both axes, translateX 100 - 540 + 270 = -170 and translateY 200 -
				// 960 + 480 = -280. onBackPressed reuses these values for the exit.
				scaleX = (float)animationPreviousRect[2] / (float)screenWidth;
				scaleY = (float)animationPreviousRect[3] / (float)screenHeight;

				translateX = (int) (animationPreviousRect[0] - screenWidth / 2.0 + (animationPreviousRect[2]) / 2.0);
				translateY = (int) (animationPreviousRect[1] - screenHeight / 2.0 + (animationPreviousRect[3]) / 2.0);

				screenView.setScaleX(scaleX);
				screenView.setScaleY(scaleY);
				screenView.setTranslationX(translateX);
				screenView.setTranslationY(translateY);

				screenView.setAlpha(0.0f);
				screenView.setVisibility(View.VISIBLE);
				screenView.animate().alpha(1.0f).translationX(0.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(Constants.kHomeButtonAnimationSpeed)
				.setListener(new Animator.AnimatorListener(){
					@Override
					public void onAnimationStart(Animator animation) {}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Removes the listener so later animations on screenView do not call this
						// one.
						screenView.animate().setListener(null);
					}
					@Override
					public void onAnimationCancel(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) {}
				});
			}
			else {
				screenView.setVisibility(View.VISIBLE);	
			}
			viewLoaded = true;
		}
	}

	/**
	 * Removes the beacon markers, taken as every overlay from noneGpsBeaconAnnotationIndex to the
	 * end, and closes open bubbles.
	 */
	void deleteLiveGPSAnnotation() {
		int GPSBeaconSize = mapView.getOverlays().size() - noneGpsBeaconAnnotationIndex;
		int overlaySize = mapView.getOverlays().size();
		// Removing from the end keeps the indices still to be removed valid. Example: 7 overlays
		// with the index at 4 removes positions 6, 5 and 4. If the list is shorter than the index,
		// nothing is removed.
		for (int n=1; n<=GPSBeaconSize; n++) {
			mapView.getOverlays().remove(overlaySize - n);
		}

		mapView.invalidate();
		MarkerInfoWindow.closeAllInfoWindowsOn(mapView);
	}

	/**
	 * Redraws the markers of the first GPS beacon entry from their current coordinates;
	 * displayGPSTracker calls it after each tracker update.
	 */
	void displayLiveGPSAnnotations() {
		deleteLiveGPSAnnotation();

		for (TypeData typeData: typeDataArray) {
			if (!typeData.type.equals(Constants.kTypeGPSBeacon)) continue;

			double maxLatitude, minLatitude, maxLongitude, minLongitude;

			// Sentinels outside any real coordinate; a maxLatitude still at -999 afterwards means
			// no beacon had a usable position.
			maxLatitude = -999.0;
			minLatitude = 999.0;
			maxLongitude = -999.0;
			minLongitude = 999.0;

			for (GenericShort genericShort: typeData.genericShortArray) {
				float latitude = 0.0f;
				float longitude = 0.0f;
				try {
					latitude = Float.parseFloat(genericShort.latitude);
					longitude = Float.parseFloat(genericShort.longitude);
				}
				catch (NumberFormatException e) {}

				// A value that fails to parse stays 0 and is skipped like a real zero, so that
				// beacon gets no marker and no share in the bounds.
				if ((latitude == 0.0f) || (longitude == 0.0f)) continue;

				if (latitude > maxLatitude) maxLatitude = latitude;
				if (latitude < minLatitude) minLatitude = latitude;
				if (longitude > maxLongitude) maxLongitude = longitude;
				if (longitude < minLongitude) minLongitude = longitude;

				addAnnotation(genericShort, typeData.type);
			}

			// This runs on every redraw, so the dialog is shown again on each refresh while no
			// beacon has a position.
			if (maxLatitude == -999.0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(context.getString(R.string.information));
				alertDialog.setMessage(context.getString(R.string.no_coordinate));
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alertDialogFinal = alertDialog.create();
				alertDialogFinal.show();
			}
			else {
				// Only under auto lock; otherwise the current view is kept.
				if (autoLock) {
					mapController.setZoom(computeZoom(minLatitude, minLongitude, maxLatitude, maxLongitude));
					mapController.setCenter(new GeoPoint((minLatitude + maxLatitude)/2, (minLongitude + maxLongitude)/2));
				}
			}
			// Only the first GPS beacon entry is handled.
			break;
		}
	}

	/**
	 * Adds the "Me" marker, centered on its point, at the coordinates stored in Manager.
	 */
	void displayMyPositionAnnotation() {
		myPositionMarker = new Marker(mapView);
		myPositionMarker.setInfoWindow(new CustomInfoWindow(mapView, false));
		myPositionMarker.setPosition(new GeoPoint(Manager.sharedInstance().myLatitude, Manager.sharedInstance().myLongitude));
		myPositionMarker.setAnchor(0.5f, 0.5f);
		myPositionMarker.setIcon(getResources().getDrawable(R.drawable.my_point));
		myPositionMarker.setTitle("Me");
		mapView.getOverlays().add(myPositionMarker);
	}

	/**
	 * Rebuilds every overlay from scratch; in live mode it runs before the first beacon redraw and
	 * fixes the overlay order that deleteLiveGPSAnnotation relies on.
	 */
	void displayKMLAnnotations() {
		mapView.getOverlays().clear();
		mapView.invalidate();
		MarkerInfoWindow.closeAllInfoWindowsOn(mapView);

		// The position marker goes first, so it sits below the beacon index and survives beacon
		// removal.
		displayMyPositionAnnotation();

		for (TypeData typeData: typeDataArray) {
			if (!typeData.type.equals(Constants.kTypeKmlItinerary)) continue;

			ArrayList<GeoPoint> geoPointArray = new ArrayList<GeoPoint>();
			double maxLatitude, minLatitude, maxLongitude, minLongitude;

			maxLatitude = -999.0;
			minLatitude = 999.0;
			maxLongitude = -999.0;
			minLongitude = 999.0;

			for (GenericShort genericShort: typeData.genericShortArray) {
				// Entries named "x" are route vertices made by buildGpsTracker; every other entry
				// becomes a pin marker.
				if (genericShort.name1.equals("x")) {
					float latitude = 0.0f;
					float longitude = 0.0f;
					try {
						latitude = Float.parseFloat(genericShort.latitude);
						longitude = Float.parseFloat(genericShort.longitude);
					}
					catch (NumberFormatException e) {}

					// Same rule as for beacons: unparseable or zero values leave the vertex out of
					// both the line and the bounds.
					if ((latitude == 0.0f) || (longitude == 0.0f)) continue;

					if (latitude > maxLatitude) maxLatitude = latitude;
					if (latitude < minLatitude) minLatitude = latitude;
					if (longitude > maxLongitude) maxLongitude = longitude;
					if (longitude < minLongitude) minLongitude = longitude;

					geoPointArray.add(new GeoPoint(latitude, longitude));
				}
				else {
					addAnnotation(genericShort, typeData.type);
				}
			}

			// Added after the pins, so the line is the last itinerary overlay.
			Polyline polylineAnnotation = new Polyline(this);
			polylineAnnotation.setColor(Color.BLUE);
			polylineAnnotation.setWidth(4.0f);
			polylineAnnotation.setPoints(geoPointArray);
			mapView.getOverlays().add(polylineAnnotation);
			mapView.invalidate();

			// Counted after the line, so beacon markers added later start exactly at this index.
			noneGpsBeaconAnnotationIndex = mapView.getOverlays().size();

			// The center is the midpoint of the route's bounding box, and computeZoom fits its
			// diagonal. Example: latitudes 46.0 to 46.2 and longitudes 7.0 to 7.4 center at (46.1,
			// 7.2).
			mapController.setCenter(new GeoPoint((minLatitude + maxLatitude)/2, (minLongitude + maxLongitude)/2));
			mapController.setZoom(computeZoom(minLatitude, minLongitude, maxLatitude, maxLongitude));

			// Only the first itinerary entry is drawn.
			break;
		}

	}

	/**
	 * Adds one marker whose bubble is a CustomInfoWindow without its button; the GenericShort is
	 * attached so the bubble can read it back.
	 */
	void addAnnotation(GenericShort genericShort, String type) {
		// Writes the type into the passed object, so that GenericShort carries it from then on.
		genericShort._type = type;
		Marker annotation = new Marker(mapView);
		annotation.setInfoWindow(new CustomInfoWindow(mapView, false));
		annotation.setRelatedObject(genericShort);
		annotation.setPosition(new GeoPoint(Float.parseFloat(genericShort.latitude), Float.parseFloat(genericShort.longitude)));
		annotation.setAnchor(0.5f, 0.5f);
		annotation.setTitle(genericShort.name1);

		// Beacons use the tinted pin made in configureGpsTracker and itinerary points a blue pin;
		// other types keep the marker's default icon.
		if (type.equals(Constants.kTypeGPSBeacon)) {
			annotation.setIcon(genericShort.thumbImage);
		}
		else if (type.equals(Constants.kTypeKmlItinerary)) {
			annotation.setIcon(getResources().getDrawable(R.drawable.map_blue_pin));
		}
		mapView.getOverlays().add(annotation);
	}





	//---------------------------------------------------------------------------------------------
	// ::::: GPS Tracker
	//---------------------------------------------------------------------------------------------

	/**
	 * Update annotation positions from the last GPS tracker data
	 */
	private void displayGPSTracker() {					
		// Update points
		for (TypeData typeData: typeDataArray) {
			if (!typeData.type.equals(Constants.kTypeGPSBeacon)) continue;

			// Each tracker point moves the beacon with the same ID; beacons without a point in
			// this download keep their last position.
			for (int i = 0 ; i < gpsTrackerHashMap.size() ; i++) {
				for (GenericShort genericShort: typeData.genericShortArray) {
					if (genericShort.ID.equals(gpsTrackerHashMap.get(i).get("ID"))) {
						// Tracker X is passed as the easting and Y as the northing. An empty or
						// malformed value leaves the runner where it was.
						try {
							GeoPoint geoPoint = transformSwissCoordinateToWGS(Double.valueOf(gpsTrackerHashMap.get(i).get("X")), Double.valueOf(gpsTrackerHashMap.get(i).get("Y")));
							genericShort.latitude = String.valueOf(geoPoint.getLatitude());
							genericShort.longitude = String.valueOf(geoPoint.getLongitude());
						}
						catch (NumberFormatException e) {}
						// IDs are taken as unique, so the first match ends the search.
						break;
					}	
				}
			}
		}

		// The redraw runs even when nothing moved, which also reapplies auto lock.
		displayLiveGPSAnnotations();
	}

	/**
	 * Prepare the URLs to get information about the Gps Tracker of today's event and load its KML file
	 * @return - true if an event of today with an existing KML file is found
	 */
	private boolean buildGpsTracker() {
		// Looks for the first LIVE_GPS entry in Manager dated today that has a route file. Dates
		// match on day, month and year only, so any time in the stored value is ignored. A date
		// that fails to parse ends the whole search with false.
		try{
			Date currentDate = new Date();
			Calendar calendarCurrentDate = Calendar.getInstance();
			calendarCurrentDate.setTime(currentDate);

			SimpleDateFormat databaseDateFormat = new SimpleDateFormat(Constants.kDatabaseDateFormat);

			TypeData typeData = Manager.sharedInstance().getTypeData(Constants.kTypeLiveGPS);
			for (int i = 0; i < typeData.genericShortArray.size(); i++) {
				GenericShort genericShort = typeData.genericShortArray.get(i);

				Date date = databaseDateFormat.parse(genericShort.date);
				Calendar calendarDate = Calendar.getInstance();
				calendarDate.setTime(date);

				if ((calendarCurrentDate.get(Calendar.DATE) == calendarDate.get(Calendar.DATE)) && (calendarCurrentDate.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)) && (calendarCurrentDate.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR))) {
					// Set for every entry dated today, even one without a route file, so a later
					// match overwrites them.
					urlGpsTracker = String.format(Constants.kUrlGPSTrack, genericShort.ID);
					urlGpsTrackerInformation = String.format(Constants.kUrlGPSTrackInformation, genericShort.ID);

					// The route file is found by name2 with a .kml suffix in Manager's kmz folder.
					File kmzFile = new File(Manager.sharedInstance().kmzFolder + File.separator + genericShort.name2 + ".kml");
					if (kmzFile.exists()) {
						TypeData kmlTypeData = new TypeData();
						kmlTypeData.type = Constants.kTypeKmlItinerary;
						ArrayList<GenericShort> genericShortArray = new ArrayList<GenericShort>();

						KmlDocument kmlDocument = new KmlDocument();
						kmlDocument.parseKMLFile(kmzFile);

						GenericShort markerGenericShort;
						for (int j=0; j<kmlDocument.mKmlRoot.mItems.size(); j++) {
							KmlPlacemark kmlPlacemark = (KmlPlacemark) kmlDocument.mKmlRoot.mItems.get(j);
							// A placemark styled "line" becomes one "x" entry per coordinate,
							// which displayKMLAnnotations draws as the route; any other placemark
							// becomes one named pin at its first coordinate.
							if (!kmlPlacemark.mStyle.equals("line")) {
								markerGenericShort = new GenericShort();
								markerGenericShort.name1 = kmlPlacemark.mName;
								markerGenericShort.latitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(0).getLatitude());
								markerGenericShort.longitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(0).getLongitude());
								genericShortArray.add(markerGenericShort);
							}
							else {
								for (int k=0; k<kmlPlacemark.mGeometry.mCoordinates.size(); k++) {
									GenericShort trackPointGenericShort = new GenericShort();
									trackPointGenericShort.name1 = "x";
									trackPointGenericShort.latitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(k).getLatitude());
									trackPointGenericShort.longitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(k).getLongitude());
									genericShortArray.add(trackPointGenericShort);
								}
							}
						}

						kmlTypeData.genericShortArray = new ArrayList<GenericShort>();
						kmlTypeData.genericShortArray.addAll(genericShortArray);
						// Appended after the Intent's entries, so displayKMLAnnotations draws this
						// route only if no earlier itinerary entry exists.
						typeDataArray.add(kmlTypeData);

						// Empty beacon entry; configureGpsTracker fills it with the runners.
						TypeData typeDataBeacon = new TypeData();
						typeDataBeacon.type = Constants.kTypeGPSBeacon;
						typeDataArray.add(typeDataBeacon);

						return true;
					}
				}
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Extract XML from URL, the result is saved in "gpsTrackerHashMap" dictionary 
	 */
	void refreshGpsTracker() {
		// Runs on the timer's thread. Each refresh reads into a new list, which the UI thread
		// takes over with the redraw, so it only ever holds the latest download.
		final ArrayList<HashMap<String, String>> trackerHashMap = new ArrayList<HashMap<String, String>>();

		// A failure while downloading or parsing is printed and leaves whatever was read so far,
		// possibly nothing; the list is still handed over, so beacons keep their positions and are
		// redrawn.
		try {
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(urlGpsTracker);
			// Each WPT element gives one point with ID, X and Y; points with an empty ID are
			// dropped.
			NodeList nl = parser.getDomElement(xml).getElementsByTagName("WPT");
			// Loop over (idx) points
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();				
				Element e = (Element) nl.item(i);
				// Adding each child node to HashMap key => value
				map.put("ID", e.getAttribute("ID"));
				map.put("X", e.getAttribute("X"));
				map.put("Y", e.getAttribute("Y"));

				if (!map.get("ID").equals("")) trackerHashMap.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is swapped in on the UI thread, so displayGPSTracker never reads it while it is
		// being filled.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsTrackerHashMap = trackerHashMap;
				displayGPSTracker();
			}
		});
	}

	/**
	 * Extract XML from the Gps Tracker information URL, the result is saved in "gpsTrackerInformationHashMap" dictionary,
	 * then start the Gps Tracker refresh timer
	 */
	private void configureGpsTracker() {
		// Lifts the main thread's policy so the blocking download here is not rejected as
		// network-on-main-thread. refreshGpsTracker downloads on the timer's thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Downloads synchronously on the UI thread, inside finishStartGpsLiveMode.
		gpsTrackerInformationHashMap = new ArrayList<HashMap<String, String>>();		
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(urlGpsTrackerInformation);
		NodeList nl = parser.getDomElement(xml).getElementsByTagName("RUNNER");
		// Loop over (idx) points
		for (int i = 0; i < nl.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();				
			Element e = (Element) nl.item(i);
			// Adding each child node to HashMap key => value
			map.put("ID_POINT_INTERET", e.getAttribute("ID_POINT_INTERET"));
			map.put("NAME", e.getAttribute("NAME"));
			map.put("COLOR", e.getAttribute("COLOR"));

			// Runners with an empty ID_POINT_INTERET are not kept.
			if (!map.get("ID_POINT_INTERET").equals("")) gpsTrackerInformationHashMap.add(map);
		}		

		for (TypeData typeData: typeDataArray) {
			if (!typeData.type.equals(Constants.kTypeGPSBeacon)) continue;

			ArrayList<GenericShort> tmpArray = new ArrayList<GenericShort>();

			for (int i=0; i< gpsTrackerInformationHashMap.size(); i++) {

				if (!gpsTrackerInformationHashMap.get(i).get("ID_POINT_INTERET").equals("")) {
					GenericShort genericShort = new GenericShort();
					genericShort.ID = gpsTrackerInformationHashMap.get(i).get("ID_POINT_INTERET");
					genericShort.name1 = gpsTrackerInformationHashMap.get(i).get("NAME");
					// The 0x prefix becomes # for Color.parseColor. Example: "0xFF8800" becomes
					// "#FF8800".
					String color = gpsTrackerInformationHashMap.get(i).get("COLOR").replaceFirst("0x", "#");

					Drawable shape = getResources().getDrawable(R.drawable.map_beacon_pin);
					// mutate gives this drawable its own state, so each runner's tint stays on its
					// own pin instead of spreading to others loaded from the same resource;
					// MULTIPLY tints the pin image by the color.
					shape.mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
					genericShort.thumbImage = shape;
					tmpArray.add(genericShort);
				}
			}
			// Replaces the beacon list of the first beacon entry; the new entries have ID, name
			// and icon but no coordinates until a tracker point matches their ID.
			typeData.genericShortArray = new ArrayList<GenericShort>(tmpArray);
			break;
		}

		// The timer thread keeps running until onBackPressed or onDestroy cancels it.
		gpsTrackerTimer = new Timer();
		gpsTrackerTaskTimer = new GPSTimerTask();
		// Refreshes every 5 seconds, starting at once. The download runs on the timer's thread
		// and only the redraw on the UI thread.
		gpsTrackerTimer.schedule(gpsTrackerTaskTimer, 0, Constants.kRefreshGPSLiveSecond);
	}

	/**
	 * Computes distance(km) between 2 coordinates 
	 * @return - the distance in km of the 2 coordinates
	 */
	private double computeDistance(double latitude1, double longitude1, double latitude2, double longitude2) {

		// Spherical law of cosines on a 6371 km sphere, with the cos(lon1 - lon2) term expanded.
		// Example: two equator points one degree of longitude apart come to about 111.2 km.
		double lat1 = (latitude1 * Math.PI) / 180.0;
		double lon1 = (longitude1 * Math.PI) / 180.0;
		double lat2 = (latitude2 * Math.PI) / 180.0;
		double lon2 = (longitude2 * Math.PI) / 180.0;

		return Math.acos(Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1) * Math.cos(lon2)
				+ Math.cos(lat1) * Math.sin(lon1) * Math.cos(lat2) * Math.sin(lon2)
				+ Math.sin(lat1) * Math.sin(lat2)) * 6371.0;
	}

	/**
	 * Transform y, x (SWISS) coordinates into a latitude, longitude WGS system
	 * @return - A coordinate in WGS system
	 */
	private GeoPoint transformSwissCoordinateToWGS(double y, double x) {

		// Offsets the easting by 600000 and the northing by 200000 and divides by one million, so
		// the polynomials work on small values.
		double y_aux = (y - 600000) / 1000000;
		double x_aux = (x - 200000) / 1000000;

		double latitude = 16.9023892 + 3.238272 * x_aux - 0.270978 * (Math.pow(y_aux, 2)) - 0.002528 * (Math.pow(x_aux, 2)) - 0.0447 * (Math.pow(y_aux, 2)) * x_aux - 0.0140 * (Math.pow(x_aux, 3));

		// Both polynomials are scaled by 100/36. Example: inputs 600000 and 200000 make both
		// offsets 0, giving latitude 16.9023892 * 100 / 36 ≈ 46.9511 and longitude 2.6779094 * 100
		// / 36 ≈ 7.4386.
		latitude = latitude * 100 / 36;

		double longitude = 2.6779094 + 4.728982 * y_aux + 0.791484 * y_aux * x_aux + 0.1306 * y_aux * (Math.pow(x_aux, 2)) - 0.0436 * (Math.pow(y_aux, 3));

		longitude = longitude * 100 / 36;

		return new GeoPoint(latitude, longitude);
	}


	/**
	 * Predict the zoom level for a new map depending on 2 positions in latitude and longitude (in WGS 84)
	 * @return - the good zoom value
	 */
	private int computeZoom(double latitude1, double longitude1, double latitude2, double longitude2) {
		// Display screen dimension
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The shorter screen side is used, so the box fits along both dimensions.
		double pixelSize = Math.min(size.x, size.y);

		// Measures the bounding box's diagonal from corner to corner, not its sides.
		double distance = computeDistance(latitude1, longitude1, latitude2, longitude2);

		// The ratio is in the unit computeDistance returns, kilometres, per pixel.
		double metrePerPixel = distance /  pixelSize;

		int zoom = Constants.kCloseZoom;
		// Example: a ratio of 3.0 passes 78.206 down to 4.888 and first exceeds 2.444 at index 6,
		// giving zoom 5. A ratio of 0, as for a single point, exceeds nothing and keeps
		// kCloseZoom.
		for (int i=1; i<zoomLevel.length; i++) {
			if (metrePerPixel > zoomLevel[i]) {
				zoom = i - 1;
				break;
			}
		}

		return zoom;
	}

	//---------------------------------------------------------------------------------------------
	// ::::: Rss Live
	//---------------------------------------------------------------------------------------------

	/**
	 * Refresh the Generic List View for Live RSS news
	 */
	void refreshLiveRss() {
		// Triggers Manager's live news update, then copies the entries that the NEWS_LIVE data
		// holds at this moment.
		Manager.sharedInstance().getAsynchronousLiveRss();

		if (genericShortArray != null) genericShortArray.clear();
		// The adapter was built on this same list, so clearing and refilling it changes what the
		// ListView shows.
		genericShortArray.addAll(Manager.sharedInstance().getTypeData(Constants.kTypeNewsLive).genericShortArray);

		genericListAdapter.notifyDataSetChanged();
	}

	//---------------------------------------------------------------------------------------------
	// ::::: Display/Hide Header and Ad Fonction
	//---------------------------------------------------------------------------------------------

	private void shiftForFullScreenMode() {
		adLayout.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);		
	}

	private void shiftForWindowMode() {
		adLayout.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
	}

	//---------------------------------------------------------------------------------------------
	// ::::: Actions
	//---------------------------------------------------------------------------------------------

	@Override
	public void onBackPressed() {

		// Nulled after cancelling, so onDestroy does not cancel it again.
		if (gpsTrackerTimer != null) {
			gpsTrackerTimer.cancel();
			gpsTrackerTimer = null;
		}

		mapTileProvider.detach();

		// Plays the entry animation backwards with the stored scale and translation; the result is
		// set and the screen finished only when it ends.
		if (animationPreviousRect != null) {
			screenView.animate().alpha(0.0f).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).setDuration(Constants.kHomeButtonAnimationSpeed)
			.setListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					Intent data = new Intent();
					data.setData(Uri.parse(Constants.kMapActivityFinished));
					setResult(RESULT_OK, data);
					finish();
					Manager.sharedInstance().mapViewActivityClosed();
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
		}
		else {
			// Without an entry rectangle the screen closes at once with the same result.
			Intent data = new Intent();
			data.setData(Uri.parse(Constants.kMapActivityFinished));
			setResult(RESULT_OK, data);
			finish();
			Manager.sharedInstance().mapViewActivityClosed();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ad rotation and both timers, which would otherwise go on for a destroyed screen.
		if (backgroundAdHandler != null) backgroundAdHandler.removeCallbacksAndMessages(null);
		if (gpsTrackerTimer != null) gpsTrackerTimer.cancel();
		if (liveRssTimer != null) liveRssTimer.cancel();
		super.onDestroy();
	}

	//---------------------------------------------------------------------------------------------
	// ::::: Timer
	//---------------------------------------------------------------------------------------------

	class LiveRssTimerTask extends TimerTask {
		@Override
		public void run() {
			// A TimerTask runs on the Timer's thread, so the refresh, which changes the adapter,
			// is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Update Live
					refreshLiveRss();
				}
			});
		}
	}

	/**
	 * Unlike LiveRssTimerTask, the download itself runs on the timer thread; refreshGpsTracker
	 * posts only the redraw.
	 */
	class GPSTimerTask extends TimerTask {
		@Override
		public void run() {
			// Update GPS
			refreshGpsTracker();
		}
	}

	//---------------------------------------------------------------------------------------------
	// ::::: GenericList Class
	//---------------------------------------------------------------------------------------------
	public class GenericListAdapter extends ArrayAdapter<GenericShort> {

		private final Context context;
		private ArrayList<GenericShort> data;

		/**
		 * Set by setSelectedPosition and returned by getSelectedPosition; -1 means no selection.
		 */
		private int selectedPos = -1;

		public GenericListAdapter(Context context, int resource, ArrayList<GenericShort> data) {

			super(context, resource, data);

			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GenericShort genericShort = data.get(position);

			// Inflates a fresh row on each call instead of reusing convertView.
			View rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_live, parent, false);

			TextView titleLabel = rowView.findViewById(R.id.titleLabel);
			titleLabel.setTypeface(Typeface.createFromAsset(MapActivity.this.getAssets(), "font/BebasNeue.otf"));
			titleLabel.setTextColor(getResources().getColor(R.color.darkGray));
			titleLabel.setText(genericShort.name1);

			TextView subTitleLabel = rowView.findViewById(R.id.subTitleLabel);
			subTitleLabel.setTypeface(Typeface.createFromAsset(MapActivity.this.getAssets(), "font/CenturyGothic.ttf"));
			subTitleLabel.setTextColor(getResources().getColor(R.color.darkGray));
			subTitleLabel.setText(genericShort.name2);

			TextView dateLabel = rowView.findViewById(R.id.dateLabel);
			dateLabel.setTypeface(Typeface.createFromAsset(MapActivity.this.getAssets(), "font/BebasNeue.otf"));
			dateLabel.setTextColor(getResources().getColor(R.color.darkGray));

			// Parses the stored date with kLiveRssDateFormat and formats it again with
			// kDateDisplayFormat; if parsing fails, the date label stays empty.
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.kLiveRssDateFormat);
				Date date = simpleDateFormat.parse(genericShort.date);
				simpleDateFormat.applyPattern(Constants.kDateDisplayFormat);
				dateLabel.setText(simpleDateFormat.format(date));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return rowView;
		}


		/**
		 * Stores the position and asks the list to redraw.
		 */
		public void setSelectedPosition(int pos){
			selectedPos = pos;
			notifyDataSetChanged();
		}

		public int getSelectedPosition(){
			return selectedPos;
		}
	}

	//---------------------------------------------------------------------------------------------
	// ::::: Custom Info Window
	//---------------------------------------------------------------------------------------------
	public class CustomInfoWindow extends MarkerInfoWindow
	{
		private GenericShort selectedGenericShort;

		/**
		 * The more-info button is shown and enabled only when buttonEnabled is true; its click
		 * listener does nothing.
		 */
		public CustomInfoWindow(MapView mapView, Boolean buttonEnabled) {
			super(R.layout.bonuspack_bubble, mapView);

			Button btn = mView.findViewById(R.id.bubble_moreinfo);
			if (buttonEnabled) {
				btn.setVisibility(View.VISIBLE);
			}
			else {
				btn.setVisibility(View.INVISIBLE);
			}
			btn.setEnabled(buttonEnabled);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				}
			});
		}

		@Override
		public void onOpen(Object item) {
			super.onOpen(item);
			Marker marker = (Marker)item;

			// The GenericShort attached in addAnnotation.
			selectedGenericShort = (GenericShort)marker.getRelatedObject();

			MarkerInfoWindow.closeAllInfoWindowsOn(MapActivity.mapView);

			// Cancels the chrome toggle posted by the map tap that opened this bubble.
			clicHandler.removeCallbacks(clicHandlerRunnable);
		}
	}
}
