/*
 * Keeps one shared, lazily built instance holding the app's runtime state and the list of content
 * types (TypeData) that screens look up by type string. The first call to sharedInstance() runs
 * the constructor, which probes network, storage and location, fetches the news feeds and sets up
 * the trails folder on the calling thread. Because that happens first, any news entries precede
 * the database-backed ones. generateAllDataType() must then append the database-backed entries
 * before buildAllTypeDataGenericShortArray() fills their item lists. getAsynchronousLiveRss()
 * later refreshes the live news entry in place, and the kmz methods manage a downloaded folder
 * under the trails folder.
 */
package ch.belletro.tdr.singelton;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StrictMode;

import ch.belletro.tdr.App;
import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.util.Downloader;
import ch.belletro.tdr.util.GPSTracker;
import ch.belletro.tdr.util.XMLParser;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Manager {
    /**
     * Set by checkNetworkConnection(); checkRss() fetches feeds only when this is true, so it must
     * be set before checkRss() runs.
     */
    public Boolean isNetworkConnected = false;
    /**
     * Becomes true only when getLocation() obtained coordinates; nothing here resets it to false.
     */
    public Boolean isLocalizationFounded = false;
    public Boolean hasExternalStorage = false;

    /**
     * Stays 0.0 unless getLocation() got a fix, so check isLocalizationFounded before trusting
     * these coordinates.
     */
    public double myLatitude = 0.0;
    public double myLongitude = 0.0;

    /**
     * Shared list of every content type, searched in order by getTypeData(), so the first entry
     * with a given type wins.
     */
    public ArrayList<TypeData> allTypeDataArray = new ArrayList<TypeData>();

    /**
     * Filled only when the network was up at construction and left null otherwise; each map holds
     * the keys link, title, description and date.
     */
    public ArrayList<HashMap<String, String>> rssMenuHashMap;
    public ArrayList<HashMap<String, String>> rssLiveHashMap;

    /**
     * Holds maps with title, link and description but no date, parsed from the XML feed in
     * checkRss().
     */
    public ArrayList<HashMap<String, String>> rssBottomHashMap;
    /**
     * Concatenation of the bottom feed titles, each followed by a newline; empty when offline or
     * when the feed has no items.
     */
    public String rssBottomText;

    /**
     * Lives under the external files directory when storage is mounted, else under the app's data
     * directory; stays null if building the path throws.
     */
    public File trailsFolder;
    /**
     * Only the path is set in the constructor; the folder itself is created by downloadKmz() and
     * removed by cleanKmz().
     */
    public File kmzFolder;

    /**
     * Incremented and decremented by the map activity hooks; the count is not clamped, so open and
     * close calls must stay paired.
     */
    public int numberOfOpenMapActivity;

    /**
     * Drawable resource ids, assigned by getSplashAndBackgroundImage().
     */
    public int mainBackgroundImage;
    public int generalBackgroundImage;
    public int generalSplashImage;


    /**
     * ************************************************************
     * Singleton setup
     */
    private Manager() {
        // Check network connection
        checkNetworkConnection();

        // Check external storage
        checkExternalStorage();

        // Check location
        getLocation();

        // Check splash and background image
        getSplashAndBackgroundImage();

       // Check news
        checkRss();

        // Storage must already be checked here, since hasExternalStorage picks the base directory;
        // any exception is printed and leaves trailsFolder and kmzFolder unset.
        try
        {
            if(hasExternalStorage)
                trailsFolder = new File(App.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "trails");
            else
                trailsFolder = new File(App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails");

            // mkdir creates only the single trails directory, so its parent directory must already
            // exist.
            if (!trailsFolder.exists())
                trailsFolder.mkdir();

            // Built from trailsFolder's string form, so kmz always sits directly inside trails.
            kmzFolder = new File(trailsFolder + File.separator + "kmz");
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        numberOfOpenMapActivity = 0;
    }

    /**
     * The JVM initializes this holder class once, on first access, so concurrent first calls to
     * sharedInstance() still construct a single Manager.
     */
    private static class ManagerHolder {
        private static final Manager instance = new Manager();
    }

    /**
     * The first call pays for the whole constructor, including the synchronous feed requests, on
     * the calling thread.
     */
    public static Manager sharedInstance() {
        return ManagerHolder.instance;
    }


    /**
     * ************************************************************
     * Methods
     */
    // Generate ALL TypeData
    public void generateAllDataType() {
        // These four collections are reused for every type below; populateTypeDataArray copies
        // them, which is why clearing them between types leaves the earlier entries intact.
        HashMap<String, String> genericShortMatchingObjectDatabase = new HashMap<String, String>();
        HashMap<String, String> genericMatchingObjectDatabase = new HashMap<String, String>();
        ArrayList<String> objectSearch = new ArrayList<String>();
        // Keys are localized display labels and values are comparator names; it is cleared before
        // STAGE, so only the three partner entries get sort options.
        HashMap<String, String> sortElementMap = new HashMap<String, String>();

        // Build genericShortMatchingObjectDatabase
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("category", "mapgate_label");
        genericShortMatchingObjectDatabase.put("latitude", "lat");
        genericShortMatchingObjectDatabase.put("longitude", "lng");
        genericShortMatchingObjectDatabase.put("partnerRank", "partner_type");

        // Build genericMatchingObjectDatabase
        genericMatchingObjectDatabase.put("virtualCity", "vcity_url");
        genericMatchingObjectDatabase.put("city", "city");
        genericMatchingObjectDatabase.put("street", "street");
        genericMatchingObjectDatabase.put("zip", "zip");
        genericMatchingObjectDatabase.put("telephone", "tel");
        genericMatchingObjectDatabase.put("fax", "fax");
        genericMatchingObjectDatabase.put("internet", "internet");
        genericMatchingObjectDatabase.put("email", "email");

        // Build objectSearch
        objectSearch.add("name1");
        objectSearch.add("description");

        // Build sortElementMap
        sortElementMap.put(App.getContext().getString(R.string.name), "COMPARE_BY_NAME");
        sortElementMap.put(App.getContext().getString(R.string.distance), "COMPARE_BY_DISTANCE");

        // The three partner entries share all maps and differ only in the partner_type filter: 10
        // for gold, 20 for silver and 30 for bronze. Their id column is "id" rather than
        // "feed_id".
        populateTypeDataArray(Constants.kTypePartnersGold, App.getContext().getString(R.string.PARTNER), "partners", null, "SELECT * FROM partners WHERE partner_type='10'", "id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);
        populateTypeDataArray(Constants.kTypePartnersSilver, App.getContext().getString(R.string.PARTNER), "partners", null, "SELECT * FROM partners WHERE partner_type='20'", "id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);
        populateTypeDataArray(Constants.kTypePartnersBronze, App.getContext().getString(R.string.PARTNER), "partners", null, "SELECT * FROM partners WHERE partner_type='30'", "id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // STAGE
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "teaser");

        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");

        sortElementMap.clear();

        genericMatchingObjectDatabase.clear();
        // These extra columns end up only in the full matching map, merged over the short map in
        // populateTypeDataArray.
        genericMatchingObjectDatabase.put("label", "video_link_3");
        genericMatchingObjectDatabase.put("teaser", "video_link_1");
        genericMatchingObjectDatabase.put("services", "pdf");
        genericMatchingObjectDatabase.put("videoLink", "video_link_2");

        populateTypeDataArray(Constants.kTypeStage, App.getContext().getString(R.string.STAGE), "activite", null, "SELECT * FROM activite ORDER BY teaser", "feed_id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // ARCHIVE
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "internet");

        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");

        sortElementMap.clear();

        genericMatchingObjectDatabase.clear();

        // Archive items read the transport table, with name2 taken from the internet column and
        // newest name first by descending name_1.
        populateTypeDataArray(Constants.kTypeArchive, App.getContext().getString(R.string.ARCHIVE), "transport", null, "SELECT * FROM transport ORDER BY name_1 DESC", "id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // CITY
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("name2", "city");
        genericShortMatchingObjectDatabase.put("description", "description");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");

        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");

        sortElementMap.clear();

        genericMatchingObjectDatabase.clear();

        populateTypeDataArray(Constants.kTypeCity, App.getContext().getString(R.string.CITY), "service", null, "SELECT * FROM service ORDER BY feed_id", "feed_id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // TDR_POPULAR
        genericShortMatchingObjectDatabase.clear();
        genericShortMatchingObjectDatabase.put("ID", "feed_id");
        genericShortMatchingObjectDatabase.put("name1", "name_1");
        genericShortMatchingObjectDatabase.put("thumbnailUrl", "thumbnail_url");

        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");

        sortElementMap.clear();

        genericMatchingObjectDatabase.clear();
        // The full map gets five keys here: the three short ones plus internet and description.
        genericMatchingObjectDatabase.put("internet", "internet");
        // Unlike the other values, this one is a bracketed query carrying a $ID$ marker rather
        // than a plain column name.
        genericMatchingObjectDatabase.put("description", "[SELECT description_nohtml || '\n\n\n' || internet FROM restauration WHERE feed_id='$ID$']");

        // The three entries share the same maps, and each query selects a single restauration row
        // by its feed_id.
        populateTypeDataArray(Constants.kTypeTDRPopular, App.getContext().getString(R.string.TDR_POPULAR), "restauration", null, "SELECT * FROM restauration WHERE feed_id='494364'", "feed_id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);
        populateTypeDataArray(Constants.kTypeRomandieClassic, App.getContext().getString(R.string.ROMANDIE_CLASSIC), "restauration", null, "SELECT * FROM restauration WHERE feed_id='494365'", "feed_id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);
        populateTypeDataArray(Constants.kTypeGruyereCycling, App.getContext().getString(R.string.GRUYERE_CYCLING), "restauration", null, "SELECT * FROM restauration WHERE feed_id='494366'", "feed_id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);

        // LIVE_GPS
        genericShortMatchingObjectDatabase.clear();
        // Reads the same activite rows and order as STAGE but takes its fields from other columns:
        // ID from tel, name1 from fax, date from internet and name2 from video_link_1.
        genericShortMatchingObjectDatabase.put("ID", "tel");
        genericShortMatchingObjectDatabase.put("name1", "fax");
        genericShortMatchingObjectDatabase.put("date", "internet");
        genericShortMatchingObjectDatabase.put("name2", "video_link_1");

        objectSearch.clear();
        objectSearch.add("name1");
        objectSearch.add("name2");

        sortElementMap.clear();

        genericMatchingObjectDatabase.clear();

        populateTypeDataArray(Constants.kTypeLiveGPS, App.getContext().getString(R.string.LIVE_GPS), "activite", null, "SELECT * FROM activite ORDER BY teaser", "feed_id", objectSearch, genericShortMatchingObjectDatabase, genericMatchingObjectDatabase, sortElementMap, null);
    }

    /**
     * Builds one TypeData from the arguments, copying each non-null collection so the caller may
     * clear or reuse its own, and appends it to allTypeDataArray. Every caller in this class
     * passes null for the media picture query and the filter categories.
     */
    private void populateTypeDataArray(String _type, String _typeStringName, String _databaseTable, String _mediaPictureGenericQuery, String _genericShortGenerationQuery, String _databaseIDName, ArrayList<String> _objectSearch, HashMap<String, String> _genericShortMatchingObjectDatabase, HashMap<String, String> _genericMatchingObjectDatabase, HashMap<String, String> _sortElementMap, ArrayList<String> _allFilterCategoryArray) {
        TypeData typeData = new TypeData();

        typeData.type = _type;
        typeData.typeStringName = _typeStringName;
        typeData.databaseTable = _databaseTable;
        typeData.mediaPictureGenericQuery = _mediaPictureGenericQuery;
        typeData.genericShortGenerationQuery = _genericShortGenerationQuery;
        typeData.databaseIDName = _databaseIDName;

        // Null collections are skipped, so the matching TypeData field keeps whatever value
        // TypeData gives it.
        if (_objectSearch != null)
            typeData.objectSearch = new ArrayList<String>(_objectSearch);

        if (_genericShortMatchingObjectDatabase != null)
            typeData.genericShortMatchingObjectDatabase = new HashMap<String, String>(_genericShortMatchingObjectDatabase);

        // The full matching map is the short map extended by the generic one
        if (_genericShortMatchingObjectDatabase != null) {
            typeData.genericMatchingObjectDatabase = new HashMap<String, String>(_genericShortMatchingObjectDatabase);
            Iterator it = _genericMatchingObjectDatabase.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                typeData.genericMatchingObjectDatabase.put(pairs.getKey().toString(), pairs.getValue().toString());
            }
        }

        if (_sortElementMap != null)
            typeData.sortElementMap = new HashMap<String, String>(_sortElementMap);

        if (_allFilterCategoryArray != null)
            typeData.allFilterCategoryArray = new ArrayList<String>(_allFilterCategoryArray);

        // Each call appends, so running generateAllDataType() twice adds a second set, and
        // getTypeData() keeps returning the first one.
        allTypeDataArray.add(typeData);
    }

    /**
     * Fills genericShortArray for every entry with a non-empty query: from the database for
     * ordinary queries, or from a plist resource when the query starts with "raw/".
     */
    public void buildAllTypeDataGenericShortArray(){
        for (TypeData typeData : allTypeDataArray) {
            if(!typeData.genericShortGenerationQuery.equals("")){
                if(!typeData.genericShortGenerationQuery.startsWith("raw/")){
                    // Calls getGenericShortArray() and then queryGenericShortArray() on the same
                    // array, both with the entry's short matching map.
                    typeData.genericShortArray = Database.sharedInstance().getGenericShortArray(typeData.genericShortGenerationQuery, typeData.genericShortMatchingObjectDatabase);

                    Database.sharedInstance().queryGenericShortArray(typeData.genericShortArray, typeData.genericShortMatchingObjectDatabase);
                }

                else {
                    // Build the array from a plist raw resource
                    try {
                        Field[] fields = GenericShort.class.getFields();
                        ArrayList<GenericShort> genericShortArray = new ArrayList<GenericShort>();
                        // The "raw/..." query is used as the resource name, qualified with the
                        // package, to find the raw resource id.
                        InputStream is = App.getContext().getResources().openRawResource(App.getContext().getResources().getIdentifier(typeData.genericShortGenerationQuery, null, App.getContext().getPackageName()));
                        // The plist root must be an array; any other root fails this cast and
                        // lands in the catch below.
                        NSArray array = (NSArray) PropertyListParser.parse(is);
                        is.close();
                        NSObject[] item = array.getArray();

                        for (NSObject obj : item) {
                            GenericShort genericShort = new GenericShort();

                            // Items that are not dictionaries still add an empty GenericShort, so
                            // the list keeps one element per plist item.
                            if (obj.getClass().equals(NSDictionary.class)) {
                                NSDictionary dict = (NSDictionary) obj;
                                Iterator it = dict.entrySet().iterator();

                                while (it.hasNext()) {
                                    Map.Entry pairs = (Map.Entry)it.next();

                                    // Check if key exist
                                    for (int j = 0; j < fields.length; j++) {
                                        if (fields[j].getName().equals(pairs.getKey())) {
                                            try {
                                                // Values are stored as strings; a non-String field
                                                // would throw IllegalArgumentException, which
                                                // reaches the outer catch and drops the whole list.
                                                fields[j].set(genericShort, pairs.getValue().toString());
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }

                                            break;
                                        }
                                    }
                                }
                            }

                            genericShortArray.add(genericShort);
                        }

                        // Assigned only after every item has parsed, so a failure keeps the
                        // entry's previous genericShortArray.
                        typeData.genericShortArray = genericShortArray;
                    }

                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // Printed after the loop whether or not any entry failed.
        System.out.println("READY");
        
    }

    /**
     * Linear search returning the first entry whose type equals the argument, or null when none
     * matches.
     */
    public TypeData getTypeData(String type) {
        for (TypeData typeData : allTypeDataArray) {
            if (typeData.type.equals(type))
                return typeData;
        }

        return null;
    }

    // Methods for rss
    private void checkRss() {
        // Reset first so the text is empty rather than null when offline.
        rssBottomText = "";

        // When offline, the three feed lists stay null and no news entries are added to
        // allTypeDataArray.
        if (isNetworkConnected) {
            // RSS menu
            rssMenuHashMap = new ArrayList<HashMap<String, String>>();
            getSynchronousRss(Constants.kUrlMenuRss, rssMenuHashMap);

            // tmpArray is reused for all three feeds; each TypeData gets a copy before the clear,
            // so the entries never share a list.
            ArrayList<GenericShort> tmpArray = new ArrayList<GenericShort>();
            TypeData typeDataNewsMenu = new TypeData();
            typeDataNewsMenu.type = Constants.kTypeNewsMenu;
            typeDataNewsMenu.typeStringName = App.getContext().getString(R.string.NEWS_MENU);

            for(HashMap<String, String> element : rssMenuHashMap){
                GenericShort genericShort = new GenericShort();

                // The link doubles as the item ID.
                genericShort.ID = element.get("link");
                genericShort.name1 = element.get("title");
                genericShort.name2 = element.get("description");
                genericShort.date = element.get("date");

                tmpArray.add(genericShort);
            }

            typeDataNewsMenu.genericShortArray = new ArrayList<GenericShort>(tmpArray);
            allTypeDataArray.add(typeDataNewsMenu);
            // Fin RSS menu

            // RSS Live
            rssLiveHashMap = new ArrayList<HashMap<String, String>>();
            getSynchronousRss(Constants.kUrlLiveRss, rssLiveHashMap);

            TypeData typeDataNewsLive = new TypeData();
            typeDataNewsLive.type = Constants.kTypeNewsLive;
            typeDataNewsLive.typeStringName = App.getContext().getString(R.string.NEWS_LIVE);

            tmpArray.clear();

            for(HashMap<String, String> element : rssLiveHashMap){
                GenericShort genericShort = new GenericShort();

                genericShort.ID = element.get("link");
                genericShort.name1 = element.get("title");
                genericShort.name2 = element.get("description");
                genericShort.date = element.get("date");

                tmpArray.add(genericShort);
            }

            typeDataNewsLive.genericShortArray = new ArrayList<GenericShort>(tmpArray);
            allTypeDataArray.add(typeDataNewsLive);
            // Fin RSS Live

            // RSS Bottom
            rssBottomHashMap = new ArrayList<HashMap<String, String>>();

            try {
                XMLParser parser = new XMLParser();
                // Unlike the two JSON feeds, this one is XML and its URL comes from a string
                // resource.
                String xml = parser.getXmlFromUrl(App.getContext().getString(R.string.kUrlBottomRss));
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("item");

                // Reads title, link and description from each item element; any failure keeps the
                // items parsed so far.
                for (int i = 0; i < nl.getLength(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    Element e = (Element) nl.item(i);

                    map.put("title", parser.getValue(e, "title"));
                    map.put("link", parser.getValue(e, "link"));
                    map.put("description", parser.getValue(e, "description"));
                    rssBottomHashMap.add(map);
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            // For titles "A" and "B" the loop leaves rssBottomText as "A\nB\n".
            if (rssBottomHashMap.size() > 0) {
                for (HashMap<String, String> map : rssBottomHashMap)
                    rssBottomText += map.get("title") + "\n";
            }

            TypeData typeDataNewsBottom = new TypeData();
            typeDataNewsBottom.type = Constants.kTypeNewsBottom;
            typeDataNewsBottom.typeStringName = App.getContext().getString(R.string.NEWS_BOTTOM);

            tmpArray.clear();

            for(HashMap<String, String> element : rssBottomHashMap){
                GenericShort genericShort = new GenericShort();

                genericShort.ID = element.get("link");
                genericShort.name1 = element.get("title");
                genericShort.name2 = element.get("description");

                tmpArray.add(genericShort);
            }

            typeDataNewsBottom.genericShortArray = new ArrayList<GenericShort>(tmpArray);
            allTypeDataArray.add(typeDataNewsBottom);
            // Fin RSS Bottom
        }
    }

    /**
     * POSTs to the URL, expects a JSON object with a "news" array and appends one map per element
     * to the caller's list.
     */
    private void getSynchronousRss(String url, ArrayList<HashMap<String, String>> arrayHashMap) {
        // Network access is done on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // Only the Accept header is set here; the POST carries no body.
            httpPost.setHeader("Accept", "application/json");

            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String json = EntityUtils.toString(httpEntity);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("news");

            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                // getString throws when a key is missing, which ends the loop; maps added before
                // that point stay in the list.
                String link = jsonElement.getString("link");
                String title = jsonElement.getString("title");
                String description = jsonElement.getString("description");
                String date = jsonElement.getString("date");

                map.put("link", link);
                map.put("title", title);
                map.put("description", description);
                map.put("date", date);

                arrayHashMap.add(map);
            }
        }

        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repeats the live feed request on a new background thread, so it does not touch the
     * StrictMode policy and returns before the refresh is done.
     */
    public void getAsynchronousLiveRss(){
        new Thread(new Runnable() {
            public void run(){
                try {
                    // The feed is read into a new list, which replaces rssLiveHashMap only once it
                    // is complete. If the request fails, the previous lists stay as they were.
                    ArrayList<HashMap<String, String>> liveHashMap = new ArrayList<HashMap<String, String>>();

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Constants.kUrlLiveRss);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Cookie", "null");

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    String json = EntityUtils.toString(httpEntity);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("news");

                    for(int i = 0; i < jsonArray.length(); i++){
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsonElement = jsonArray.getJSONObject(i);
                        String link = jsonElement.getString("link");
                        String title = jsonElement.getString("title");
                        String description = jsonElement.getString("description");
                        String date = jsonElement.getString("date");

                        map.put("link", link);
                        map.put("title", title);
                        map.put("description", description);
                        map.put("date", date);

                        liveHashMap.add(map);
                    }
                    rssLiveHashMap = liveHashMap;

                    // Updates the existing NEWS_LIVE entry rather than adding a new one.
                    TypeData typeDataNewsLive = getTypeData(Constants.kTypeNewsLive);
                    ArrayList<GenericShort> tmpArray = new ArrayList<GenericShort>();

                    for(HashMap<String, String> element : liveHashMap){
                        GenericShort genericShort = new GenericShort();

                        genericShort.ID = element.get("link");
                        genericShort.name1 = element.get("title");
                        genericShort.name2 = element.get("description");
                        genericShort.date = element.get("date");

                        tmpArray.add(genericShort);
                    }

                    // The new array replaces the old one, which a reader on another thread may
                    // still be going through. NEWS_LIVE stays the one entry in allTypeDataArray.
                    typeDataNewsLive.genericShortArray = new ArrayList<GenericShort>(tmpArray);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Methods for kmz
    public void cleanKmz() {
        // Checking listFiles() for null covers a folder that does not exist yet.
        if (kmzFolder != null && kmzFolder.listFiles() != null) {
            // Deletes each direct child, then the folder; File.delete removes a directory only
            // when it is empty.
            for (File c : kmzFolder.listFiles())
                c.delete();

            kmzFolder.delete();
        }
    }

    /**
     * Reports whether the folder exists, not whether it holds files. downloadKmz() creates the
     * folder before downloading, so this is true once a download has started.
     */
    public Boolean isKmzFounded() {
        return kmzFolder.exists();
    }

    public void downloadKmz() {
        try {
            // Done before the download so the archive path below has a parent directory.
            if (!kmzFolder.exists())
                kmzFolder.mkdir();
        }

        catch(Exception e){
            e.printStackTrace();
        }

        // The two constants are passed to the Downloader as its success and error notifications.
        Downloader downloader = new Downloader(Constants.kNotificationKmzDownloadSuccess, Constants.kNotificationKmzDownloadError);

        // The archive is written as kmz.zip inside kmzFolder itself.
        downloader.startDownloadAndUnzip(Constants.kUrlKMZ, kmzFolder.getPath() + File.separator + "kmz.zip");
    }

    // Methods for splash and background image
    public void getSplashAndBackgroundImage() {
        // Fixed drawable ids; the method is public, so calling it again simply reassigns the same
        // values.
        mainBackgroundImage = R.drawable.fond;
        generalBackgroundImage = R.drawable.fond_blur;
        generalSplashImage = R.drawable.splash;
    }

    // Other methods
    public void mapViewActivityOpen() {
        numberOfOpenMapActivity++;
    }

    public void mapViewActivityClosed() {
        numberOfOpenMapActivity--;
    }

	/**
	 * Refreshes isNetworkConnected and returns it. A null active network, as when no network
	 * exists, counts as disconnected.
	 */
	public boolean checkNetworkConnection() { 
		ConnectivityManager conMgr =  (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		
		if (activeNetwork != null && activeNetwork.isConnected()) 
			isNetworkConnected = true;
		else
			isNetworkConnected = false;
				 
	   return isNetworkConnected;
	}

    /**
     * When the tracker cannot provide a location, the previous coordinates and flag are kept. The
     * tracker is stopped in both cases.
     */
    public void getLocation() {
        GPSTracker gps = new GPSTracker(App.getContext());

        // Check if GPS enabled     
        if (gps.canGetLocation()) { 
        	// Get to coords 
            myLatitude = gps.getLatitude(); 
            myLongitude = gps.getLongitude(); 

         	isLocalizationFounded = true;
         }
                 
         gps.stopUsingGPS();
     }
	
	/**
	 * Only MEDIA_MOUNTED counts as available; a read-only mount sets the flag to false.
	 */
	private void checkExternalStorage() {
    	 String ExternalState = Environment.getExternalStorageState();
    	  
    	 if (Environment.MEDIA_MOUNTED.equals(ExternalState))
    		 hasExternalStorage = true;
    	 else
    		 hasExternalStorage = false;
     }
}
