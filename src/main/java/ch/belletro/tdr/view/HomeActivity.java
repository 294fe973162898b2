/*
 * Builds and runs the app's home screen: a grid of menu buttons, a sub menu grid, a slide-down
 * list of extra actions and two rotating partner ad buttons. onCreate builds the full button list,
 * where some buttons name a parent, and initView wires every view and listener. A grid tap goes to
 * menuButtonPressed, which shrinks the tapped image, stores a screenshot in the BitmapScreenShot
 * singleton, then starts another screen or zooms the sub menu open. Fields such as
 * homeButtonOpened, previousHomeButtonOpened and the scale and translate values carry state
 * between that tap, onBackPressed and onActivityResult, which restores the shrunk buttons through
 * reInitHomeButtonAnimation.
 */
package ch.belletro.tdr.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.object.TypeData;
import ch.belletro.tdr.singelton.Database;
import ch.belletro.tdr.singelton.Manager;
import ch.belletro.tdr.util.BitmapScreenShot;
import ch.belletro.tdr.viewsetting.HomeButton;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class HomeActivity extends Activity {

    private Context context;

    private RelativeLayout screenView;
    private byte[] screenViewByteArray;
    private ImageView screenBackgroundImageView;

    private TwoWayGridView menuGridView;
    private MenuGridViewAdapter menuGridViewAdapter;

    private TwoWayGridView subMenuGridView;
    private MenuGridViewAdapter subMenuGridViewAdapter;

    /**
     * Top-level buttons only, in grid order. initView fills it from originalHomeButtonArray by
     * keeping the entries whose parent is null.
     */
    private ArrayList<HomeButton> homeButtonArray;
    /**
     * Every button built in onCreate, top-level and children alike. The children are found again
     * by parent reference each time a sub menu opens.
     */
    private ArrayList<HomeButton> originalHomeButtonArray;
    /**
     * Children of the button whose sub menu is open. It is cleared and refilled on every
     * openSubMenu tap and then indexed by position for sub menu taps.
     */
    private ArrayList<HomeButton> subHomeButtonArray;

    private int[] animationPreviousRect = null;

    private LinearLayout headerLayout;

    private ImageButton adButtonLeft;
    private ImageButton adButtonRight;

    private Button gameButton;

    private TextView rssTextView;
    private ImageButton rssButton;

    /**
     * Labels of the extra-actions list. Their order must match the position switch in the list's
     * click handler: 0 recommend, 1 review, 2 contact, 3 legal.
     */
    private ArrayList<String> otherSelectionArray;
    private ImageButton otherSelectionButton;
    private ListView otherSelectionListView;
    private OtherSelectionListAdapter otherSelectionListAdapter;

    /**
     * Gold partners followed by silver partners. The ad rotation picks from this list at random.
     */
    private ArrayList<GenericShort> genericShortAdList;
    private GenericShort genericShortAdLeft;
    private GenericShort genericShortAdRight;
    /**
     * Created only when there is at least one partner, so onDestroy must check it for null.
     */
    private Handler backgroundAdHandler;

    /**
     * Main-menu image that was shrunk before a sub menu item was tapped. It is kept so it can be
     * restored once the user is back on the main grid, then it is cleared.
     */
    private ImageView previousHomeButtonOpened;
    /**
     * Image view of the last tapped grid item, in the main or sub grid. Its scale is reset to 1
     * when a launched screen returns.
     */
    private ImageView homeButtonOpened;

    /**
     * Armed by the first back press on the main grid and disarmed 4000 ms later. A second press
     * while it is armed closes the app.
     */
    private Boolean exit = false;

    //Animation
    float scaleX, scaleY;
    /**
     * Set when a sub menu opens and read again by onBackPressed, which animates the sub menu back
     * to the same shrunk spot over the parent button.
     */
    float translateX, translateY;

    //--------------------------------------------------------------\\
    // Override onCreate                                             \\
    //--------------------------------------------------------------\\
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;

        // Order of the add calls is the order of the grids. Buttons with a parent stay out of the
        // main grid and show only in their parent's sub menu.
        originalHomeButtonArray = new ArrayList<HomeButton>();
        homeButtonArray = new ArrayList<HomeButton>();
        subHomeButtonArray = new ArrayList<HomeButton>();
        HomeButton buttonActuality = new HomeButton();
        buttonActuality.launchView = HomeButton.LaunchView.launchViewlist;
        buttonActuality.dataType = Constants.kTypeNewsMenu;
        buttonActuality.logoImage = R.drawable.icon_actualite_small;
        buttonActuality.labelText = context.getString(R.string.NEWS_MENU);
        buttonActuality.backgroundImage = R.drawable.icon_actualite_big;
        originalHomeButtonArray.add(buttonActuality);

        HomeButton buttonStage = new HomeButton();
        buttonStage.launchView = HomeButton.LaunchView.launchViewlist;
        buttonStage.dataType = Constants.kTypeStage;
        buttonStage.logoImage = R.drawable.icon_flag_small;
        buttonStage.labelText = context.getString(R.string.STAGE);
        buttonStage.backgroundImage = R.drawable.icon_flag_big;
        originalHomeButtonArray.add(buttonStage);

        HomeButton buttonRunner = new HomeButton();
        buttonRunner.launchView = HomeButton.LaunchView.launchViewWeb;
        buttonRunner.webUrl = context.getString(R.string.kUrlRacer);
        buttonRunner.logoImage = R.drawable.icon_coureur_small;
        buttonRunner.labelText = context.getString(R.string.RACER);
        buttonRunner.backgroundImage = R.drawable.icon_coureur_big;
        originalHomeButtonArray.add(buttonRunner);

        HomeButton buttonResult = new HomeButton();
        buttonResult.launchView = HomeButton.LaunchView.launchViewWeb;
        buttonResult.webUrl = context.getString(R.string.kUrlResult);
        buttonResult.logoImage = R.drawable.icon_resultat_small;
        buttonResult.labelText = context.getString(R.string.RESULT);
        buttonResult.backgroundImage = R.drawable.icon_resultat_big;
        originalHomeButtonArray.add(buttonResult);

        HomeButton buttonLiveGPS = new HomeButton();
        buttonLiveGPS.launchView = HomeButton.LaunchView.launchMap;
        buttonLiveGPS.dataType = Constants.kTypeLiveGPS;
        buttonLiveGPS.logoImage = R.drawable.icon_gps_small;
        buttonLiveGPS.labelText = context.getString(R.string.LIVE_GPS);
        buttonLiveGPS.backgroundImage = R.drawable.icon_gps_big;
        originalHomeButtonArray.add(buttonLiveGPS);

        HomeButton buttonCity = new HomeButton();
        buttonCity.launchView = HomeButton.LaunchView.launchViewlist;
        buttonCity.dataType = Constants.kTypeCity;
        buttonCity.logoImage = R.drawable.icon_villes_etapes_small;
        buttonCity.labelText = context.getString(R.string.CITY);
        buttonCity.backgroundImage = R.drawable.icon_villes_etapes_big;
        originalHomeButtonArray.add(buttonCity);

        HomeButton buttonArchive = new HomeButton();
        buttonArchive.launchView = HomeButton.LaunchView.launchViewlist;
        buttonArchive.dataType = Constants.kTypeArchive;
        buttonArchive.logoImage = R.drawable.icon_archives_small;
        buttonArchive.labelText = context.getString(R.string.ARCHIVE);
        buttonArchive.backgroundImage = R.drawable.icon_archives_big;
        originalHomeButtonArray.add(buttonArchive);

        // The only openSubMenu button. Its children are the three entries below whose parent field
        // points to this exact object, and they are matched by reference, not by value.
        HomeButton buttonSocialNetwork = new HomeButton();
        buttonSocialNetwork.launchView = HomeButton.LaunchView.openSubMenu;
        buttonSocialNetwork.dataType = Constants.kTypeSocialNetwork;
        buttonSocialNetwork.logoImage = R.drawable.icon_reseaux_sociaux_small;
        buttonSocialNetwork.labelText = context.getString(R.string.SOCIAL_NETWORK);
        buttonSocialNetwork.backgroundImage = R.drawable.icon_reseaux_sociaux_big;
        originalHomeButtonArray.add(buttonSocialNetwork);

        // Child of the social network button. It opens a web page once the sub menu is showing.
        HomeButton buttonFacebook = new HomeButton();
        buttonFacebook.parent = buttonSocialNetwork;
        buttonFacebook.launchView = HomeButton.LaunchView.launchViewWeb;
        buttonFacebook.webUrl = Constants.kUrlFacebook;
        buttonFacebook.logoImage = R.drawable.icon_facebook_small;
        buttonFacebook.labelText = context.getString(R.string.FACEBOOK);
        buttonFacebook.backgroundImage = R.drawable.icon_facebook_big;
        originalHomeButtonArray.add(buttonFacebook);

        HomeButton buttonTwitter = new HomeButton();
        buttonTwitter.parent = buttonSocialNetwork;
        buttonTwitter.launchView = HomeButton.LaunchView.launchViewWeb;
        buttonTwitter.webUrl = Constants.kUrlTwitter;
        buttonTwitter.logoImage = R.drawable.icon_twitter_small;
        buttonTwitter.labelText = context.getString(R.string.TWITTER);
        buttonTwitter.backgroundImage = R.drawable.icon_twitter_big;
        originalHomeButtonArray.add(buttonTwitter);

        HomeButton buttonInstagram = new HomeButton();
        buttonInstagram.parent = buttonSocialNetwork;
        buttonInstagram.launchView = HomeButton.LaunchView.launchViewWeb;
        buttonInstagram.webUrl = Constants.kUrlInstagram;
        buttonInstagram.logoImage = R.drawable.icon_instagram_small;
        buttonInstagram.labelText = context.getString(R.string.INSTAGRAM);
        buttonInstagram.backgroundImage = R.drawable.icon_instagram_big;
        originalHomeButtonArray.add(buttonInstagram);

        HomeButton buttonTDRPopular = new HomeButton();
        buttonTDRPopular.launchView = HomeButton.LaunchView.launchDetail;
        buttonTDRPopular.dataType = Constants.kTypeTDRPopular;
        buttonTDRPopular.logoImage = R.drawable.icon_populaire_small;
        buttonTDRPopular.labelText = context.getString(R.string.TDR_POPULAR);
        buttonTDRPopular.backgroundImage = R.drawable.icon_populaire_big;
        originalHomeButtonArray.add(buttonTDRPopular);

        HomeButton buttonRomandieClassic = new HomeButton();
        buttonRomandieClassic.launchView = HomeButton.LaunchView.launchDetail;
        buttonRomandieClassic.dataType = Constants.kTypeRomandieClassic;
        buttonRomandieClassic.logoImage = R.drawable.icon_classic_small;
        buttonRomandieClassic.labelText = context.getString(R.string.ROMANDIE_CLASSIC);
        buttonRomandieClassic.backgroundImage = R.drawable.icon_classic_big;
        originalHomeButtonArray.add(buttonRomandieClassic);

        HomeButton buttonGruyereCycling = new HomeButton();
        buttonGruyereCycling.launchView = HomeButton.LaunchView.launchDetail;
        buttonGruyereCycling.dataType = Constants.kTypeGruyereCycling;
        buttonGruyereCycling.logoImage = R.drawable.icon_cycling_small;
        buttonGruyereCycling.labelText = context.getString(R.string.GRUYERE_CYCLING);
        buttonGruyereCycling.backgroundImage = R.drawable.icon_cycling_big;
        originalHomeButtonArray.add(buttonGruyereCycling);

        // Position-based switch in initView relies on this order. The adapter picks icons by label
        // text instead.
        otherSelectionArray = new ArrayList<String>();
        otherSelectionArray.add(context.getString(R.string.RECOMMEND));
        otherSelectionArray.add(context.getString(R.string.REVIEW));
        otherSelectionArray.add(context.getString(R.string.CONTACT));
        otherSelectionArray.add(context.getString(R.string.LEGAL));

        // Must run after the arrays are filled, because initView copies the top-level buttons and
        // builds the adapters from them.
        initView();
    }


    //--------------------------------------------------------------\\
    // InitView                                                      \\
    //--------------------------------------------------------------\\
    private void initView() {

        screenView = findViewById(R.id.screenView);

        screenBackgroundImageView = findViewById(R.id.screenBackgroundImageView);
        screenBackgroundImageView.setImageResource(Manager.sharedInstance().mainBackgroundImage);

        subMenuGridView = findViewById(R.id.subMenuGridView);

        menuGridView = findViewById(R.id.menuGridView);
        // 14 buttons were added in onCreate, and 3 have a parent, so 11 reach the main grid.
        for(HomeButton hb:originalHomeButtonArray){
            if(hb.parent == null){
                homeButtonArray.add(hb);
            }
        }
        // false marks the main-grid adapter. getRect and get then read children from menuGridView
        // and allow for scrolling.
        menuGridViewAdapter = new MenuGridViewAdapter(context, homeButtonArray, false);
        menuGridView.setAdapter(menuGridViewAdapter);
        // Taps resolve by position in menuButtonPressed. It decides from the sub menu's visibility
        // which array the position belongs to.
        menuGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v,
                                    int position, long id) {

                menuButtonPressed(position);
            }
        });

        headerLayout = findViewById(R.id.headerLayout);


        // Both ad buttons take taps but do nothing with them. Their images come from the ad
        // rotation further down.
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


        gameButton = findViewById(R.id.gameButton);
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the menu buttons, the game screen is started without a screenshot and
                // without a start rectangle for a zoom animation.
                Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                intent.putExtra("title", context.getString(R.string.game));
                intent.putExtra("url", Constants.kUrlGame);
                intent.putExtra("useBitmapScreenShot",false);
                startActivityForResult(intent, 0);
            }
        });
        gameButton.setText(context.getString(R.string.game));


        rssTextView = findViewById(R.id.rssTextView);

        // Same asset font used by both adapters for their labels.
        Typeface font = Typeface.createFromAsset(this.getAssets(), "font/BebasNeue.otf");
        rssTextView.setTypeface(font);

        rssTextView.setText(Manager.sharedInstance().rssBottomText);
        rssButton = findViewById(R.id.rssButton);
        rssButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the drawing cache into a new bitmap before the cache is turned off. The
                // started list screen then reads that copy from the singleton.
                screenView.setDrawingCacheEnabled(true);
                screenView.buildDrawingCache();
                Bitmap screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
                screenView.setDrawingCacheEnabled(false);

                BitmapScreenShot.sharedInstance().bitmap = screenViewBitmap;

                // Opens the bottom news list with a fixed header logo instead of one taken from a
                // HomeButton.
                Intent intent = new Intent("ch.belletro.tdr.view.ListActivity");
                intent.putExtra("type", Constants.kTypeNewsBottom);
                intent.putExtra("headerLogo", R.drawable.icon_news_small);
                intent.putExtra("useBitmapScreenShot",true);
                startActivityForResult(intent, 0);
            }
        });

        otherSelectionButton = findViewById(R.id.otherSelectionButton);
        otherSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // INVISIBLE is the closed state. It is set at the end of initView and again after
                // the hide animation ends or an item is tapped.
                if (otherSelectionListView.getVisibility() == View.INVISIBLE) {

                    otherSelectionListView.setVisibility(View.VISIBLE);
                    // With translation 0 and a layout top of 200, this sets translation to -200,
                    // so getY() becomes 0 and the animation target on the next line is 0. The list
                    // slides down from the parent's top edge to its place.
                    otherSelectionListView.setTranslationY(-otherSelectionListView.getY());
                    // The empty listener replaces the hide listener set in the other branch. The
                    // animator keeps its last listener, so without it the end of this show would
                    // hide the list again.
                    otherSelectionListView.animate().translationY(otherSelectionListView.getY()).setDuration(Constants.kSlidingViewAnimationSpeed).setListener(new Animator.AnimatorListener() {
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
                    // The target is the negated current y. A list resting at y 200 moves up by 200
                    // to the parent's top edge.
                    otherSelectionListView.animate().translationY(-otherSelectionListView.getY()).setDuration(Constants.kSlidingViewAnimationSpeed).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        // After the slide up, the list is hidden and its translation is reset to
                        // 0, so the next show again starts from a translation of 0.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            otherSelectionListView.setVisibility(View.INVISIBLE);
                            otherSelectionListView.setTranslationY(0f);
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
        });

        // Rows are inflated from list_item_other_selection. The adapter reads the labels list it
        // is given.
        otherSelectionListAdapter = new OtherSelectionListAdapter(this, R.layout.list_item_other_selection,
                otherSelectionArray);
        otherSelectionListView = findViewById(R.id.otherSelectionListView);
        otherSelectionListView.setAdapter(otherSelectionListAdapter);
        otherSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Stores the tapped position in the adapter. The list is then hidden right away,
                // without the slide animation.
                otherSelectionListAdapter.setSelectedPosition(position);
                otherSelectionListView.setVisibility(View.INVISIBLE);

                switch (position) {
                    case 0:
                        recommendAppButtonPressed();
                        break;
                    case 1:
                        reviewAppButtonPressed();
                        break;
                    case 2:
                        contactButtonPressed();
                        break;
                    case 3:
                        legalButtonPressed();
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts closed, which is the state the toggle button's INVISIBLE check expects.
        otherSelectionListView.setVisibility(View.INVISIBLE);


        // getTypeData must return a non-null entry with a non-null genericShortArray for both
        // partner types, or these loops throw.
        genericShortAdList = new ArrayList<GenericShort>();
        for (GenericShort genericShort : Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray) {
            genericShortAdList.add(genericShort);
        }
        for (GenericShort genericShort : Manager.sharedInstance().getTypeData(Constants.kTypePartnersSilver).genericShortArray) {
            genericShortAdList.add(genericShort);
        }
        // With no partners, no rotation is scheduled and the ad buttons keep whatever their layout
        // gives them.
        if (genericShortAdList.size() > 0) {
            backgroundAdHandler = new Handler();
            // First run comes 10 ms after initView. Each run then re-posts itself with
            // kRefreshAdSecond as the delay, until onDestroy removes it.
            backgroundAdHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Swap the thumbnail file name for the 320x92 banner image

                    //Left -------------
                    genericShortAdLeft = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
                    // Left and right are drawn independently, so both can show the same partner.
                    if (genericShortAdLeft != null) {

                        int index = genericShortAdLeft.thumbnailUrl.lastIndexOf("/");
                        // StringBuilder.replace clamps an end index past the length to the length,
                        // so everything after the last slash is replaced. For example,
                        // "a/b/logo.jpg" has its last slash at index 3 and becomes
                        // "a/b/320x92.png".
                        String logoImageUrl = new StringBuilder(genericShortAdLeft.thumbnailUrl).replace(index + 1, genericShortAdLeft.thumbnailUrl.length() + index, "320x92.png").toString();
                        Picasso.with(context).load(logoImageUrl).placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder).fit().centerInside().into(adButtonLeft);
                    }

                    //Right -------------
                    genericShortAdRight = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
                    if (genericShortAdRight != null) {

                        int index = genericShortAdRight.thumbnailUrl.lastIndexOf("/");
                        String logoImageUrl = new StringBuilder(genericShortAdRight.thumbnailUrl).replace(index + 1, genericShortAdRight.thumbnailUrl.length() + index, "320x92.png").toString();
                        Picasso.with(context).load(logoImageUrl).placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder).fit().centerInside().into(adButtonRight);
                    }

                    // Re-posts this same Runnable, which keeps the rotation going on the main
                    // thread's handler.
                    backgroundAdHandler.postDelayed(this, Constants.kRefreshAdSecond);
                }
            }, 10);
        }
    }

    //--------------------------------------------------------------\\
    // recommendAppButtonPressed                                                      \\
    //--------------------------------------------------------------\\
    private void recommendAppButtonPressed() {

        // Opens a mail composer with no recipient, whose body carries the store link built from
        // the app's package name.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.emailSubjectText));
        // emailBodyText is a format string. Its first placeholder receives kStoreAppLink followed
        // by the package name.
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.emailBodyText), Constants.kStoreAppLink + context.getPackageName()));
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

    //--------------------------------------------------------------\\
    // reviewAppButtonPressed                                                      \\
    //--------------------------------------------------------------\\
    private void reviewAppButtonPressed() {

        // Tries the store app's market: scheme first.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles market: links. The same package then opens
            // through the kStoreAppLink address instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.kStoreAppLink + context.getPackageName())));
        }
    }

    //--------------------------------------------------------------\\
    // contactButtonPressed                                                      \\
    //--------------------------------------------------------------\\
    private void contactButtonPressed() {

        // Mail composer addressed to kUrlContact, with an empty subject and body.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setData(Uri.parse("mailto:" + Constants.kUrlContact));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

    //--------------------------------------------------------------\\
    // legalButtonPressed                                                      \\
    //--------------------------------------------------------------\\
    private void legalButtonPressed() {

        // useWeb false here, while SimpleTextActivity screens started from the grid pass true.
        Intent intent = new Intent("ch.belletro.tdr.view.SimpleTextActivity");
        intent.putExtra("title", context.getString(R.string.LEGAL));
        intent.putExtra("text", context.getString(R.string.legalText));
        intent.putExtra("useWeb", false);
        startActivity(intent);
    }

    //--------------------------------------------------------------\\
    // onBackPressed                                                      \\
    //--------------------------------------------------------------\\
    @Override
    public void onBackPressed() {

        // A visible sub menu means back closes the sub menu instead of arming or using the exit
        // flag.
        if(subMenuGridView.getVisibility() == View.VISIBLE){

            // Runs the opening zoom in reverse: fading out while shrinking toward the parent
            // button with the scaleX, scaleY, translateX and translateY stored when it opened.
            subMenuGridView.animate().alpha(0f).
                            translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).
                    setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Scale and translation go back to their identity values. Only visibility then
                    // hides the grid, and the next opening sets its own start values.
                    subMenuGridView.setScaleX(1f);
                    subMenuGridView.setScaleY(1f);

                    subMenuGridView.setTranslationX(0f);
                    subMenuGridView.setTranslationY(0f);

                    subMenuGridView.setVisibility(View.INVISIBLE);
                    // The animator keeps its listener, so it is cleared here. Otherwise the next
                    // animate() on the sub menu would run this hide code again when it ends.
                    subMenuGridView.animate().setListener(null);

                    // Visibility was set to INVISIBLE just before, so this also restores the
                    // main-menu button saved in previousHomeButtonOpened.
                    reInitHomeButtonAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // The listener that hid the main grid was cleared when it ended, so this fade-in does
            // not hide the grid again.
            menuGridView.setVisibility(View.VISIBLE);
            menuGridView.animate().alpha(1f).setDuration(Constants.kHomeButtonAnimationSpeed);

        }else{
            // Second back press within 4000 ms of the first.
            if (exit) {
                moveTaskToBack(true);
                this.finish();
                // Ends the whole process after the screen is finished and its task is moved to the
                // back.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toast.makeText(this,context.getString(R.string.quit_app), Toast.LENGTH_SHORT)
                        .show();
                exit = true;
                // Disarms the exit flag 4000 ms later, so a single later press only shows the
                // toast again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 4000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ad rotation, which would otherwise re-post itself on a destroyed screen.
        if (backgroundAdHandler != null) backgroundAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //--------------------------------------------------------------\\
    // MenuGridViewAdapter Class                                      \\
    //--------------------------------------------------------------\\
    public class MenuGridViewAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<HomeButton> data;
        /**
         * Chooses whether getRect and get read children from subMenuGridView or from the scrolling
         * menuGridView.
         */
        Boolean isSubMenu;

        public MenuGridViewAdapter(Context context, ArrayList<HomeButton> data, Boolean isSubMenu) {

            this.data = data;
            this.context = context;
            this.isSubMenu = isSubMenu;
        }

        /**
         * Item count is the size of the list given to the constructor, so changes to that list
         * show up after the grid refreshes its views.
         */
        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Taps are resolved by position against the button arrays in menuButtonPressed, so no item
         * object or id is needed here.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Every call inflates a new item and loads the font from assets again, without reusing
         * convertView.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only the label and the large background image are shown. The small logo is passed on
            // to launched screens as headerLogo.
            View gridViewItem = inflater.inflate(R.layout.grid_item_home, null);
            TextView label = gridViewItem.findViewById(R.id.grid_item_label);
            Typeface font = Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf");
            label.setTypeface(font);
            label.setText(data.get(i).labelText);
            ImageView backgroundImage = gridViewItem.findViewById(R.id.grid_item_image);
            backgroundImage.setImageResource(data.get(i).backgroundImage);

            return gridViewItem;
        }

        /**
         * Returns the on-screen rectangle of a grid item as x, y, width, width. Both size slots
         * take the child's width, so the rectangle passed as animationPreviousRect is square.
         */
        public int[] getRect(int i) {

            int[] rect = {0, 0, 0, 0};
            int[] loc = {0, 0};


            // Sub grid children are read by raw position, which matches the position only while
            // every child is on screen.
            if (isSubMenu) {
                subMenuGridView.getChildAt(i).getLocationOnScreen(loc);
                rect[0] = loc[0];
                rect[1] = loc[1];
                rect[2] = subMenuGridView.getChildAt(i).getWidth();
                rect[3] = subMenuGridView.getChildAt(i).getWidth();
            } else {
                // The first main-grid lookup, before any sub menu item was tapped, maps the
                // position to an on-screen child index.
                if(previousHomeButtonOpened == null) {
                    // getChildAt counts only views on screen. With the first visible item at 3,
                    // position 5 is child 2.
                    int scrollPosition = i - menuGridView.getFirstVisiblePosition();
                    menuGridView.getChildAt(scrollPosition).getLocationOnScreen(loc);
                    rect[0] = loc[0];
                    rect[1] = loc[1];
                    rect[2] = menuGridView.getChildAt(scrollPosition).getWidth();
                    rect[3] = menuGridView.getChildAt(scrollPosition).getWidth();
                }else{
                    menuGridView.getChildAt(i).getLocationOnScreen(loc);
                    rect[0] = loc[0];
                    rect[1] = loc[1];
                    rect[2] = menuGridView.getChildAt(i).getWidth();
                    rect[3] = menuGridView.getChildAt(i).getWidth();
                }

            }
            return rect;
        }

        /**
         * Returns the image view of the item at a position. menuButtonPressed shrinks it and later
         * restores it.
         */
        public ImageView get(int i) {
            ImageView imageView;

            if (isSubMenu) {
                imageView = (ImageView) subMenuGridView.getChildAt(i).findViewById(R.id.grid_item_image);
            } else {
                // Converts the adapter position to an on-screen child index, as getRect does.
                int scrollPosition = i - menuGridView.getFirstVisiblePosition();
                imageView = (ImageView) menuGridView.getChildAt(scrollPosition).findViewById(R.id.grid_item_image);
            }

            return imageView;
        }
    }

    //--------------------------------------------------------------\\
    // menuButtonPressed                                                \\
    //--------------------------------------------------------------\\
    void menuButtonPressed(int position) {

        // Both are final because the animation listener below reads them after this method
        // returns.
        final int[] previousRect;
        final HomeButton button;

        // An invisible sub menu means the tap came from the main grid. Otherwise the position
        // belongs to subHomeButtonArray.
        if (subMenuGridView.getVisibility() == View.INVISIBLE) {
            button = homeButtonArray.get(position);
            homeButtonOpened = menuGridViewAdapter.get(position);
            previousRect = menuGridViewAdapter.getRect(position);
        } else {
            button = subHomeButtonArray.get(position);
            // Saves the main-menu button only on the first sub menu tap, so later sub menu taps do
            // not overwrite it with a sub menu image.
            if(previousHomeButtonOpened == null){
                previousHomeButtonOpened = homeButtonOpened;
            }
            homeButtonOpened = subMenuGridViewAdapter.get(position);
            previousRect = subMenuGridViewAdapter.getRect(position);
        }


        // Only the horizontal scale shrinks, flattening the image. Everything that follows runs
        // once this shrink ends.
        homeButtonOpened.animate().scaleX(0.001f).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                //Grab screen view bitmap for animation purpose
                screenView.setDrawingCacheEnabled(true);
                // Screenshot is taken after the shrink ends, so the stored bitmap shows the
                // pressed button already flattened.
                screenView.buildDrawingCache();
                Bitmap screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
                screenView.setDrawingCacheEnabled(false);

                BitmapScreenShot.sharedInstance().bitmap = screenViewBitmap;


                // Each launch type starts a screen for a result. That result triggers the restore
                // animation in onActivityResult.
                if (button.launchView.equals(HomeButton.LaunchView.launchViewlist)) {

                    Intent intent = new Intent("ch.belletro.tdr.view.ListActivity");
                    intent.putExtra("type", button.dataType);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot",true);
                    startActivityForResult(intent, 0);

                } else if (button.launchView.equals(HomeButton.LaunchView.launchViewWeb)) {

                    // The results page is always reloaded
                    boolean forceReload = false;
                    // Matches by the resource URL text, so any button whose webUrl equals
                    // kUrlResult gets a forced reload.
                    if(button.webUrl.equals(context.getString(R.string.kUrlResult)))
                        forceReload = true;

                    Intent intent = new Intent("ch.belletro.tdr.view.WebActivity");
                    intent.putExtra("forceReload", forceReload);
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("url", button.webUrl);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot",true);
                    startActivityForResult(intent, 0);

                } else if (button.launchView.equals(HomeButton.LaunchView.launchSimpleText)) {

                    Intent intent = new Intent("ch.belletro.tdr.view.SimpleTextActivity");
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("text", button.simpleText);
                    intent.putExtra("useWeb", true);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot",true);
                    startActivityForResult(intent, 0);

                }else if (button.launchView.equals(HomeButton.LaunchView.launchPanorama)) {

                    Intent intent = new Intent("ch.belletro.tdr.view.PanoramaActivity");
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot",true);
                    startActivityForResult(intent, 0);

                } else if (button.launchView.equals(HomeButton.LaunchView.launchMap)) {

                    // The map screen takes an array of TypeData. A single button yields a
                    // one-element array.
                    ArrayList<TypeData> dataTypeArray = new ArrayList<TypeData>();
                    dataTypeArray.add(Manager.sharedInstance().getTypeData(button.dataType));

                    Intent intent = new Intent("ch.belletro.tdr.view.MapActivity");
                    intent.putExtra("typeDataArray", dataTypeArray.toArray(new TypeData[dataTypeArray.size()]));
                    intent.putExtra("title", button.labelText);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot",true);
                    startActivityForResult(intent, 0);

                }else if (button.launchView.equals(HomeButton.LaunchView.launchDetail)) {

                    // Works on a copy made with the TypeData copy constructor. The shared data
                    // from the Manager is only read.
                    TypeData typeData = new TypeData(Manager.sharedInstance().getTypeData(button.dataType));
                    // Builds the query for the first short entry only, so genericShortArray must
                    // not be empty. For table t, id column id and ID 7 this reads SELECT * FROM t
                    // WHERE t.id='7'.
                    String query = "SELECT * FROM " + typeData.databaseTable + " WHERE " + typeData.databaseTable + "." + typeData.databaseIDName + "='" + typeData.genericShortArray.get(0).ID + "'";
                    Generic generic = Database.sharedInstance().getGeneric(query, typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);
                    // Second pass over the Generic loaded just above, using the same matching
                    // object, before both go into the intent.
                    Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);

                    Intent intent = new Intent("ch.belletro.tdr.view.DetailActivity");
                    intent.putExtra("typeData", typeData);
                    intent.putExtra("generic", generic);
                    intent.putExtra("headerLogo", button.logoImage);
                    intent.putExtra("animationPreviousRect", previousRect);
                    intent.putExtra("useBitmapScreenShot",true);
                    startActivityForResult(intent, 0);
                }else if (button.launchView.equals(HomeButton.LaunchView.openSubMenu)) {

                    // Refills the child list from scratch so only the tapped parent's children
                    // appear. A new adapter is then made for it.
                    subHomeButtonArray.clear();

                    for(HomeButton hb:originalHomeButtonArray){
                        if(hb.parent == button){
                            subHomeButtonArray.add(hb);
                        }
                    }

                    subMenuGridViewAdapter = new MenuGridViewAdapter(context, subHomeButtonArray, true);
                    subMenuGridView.setAdapter(subMenuGridViewAdapter);

                    // Sub menu taps come back into this method, which now takes the else branch
                    // because the sub menu is visible.
                    subMenuGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(TwoWayAdapterView<?> parent, View v,
                                                int position, long id) {

                            menuButtonPressed(position);
                        }
                    });

                    // Screen size in pixels from the default display. It is the reference for both
                    // the scale and the offset below.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    float screenWidth = size.x;
                    float screenHeight = size.y;


                    // Start the sub menu shrunk onto the pressed button
                    scaleX = (float)previousRect[2]/screenWidth;
                    scaleY = (float)previousRect[3]/screenHeight;

                    // Offsets the grid's center to the button's center. On a 1080×1920 screen with
                    // a 300-pixel button at (100, 400), scaleX is 300/1080 ≈ 0.28, translateX is
                    // 100 − 540 + 150 = −290, and translateY is 400 − 960 + 150 = −410.
                    translateX = (int)(previousRect[0] - (double)screenWidth/2 + (double)previousRect[2]/2);
                    translateY = (int)(previousRect[1] - (double)screenHeight/2 + (double)previousRect[3]/2);


                    // The start values must be set before the grid is made visible, so it never
                    // shows at full size first.
                    subMenuGridView.setScaleX(scaleX);
                    subMenuGridView.setScaleY(scaleY);

                    subMenuGridView.setTranslationX(translateX);
                    subMenuGridView.setTranslationY(translateY);


                    // No listener is set on this animator, and the one set in onBackPressed was
                    // cleared at its end, so the zoom-in runs no callback.
                    subMenuGridView.setVisibility(View.VISIBLE);
                    subMenuGridView.animate().alpha(1f).
                                    translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).
                            setDuration(Constants.kHomeButtonAnimationSpeed);

                    // The main grid fades out and is then hidden, so it stops taking taps while
                    // the sub menu is shown.
                    menuGridView.animate().alpha(0f).
                            setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            menuGridView.setVisibility(View.INVISIBLE);
                            // Cleared so later fades of the main grid, such as the fade-in in
                            // onBackPressed, do not hide it again.
                            menuGridView.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
                // Clears the launch listener from the pressed image. Otherwise the restore
                // animation in reInitHomeButtonAnimation would run this launch code again when it
                // ends.
                homeButtonOpened.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    //--------------------------------------------------------------\\
    //  reInitHomeButtonAnimation                                                \\
    //--------------------------------------------------------------\\
    private void reInitHomeButtonAnimation() {

        //Animate All Subview
        if (homeButtonOpened != null) {
            // Restores the last pressed image to full size. The shrink only changed scaleX, but
            // both axes are set.
            homeButtonOpened.animate().scaleX(1f).scaleY(1f).setDuration(Constants.kHomeButtonAnimationSpeed);

            // Restores the saved main-menu button only once the sub menu is closed, then forgets
            // it so a later sub menu tap saves it again.
            if(subMenuGridView.getVisibility() == View.INVISIBLE && previousHomeButtonOpened != null){
                previousHomeButtonOpened.animate().scaleX(1f).scaleY(1f).setDuration(Constants.kHomeButtonAnimationSpeed);
                previousHomeButtonOpened = null;
            }
        }
    }
    //--------------------------------------------------------------\\
    // onActivityResult                                              \\
    //--------------------------------------------------------------\\
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the returned intent must carry data, because getData() is read without a
        // null check.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getData().toString();

            // Each of the six known finished markers restores the button animation. Any other
            // result leaves the pressed button shrunk.
            if (result.equals(Constants.kListActivityFinished)) {

                reInitHomeButtonAnimation();
            } else if (result.equals(Constants.kMapActivityFinished)) {

                reInitHomeButtonAnimation();
            } else if (result.equals(Constants.kDetailActivityFinished)) {

                reInitHomeButtonAnimation();
            } else if (result.equals(Constants.kSimpleTextActivityFinished)) {

                reInitHomeButtonAnimation();
            } else if (result.equals(Constants.kWebActivityFinished)) {

                reInitHomeButtonAnimation();
            } else if (result.equals(Constants.kPanoramaActivityFinished)) {

                reInitHomeButtonAnimation();
            }
        }
    }

    //--------------------------------------------------------------\\
    // OtherSelectionListAdapter Class                                      \\
    //--------------------------------------------------------------\\
    public class OtherSelectionListAdapter extends ArrayAdapter<String> {
        private final Context context;
        private int resource;
        private ArrayList<String> data;

        public OtherSelectionListAdapter(Context context, int resource, ArrayList<String> data) {
            super(context, resource, data);
            this.resource = resource;
            this.context = context;
            this.data = data;
        }

        /**
         * Each call inflates a new row into the parent's layout params without attaching it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates the layout id given to the constructor, list_item_other_selection as set in
            // initView.
            View rowView = inflater.inflate(resource, parent, false);


            TextView titleLabel = rowView.findViewById(R.id.titleLabel);
            Typeface font = Typeface.createFromAsset(getAssets(), "font/BebasNeue.otf");
            titleLabel.setTypeface(font);
            titleLabel.setText(data.get(position));

            ImageView thumbnailImageView = rowView.findViewById(R.id.thumbnailImageView);

            // The icon is chosen by comparing the label with the string resources, so reordering
            // the list does not mix up icons. A label matching none of them keeps the layout's
            // image.
            if (data.get(position).equals(context.getString(R.string.RECOMMEND))) {
                thumbnailImageView.setImageResource(R.drawable.icon_ami);
            } else if (data.get(position).equals(context.getString(R.string.REVIEW))) {
                thumbnailImageView.setImageResource(R.drawable.icon_noter);
            } else if (data.get(position).equals(context.getString(R.string.CONTACT))) {
                thumbnailImageView.setImageResource(R.drawable.icon_mail);
            } else if (data.get(position).equals(context.getString(R.string.LEGAL))) {
                thumbnailImageView.setImageResource(R.drawable.icon_mentions);
            }

            return rowView;
        }

        /**
         * −1 means no row was tapped yet. The list click handler sets it to the tapped position.
         */
        private int selectedPos = -1;

        public void setSelectedPosition(int pos) {
            selectedPos = pos;
        }

        public int getSelectedPosition() {
            return selectedPos;
        }
    }

}
