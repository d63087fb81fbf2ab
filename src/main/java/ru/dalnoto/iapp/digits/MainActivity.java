/*
 * Hosts a libGDX game view inside a RelativeLayout and layers Google Mobile Ads and in-app billing
 * on top of it. onCreate reads a remote JSON config to pick ad unit ids and flags, may start an
 * interstitial, and then starts billing setup, whose callback chains an inventory query that
 * decides mIsPremium. The game receives this activity as a callback object and later asks it to
 * create, move, scale or hide a banner; the banner is an AdView (adView2) wrapped in a
 * RelativeLayout (adView) that is added over the game view. Calls that touch views are moved onto
 * the UI thread through runOnUiThread or the handler, and mIsPremium suppresses both banner and
 * interstitial once known.
 */
package ru.dalnoto.iapp.digits;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.iapp.digits.util.IabHelper;
import ru.dalnoto.iapp.digits.util.IabResult;
import ru.dalnoto.iapp.digits.util.Inventory;
import ru.dalnoto.iapp.digits.util.Purchase;

/**
 * Passed as `this` to MyGdxGame in onCreate, so every interface method below is a callback the
 * game can make from its own thread.
 */
public class MainActivity extends AndroidApplication implements URLfetch,IActivityRequestHandler {


    /**
     * Tag for most log calls in this class.
     */
    static final String APPNAME="CIFRI";

    /**
     * Banner unit id: starts as a string resource, may be replaced by the config's "adMobID", and
     * showAdMobWithSize does nothing while it is null.
     */
    private String adMobId;
    /**
     * Interstitial unit id; it is set only from the config's "interstitialID".
     */
    private String adMobId2;

    /**
     * Wrapper layout holding adView2 inside the main layout; it stays null until the first
     * showAdMobWithSize, and showAds, changeMargin and changeAdsLayout check for that.
     */
    private RelativeLayout adView;
    private AdView adView2;
    private Animation animationFalling;
    private InterstitialAd interstitial;
    /**
     * Size used for the current adView2; a different size on the next showAdMobWithSize call
     * forces the banner to be rebuilt.
     */
    private AdSize lastAdSize;



    /**
     * Message codes for handler; HIDE_ADS is 0 and SHOW_ADS is 1.
     */
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    /**
     * Picks how changeMargin moves the banner: true sets layout margins, false plays a translate
     * animation.
     */
    private boolean USE_MARGINS = true;

    /**
     * One shared CPoint is refilled and returned by advSize(), so every caller holds the same
     * object.
     */
    private CPoint advSize=new CPoint();


    /**
     * Comes from the config's "enableAdMob" (default true); it decides whether the config's banner
     * id replaces the resource id, and getAdmobState reports it.
     */
    public boolean adEnabled = true;
    public boolean adEnabled2 = true;




	/**
	 * Starts the premium purchase flow; the result comes back through onActivityResult, then
	 * handleActivityResult, then mPurchaseFinishedListener, and any exception is only printed.
	 */
	@Override
	public void onBuyButtonClicked() {
		Log.d(APPNAME, "Buy button clicked.");

        String payload = "test";

        try {
            myHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
    IabHelper myHelper;
	
    /**
     * Gives the billing helper the first chance at each result so a purchase started with
     * RC_REQUEST can finish; results it does not claim go to the libGDX backend through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(APPNAME, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (myHelper == null) return;

        if (myHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(APPNAME, "onActivityResult handled by IABUtil.");
        } else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }

	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup succeeds (see onCreate), so mIsPremium is only settled once both
        // asynchronous steps have finished.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(APPNAME,"Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (myHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(APPNAME,"Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            // Premium needs a purchase for SKU_PREMIUM, a passing payload check and a purchase
            // state of 0; any other case reassigns mIsPremium to false.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase) && 
            		premiumPurchase.getPurchaseState()==0);
            if(mIsPremium){
            	showAds(false);
            }
            Log.d(APPNAME,"User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

        }
    };

	
	
	/**
	 * Request code for launchPurchaseFlow, which the helper matches in handleActivityResult.
	 */
	static final int RC_REQUEST = 10001; // arbitrary unique int
  
	/**
	 * Product id looked up in the inventory and compared against completed purchases.
	 */
	static final String SKU_PREMIUM = "premium";

    // Does the user have the premium upgrade?
    boolean mIsPremium = false;

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        
        return true;
    }

    /**
     * Logs only; no message is shown to the user.
     */
    void complain(String message) {
        Log.e(APPNAME, "**** TrivialDrive Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(APPNAME, "Showing alert dialog: " + message);
        bld.create().show();
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed result or null purchase ends here; a successful purchase of any SKU other than
        // SKU_PREMIUM is logged with nothing granted.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(APPNAME,"Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (myHelper == null) return;

            if (result.isFailure() || purchase == null) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(APPNAME,"Purchase successful.");

            if (purchase.getSku().equals(SKU_PREMIUM)) {
                Log.d(APPNAME,"Purchase is premium upgrade. Congratulating user.");
                alert(getString(R.string.msgThanks));
                mIsPremium = true;
                // Hides the banner at once, and displayInterstitial checks mIsPremium, so any
                // later interstitial is not shown.
                showAds(false);           		
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; nothing is provisioned on success.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(APPNAME,"Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (myHelper == null) return;

            if (result.isSuccess()) {
                Log.d(APPNAME,"Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }
            Log.d(APPNAME,"End consumption flow.");
        }
    };    
    
    
    
    // Shows or hides the banner container on the UI thread
    protected Handler handler = new Handler(){
        // Created while the activity is being constructed, so it is bound to that thread's Looper
        // and handleMessage changes visibility there, even when showAds is called from the game
        // thread.
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case HIDE_ADS:
                	Log.d("CIFRI","hide ads");
                    // adView is non-null here because showAds only sends a message after checking
                    // it.
                    adView.setVisibility(View.GONE);
                    break;
                case SHOW_ADS:
                	Log.d("CIFRI","show ads");
                    adView.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };	
	
	

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.main);

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Default banner id, kept if the config cannot be read or disables the banner.
        adMobId = getString(R.string.admob_publisher_id);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useGL20 = false;
 
        MyGdxGame game=new MyGdxGame(this,"ru");

        View gameView = initializeForView(game, false);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main );
		// The game view goes into the layout first, so any banner wrapper added later sits above
		// it.
		layout.addView(gameView);
        
        
        
        // If getExtraConfig fails it returns "", new JSONObject("") throws, and the catch leaves
        // the defaults: both ad flags true, the resource banner id and no interstitial. A missing
        // "useMargins" key throws too and skips every later line.
        try {             
            JSONObject jo = new JSONObject(getExtraConfig());
            USE_MARGINS = jo.getBoolean("useMargins");
            USE_MARGINS=true;
            // optBoolean falls back to true when a key is absent, but getString throws if an
            // enabled ad has no id, which ends the block.
            adEnabled = jo.optBoolean("enableAdMob", true);
            adEnabled2 = jo.optBoolean("enableAdInterstitial", true);
            
            if (adEnabled) adMobId = jo.getString("adMobID");
            if (adEnabled2){
            	adMobId2 = jo.getString("interstitialID");
                // Only starts loading; the ad is displayed from its onAdLoaded callback.
                showInterstitialAd();
            }
        } catch (JSONException e) {
            Log.d("HTTP_ERROR",e.getMessage());
        }


        String base64EncodedPublicKey = getString(R.string.pubKey);
        
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(APPNAME,"Creating IAB helper.");
        myHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging
        myHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(APPNAME,"Starting setup.");
        // startSetup returns at once; the inventory query is chained from its callback, so the
        // banner can appear before premium status is known.
        try{
        myHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(APPNAME,"Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (myHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(APPNAME,"Setup successful. Querying inventory.");
                myHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
        }
        catch(Exception e){
            e.printStackTrace();
        }
	}
	
	
	
	@Override
	public void onDestroy() {
        super.onDestroy();
    }
	


	
    /**
     * Each call builds a new InterstitialAd and replaces the field, then starts an async load.
     */
    public void showInterstitialAd(){
        Log.d(APPNAME,"call showInterstitialAd");
        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(adMobId2);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            Log.d(APPNAME,"call interstitial.onAdLoaded");
            // The ad is shown as soon as it loads, with no wait for a game event.
            displayInterstitial();
          }

        });
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
}
    
    /**
     * Shows only for non-premium users and only when the ad has finished loading; otherwise it
     * does nothing.
     */
    public void displayInterstitial() {
    	  Log.d(APPNAME,"call displayInterstitial");
    	  if (!mIsPremium){
    	  if (interstitial.isLoaded()) {
    	    interstitial.show();
    	  }
    	  }
    	}
	
	/**
	 * -1 and nulls mean auto size, default layout, centered and no margins; unlike the overload,
	 * this runs on the caller's thread.
	 */
	public void showAdMob() {
		showAdMobWithSize(-1,null,-1,null);
	}
	
	/**
	 * Moves the work to the UI thread because showAdMobWithSize creates and adds views.
	 */
	@Override
	public void showAdMob(final int bannerSize,final RelativeLayout.LayoutParams adParams, final int gravity,final int[] margins ) {
		Log.d(APPNAME,"call showAdMob:"+bannerSize);
		
		  runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  showAdMobWithSize(bannerSize, adParams, gravity, margins);
              }
		  });
	}
	
	
	/**
	 * Picks a size, builds or reuses the banner, applies layout and gravity, requests an ad and
	 * then applies margins; it does nothing while adMobId is null.
	 */
	public void showAdMobWithSize(int bannerSize,RelativeLayout.LayoutParams adParams,int gravity,int[] margins) {
				
		Log.d(APPNAME,"call showAdMobWithSize: "+bannerSize);

		AdSize sz; 
		if (adMobId != null) {
			
			CPoint p=getScreenSize();
			
			
			// Width picks the default size: a 1080-pixel-wide screen gets LEADERBOARD, a 720-pixel
			// one gets BANNER.
			if (p.x > 1000) {
				sz = AdSize.LEADERBOARD;
			} else {
				sz = AdSize.BANNER;
			}
			
			// Codes 1 to 7 override the width choice (5 and 7 both give SMART_BANNER); 0,
			// negatives and codes above 7 keep it.
			if (bannerSize>0){
				switch (bannerSize){
				case 1: 
					sz = AdSize.BANNER;
					break;
				case 2: 
					sz = AdSize.FULL_BANNER;
					break;
				case 3: 
					sz = AdSize.LEADERBOARD;
					break;
				case 4: 
					sz = AdSize.MEDIUM_RECTANGLE;
					break;
				case 5: 
					sz = AdSize.SMART_BANNER;
					break;
				case 6: 
					sz = AdSize.WIDE_SKYSCRAPER;
					break;
				case 7: 
					sz = AdSize.SMART_BANNER;
					break;
				}			
			}
			
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.main );
				
			// Default banner layout fills the parent, pinned to the top and centered horizontally.
			if (adParams==null) {
				adParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        	adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			}
			
			// Recreate the banner only when none exists yet or its size changed
			if (adView2==null || sz!=lastAdSize) {
				// adView is reassigned below, so the old wrapper must come out of the layout and
				// the old AdView be destroyed first, or both banners would stay attached.
				if (adView2!=null){
					
					Log.d(APPNAME,"REMOVE ADMOB");
					layout.removeView(adView);
					adView.removeAllViews();				
					adView2.destroy();
				}
				
				Log.d(APPNAME,"CREATE NEW ADMOB");
					
		        adView2 = new AdView(this);
		        adView2.setAdSize(sz);
		        adView2.setAdUnitId(adMobId);
		        
		        // When an ad arrives, the AdView is made visible and the wrapper is asked to lay
		        // out again so it fits the loaded ad.
		        adView2.setAdListener(new AdListener(){
		          @Override
		          public void onAdLoaded() {
		              Log.d(APPNAME,"adView2.onAdLoaded");
		                super.onAdLoaded();
		                adView2.setVisibility(View.VISIBLE);
		                
		                runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                    		adView.requestLayout();
	                        }
                        });
		              }
		        });
		        
		        // A fresh wrapper is made with each new AdView and added to the main layout with
		        // adParams.
		        adView = new RelativeLayout(this);
		        
		        
		        
		        adView.addView(adView2);
		        layout.addView(adView,adParams);				
		        
		        
			}


			// Layout params and gravity are applied on every call, so a call with the same size
			// just re-lays out the reused banner and requests a new ad.
			adView.setLayoutParams(adParams);
			// A gravity of 0 or less becomes CENTER_HORIZONTAL.
			if (gravity<=0) gravity = Gravity.CENTER_HORIZONTAL;
			adView.setGravity(gravity);


            
            AdRequest.Builder adRequest = new AdRequest.Builder();
            
            adRequest.addTestDevice("06326047862DB6BD43520113270394C9");
            
            AdRequest request=adRequest.build();
            
            
            adView2.loadAd(request);
	        // Margins are read in the order top, right, bottom, left, so the array needs at least
	        // four entries.
	        if (margins!=null){
	           
	        	changeMargin(margins[0],margins[1],margins[2],margins[3]);
			}

	        // getWidth/getHeight report the last layout pass, which is zero for an AdView that has
	        // just been created.
	        advSize.x=adView2.getWidth();
	        advSize.y=adView2.getHeight();	        

			// Stored last so the next call can tell whether the size changed.
			lastAdSize=sz;
			
		}
	
	}
	


	
	@Override
	public void openURL(String url) {
		
        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myIntent);
	}
	
	/**
	 * Looks up a string resource by name; an unknown name gives identifier 0 and getString throws
	 * Resources.NotFoundException.
	 */
	@Override
	public String getParameter(String param) {

		return getString(getResources().getIdentifier(param, "string", getPackageName()));

	}
	
	/**
	 * Prepares an asset synchronously in a throwaway MediaPlayer to read its duration in
	 * milliseconds, and releases the player before returning.
	 */
	@Override
	public int getMp3Duration(String str) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration;
        try{
        AssetFileDescriptor afd = getAssets().openFd( str );
        mediaPlayer.setAudioStreamType( android.media.AudioManager.STREAM_MUSIC );
        mediaPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
        afd.close();
        mediaPlayer.prepare();
	    }
	    catch(Exception e){
		    e.printStackTrace();
	    }
        duration = mediaPlayer.getDuration();
        mediaPlayer.release();
		
		return duration;
	}	
 
	/**
	 * Reads the URL named by the extra_config resource line by line with no newlines kept; on any
	 * error it returns whatever was read, often "". The read blocks, and onCreate calls it on the
	 * UI thread.
	 */
	public String getExtraConfig(){

		StringBuffer result=new StringBuffer();
        String inputLine;
		try {
	        URL jsonUrl = new URL(getString(R.string.extra_config));
	        InputStreamReader isr = new InputStreamReader(jsonUrl.openStream());
	        BufferedReader in = new BufferedReader(
	                isr);
	        
        while ((inputLine = in.readLine()) != null) {
            result.append(inputLine);
        }
        in.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result.toString();
	}
		
	/**
	 * Showing also needs the user to be non-premium: showAds(true) while premium sends HIDE_ADS.
	 * Before the first banner exists, the call does nothing.
	 */
	@Override
	public void showAds(boolean show) {
		if (adView != null)
		handler.sendEmptyMessage(show && !isPremium() ? SHOW_ADS : HIDE_ADS);
	}
	
	

	
	@Override
	public void changeMargin(final int top,final int right,final int bottom,final int left) {
		Log.d(APPNAME,"call changeMargin: "+top+","+right+","+bottom+","+left);
		
		if (adView != null){
          runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  if (USE_MARGINS){
	            		// The cast holds because showAdMobWithSize and changeAdsLayout both give
	            		// adView RelativeLayout.LayoutParams, which extend MarginLayoutParams.
	            		ViewGroup.MarginLayoutParams mlp =(ViewGroup.MarginLayoutParams) adView.getLayoutParams();
	            		mlp.setMargins(left, top, right, bottom);
	                  	adView.setLayoutParams(mlp);
            	  } else {
            		  // Slides the banner from one height above its place to the top offset over
            		  // 500 ms, and setFillAfter keeps the end position.
            		  TranslateAnimation ta = new TranslateAnimation(0,left,-adView.getHeight(),top);
            	        ta.setDuration(500);
            	        ta.setFillAfter(true);
            	        adView.bringToFront();
            	        adView.startAnimation(ta);  
            	  }
              }
           });
		} 
		else {
			Log.d("changeMargin","adView is NULL!!!");
		}
	}
	
	
	
	
	
	/**
	 * These defaults wrap content, unlike showAdMobWithSize, which fills the parent.
	 */
	@Override
	public void changeAdsLayout() {
		changeAdsLayout(null);
	}

	@Override
	public void changeAdsLayout(RelativeLayout.LayoutParams params) {
		
		if (adView != null) {
			if (params==null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}				
			final LayoutParams fp = params;
			runOnUiThread(new ERunnable(fp) {
				@Override
				public void run() {
					adView.setLayoutParams(fp);
				}
			});
		}
	}
	
	/**
	 * Returns the default display size in pixels, using getSize from API 11 and the older getters
	 * below that.
	 */
	@SuppressLint("NewApi")
	@Override
	public CPoint getScreenSize()
	{
	    Display display = getWindowManager().getDefaultDisplay();
	    CPoint p=new CPoint();
	    if (Build.VERSION.SDK_INT >= 11) {
	        android.graphics.Point size = new android.graphics.Point();
	        display.getSize(size);
	        p.x=size.x;
	        p.y=size.y;
	        	        
	    } else {
	        p.x=display.getWidth(); // deprecated
	        p.y=display.getHeight();  // deprecated
	        
	    }
	    Log.d("SCREEN_SIZE",p.x+"x"+p.y);
	    return p;
	}
	
	/**
	 * Re-reads the current banner size, so showAdMob must have built adView2 before this is
	 * called.
	 */
	@Override
	public CPoint advSize() {
		advSize.x=adView2.getWidth();
        advSize.y=adView2.getHeight();
        return advSize;
	}
	
	@Override
	public boolean isPremium() {
		return mIsPremium;
	}
	
	
	/**
	 * Scaling happens on API 11 and later, around the view's pivot, which is its center by
	 * default; on older versions it does nothing.
	 */
	@SuppressLint("NewApi")
	@Override
	public void changeAdsScale(final float scale) {
		Log.d(APPNAME,"call changeAdsScale: "+scale);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
	       
	          runOnUiThread(new Runnable() {
	              @Override
	              public void run() {
	            	  
	      				adView.setScaleX(scale);  
	      				adView.setScaleY(scale);
	              }
	           });
	          
	          
	          
			}	
	}
	
	/**
	 * Only stores the flag; the interstitial decision in onCreate has already been made.
	 */
	@Override
	public void changeAdEnabled2(boolean state){
		adEnabled2 = state;
	}
	
	/**
	 * Runs on the caller's thread rather than being posted, and needs a banner to have been
	 * created first.
	 */
	@Override
	public void changeAdsGravity(int g){
		
		Log.d(APPNAME,"call changeAdsGravity:"+g);
		adView.setGravity(g);
	}
	
	/**
	 * Returns the banner flag taken from the config, true unless the config turned it off.
	 */
	public boolean getAdmobState(){
		return this.adEnabled;
	}
	
}
