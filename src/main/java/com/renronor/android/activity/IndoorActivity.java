/*
 * Shows one shopping mall as an interactive indoor map: it takes the current mall from
 * ObsvrManager, builds the screen, loads the mall's floors from Storage and indexes their points,
 * shops, paths and POIs before starting the OpenGL view and the compass. Popups for a selected
 * shop, for my location and for navigation share two route endpoints, navSrc and navDst. These can
 * also be filled from the results of screens launched for a result. navigate builds a RouteManager
 * from the indexed maps and hands the found route to the shared OpenglRenderer. init runs in
 * onCreate and deinit in onDestroy; deinit removes observers, stops location tracking and
 * unregisters the activity from IDSAppEntry.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;
import com.renronor.android.route.RouteManager;
import com.renronor.android.route.RoutePoint;
import com.renronor.android.util.LocModel;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.button.FunctionButton;
import com.renronor.android.view.list.FloorSelector;
import com.renronor.android.view.popup.CommonInfoDialog;
import com.renronor.android.view.popup.MyLocationPopup;
import com.renronor.android.view.popup.NavigationPopup;
import com.renronor.android.view.popup.ShopDetailPopup;
import com.renronor.bls.BLECompass;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.OpenglView;
import com.renronor.m3d.android.interfaces.IndoorActivityM3D;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.model.City;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.POI;
import com.renronor.model.POP;
import com.renronor.model.Path;
import com.renronor.model.Point2D;
import com.renronor.model.Shop;
import com.renronor.model.Track;
import com.renronor.model.type.IcoType;
import com.renronor.model.type.ShapeType;
import com.renronor.util.Util;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IndoorActivity extends Activity implements IndoorActivityM3D
{
	/**
	 * Extra key under which the overridden startActivityForResult copies the request code into
	 * every launched intent, so the started screen can tell which request opened it.
	 */
	public static final String REQUEST_CODE_STRING = "requestCode";
	
	/**
	 * Request codes. onActivityResult sends 16 and 32 to the navigation source and destination,
	 * and uses 64 to queue a shop for focusing on the next onResume.
	 */
	public static final int REQUEST_ROUTE_POINT_SOURCE = 16;
	public static final int REQUEST_ROUTE_POINT_DESTINATION = 32;
	public static final int REQUEST_FOCUS_SHOP_ID = 64;
	/**
	 * Result extra carrying the chosen shop id. getLocationByActivityResult treats a missing value
	 * as -1, meaning no shop.
	 */
	public static final String RESULT_SHOP_ID_STRING = "shopId";
	/**
	 * Result extra whose presence, meaning any value other than -1, selects the current location
	 * from ObsvrManager instead of a shop; the value itself is not used.
	 */
	public static final String RESULT_MY_LOCATION = "myLocation";
	
	/**
	 * Mall being shown, set in init. Its name fills the title and its ratio is passed to every
	 * RouteManager.
	 */
	private Mall mMall;
	/**
	 * Main window that showMenu slides left by the floor selector's width to reveal the selector
	 * behind it.
	 */
	private LinearLayout mMainWin;
	private FloorSelector mFloorSelector;
	/**
	 * Stays null until setupFloorView runs, which is why the lifecycle methods check it before
	 * use.
	 */
	private OpenglView openglView;
	private FunctionButton btnTabMe;
	private Button dimenSwitcher;
	private Button cameraSwitcher;
	/**
	 * Created once in setupFloorView, then stopped in onPause and deinit and restarted in
	 * onResume.
	 */
	private BLECompass compass;
	
	/**
	 * Shop picked on the search screen. onResume focuses it once and then clears it.
	 */
	private Shop shopToFocus = null;
	private ShopDetailPopup shopPopup;
	private MyLocationPopup locationPopup;
	private NavigationPopup navPopup;
	/**
	 * Route endpoints shared by all popups. Either one may be null, and navigate does nothing
	 * until both are set.
	 */
	private RoutePoint navSrc;
	private RoutePoint navDst;
	
	/**
	 * True while the floor selector is open; read by the main window touch listener and the title
	 * toggle.
	 */
	private boolean mIsShow = false;
	/**
	 * The main window's own layout params object, changed in place by showMenu and
	 * onConfigurationChanged and then set back on the view.
	 */
	private FrameLayout.LayoutParams mainWinParams = null;
	/**
	 * Selector width in pixels, used as the negative left margin when the menu opens.
	 */
	private int mFloorSelectorWidth = 0;
	/**
	 * Created in init on the thread that runs onCreate; observer and floor callbacks post to it so
	 * that views change on that thread.
	 */
	private Handler handler;
	
	/**
	 * Created once, registered with ObsvrManager in init and removed in deinit.
	 */
	private Observer shopSelectObserver;
	
	/**
	 * Keyed by shop id. Holds only shapes of type PICON or STR, each stamped with its floor level.
	 * The search screens share it through AbstractShopSearchActivity.shops.
	 */
	private HashMap<Integer, Shop> mShopMap;  // including picons
	/**
	 * POIs of all floors keyed by their shop id; if two POIs name the same shop, the one iterated
	 * last wins. Supplies shop locations for routing and the targets for nearby distances.
	 */
	private HashMap<Integer, POI> mAllPoiMapByShopId;
	/**
	 * The mall's paths, with both endpoints resolved to POP objects in setupFloorView.
	 */
	private HashMap<Integer, Path> mPathMap;
	/**
	 * POPs of every floor keyed by POP id; path endpoints are looked up here.
	 */
	private SparseArray<POP> mAllPopMap;
	/**
	 * Maps a floor id to that floor's position in the list sorted by level.
	 */
	private SparseIntArray mFloorIndexById;
    
    
    //location tracking
    //------------------------------------------------------------------------//
    private ScheduledExecutorService mMyLocTrackScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the repeating location task; null whenever no tracking is scheduled.
     */
    private ScheduledFuture mMyLocTrackHandler;
    /**
     * Both values are in seconds: the first fix comes 3 seconds after tracking starts, and then
     * one comes every 3 seconds.
     */
    private long mMyLocTrackInitDelaySeconds = 3;
    private long mMyLocTrackRateSeconds = 3;
    //------------------------------------------------------------------------//
    
    private ServiceConnection connection = null;

	/**
	 * Writes the request code into the intent under REQUEST_CODE_STRING before delegating, so
	 * every call in this class, including those from the popups, carries it.
	 */
	public void startActivityForResult(Intent intent, int requestCode)
	{
		intent.putExtra(REQUEST_CODE_STRING, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Works in two passes. The first turns a result for one of the three known request codes into
	 * a LocModel. The second applies it: for example, a source request returning shop id 5 makes a
	 * RoutePointShop for that shop the new navSrc and shows it in the navigation popup. A
	 * cancelled result yields an empty model and changes nothing, except for focus requests.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Shop shop = null;
		Track track = null;
		LocModel loc = null;
		
		switch(requestCode)
		 {
			case REQUEST_ROUTE_POINT_SOURCE:
			case REQUEST_ROUTE_POINT_DESTINATION:
			case REQUEST_FOCUS_SHOP_ID:
				loc = getLocationByActivityResult(resultCode, data);
				break;

			default:
				break;
		 }
			
	
		// loc is null only for request codes not handled here.
		if(loc!=null)
		{
			shop = loc.getShop();
			track = loc.getTrack();
		}
		
		switch(requestCode)
		{
			case REQUEST_ROUTE_POINT_SOURCE:
				// Shop is checked before track, though getLocationByActivityResult fills at most
				// one of them.
				if(shop!=null)
				{
					setNavSrc(new RoutePointShop(shop));
					navPopup.setSrc(navSrc);
				}
				else if(track!=null)
				{ 
					setNavSrc(new RoutePointTrack(track));
					navPopup.setSrc(navSrc);
				}
				break;
				
			case REQUEST_ROUTE_POINT_DESTINATION:
				if(shop!=null)
				{
					setNavDst(new RoutePointShop(shop));
					navPopup.setDst(navDst);
				}
				 else if(track!=null)
				{ 
					setNavDst(new RoutePointTrack(track));
					navPopup.setDst(navDst);
				}
				break;
				
			// Only stores the shop. Android delivers the result before onResume, which focuses it,
			// so a cancelled search clears any pending focus.
			case REQUEST_FOCUS_SHOP_ID:
				shopToFocus = shop;
				break;
		}
	}

	/**
	 * Always returns a LocModel, which stays empty unless the result is RESULT_OK and names a shop
	 * found in mShopMap or asks for my location. A shop id wins when both extras are present. For
	 * example, a shop id of 12 that is missing from mShopMap still gives an empty model.
	 */
	private LocModel getLocationByActivityResult(int resultCode, Intent data)
	{
		Shop shop = null;
		Track track = null;
		
		LocModel loc = new LocModel();
		
		  if(resultCode==RESULT_OK)
		  {
			   int shopId = -1;
			   int mylocId = -1;
			   
			   // With no intent or no extras, both ids stay at -1 and the model stays empty.
			   if(data!=null && data.getExtras()!=null)
			   {
				  shopId = data.getExtras().getInt(RESULT_SHOP_ID_STRING, -1);
				  mylocId = data.getExtras().getInt(RESULT_MY_LOCATION, -1);
			   }
			   
			  if(shopId!=-1)
			  {
				 shop = mShopMap.get(shopId);
				 
				 if(shop != null)
					 loc.setShop(shop);
			  }
			  else if(mylocId!=-1)
			  { 
				  // Takes the location ObsvrManager currently holds, not anything from the result.
				  track  =  ObsvrManager.getInstance().getMyLocation();
				 
				 if(track != null)
					 loc.setTrack(track);
			  }
		   }
		 
		return loc;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	init();
    } 
        
    @Override
    public void onPause() {
        if(openglView!=null)
            openglView.onPause();
        
        if (compass != null) {
			compass.stop();
		}
        
        super.onPause(); 
    } 

    @Override
    public void onResume()
    {
        if(openglView!=null)
            openglView.onResume();
        
        if (compass != null) {
			compass.start();
		}
        
        super.onResume();
        
        if (shopToFocus != null) {
			if (shopToFocus.getT() == ShapeType.PICON.getValue()) {
				OpenglRenderer.getInstance().focusIcon(shopToFocus);
			} else {
				OpenglRenderer.getInstance().focusShop(shopToFocus);
			}
			shopToFocus = null;
		}
		
		if(openglView!=null)
    	{
    		 // Posting to the view runs the check on its message queue after resume. Textures are
    		 // reloaded only once the mall model reports it is loaded.
    		 openglView.post(new Runnable()
			 {
				  public void run()
				  {
				      //reload textures if the mall model is loaded
				 	  if(OpenglRenderer.getInstance().getMallModel().loaded())
	    			  {
				 		  OpenglUtil.getTextureSetSerialNumber().reload();
				 		  LogHelper.d("openglView","getTextureSetSerialNumber().reload()");
	    			  }
				  }
			 });
    	}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    
    
    

    @Override
    protected void onDestroy(){
        deinit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() 
    {
        boolean isDialog = false;
        
        if (shopPopup.isShowing()) 
        {
            shopPopup.dismiss();
            isDialog = true;
        }
        
        if (locationPopup.isShowing()) 
        {
            locationPopup.dismiss();
            isDialog = true;
        }
        
        if (navPopup.isShowing()) 
        {
            navPopup.dismiss();
            isDialog = true;
        }
        
        if (!isDialog) {
            super.onBackPressed();
        }
    }

    
    /**
     * With no current mall the activity finishes and every view and popup field stays null.
     * Otherwise it clears the static shop map shared with the search screens, builds the UI and
     * loads the floors, which put a new map there.
     */
    private void init()
    {
        handler = new Handler();
        
        Mall m = ObsvrManager.getInstance().getCurrentMall();
        mMall = m;
        if (m == null) {
            finish();
        }
        else 
        {
            AbstractShopSearchActivity.shops = null;
                    
            initIndoorUI(m);        
            
            fetchFloorData(m);
            
            if (shopSelectObserver == null) 
            {
                // The observer reads the selection when notified and posts the popup change to
                // handler. A null selection closes the shop popup; a shop closes the location and
                // navigation popups and then opens the shop popup.
                shopSelectObserver = new Observer() 
                {
                    @Override
                    public void update(Observable observable, Object data) 
                    {
                        if (shopPopup != null) 
                        {
                            final Shop shop = ObsvrManager.getInstance().getSelectedShop();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (shop == null) {
                                        shopPopup.dismiss();
                                    }
                                    else {                                      //ON SHOP SELECTED
                                        locationPopup.dismiss();
                                        navPopup.dismiss();
                                        shopPopup.show(shop);
                                    }
                                }
                            });
                        }
                    }
                };
            }
            
            // Registered on every init; deinit removes the same observer object.
            ObsvrManager.getInstance().addShopObserver(shopSelectObserver);
            DisplayMetrics dm = new DisplayMetrics();
            // The camera is given the full display size in pixels taken from the default display's
            // metrics.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            OpenglRenderer.getInstance().getCamera().setScreenSize(dm.widthPixels, dm.heightPixels);
            
            // Registers this activity with IDSAppEntry, which is how locateMyPos and the deferred
            // callbacks reach it; deinit clears it.
            IDSAppEntry.getInstance().setIndoorActivity(this);
            
            ObsvrManager.getInstance().setCurrentPage(ObsvrManager.PageLocationType.PAGE_TYPE_INDOOR);
            
        }
    }
    
    
    /**
     * Closes popups and the compass, clears the observer lists it registered into, resets the
     * selected shop, and stops periodic location fixes before unregistering from IDSAppEntry.
     */
    private void deinit()
    {
        if (shopPopup != null) {
            shopPopup.dismiss();
        }
        
        if (locationPopup != null) {
            locationPopup.dismiss();
        }
        
        if (navPopup != null) {
            navPopup.dismiss();
        }
        
        if (compass != null) {
            compass.stop();
        }
        
        ObsvrManager.getInstance().clearDirectionObserver();
        ObsvrManager.getInstance().clearIndoorPositionObserver();
        ObsvrManager.getInstance().clearRequestRenderObserver();
        ObsvrManager.getInstance().clearFloorIndexObservers();
        ObsvrManager.getInstance().deleteShopObserver(shopSelectObserver);
        ObsvrManager.getInstance().setSelectedShop(null, null);
        
        if (connection != null)
            unbindService(connection);
        
        
        //cancel location tracking
        //-----------------------------------------------------//
        cancelMyLocationTracking();
        // Setting the scheduler to null afterwards makes any later startMyLocationTracking call a
        // no-op.
        if(mMyLocTrackScheduler != null)        //cancelling task does not terminate thread
        {
        	mMyLocTrackScheduler.shutdown();
        	mMyLocTrackScheduler = null;
        }
        
        IDSAppEntry.getInstance().setIndoorActivity(null);
        //-----------------------------------------------------//
        
    }
    
    
    
    
    
    /**
     * Inflates the layout and wires the main window, switchers, title, popups and tab buttons.
     * initTitleView reads mMall, so init must set it first.
     */
    private void initIndoorUI(Mall mall)
    {
    	setContentView(R.layout.activity_indoor);
    	
        mMainWin = (LinearLayout) findViewById(R.id.activity_indoor_main_win);
        mFloorSelector = (FloorSelector) findViewById(R.id.activity_indoor_floor_selector);
        
        // While the floor menu is open, any touch on the main window closes it and is consumed.
        // Otherwise the touch passes through to the map.
        mMainWin.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsShow) {
                	showMenu(false);
                	return true;
                }
                
                return false;
            }
        });
        
        mainWinParams = (FrameLayout.LayoutParams) mMainWin.getLayoutParams();
        mFloorSelectorWidth = (int) getResources().getDimension(R.dimen.floor_selector_w);
        
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Fixing the width to the display width lets a negative left margin shift the window
        // sideways instead of shrinking it.
        mainWinParams.width = size.x;
        
        showMenu(false);
        
        dimenSwitcher = (Button)findViewById(R.id.activity_indoor_dimen_switcher);
        cameraSwitcher = (Button) findViewById(R.id.activity_indoor_camera_switcher);
        btnTabMe = (FunctionButton) findViewById(R.id.indoor_tab_me);
        
        initTitleView();
        initPopup();
        initButton();
        
        setDimenSwitcherImage();
        setCameraSwitcherContent();
    }
    
    /**
     * After a rotation the main window takes the new display width and the floor menu is closed.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);

    	Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        mainWinParams.width = size.x;
        showMenu(false);
    }
    
    private void setNavSrc(RoutePoint src)
    {
    	// Only replaces the source when given a different object.
    	if(src!=navSrc)
    	{
    		this.navSrc = src;
    	}
    }
    
    private void setNavDst(RoutePoint dst)
    {
    	this.navDst = dst;
    }

    /**
     * Needs both endpoints. A fresh RouteManager fills route and a distance map keyed by point. An
     * empty route clears any drawn route; otherwise the route is drawn with the floor index map
     * and a toast shows the distance stored for the destination's location.
     */
    private void navigate()
    {
    	if(navSrc!=null && navDst!=null)
    	{ 
    		LinkedList<Point2D> route = new LinkedList<Point2D>();
    		Map<Point2D, Float> distance = new HashMap<Point2D, Float>();
    		
    		long t1 = System.currentTimeMillis();
    		
    		RouteManager routeManager = new RouteManager(mShopMap, mAllPopMap, mPathMap, mFloorIndexById, mMall.getRatio());
    		routeManager.findRoute(navSrc.getLocation(), navDst.getLocation(), route, distance);
    		
	    	if(route.isEmpty())
	    	{
	    		OpenglRenderer.getInstance().setRoute(null, null);
	    	}
	    	else
	    	{
	    		OpenglRenderer.getInstance().setRoute(route, mFloorIndexById);
	    		long t2 = System.currentTimeMillis();
	    		LogHelper.d("Time", "findDistances: "+(t2-t1)+"ms");
	    		Float d = distance.get(navDst.getLocation());
	    		Toast.makeText(this, RouteManager.getActualDistanceString(d.floatValue()), Toast.LENGTH_SHORT).show();
	    	}
    	}
    }
    
    /**
     * Opening sets the left margin to minus the selector width. For example, a 120 px selector
     * shifts the window 120 px left and makes the selector visible. Closing resets the margin to 0
     * and hides the selector.
     */
    private void showMenu(boolean isShow) {
        if (mainWinParams != null) {
        	mainWinParams.leftMargin = isShow ? -mFloorSelectorWidth : 0;
        }
    	
        mMainWin.setLayoutParams(mainWinParams);
        mFloorSelector.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mIsShow = isShow;
    }
    
    /**
     * Creates the three popups as anonymous subclasses whose callbacks feed navSrc and navDst and
     * launch the detail, nearby and mark screens. checkNavPopup then closes the other popups and
     * shows the navigation popup with the current endpoints.
     */
    private void initPopup()
    {
        shopPopup = new ShopDetailPopup(this) 
        {
            @Override
            public void setup(FunctionButton srcButton, FunctionButton dstButton) {
            }
            
            @Override
            public void onSetAsSource(Shop shop) 
            {
                // Sets the endpoint first so that checkNavPopup shows the new value.
                setNavSrc(new RoutePointShop(shop));
                shopPopup.dismiss();
                checkNavPopup();
            }

            @Override
            public void onSetAsDestination(Shop shop) 
            {
                    setNavDst(new RoutePointShop(shop));
                    shopPopup.dismiss();
                    checkNavPopup();
            }
            
            @Override
            public void onShowDetail(Shop shop) 
            {
            	IndoorActivity.this.dismissAllDialogs();
                Intent intent = new Intent(IndoorActivity.this, IndoorShopDetailActivity.class);
                intent.putExtra("shop", shop);
                IndoorActivity.this.startActivity(intent);
            }
            
            @Override
            public void onMark(Shop shop) {
                
            	IndoorActivity.this.dismissAllDialogs();
                Intent intent = new Intent(IndoorActivity.this, MarkEditActivity.class);
                
                City city = ObsvrManager.getInstance().getCurrentCity();
                Mall mall = ObsvrManager.getInstance().getCurrentMall();
                
                // Missing city or mall is recorded as id 0. The mark stores the shop's floor and
                // id.
                intent.putExtra("mark", new MarkHelper.Builder()
                        .setCityId(city == null ? 0 : city.getId())
                        .setMallId(mall != null ? mall.getId() : 0)
                        .setFloorId(shop.getFloorId())
                        .setShopId(shop.getId())
                        .build());
                
                IndoorActivity.this.startActivity(intent);
            }
        };
        
        locationPopup = new MyLocationPopup(this) 
        {
            
            @Override
            public void setup(FunctionButton srcButton, FunctionButton dstButton) {
            }
            
            @Override
            public void onSetAsSource(Track track) 
            {
            	 setNavSrc(new RoutePointTrack(track));
                 shopPopup.dismiss();
                 checkNavPopup();
            }
            
            @Override
            public void onSetAsDestination(Track track) 
            {
                setNavDst(new RoutePointTrack(track));
                shopPopup.dismiss();
                checkNavPopup();
            }
            
            @Override
            public void onShowDetail(Track track) 
            {
            	IndoorActivity.this.dismissAllDialogs();
                Intent intent = new Intent(IndoorActivity.this, IndoorNearbyActivity.class);
                intent.putExtra("trackTime", track.getTrackTime());
                // The nearby shops are ranked by their distance from this position.
                RouteManager routeManager = new RouteManager(mShopMap, mAllPopMap, mPathMap, mFloorIndexById, mMall.getRatio());
                // Distances from the tracked point to every POI are placed in the static
                // AbstractShopSearchActivity.distance before the nearby screen starts.
                AbstractShopSearchActivity.distance = routeManager.findDistances(track.getPoint2D(), mAllPoiMapByShopId.values());
                IndoorActivity.this.startActivity(intent);
            }
            
            @Override
            public void onMark(Track track) {
                
            	IndoorActivity.this.dismissAllDialogs();
                Intent intent = new Intent(IndoorActivity.this, MarkEditActivity.class);
                
                City city = ObsvrManager.getInstance().getCurrentCity();
                Mall mall = ObsvrManager.getInstance().getCurrentMall();
                
                // A location mark stores the tracked point and its track time instead of a shop.
                intent.putExtra("mark", new MarkHelper.Builder()
                        .setCityId(city == null ? 0 : city.getId())
                        .setMallId(mall != null ? mall.getId() : 0)
                        .setPoint2D(track)
                        .setMarkDate(track.getTrackTime())
                        .build());
                
                IndoorActivity.this.startActivity(intent);
            }
        };
        
        // Tapping source or destination opens IndoorRoutePointActivity with the matching request
        // code; onActivityResult later fills the endpoint and updates this popup.
        navPopup = new NavigationPopup(this) 
        {
            
            @Override
            public void onSourceClick() 
            {
                startActivityForResult(new Intent(IndoorActivity.this, IndoorRoutePointActivity.class), REQUEST_ROUTE_POINT_SOURCE);
            }
            
            @Override
            public void onDestinationClick() 
            {
                startActivityForResult(new Intent(IndoorActivity.this, IndoorRoutePointActivity.class), REQUEST_ROUTE_POINT_DESTINATION);
            }
            
            @Override
            public void onNavigateClick() 
            {
                navigate();
                dismiss();
            }

            @Override
            public void onCancelClick()
            {
            	// Cancel removes any drawn route from the renderer before closing.
            	OpenglRenderer.getInstance().setRoute(null, null);
    	    	dismiss();
            }

			@Override
			public void onSwapClick()
			{
				// Both endpoints are copied first so the swap keeps both values, and set then
				// redraws the popup with them.
				RoutePoint s = navSrc;
				RoutePoint d = navDst;
				
				setNavSrc(d);
				setNavDst(s);
				
				set(navSrc, navDst);
			}
            
        };
    }
    
    /**
     * The dimension and camera buttons change their image only when the renderer reports that the
     * switch happened. The tab buttons open navigation, search, marks and more screens.
     */
    private void initButton()
    {
        dimenSwitcher.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
                if(OpenglRenderer.getInstance().switchView())
                {
                    setDimenSwitcherImage();
                }
            }
        });
        
        
        cameraSwitcher.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if (OpenglRenderer.getInstance().switchCamera()) {
                    setCameraSwitcherContent();
                }
            }
        });
        
        btnTabMe.resetView();
        btnTabMe.setOnClickListener(new View.OnClickListener() 
        {
            
        	@Override
            public void onClick(View v) 
        	{
                // When the location is already shown, the tab cycles the camera mode; otherwise it
                // asks IDSAppEntry for a position fix.
                if (OpenglRenderer.getInstance().isShowLocation()) 
                {
                    if (OpenglRenderer.getInstance().switchCamera()) 
                    {
                        setCameraSwitcherContent();
                    }
                }
                else
                {
                    IDSAppEntry.getInstance().locateMyPos();
                }
            }
        });
        
        findViewById(R.id.indoor_tab_navi).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
            	//close the other dialogs
            	//-----------------------------------//
            	locationPopup.dismiss();
            	shopPopup.dismiss();
            	//-----------------------------------//
            	
                navPopup.show(navSrc, navDst);
            }
        });
        
        findViewById(R.id.indoor_tab_nearby).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(IndoorActivity.this, IndoorSearchActivity.class);
            	// Uses REQUEST_FOCUS_SHOP_ID so a shop picked on the search screen is focused when
            	// this activity resumes.
            	startActivityForResult(i, REQUEST_FOCUS_SHOP_ID);
            }
        });
        
        findViewById(R.id.indoor_tab_mark).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            	
                startActivity(new Intent(IndoorActivity.this, MarkViewActivity.class));
            }
        });
        
        findViewById(R.id.indoor_tab_more).setOnClickListener(new View.OnClickListener() {
          
        	@Override
            public void onClick(View v) 
        	{
               startActivity(new Intent(IndoorActivity.this, CommonMoreActivity.class));
             }
        });
    }
    
    /**
     * Fills the three title slots. The click listeners go on the slot containers rather than on
     * the inflated views. The centre and right slots are filled only if the back button inflates.
     */
    private void initTitleView()
    {
        LinearLayout ll = null;
        View v = null;
        
        // Left
        ll = (LinearLayout) findViewById(R.id.title_left);
        v = getLayoutInflater().inflate(R.layout.title_button_back, ll, false);
        if (v != null) 
        {
            ll.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ll.addView(v);
       
            // Center
            ll = (LinearLayout) findViewById(R.id.title_center);
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.title_center_text, ll, false);
            if (tv != null) {
                tv.setText(mMall.getNm());
                ll.addView(tv);
            }
       
            // Right
            ll = (LinearLayout) findViewById(R.id.title_right);
            v = getLayoutInflater().inflate(R.layout.title_button_floor_switch, ll, false);
            if (v != null) 
            {
                ll.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) 
                    {
                        // Toggles the floor menu from its current state.
                        showMenu(!mIsShow);
                    }
                });
                ll.addView(v);
            }
        }
    }
    
    
    
    /**
     * Public so the popup callbacks can close every popup before leaving for another screen.
     */
    public void dismissAllDialogs()
    {
        shopPopup.dismiss();
        navPopup.dismiss();
        locationPopup.dismiss();
    }
    
    private void checkNavPopup()
    {
        locationPopup.dismiss();
        shopPopup.dismiss();
        navPopup.show(navSrc, navDst);
    }
    
    /**
     * Posting to the button's queue lets the renderer request the icon update without touching the
     * view directly.
     */
    @Override
    public void setDimenSwitcherImageDeferred(){
        dimenSwitcher.post(new Runnable() {
            @Override
            public void run() {
                setDimenSwitcherImage();
            }
        });
    }

    /**
     * Picks the drawable for 2D, landscape or 3D view mode; any other mode sets resource 0. The
     * camera mode is reset every time the icon is set.
     */
    private void setDimenSwitcherImage() 
    {
        int bkgnd = 0;
        
        switch(OpenglRenderer.getInstance().getViewMode())
        {
        	case View2D:
        		bkgnd = R.drawable.dimen_two;
        		break;
        		
        	case ViewLandscape:
        	    bkgnd = R.drawable.dimen_landscape;
        	    break;
        	    
        	case View3D:
        		bkgnd = R.drawable.dimen_three;
        		break;
        		
        	default:
        		break;
        }
        
        dimenSwitcher.setBackgroundResource(bkgnd);
        OpenglRenderer.getInstance().resetCameraMode();
    }

    @Override
    public void setCameraSwitcherImageDeferred(){
        cameraSwitcher.post(new Runnable() {
            @Override
            public void run() {
                setCameraSwitcherContent();
            } 
        });
    }
    
    /**
     * Reads my location only when the posted task runs, then shows it in the location popup.
     */
    @Override
    public void showMyLocationPopupDeferred()
    {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                locationPopup.show(ObsvrManager.getInstance().getMyLocation()); 
            }
        });        
    }
    
    
    //timed task for periodically locating my position
    @Override
    public void startMyLocationTracking()
    {
  	  	try
  	  	{
  	  		if(mMyLocTrackScheduler != null)
  	  			mMyLocTrackHandler = mMyLocTrackScheduler.scheduleAtFixedRate(new Runnable() 
  	  			{
  	  				public void run() {
  	  					IDSAppEntry.getInstance().locateMyPos();
  	  				}
  	  			}, mMyLocTrackInitDelaySeconds, mMyLocTrackRateSeconds, TimeUnit.SECONDS);  	  				//important: seconds not milliseconds
  	  		
  	  	}
  	  	catch(RejectedExecutionException ree)
  	  	{
  	  		LogHelper.e(LogHelper._FUNC_(),  Util.getStackTrackString(ree));
  	  	}
    }
    
    //cancel repeating timed task for locating my position
    @Override
    public void cancelMyLocationTracking()
    {
    	// cancel(false) lets a fix that is already running finish. A failed cancel is only logged,
    	// and the handle is cleared either way.
    	if(mMyLocTrackHandler != null)
    	{
    		if(!mMyLocTrackHandler.cancel(false) )		//false for not interrupting if running
    		{
    			LogHelper.e(LogHelper._FUNC_(), 
    					String.format("Task (%s) cancellation failed!", mMyLocTrackHandler.toString()));
    		}
    		mMyLocTrackHandler = null;
    	}	
    } 
    

    private void setCameraSwitcherContent()
    {  	
            // The switcher is set invisible whether or not the location is shown; the camera mode
            // only matters while the location is shown.
            boolean bNeedRefresh = OpenglRenderer.getInstance().isShowLocation();

            if (bNeedRefresh) {
                 cameraSwitcher.setVisibility(View.INVISIBLE);
            }
            else {
                cameraSwitcher.setVisibility(View.INVISIBLE);
            }

            if (bNeedRefresh)
            {
                 int bkgnd = 0;

                 // Maps each camera mode to the switcher background, and in the next switch to the
                 // tab's image, label and colour: gray for locate, orange for follow and compass.
                 switch (OpenglRenderer.getInstance().getCameraMode()) 
                 {
                       case CameraLocate:
                           bkgnd = R.drawable.dimen_two;
                           break;
                           
                       case CameraFollow:
                           bkgnd = R.drawable.button_observe;
                           break;
                           
                       case CameraCompass:
                           bkgnd = R.drawable.button_follow;
                           break;
                    
                       default:
                           break;
                 }

            cameraSwitcher.setBackgroundResource(bkgnd);

            int img = 0;
            int text = 0;
            int color = 0;

            switch (OpenglRenderer.getInstance().getCameraMode()) 
            {
                case CameraLocate:
                    img = R.drawable.tab_me_off;
                    text = R.string.locate;
                    color = R.color.gray;
                    break;
                    
                case CameraFollow:
                    img = R.drawable.tab_me_on;
                    text = R.string.indoor_me_follow;
                    color = R.color.orange_light;
                    break;
                    
                case CameraCompass:
                    img = R.drawable.tab_me_compass;
                    text = R.string.indoor_me_compass;
                    color = R.color.orange_light;
                    break;
                    
                default:
                    break;
            }

            btnTabMe.setImage(img);
            btnTabMe.setText(text);
            btnTabMe.setTextColor(getResources().getColor(color));
            btnTabMe.refreshDrawableState();
        }
    }
    
    
    /**
     * Shows a progress dialog whose cancel finishes the activity, then reads the stored copy of
     * the mall by city id and mall id. Only a stored copy with at least one floor leads to
     * setupFloorView, which passes the dialog on to the OpenGL view.
     */
    private void fetchFloorData(Mall m)
    {
         //show progress dialog and then display map
         //----------------------------------------------//
         final ProgressDialog dialog = CommonInfoDialog.showProgressInfo(
                 this, getString(R.string.indoor_dialog_loading_floor), 
                 new DialogInterface.OnCancelListener()
                 {
                       public void onCancel(DialogInterface dialog) {
                           finish();
                       }
                 });
 
         
         Mall mallInStore = Storage.GetInstance().getFloorOfMallList(getApplicationContext(), m.getCityId(), m.getId());
         
         if(mallInStore!=null && 
        	mallInStore.getL()!=null && 
        	mallInStore.getL().size()>0)
         {
        	 // When Storage returns a different object, its floors and paths are copied into the
        	 // current mall so that later code keeps using mMall.
        	 if(mallInStore!=m)
        	 {
        		 m.setL(mallInStore.getL());
        		 m.setPs(mallInStore.getPs());
        	 }
        	 setupFloorView(m, dialog);
         }
    }
    
	/**
	 * Builds the indexes in a fixed order: POPs before paths, because path endpoints are resolved
	 * from mAllPopMap. Then shops, picon names, paths and POIs, followed by the compass, the
	 * sorted floor list, the floor index map and finally the OpenGL view, which starts only once
	 * every map exists.
	 */
	private void setupFloorView(Mall mall, ProgressDialog dialog) 
    {
        if (mall != null) 
        {
            final HashMap<Integer, Floor> floorMap = mall.getL();
            
            if(floorMap != null) 
            {
                mAllPopMap = new SparseArray<POP>();
                
                //store all pops from all floors in global array
                for (Map.Entry<Integer, Floor> entryFloor : floorMap.entrySet()) 
                { 
                    Floor floor = entryFloor.getValue();
                    
                    if (floor != null) 
                    {
                        HashMap<Integer, POP> popMap = floor.getPops();
                     
                        if(popMap!=null){
                            for (Map.Entry<Integer, POP> entryPop : popMap.entrySet()) {
                                POP pop = entryPop.getValue();
                                
                                if (pop != null) {
                                    mAllPopMap.put(pop.getId(), pop);
                                }
                            }
                        }
                    }
                }
                
                mShopMap = new HashMap<Integer, Shop>();
                
                //store all shops from all floors in global map
                for (Floor floor : mall.getL().values()) 
                {
                    for (Shop shop : floor.getG().values()) 
                    {
                        // Only PICON and STR shapes enter the shop map, each stamped with its
                        // floor's level for later use.
                        if (shop != null && 
                        		(shop.getT()==ShapeType.PICON.getValue() ||
                        		 shop.getT()==ShapeType.STR.getValue())) 
                        {
                            shop.setFloorLevel(floor.getLevel());
                            mShopMap.put(shop.getId(), shop);
                        }
                    }
                }
                
                //Update picon names from icon type names
                for (Shop shop : mShopMap.values()) 
                {
                    if (shop.getT() == ShapeType.PICON.getValue()) 
                    {
                        // An unnamed picon takes its name from a string resource called the
                        // picon_type prefix followed by its lowercased icon type name. If no such
                        // resource exists (id 0), the name stays unset.
                        if (shop.getNm() == null || shop.getNm().equals(""))
                        {
                            IcoType type = IcoType.get(shop.getIco());
                            
                            int id = getResources().getIdentifier(getString(R.string.picon_type) + type.getName().toLowerCase(), "string", getPackageName());
                            
                            if(id != 0)
                            {
                                String str = getString(id);
                                
                                if (str != null) {
                                    shop.setNm(str);
                                }
                            }
                        }
                    }
                }

                AbstractShopSearchActivity.shops = mShopMap;
                
                mPathMap = mall.getPs();
                
                if(mPathMap!=null)
                {
                	for(Map.Entry<Integer, Path> path : mPathMap.entrySet())
                	{
                		Path p = path.getValue();
                		// A path endpoint id that is not in mAllPopMap resolves to null.
                		p.setPoint1(mAllPopMap.get(p.getP1()));
                		p.setPoint2(mAllPopMap.get(p.getP2()));
                	}
                }
                
                mAllPoiMapByShopId = new HashMap<Integer, POI>();
                
                //store all pois from all floors in global map
                for(Floor floor : floorMap.values())
                {
                	for(POI poi : floor.getPois().values())
                	{
                		mAllPoiMapByShopId.put(poi.getShopId(), poi);
                	}
                }
                
                
                if(compass == null) 
                {
        			  // Created only once, so a repeat setup reuses it; each direction change is
        			  // pushed to ObsvrManager as a float.
        			  compass = new BLECompass(getApplicationContext()) 
        			  {
        			    
        			    @Override
        			    protected void onDirectionChange(double compassDirection) 
        			    {
        			            ObsvrManager.getInstance().setDirection((float) compassDirection);
        			    }
        			  };
        			  
        	    }
                
                // The mall's inter angle sets the compass north before it starts.
                compass.setNorthRadius(mall.getInterAngle());
                compass.start();
                
                //sort floors by level
                ArrayList<Floor> floorsByIndex = new ArrayList<Floor>(floorMap.size());
                for(Map.Entry<Integer, Floor> entryFloor : floorMap.entrySet()) {
                    floorsByIndex.add(entryFloor.getValue());
                }
                
                // Ascending by level. For example, floors at levels 2, -1 and 1 become -1, 1, 2
                // with indexes 0, 1 and 2.
                Collections.sort(floorsByIndex, new Comparator<Floor>(){
                    @Override
                    public int compare(Floor f1, Floor f2) {
                        return f1.getLevel() == f2.getLevel() ? 0 : f1.getLevel() > f2.getLevel() ? 1 : -1;
                    }
                });
                
                //set floor list
                mFloorSelector.setFloorList(floorsByIndex, new FloorSelector.FloorChangeListener() {
                    
                    @Override
                    public void update(final int floorIndex) {
                        // The selector reports a position in this sorted list. The floor name
                        // update is posted to handler, and names under 3 characters use
                        // floor_switch_text_size while longer ones use title_normal_text_size.
                        final Floor floor = floorsByIndex.get(floorIndex);
                       
                        if(floor != null)
                        {
                            handler.post(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    TextView tvFloorSwitcherText = (TextView) findViewById(R.id.floor_switcher_text);
                                    
                                    if (tvFloorSwitcherText != null) 
                                    {
                                        String sName = floor.getNm();
                                        tvFloorSwitcherText.setText(sName);
                                        tvFloorSwitcherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (sName.length() < 3 ? getResources().getDimension(R.dimen.floor_switch_text_size)
                                                : getResources().getDimension(R.dimen.title_normal_text_size)));
                                    }
                                }
                            });
                        }
                    }
                });

                //map floor ids to sorted floor indexes
                mFloorIndexById = new SparseIntArray(floorsByIndex.size());
                for(int i=0, ls=floorsByIndex.size();i<ls;i++)
                {
                	Floor f = floorsByIndex.get(i);
                	// append is an efficient put when keys arrive in increasing order and behaves
                	// like put otherwise, so any order of floor ids gives a correct map.
                	mFloorIndexById.append(f.getId(), i);
                }
                
                //finally... set up OpenGL view with map
                openglView = (OpenglView) findViewById(R.id.activity_indoor_openglview);
                // The view receives the floor selector, the progress dialog and ObsvrManager.
                openglView.start(mFloorSelector, dialog, ObsvrManager.getInstance());
            }
        }
    }
	
	/**
	 * Route endpoint for a shop. Its location is the shop's POI, looked up once at construction,
	 * and is null if the shop has no POI.
	 */
	private class RoutePointShop implements RoutePoint
	{
		private final Shop mShop;
		private Point2D mPoint2D;
		
		public RoutePointShop(Shop shop)
		{
			this.mShop = shop;
			this.mPoint2D = mAllPoiMapByShopId.get(mShop.getId());
		}
		
		public Point2D getLocation()
		{
			return mPoint2D;
		}
		
		public String getName()
		{
			return mShop.getNm();
		}
	}
	
	/**
	 * Route endpoint for a tracked position. The point is read from the track at construction, and
	 * every instance shows the same fixed title string as its name.
	 */
	private class RoutePointTrack implements RoutePoint
	{
		private final Track mTrack;
		private final Point2D mPoint2D;
		
		public RoutePointTrack(Track track)
		{
			this.mTrack = track;
			this.mPoint2D = track.getPoint2D();
		}
		
		public Point2D getLocation()
		{
			return mPoint2D;
		}
		
		public String getName()
		{
			return getString(R.string.indoor_location_popup_title);
		}
	}
	
}
