/*
 * Central table of fixed values read across the app: server addresses for feeds, map tiles,
 * tracking and address lookup, map defaults and zoom limits, drawable resource IDs, stored-setting
 * keys, database table and column names, item type tags, message names and timing values. Other
 * code reads these static fields directly; nothing here computes or checks a value. Fields
 * declared without final can be reassigned at runtime, and every later reader then sees the new
 * value.
 */
package ch.belletro.tdr;

public class Constants {
	
	// Store
	public static String kStoreAppLink = "http://play.google.com/store/apps/details?id=";

	// Locale
	public static final double kDefaultLatitude = 46.76;
	/**
	 * Default map centre in decimal degrees, paired with kDefaultLatitude just above; kDefaultZoom
	 * is the zoom level that goes with it.
	 */
	public static final double kDefaultLongitude = 8.19;
	/**
	 * The zoom values keep the order kMinZoom 3 ≤ kDefaultZoom 7 ≤ kCloseZoom 17 ≤ kMaxZoom 18, so
	 * both defaults lie inside the allowed range; keep that order when changing any one of them.
	 */
	public static final int kDefaultZoom = 7;
	public static final int kCloseZoom = 17;
	public static final int kMinZoom = 3;
	public static final int kMaxZoom = 18;
	/**
	 * Not final, like the other feed and link addresses here, so code can replace the live feed
	 * address at runtime.
	 */
	public static String kUrlLiveRss = "http://gbo.appmaker.example/service/news/index?id=19&owner=532";
	/**
	 * Evaluates to 10000, so a caller that uses it as a millisecond delay refreshes every ten
	 * seconds, even though the name says Second.
	 */
	public static final int kRefreshLiveRssSecond = 10 * 1000;
	
	public static String kUrlMenuRss = "http://gbo.appmaker.example/service/news/index?id=20&owner=532";
	
	/**
	 * SimpleDateFormat pattern for live feed timestamps: four-digit year, month and day, then
	 * 24-hour time with seconds. Text in any other layout fails to parse against it.
	 */
	public static final String kLiveRssDateFormat = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Shorter display pattern with day/month and 24-hour time, so formatting with it drops the
	 * year and the seconds.
	 */
	public static final String kDateDisplayFormat = "dd/MM HH:mm";
	
	// Image
	public static final int kImageSplash = R.drawable.splash;
	/**
	 * Drawable resource IDs are ints from R.drawable, and they must be resolved through the app's
	 * Resources to get an image.
	 */
	public static final int kImageEmpty = R.drawable.empty;
	public static final int kImagePlaceHolder = R.drawable.placeholder;
	public static final int kImagePlaceHolderBroken = R.drawable.placeholder_broken_image;
	public static final int kImageHeader = R.drawable.header;
	public static final int kImageHeaderNeutral = R.drawable.header_neutre;
	public static final int kImageFond = R.drawable.fond;
	public static final int kImageFondBlur = R.drawable.fond_blur;
	public static final int kImageLegal = R.drawable.icon_mentions;
	public static final int kImageReview = R.drawable.icon_noter;
	public static final int kImageRecommand = R.drawable.icon_ami;
	public static final int kImageContact = R.drawable.icon_mail;
	public static final int kImageAutoLockOFF = R.drawable.auto_lock_off;
	public static final int kImageAutoLockON = R.drawable.auto_lock_on;

	// Images List
	public static final int kImageNotSelectedTable = R.drawable.not_selected_table;
	public static final int kImageSelectedTable = R.drawable.selected_table;

	// Images Map
	public static final int kImageMapMyPosition = R.drawable.my_point;
	public static final int kImageMapGreenPin = R.drawable.map_green_pin;
	public static final int kImageMapBluePin = R.drawable.map_blue_pin;
	public static final int kImageMapRedPin = R.drawable.map_red_pin;
	public static final int kImageMapYellowPin = R.drawable.map_yellow_pin;
	public static final int kImageMapPurplePin = R.drawable.map_purple_pin;
	public static final int kImageMapBeaconPin = R.drawable.map_beacon_pin;
	public static final int kImageMapEmptyPin = R.drawable.map_empty_pin;

	// Database
	public static final String kDatabaseFileName = "database.sqlite";
	/**
	 * Year-first and zero-padded, so two dates in this layout compare in calendar order even as
	 * plain strings.
	 */
	public static final String kDatabaseDateFormat = "yyyy-MM-dd";
	/**
	 * Follows the HTTP date layout used by Last-Modified headers; EEE and MMM are day and month
	 * names, whose language follows the formatter's locale.
	 */
	public static final String kDatabaseDateLastModifiedFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";
	
	// Source
	public static final String kTopoSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/topomaps/1.0.0/ch/";
	/**
	 * Each tile base address ends with a slash, so a tile path can be appended to it directly.
	 */
	public static final String kStreetSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/gimaps/1.0.0/street/";
	public static final String kSatelliteSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/gimaps/1.0.0/satellite/";
	public static final String kSuisseMobileCanoeSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/schweizmobil/1.0.0/kanu/";
	public static final String kSuisseMobileCrossSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/schweizmobil/1.0.0/vtt/";
	public static final String kSuisseMobilePiedSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/schweizmobil/1.0.0/wander/";
	public static final String kSuisseMobileRollerSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/schweizmobil/1.0.0/skate/";
	public static final String kSuisseMobileVeloSourceTiles = "http://mc1.mapvendor.example/wms-c/testgi/schweizmobil/1.0.0/velo/";
	
	public static String kUrlKMZ = "http://mobile2.mapvendor.example/tdr/data/ressource.zip";
	/**
	 * String.format fills %s with the race value that the caller supplies.
	 */
	public static String kUrlGPSTrack = "http://www2.tracker.example/flash/xml.php?action=get_position&race=%s";
	public static String kUrlGPSTrackInformation = "http://www2.tracker.example/flash/xml.php?action=list_races&race=%s&inout=tdr2015";
	public static String kUrlPresentationTour = "http://www.youtube.com/embed/sample-video";
	public static String kUrlFacebook = "http://www.facebook.com/sample.event";
	public static String kUrlTwitter = "http://twitter.com/SampleEvent";
	public static String kUrlInstagram = "http://instagram.com/sampleevent/";
	public static String kUrlGame = "http://gbo.appmaker.example/questionnaire/tdr";
	public static String kUrlContact = "info@event-organizer.example";

	// User Default
	public static final String kUserNewNumber = "newsNumber";
	/**
	 * Keys for stored settings; renaming one leaves values saved under the old key unreachable.
	 */
	public static final String kUserDatabaseNeedUpdate = "needDatabaseUpdate";
	public static final String kUserHomeButtonIndexArray = "homeButtonIndexArray";
	public static final String kUserNotFirstLaunch = "notFirstLaunch";

	// Database
	public static final String kMediaTable = "media";
	/**
	 * Table and column names must match the schema in the database file named above, or queries
	 * against it fail.
	 */
	public static final String kPartnerTable = "partners";
	public static final String kMediaPictureUrlColumn = "url";
	public static final String kPartnerIDSourceColumn = "source_id";
	public static final String kPartnerIDColumn = "id";
	public static final String kPartnerID = "partnerID";
	
	/**
	 * Type tags stored in GenericShort._type; two items count as the same kind only when their
	 * strings match exactly, case included.
	 */
	public static final String kTypeTableMap = "TABLE_MAP";
	public static final String kTypeRacer = "RACER";
	public static final String kTypeStage = "STAGE";
	public static final String kTypeResult = "RESULT";
	public static final String kTypeNewsMenu = "NEWS_MENU";
	public static final String kTypeNewsLive = "NEWS_LIVE";
	public static final String kTypeNewsBottom = "NEWS_BOTTOM";
	public static final String kTypeSocialNetwork = "SOCIAL_NETWORK";
	public static final String kTypeTDRPopular = "TDR_POPULAR";
	public static final String kTypeLiveGPS = "LIVE_GPS";
	public static final String kTypeGPSBeacon = "GPS_BEACON";
	public static final String kTypeRomandieClassic = "ROMANDIE_CLASSIC";
	public static final String kTypeGruyereCycling = "GRUYERE_CYCLING";
	public static final String kTypePartnersGold = "PARTNERS_GOLD";
	public static final String kTypePartnersSilver = "PARTNERS_SILVER";
	public static final String kTypePartnersBronze = "PARTNERS_BRONZE";
	public static final String kTypeArchive = "ARCHIVE";
	public static final String kTypeFacebook = "FACEBOOK";
	public static final String kTypeTwitter = "TWITTER";
	public static final String kTypeInstagram = "INSTAGRAM";
	public static final String kTypeKmlItinerary = "KML";
	public static final String kTypeCity = "CITY";

	// Notification
	public static final String kNotificationKmzDownloadError = "kNotificationKmzDownloadError";
	/**
	 * Each notification name equals its own field name, which keeps every value distinct from the
	 * others.
	 */
	public static final String kNotificationKmzDownloadSuccess = "kNotificationKmzDownloadSuccess";
	public static final String kNotificationDatabaseDownloadError = "kNotificationDatabaseDownloadError";
	public static final String kNotificationDatabaseDownloadSuccess = "kNotificationDatabaseDownloadSuccess";
	public static final String kNotificationDatabaseDateSuccess = "kNotificationDatabaseDateSuccess";
	public static final String kNotificationDatabaseDateError = "kNotificationDatabaseDateError";
	
	// Activity end
	public static String kCurrentActivityFinishedGoToHome = "kCurrentActivityFinishedGoToHome";
	
	// Secondary Activity end
	public static String kScreenAdActivityFinished = "kScreenAdActivityFinished";
	/**
	 * Same scheme as the notification names: each value repeats its field name.
	 */
	public static String kDetailActivityFinished = "kDetailActivityFinished";
	public static String kListActivityFinished = "kListActivityFinished";
	public static String kMapActivityFinished = "kMapActivityFinished";
	public static String kSimpleTextActivityFinished = "kSimpleTextActivityFinished";
	public static String kWebActivityFinished = "kWebActivityFinished";
	public static String kPanoramaActivityFinished = "kPanoramaActivityFinished";
	
	// Url finding address
	public static final String kUrlFindCityAddress = "http://mobile.mapvendor.example/webservices/index.php?app=getAddress&city=";
	/**
	 * Pieces of the address lookup query, joined by concatenation: kUrlFindCityAddress plus the
	 * city, then the &street=, &street_id= and &street_nb= parts, each followed by its value.
	 */
	public static final String kUrlFindAppendStreetAddress = "&street=";
	public static final String kUrlFindAppendStreetIDAddress = "&street_id=";
	public static final String kUrlFindAppendStreetNumberAddress = "&street_nb=";
	
	// Time, Animation
	public static final Boolean kFullScreenAd = true;
	/**
	 * The timing values are products with 1000, e.g. 10 * 1000 = 10000 and 3 * 1000 = 3000, which
	 * reads as milliseconds when passed to delay calls.
	 */
	public static final int kTimeFullScreenAd = 10 * 1000;
	public static final int kRefreshAdSecond = 3 * 1000;
	public static final int kRefreshGPSLiveSecond = 5 * 1000;
	public static long kHomeButtonAnimationSpeed = 500;
	public static long kSlidingViewAnimationSpeed = 200;
		/**
		 * Unlike the kImage fields, this is a resource name and not an ID, so it must be looked up
		 * by name before use.
		 */
		public static final String kPanoramaImage = "plan_table";
	
	// Touch
	public static float kTouchMoveThresholdForClick = 3;
	
	// Blur
	public static final float kBlurRadius = 20;
	
	// Target
	public static final String kTargetFile = "raw/targets";
	

}
