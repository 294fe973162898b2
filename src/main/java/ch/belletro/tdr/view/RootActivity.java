/*
 * Runs the app's startup sequence. onCreate registers one receiver for six local broadcast
 * actions, then startLoadingProcess picks a path from the network flag and whether a local
 * database was found. That path either shows dialogs that start a database download, asks for the
 * online database date, or calls launch. Broadcast results feed back into the same methods: a
 * finished database download leads to a kmz download or to launch, a newer online date re-runs
 * startLoadingProcess, and a finished kmz download clears downloadingKmz and calls launch. launch
 * builds data on a worker thread and opens either the ad screen or Home, and onActivityResult
 * answers the return of either by starting Home.
 */
package ch.belletro.tdr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.singelton.Database;
import ch.belletro.tdr.singelton.Manager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * This main activity make three things:
 * 1) check and update the database and kmz data
 * 2) then start and check possible partners gold ads
 * 3) then start Home Activity
 */
public class RootActivity extends Activity {
	
	/**
	 * Set to this activity in onCreate, and used by the dialogs, listeners and receiver for
	 * strings, dialog building and the package data directory.
	 */
	public Context _context;
	
	private ImageView screenBackgroundImageView;
	private ProgressBar loadingProgressBar;
	private TextView loadingTextView;
	/**
	 * Set true when a kmz download starts after a database download. While it is true, launch does
	 * nothing, so the app does not leave the splash before the kmz arrives. Only the kmz success
	 * branch of messageReceiver sets it back to false.
	 */
	private Boolean downloadingKmz= false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because the findViewById calls there look
        // up views in it.
        setContentView(R.layout.activity_root);
        
        _context = this;

        // Has to run before startLoadingProcess, which writes to loadingTextView straight away.
        initView();
        
        // listen for database and kmz notifications
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDownloadSuccess));
        // The same receiver instance is registered once per action, and onReceive branches on the
        // action. The single unregisterReceiver call in onDestroy removes all six registrations at
        // once.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDownloadError));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDateSuccess));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDateError));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationKmzDownloadSuccess));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationKmzDownloadError));
        
        // Called only after the receivers are registered, so a broadcast sent as a result of this
        // call still reaches messageReceiver.
        startLoadingProcess();
    }
    
	/**
	 * Binds the splash image, progress bar and label. The splash image resource comes from
	 * Manager, and the label font is loaded from the app's assets.
	 */
	private void initView(){
		
		screenBackgroundImageView = findViewById(R.id.screenBackgroundImageView);
		screenBackgroundImageView.setImageResource(Manager.sharedInstance().generalSplashImage);
		
		loadingProgressBar = findViewById(R.id.loadingProgressBar);
						
		loadingTextView = findViewById(R.id.loadingTextView);
		loadingTextView.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/BebasNeue.otf"));
		
	}

    
    /**
     * Chooses the startup path from Manager's isNetworkConnected and Database's isDatabaseFounded,
     * as read at call time. Online with a database and no pending update, it only asks for the
     * online date; the answer arrives as a broadcast. This method can run a second time: the date
     * success branch calls it again after marking an update, and if isDatabaseUpdateNeeded then
     * reports true, this call shows the update dialog.
     */
    private void startLoadingProcess(){
    	loadingTextView.setText(_context.getString(R.string.checking_data));
    	
        // if network connected
		if(Manager.sharedInstance().isNetworkConnected){
			
			// and if database founded
			if(Database.sharedInstance().isDatabaseFounded){
				
                // ask if db online is newer
				if(Database.sharedInstance().isDatabaseUpdateNeeded()){
					
					// setCancelable(false) forces one of the two buttons. OK starts a download
					// whose outcome comes back as a broadcast, while Cancel goes straight to
					// launch with the local database.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
					alertDialogBuilder.setTitle(_context.getString(R.string.update_database));
					alertDialogBuilder
						.setMessage(_context.getString(R.string.request_upload))
						.setCancelable(false)
						.setPositiveButton(_context.getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								// download db and clean old kmz
								loadingTextView.setText(_context.getString(R.string.download_data));
								// cleanKmz runs before the download. When the download success
								// broadcast arrives, the receiver fetches kmz only if isKmzFounded
								// returns false, and otherwise launches directly.
								Manager.sharedInstance().cleanKmz();
								// The outcome is handled in messageReceiver through the database
								// download success or error action, not here.
								Database.sharedInstance().downloadDatabase();
								
		            	    	// disable database update for next launch
		            	    	Database.sharedInstance().disableDatabaseUpdateForNextLaunch();
								

							}
						  })
						.setNegativeButton(_context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								// launch app with current local db
		            	    	launch();

							}
						});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
		        	
				}else{
					
					// check if db online is newer
					Database.sharedInstance().downloadDatabaseOnlineDate();
					
				}
				
			}else{
				
				// no database founded, ask for download
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
				// Without a local database the app cannot start, so OK downloads one, and Cancel
				// leads to a notice that does not call launch.
				alertDialogBuilder.setTitle(_context.getString(R.string.no_database));
				alertDialogBuilder
					.setMessage(_context.getString(R.string.request_download))
					.setCancelable(false)
					.setPositiveButton(_context.getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							// Unlike the update dialog, this path calls neither cleanKmz nor
							// disableDatabaseUpdateForNextLaunch before downloading.
							loadingTextView.setText(_context.getString(R.string.download_data));
							Database.sharedInstance().downloadDatabase();

						}
					  })
					.setNegativeButton(_context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							// no database and download refused
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
							// The OK handler of this notice is empty, so this path ends on the
							// splash screen and Home is not opened.
							alertDialogBuilder.setTitle(_context.getString(R.string.no_database));
							alertDialogBuilder
								.setMessage(_context.getString(R.string.download_database_next_time))
								.setCancelable(false)
								.setPositiveButton(_context.getString(R.string.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										
									}
								  });
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							
						}
					});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				
			}
			

			
		}else{
			
        	// Offline with a local database goes straight to launch. Offline without one only
        	// shows a notice whose OK button does nothing, so Home is not opened.
        	if(Database.sharedInstance().isDatabaseFounded){
        		
                // no internet start app
        		launch();
        		
        	}else{
        		
        		// no internet + no database = need internet
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
				alertDialogBuilder.setTitle(_context.getString(R.string.no_connection));
				alertDialogBuilder
					.setMessage(_context.getString(R.string.internet_required_first_time))
					.setCancelable(false)
					.setPositiveButton(_context.getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {

						}
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
        		
        	}
			
		}
		
    }
    
    /**
     * Child screens report back through the result Intent's data URI. Either constant starts
     * HomeActivity again by its action string, also for a result, so a Home screen that finishes
     * with kCurrentActivityFinishedGoToHome is reopened. For example, ScreenAdActivity.close
     * returns RESULT_OK with kScreenAdActivityFinished, which leads to Home. Other result codes
     * and URIs are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	if(resultCode == RESULT_OK){
    		String action= data.getData().toString();
    		if(action.equals(Constants.kCurrentActivityFinishedGoToHome)){
    			Intent i= new Intent("ch.belletro.tdr.view.HomeActivity");
    			startActivityForResult(i, 0);
    		}else if(action.equals(Constants.kScreenAdActivityFinished)){
    			Intent i= new Intent("ch.belletro.tdr.view.HomeActivity");
    			startActivityForResult(i, 0);
    		}
    	}
    }
    
    // all operations to be done before lauch OS app
    private void launch(){
    	// to avoid that app start when we are downdalong kmz
		if(!downloadingKmz){
			
			// Reached only while no kmz download is pending. A call made during one is dropped,
			// and the kmz success branch calls launch again later.
			loadingTextView.setText(_context.getString(R.string.loading));
			
			// in different thread
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Both builds complete, in this order, on the worker thread before the
					// partners gold list size is read below.
					Manager.sharedInstance().generateAllDataType();
					Manager.sharedInstance().buildAllTypeDataGenericShortArray();
					// before start real Home
	    			if(Manager.sharedInstance().isNetworkConnected && Constants.kFullScreenAd){
	    				// The ad screen opens only when the network flag and
	    				// Constants.kFullScreenAd are both true and the partners gold list has at
	    				// least one entry. ScreenAdActivity picks its image from this same list.
	    				// Every other case opens Home directly.
	    				if(Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray.size()>0){
			    			Intent i= new Intent("ch.belletro.tdr.view.ScreenAdActivity");
			    			startActivityForResult(i, 0);
	    				}else{
			    			Intent i= new Intent("ch.belletro.tdr.view.HomeActivity");
			    			startActivityForResult(i, 0);
	    				}
	    			}else{
		    			Intent i= new Intent("ch.belletro.tdr.view.HomeActivity");
		    			startActivityForResult(i, 0);
	    			}
					
				}
			});
			
			thread.start();
			
		}
    }
    	
	/**
	 * Success branches move startup forward to a kmz download, a new startLoadingProcess or
	 * launch. Error branches only show a message and do not call launch. The one exception is a
	 * failure inside the date branch, whose catch launches.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()==Constants.kNotificationDatabaseDownloadSuccess){
            	
            	// if kmz not found
            	if(!Manager.sharedInstance().isKmzFounded()){
            		// download new updated kmz
            		// launch() will be called when kmz download is finished
            		downloadingKmz= true;
        			// The result returns as a kmz success or error broadcast handled below, and
        			// only the success branch clears the flag and launches.
        			Manager.sharedInstance().downloadKmz();
            	}else{
            		launch();
            	}
            }else if(intent.getAction()==Constants.kNotificationDatabaseDateSuccess){
            	// The online date arrives in the "message" extra. It is parsed with
            	// kDatabaseDateLastModifiedFormat in Locale.ENGLISH, so month and day names in the
            	// string parse whatever the device locale.
            	try {
            		// msg received with parameter
            		String message = intent.getStringExtra("message");
            		// string to date
					SimpleDateFormat formatter = new SimpleDateFormat(Constants.kDatabaseDateLastModifiedFormat, Locale.ENGLISH);
					Date onlineDate= formatter.parse(message);
					// Only a strictly later online date marks an update and re-runs
					// startLoadingProcess; an equal or earlier date launches with the local
					// database. A missing extra, an unparsable string or a missing local date
					// throws into the catch, which also launches.
					if(onlineDate.after(Database.sharedInstance().databaseDate)){
						Database.sharedInstance().notifyDatabaseUpdateForNextLaunch();
						startLoadingProcess();
					}else{
						// no update
						launch();
					}
            	} catch (Exception e) {
            		// log error and launch with local db
					e.printStackTrace();
					launch();
				}
            }else if(intent.getAction()==Constants.kNotificationKmzDownloadSuccess){
            	try {
					// Builds the path dataDir/trails/kmz/kmz.zip. getPackageInfo can throw
					// NameNotFoundException, which is caught together with any other failure; the
					// flag is still cleared and launch still runs afterwards.
					File kmzZipFile = new File(_context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails" + File.separator + "kmz" + File.separator + "kmz.zip");
					// cleaanup zip file
					kmzZipFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	downloadingKmz= false;
            	launch();
            }else if(intent.getAction()==Constants.kNotificationDatabaseDownloadError){
            	// The dialog's OK handler is empty and nothing here calls launch, so startup stops
            	// on the splash screen with the error shown.
            	loadingTextView.setText(context.getString(R.string.error_download));
                // error msg
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
    			alertDialogBuilder.setTitle(_context.getString(R.string.error_download));
    			alertDialogBuilder
    				.setMessage(_context.getString(R.string.database_error_download))
    				.setCancelable(false)
    				.setPositiveButton(_context.getString(R.string.OK), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int id) {

    					}
    				  });
    			AlertDialog alertDialog = alertDialogBuilder.create();
    			alertDialog.show();
            }else if(intent.getAction()==Constants.kNotificationDatabaseDateError){
            	// Only updates the label; this branch triggers no launch and no retry.
            	loadingTextView.setText(context.getString(R.string.error_download));
            }else if(intent.getAction()==Constants.kNotificationKmzDownloadError){
            	loadingTextView.setText(context.getString(R.string.error_download));
            	// if a problem append delete the kmz trails folder
            	try {
					// Deletes the kmz folder with what the failed download left in it, so the next
					// launch downloads it again. downloadingKmz stays true here, so any later
					// launch() call is skipped.
					Manager.sharedInstance().cleanKmz();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
            }
        }
    };
    
    @Override
    protected void onDestroy() {
    	// Removes every action registration of messageReceiver at once, so later broadcasts no
    	// longer reach this destroyed activity.
    	LocalBroadcastManager.getInstance(_context).unregisterReceiver(messageReceiver);
    	super.onDestroy();
    }


}
