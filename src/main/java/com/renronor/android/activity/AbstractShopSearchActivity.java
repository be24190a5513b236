/*
 * Base activity for a shop search screen over the static shops map, which the launching code must
 * fill before start. A subclass calls the five-argument onCreate with its layout, hint, search
 * icon and sort order. initData groups the shops into store-type and point-icon categories and
 * builds one tile per category. Two filter tabs open a paged grid of those tiles, typing in the
 * keyword box filters by name or abbreviation, and a tapped row goes to selected(). All of these
 * paths refill the one mResults list behind the list adapter in place, then notify the adapter.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.action.android.DownloadBitmapAction;
import com.renronor.android.R;
import com.renronor.android.route.RouteManager;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.view.adapter.GridViewAdapter;
import com.renronor.android.view.adapter.ViewPagerAdapter;
import com.renronor.android.view.image.CircularImage;
import com.renronor.android.view.list.StarsView;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.Shop;
import com.renronor.model.type.IcoType;
import com.renronor.model.type.ShapeType;
import com.renronor.model.type.ShopType;
import com.renronor.util.Holder;
import com.renronor.util.Util;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractShopSearchActivity extends Activity {

    /**
     * Tiles per pager page, laid out as ICON_NUMBER_PER_GRID / 2 = 4 columns, so a full page has
     * two rows; it also sets the size limits for the half-height and full-height panel layouts.
     */
    private static final int ICON_NUMBER_PER_GRID = 8;
    /**
     * Pixels the first visible row must move on screen, within the same list position, before a
     * scroll counts as a direction change that hides or shows the tab bar.
     */
    private static final int MIN_SCROLL_DISTANCE = 10;

    /**
     * Shops to search, keyed by an integer id; filled by the caller before this activity starts,
     * and onCreate finishes at once when it is null.
     */
    public static HashMap<Integer, Shop> shops;
    /**
     * Per-shop distances shown in each row; rows read it only when it is non-null, and a shop
     * missing from it shows "not known".
     */
    protected static HashMap<Shop, Float> distance;
    private EditText mKeyword;
    /**
     * Point-icon shops grouped by icon type, each group sorted by floor level and then room
     * number; tile taps and the icon pager read it.
     */
    private HashMap<IcoType, List<Shop>> mPIconTypeListHashMap;
    private List<View> mPIconTypeViewList;
    /**
     * Logos already downloaded, keyed by logo string, so rebound rows reuse them; onDestroy
     * recycles them all.
     */
    private HashMap<String, Bitmap> mBitmaps = new HashMap<>();
    private BaseAdapter mShopListViewAdapter;
    /**
     * The list the adapter reads by position, built once in initData before the adapter exists.
     * Every later change must clear and refill this same instance, because assigning a new list
     * would leave the adapter on the old one.
     */
    private List<Shop> mResults;
    private ListView mListView;
    /**
     * Store shops grouped by root shop type, each group sorted like the icon groups; also the
     * scope for keyword search while a type is chosen.
     */
    private HashMap<ShopType, List<Shop>> mShopTypeListHashMap;
    private List<View> mShopTypeViewList;
    private TextView mSearchTab0;
    private TextView mSearchTab1;
    private TextView mSearchTab2;

    /**
     * Shop type whose tile is highlighted, or null; while set, keyword search only looks inside
     * that type's group.
     */
    private ShopType mCurrentShopType;

    /**
     * Tab bar that slides out of view on scroll down and back in on scroll up.
     */
    private LinearLayout mQuickReturnView;
    /**
     * On-screen x and y of the first visible row at the previous scroll event, compared with the
     * new position to tell the scroll direction.
     */
    private int[] mLastLocation = new int[2];
    private int mLastVisiblePosition = 0;
    /**
     * Guards the slide animations so that a run of scroll events in one direction starts only one
     * animation.
     */
    private boolean isSearchBarShow = true;
    private LinearLayout mSearchTabViewPagerLinearLayout;
    /**
     * Open filter tab, or null when the tile panel is hidden; refreshFilterTab turns this into
     * panel visibility and tab colors.
     */
    private FilterTab mCurrentSelectedTab;

    /**
     * Orders shops inside each category: lower floor level first, then room number compared
     * without case. For example, floor 1 room "b2" comes before floor 1 room "B3", and both come
     * before any floor 2 shop.
     */
    private Comparator<Shop> mShopComparator = new Comparator<Shop>() {
        @Override
        public int compare(Shop lhs, Shop rhs) {
            int result = Integer.compare(lhs.getFloorLevel(), rhs.getFloorLevel());
            if (result == 0) {
                result = Util.StringCompareIgnoreCase(lhs.getRno(), rhs.getRno());
            }
            return result;
        }
    };

    /**
     * Subclasses call this instead of the framework onCreate. The layout must contain the search
     * box, the three tabs, the tab panel, the result list and the empty view, because these are
     * looked up without null checks. The back and microphone views are optional. A hintId of zero
     * or less keeps the layout's hint.
     */
    public void onCreate(Bundle savedInstanceState, int resourceId, int hintId, Drawable drawable, Order order) {
        super.onCreate(savedInstanceState);
        setContentView(resourceId);

        if (shops == null) {
            finish();
        } else {
            // order must not be null, because a switch on a null enum throws NullPointerException.
            // It is set before initData, which already sorts the results.
            setOrder(order);
            // initData must run before the adapter is built, because the adapter captures the
            // mResults list it creates.
            initData();
            View back = findViewById(R.id.back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            View voiceButton = findViewById(R.id.title_microphone);

            if (voiceButton != null) {
                voiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            mKeyword = (EditText) findViewById(R.id.title_center_edit);
            // The drawable goes on the left of the box and is drawn only if its bounds are already
            // set, because setCompoundDrawables does not measure it.
            mKeyword.setCompoundDrawables(drawable, null, null, null);
            if (hintId > 0) {
                mKeyword.setHint(hintId);
            }
            mKeyword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit, including setText("") from the tile handlers, re-runs search().
                    search();
                }
            });

            // The simple_list_item_1 layout passed to the super constructor is never used, because
            // getView builds every row itself. A click listener is set on each bound row, so the
            // list's own item click callback is not used.
            mShopListViewAdapter = new ArrayAdapter<Shop>(this, android.R.layout.simple_list_item_1, mResults) {


                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // position counts only data rows; the ListView offsets for the header it adds
                    // itself.
                    final Shop shop = mResults.get(position);
                    View view = getListItemViewByShop(shop, convertView);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AbstractShopSearchActivity.this.selected(shop);
                            }
                        });
                    }
                    return view;
                }
            };
            // Inflated without a parent, so its root layout parameters are not applied; it becomes
            // list position 0, ahead of the first shop.
            View header = getLayoutInflater().inflate(R.layout.activity_indoor_search_header, null);

            mQuickReturnView = (LinearLayout) findViewById(R.id.search_tab);
            mSearchTabViewPagerLinearLayout = (LinearLayout) findViewById(R.id.search_tab_view_pager);
            // Tapping the panel background outside the tiles closes the panel.
            mSearchTabViewPagerLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentSelectedTab = null;
                    refreshFilterTab();
                }
            });

            mSearchTab0 = (TextView) findViewById(R.id.search_tab_0);
            mSearchTab1 = (TextView) findViewById(R.id.search_tab_1);
            mSearchTab2 = (TextView) findViewById(R.id.search_tab_2);
            mSearchTab0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tab does not open a panel; it hands control to the subclass.
                    selectedMyLocation();
                }
            });

            mSearchTab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFilterTab(FilterTab.TAB1);
                }
            });

            mSearchTab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFilterTab(FilterTab.TAB2);
                }
            });

            mListView = (ListView) findViewById(R.id.activity_indoor_listview_result);
            // The header must be added before setAdapter; the header is why doHiddenHeader scrolls
            // to position 1.
            mListView.addHeaderView(header);
            mListView.setAdapter(mShopListViewAdapter);

            ViewStub emptyView = (ViewStub) findViewById(R.id.empty);
            // The stub is inflated by the ListView only when the adapter has no rows.
            mListView.setEmptyView(emptyView);
            mListView.setFocusable(true);
            mListView.setFocusableInTouchMode(true);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // If the list comes to rest with the header row still first, it scrolls past
                    // the header.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (view.getFirstVisiblePosition() == 0) {
                            doHiddenHeader();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Stays at {0, 0} when there is no child yet, so the first comparison uses y =
                    // 0.
                    int[] topLocation = new int[2];
                    View firstVisView = view.getChildAt(0);
                    if (firstVisView != null) {
                        firstVisView.getLocationOnScreen(topLocation);
                    }

                    // A change in the first visible index decides the direction at once. Within
                    // the same row, the pixel move must exceed MIN_SCROLL_DISTANCE: a last y of
                    // 200 and a new y of 185 give 15 and hide the bar, while 205 gives -5 and does
                    // nothing.
                    if (mLastVisiblePosition < firstVisibleItem) {
                        //scroll down
                        doListViewUp();
                    } else if (mLastVisiblePosition > firstVisibleItem) {
                        //scroll up
                        doListViewDown();
                    } else {

                        int topDistance = mLastLocation[1] - topLocation[1];
                        if (topDistance > MIN_SCROLL_DISTANCE || topDistance < -MIN_SCROLL_DISTANCE) {
                            if (mLastLocation[1] > topLocation[1]) {
                                //scroll down
                                doListViewUp();
                            } else if (mLastLocation[1] < topLocation[1]) {
                                //scroll up
                                doListViewDown();
                            }
                        }
                    }
                    // Stored on every event, even below the threshold, so small moves are measured
                    // from the latest position and do not add up.
                    mLastLocation = topLocation;
                    mLastVisiblePosition = firstVisibleItem;
                }
            });

            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the list closes an open tile panel. Returning false lets the
                    // list still handle the touch and scroll.
                    mCurrentSelectedTab = null;
                    refreshFilterTab();

                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only successful downloads are cached, so every value here is a real bitmap.
        for (Bitmap bitmap : mBitmaps.values()) {
            bitmap.recycle();
        }
        mBitmaps.clear();
    }

    /**
     * Every shop ends up in mResults, but only store shops (STR) and point-icon shops (PICON) join
     * a category. A shop with any other shape value appears in search results and has no tile.
     */
    private void initData() {
        mPIconTypeListHashMap = new HashMap<>();
        mShopTypeListHashMap = new HashMap<>();
        mPIconTypeViewList = new ArrayList<>();
        mShopTypeViewList = new ArrayList<>();
        mResults = new ArrayList<>();
        mCurrentShopType = null;
        for (Shop shop : shops.values()) {
            if (shop.getT() == ShapeType.STR.getValue()) {
                // Types are folded to their root type, so all sub-types of one root share a single
                // tile and list.
                final ShopType shopType = ShopType.findRootShopType(ShopType.findShopType(shop.getType()));
                if (mShopTypeListHashMap.containsKey(shopType)) {
                    mShopTypeListHashMap.get(shopType).add(shop);
                } else {
                    List<Shop> shopList = new ArrayList<>();
                    shopList.add(shop);
                    mShopTypeListHashMap.put(shopType, shopList);
                }
            } else if (shop.getT() == ShapeType.PICON.getValue()) {
                IcoType icoType = IcoType.get(shop.getIco());
                if (mPIconTypeListHashMap.containsKey(icoType)) {
                    mPIconTypeListHashMap.get(icoType).add(shop);
                } else {
                    List<Shop> shopList = new ArrayList<>();
                    shopList.add(shop);
                    mPIconTypeListHashMap.put(icoType, shopList);
                }
            }
        }

        for (List<Shop> shops : mShopTypeListHashMap.values()) {
            Collections.sort(shops, mShopComparator);
        }
        for (List<Shop> shops : mPIconTypeListHashMap.values()) {
            Collections.sort(shops, mShopComparator);
        }
        // The full list starts in map order. With the base shopValue every shop scores 0 and the
        // stable sort keeps that order; subclasses that override shopValue get a ranked first
        // page.
        mResults.addAll(shops.values());
        sortResultByDistance("");

        List<Pair<ShopType, Integer>> shopTypePairList = new ArrayList<>();
        for (Map.Entry<ShopType, List<Shop>> entry : mShopTypeListHashMap.entrySet()) {
            Pair<ShopType, Integer> pair = new Pair<>(entry.getKey(), entry.getValue().size());
            shopTypePairList.add(pair);
        }
        // Categories with more shops come first. For sizes A=3, B=7, C=3 the tiles go B, A, C, and
        // ties keep the map's iteration order because the sort is stable.
        Collections.sort(shopTypePairList, new Comparator<Pair<ShopType, Integer>>() {
            @Override
            public int compare(Pair<ShopType, Integer> lhs, Pair<ShopType, Integer> rhs) {
                return Integer.compare(rhs.second, lhs.second);
            }
        });

        int shopTypePairListSize = shopTypePairList.size();
        for (int i = 0; i < shopTypePairListSize; i++) {
            // Tile i in mShopTypeViewList is the i-th largest category, and the pager pages slice
            // this list in order.
            mShopTypeViewList.add(getShopTypeView(shopTypePairList.get(i).first));
        }

        List<Pair<IcoType, Integer>> iconTypePairList = new ArrayList<>();
        for (Map.Entry<IcoType, List<Shop>> entry : mPIconTypeListHashMap.entrySet()) {
            Pair<IcoType, Integer> pair = new Pair<>(entry.getKey(), entry.getValue().size());
            iconTypePairList.add(pair);
        }
        Collections.sort(iconTypePairList, new Comparator<Pair<IcoType, Integer>>() {
            @Override
            public int compare(Pair<IcoType, Integer> lhs, Pair<IcoType, Integer> rhs) {
                return Integer.compare(rhs.second, lhs.second);
            }
        });

        int iconTypePairListSize = iconTypePairList.size();
        for (int i = 0; i < iconTypePairListSize; i++) {
            mPIconTypeViewList.add(getPIconTypeView(iconTypePairList.get(i).first));
        }
    }

    private View getPIconTypeView(final IcoType icoType) {
        // Uses the same tile layout as the shop-type tiles; the view id lookups below depend on
        // it.
        LinearLayout viewPagerItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_sear_tab_view_pager, null);
        if (viewPagerItem != null) {
            TextView nameView = (TextView) viewPagerItem.findViewById(R.id.type_name);
            CircularImage iconView = (CircularImage) viewPagerItem.findViewById(R.id.type_pic);

            // Resources are found by name at runtime: the label is a string named "picon_type_"
            // plus the lower-case icon name, and the icons are drawables named after the icon,
            // with an "_on" suffix for the highlighted one.
            int typeNameResId = getResources().getIdentifier("picon_type_" + icoType.getName().toLowerCase(), "string", getPackageName());

            nameView.setText(typeNameResId);

            int typeResIdUnselected = getResources().getIdentifier(icoType.getName().toLowerCase(), "drawable", getPackageName());
            // getIdentifier returns 0 when no resource of that name exists, so the default icon is
            // used instead.
            if (typeResIdUnselected == 0) {
                typeResIdUnselected = R.drawable.ids_default_icon;
            }
            int typeResIdSelected = getResources().getIdentifier(icoType.getName().toLowerCase() + "_on", "drawable", getPackageName());
            if (typeResIdSelected == 0) {
                typeResIdSelected = R.drawable.ids_default_icon;
            }
            iconView.setImageResource(typeResIdUnselected);

            // Both drawable ids are stored on the tile so setViewSelectStatus can swap them
            // without looking them up again.
            viewPagerItem.setTag(R.id.type_pic_unselected, typeResIdUnselected);
            viewPagerItem.setTag(R.id.type_pic_selected, typeResIdSelected);

            viewPagerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Runs first because the text watcher calls search(), which refills mResults
                    // with every shop. Loading the icon group afterwards keeps it from being
                    // overwritten.
                    mKeyword.setText("");
                    mResults.clear();

                    // The group is shown in floor and room order, not through
                    // sortResultByDistance.
                    mResults.addAll(mPIconTypeListHashMap.get(icoType));
                    mShopListViewAdapter.notifyDataSetChanged();

                    // Tapping the highlighted tile again un-highlights it. Tapping another tile
                    // un-highlights the old one and highlights the new one, so at most one icon
                    // tile is highlighted.
                    if (view == mPIconTypeViewCurrItem) {
                        setViewSelectStatus(view, true);
                    } else {
                        if (mPIconTypeViewCurrItem != null) {
                            setViewSelectStatus(mPIconTypeViewCurrItem, true);
                        }
                        setViewSelectStatus(view, false);
                    }
                    mPIconTypeViewCurrItem = view == mPIconTypeViewCurrItem ? null : view;

                    mCurrentSelectedTab = null;
                    refreshFilterTab();
                }
            });
        }
        return viewPagerItem;
    }

    /**
     * The highlighted icon tile (null when none), used to reset its look when another tile is
     * tapped.
     */
    private View mPIconTypeViewCurrItem = null;

    /**
     * bUnSelect true draws the tile plain, with black text and the normal icon; false draws it
     * highlighted, with orange text and the "_on" icon. Views that are not tiles, or tiles without
     * stored ids, are left as they are or only recolored.
     */
    private void setViewSelectStatus(View view, boolean bUnSelect) {
        if (view == null || !(view instanceof LinearLayout)) {
            return;
        }

        TextView nameView = (TextView) view.findViewById(R.id.type_name);
        CircularImage iconView = (CircularImage) view.findViewById(R.id.type_pic);
        if (nameView == null || iconView == null) {
            return;
        }

        nameView.setTextColor(bUnSelect ? getResources().getColor(R.color.black) : getResources().getColor(R.color.orange_light));

        Object oResIdUnselected = view.getTag(R.id.type_pic_unselected);
        Object oResIdSelected = view.getTag(R.id.type_pic_selected);
        if (oResIdUnselected == null || oResIdSelected == null) {
            return;
        }

        Integer typeResId;
        if (bUnSelect) {
            typeResId = (Integer) oResIdUnselected;
        } else {
            typeResId = (Integer) oResIdSelected;
        }
        iconView.setImageResource(typeResId);
    }

    /**
     * Unlike icon tiles, a shop-type tile marks its highlight with the selected state of its image
     * and not by swapping drawables. It also toggles the shop type that scopes keyword search.
     */
    private View getShopTypeView(final ShopType shopType) {
        LinearLayout viewPagerItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_sear_tab_view_pager, null);
        if (viewPagerItem != null) {
            final TextView textView = (TextView) viewPagerItem.findViewById(R.id.type_name);
            final CircularImage iconView = (CircularImage) viewPagerItem.findViewById(R.id.type_pic);
            // The label is the type's raw name, not a localized string.
            textView.setText(shopType.getName());
            int typeResId = 0;
            int typeNameResId = getResources().
                    getIdentifier(shopType.getName().toLowerCase(), "string", getPackageName());
            if (typeNameResId != 0) {
                // The drawable name is the shop_type string with the localized type name appended.
                // The icon is looked up only when that type name exists as a string resource;
                // otherwise the default icon is used.
                String typeNameResStr = getString(R.string.shop_type) + getString(typeNameResId);
                typeResId = getResources().
                        getIdentifier(typeNameResStr, "drawable", getPackageName());
            }
            if (typeResId == 0) {
                typeResId = R.drawable.ids_default_icon;
            }
            iconView.setImageResource(typeResId);

            viewPagerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cleared first for the same reason as on icon tiles: the watcher's search()
                    // would otherwise replace the list built below.
                    mKeyword.setText("");

                    // Resets every shop-type tile, so the old highlight goes away without tracking
                    // which tile it was on.
                    for (View shopTypeView : mShopTypeViewList) {
                        ((TextView) shopTypeView.findViewById(R.id.type_name)).setTextColor(getResources().getColor(R.color.black));
                        shopTypeView.findViewById(R.id.type_pic).setSelected(false);
                    }

                    mResults.clear();
                    // A second tap on the chosen type clears the choice and shows every shop
                    // again, in map order and unsorted.
                    if (mCurrentShopType != shopType) {
                        mCurrentShopType = shopType;
                        textView.setTextColor(getResources().getColor(R.color.orange_light));
                        iconView.setSelected(true);
                        mResults.addAll(mShopTypeListHashMap.get(shopType));
                    } else {
                        mCurrentShopType = null;
                        mResults.addAll(shops.values());
                    }
                    mShopListViewAdapter.notifyDataSetChanged();

                    mCurrentSelectedTab = null;
                    refreshFilterTab();
                }
            });
        }
        return viewPagerItem;
    }

    /**
     * Orders mResults by shopValue with the comparator setOrder picked; equal values keep their
     * order.
     */
    private void sortResultByDistance(String word) {
        // shopValue is computed once per shop instead of on every comparison, so an expensive
        // override runs n times rather than O(n log n) times. With SMALL_BIG, scores 3.0, 1.5 and
        // 2.0 come out as 1.5, 2.0, 3.0.
        List<Pair<Shop, Float>> pairs = new ArrayList<>();
        for (Shop shop : mResults) {
            pairs.add(new Pair<>(shop, shopValue(shop, word)));
        }
        Collections.sort(pairs, comparator);
        mResults.clear();
        for (Pair<Shop, Float> pair : pairs) {
            mResults.add(pair.first);
        }
    }

    /**
     * The rank of a shop in the results for the typed word; subclasses rank by their own rules.
     * All shops rank the same here.
     */
    public Float shopValue(Shop shop, String word) {
        return 0f;
    }

    /**
     * Tapping the open tab closes the panel; tapping the other tab switches the panel to that tab.
     */
    private void setCurrentFilterTab(FilterTab filterTab) {
        if (mCurrentSelectedTab == filterTab) {
            mCurrentSelectedTab = null;
        } else {
            mCurrentSelectedTab = filterTab;
        }
        refreshFilterTab();
    }

    /**
     * Every call that shows a tab inflates a new pager, so it reflects the current tile lists. Tab
     * text is reset to black first, so at most one tab is orange.
     */
    private void refreshFilterTab() {
        clearAllFilterTabStyle();
        if (mCurrentSelectedTab == null) {
            mSearchTabViewPagerLinearLayout.setVisibility(View.GONE);
        } else {
            mSearchTabViewPagerLinearLayout.setVisibility(View.VISIBLE);
            switch (mCurrentSelectedTab) {
                case TAB0:
                    mSearchTab0.setTextColor(getResources().getColor(R.color.orange_light));
                    break;
                case TAB1:
                    initShopTypeViewPager();
                    mSearchTab1.setTextColor(getResources().getColor(R.color.orange_light));
                    break;
                case TAB2:
                    initIconTypeViewPager();
                    mSearchTab2.setTextColor(getResources().getColor(R.color.orange_light));
                    break;
            }
        }
    }

    private void clearAllFilterTabStyle() {
        mSearchTab0.setTextColor(getResources().getColor(R.color.black));
        mSearchTab1.setTextColor(getResources().getColor(R.color.black));
        mSearchTab2.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Position 1 is the first shop row, just under the header, so the header slides out of view.
     */
    private void doHiddenHeader() {
        mListView.setSmoothScrollbarEnabled(true);
        mListView.smoothScrollToPosition(1);
    }

    private void doListViewUp() {
        if (isSearchBarShow) {
            isSearchBarShow = false;
            // Moves the bar from its place up by its own full height in 300 ms, then sets it GONE
            // when the animation ends.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            ta.setDuration(300);
            ta.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mQuickReturnView.setVisibility(View.GONE);
                }
            });
            mQuickReturnView.startAnimation(ta);
        }
    }

    private void doListViewDown() {
        if (!isSearchBarShow) {
            isSearchBarShow = true;
            // The reverse slide: the bar starts one height above its place and moves down into
            // place.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            ta.setDuration(300);
            ta.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mQuickReturnView.setVisibility(View.VISIBLE);
                }
            });
            mQuickReturnView.startAnimation(ta);
        }
    }

    /**
     * Picks the panel by type count: up to 4 types fit one row in the half-height layout, 5 to 8
     * fill one full page, and both hide the page dots. More than 8 need several pages, so the dots
     * show.
     */
    private void initShopTypeViewPager() {
        int typeCount = mShopTypeListHashMap.size();

        LinearLayout searchTabViewPagerLinearLayout;
        LinearLayout bottomPoints;
        if (typeCount <= (ICON_NUMBER_PER_GRID / 2)) {
            searchTabViewPagerLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_indoor_search_view_pager_half, null);
            bottomPoints = (LinearLayout) searchTabViewPagerLinearLayout.findViewById(R.id.bottom_point);
            bottomPoints.setVisibility(View.GONE);
        } else if (typeCount <= ICON_NUMBER_PER_GRID) {
            searchTabViewPagerLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_indoor_search_view_pager, null);
            bottomPoints = (LinearLayout) searchTabViewPagerLinearLayout.findViewById(R.id.bottom_point);
            bottomPoints.setVisibility(View.GONE);
        } else {
            searchTabViewPagerLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_indoor_search_view_pager, null);
            bottomPoints = (LinearLayout) searchTabViewPagerLinearLayout.findViewById(R.id.bottom_point);
            bottomPoints.setVisibility(View.VISIBLE);
        }
        ViewPager searchTabViewPager = (ViewPager) searchTabViewPagerLinearLayout.findViewById(R.id.view_pager);
        searchTabViewPager.setBackgroundColor(getResources().getColor(R.color.gray_white));
        bottomPoints.setBackgroundColor(getResources().getColor(R.color.gray_white));
        // Tapping the panel background outside the grid closes the panel.
        searchTabViewPagerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentSelectedTab = null;
                refreshFilterTab();
            }
        });
        setShopTypeViewPagerData(searchTabViewPager, bottomPoints);
        // The old pager is removed first, so the container only ever holds the newest one.
        mSearchTabViewPagerLinearLayout.removeAllViews();
        mSearchTabViewPagerLinearLayout.addView(searchTabViewPagerLinearLayout);
    }

    private void setShopTypeViewPagerData(ViewPager searchTabViewPager, final LinearLayout bottomPoints) {
        ArrayList<View> arrayList = new ArrayList<>();

        int typeCount = mShopTypeListHashMap.size();
        // One page per 8 tiles, rounded up. 11 types give ceil(11 / 8) = 2 pages: tiles 0 to 7 on
        // page 0 and tiles 8 to 10 on page 1. Zero types give no pages.
        int pageCount = (int) Math.ceil(typeCount / (float) ICON_NUMBER_PER_GRID);
        initViewPagerBottomPoints(bottomPoints, pageCount);
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            List<View> viewArrayList = new ArrayList<>();

            for (int index = 0; index < ICON_NUMBER_PER_GRID; index++) {
                int tileIndex = pageIndex * ICON_NUMBER_PER_GRID + index;
                // Stops at the last tile, so the final page may be partly filled.
                if (tileIndex >= typeCount) {
                    break;
                }

                View viewPagerItem = mShopTypeViewList.get(tileIndex);
                viewArrayList.add(viewPagerItem);
            }

            ListAdapter listAdapter = new GridViewAdapter(viewArrayList);
            GridView gridView = new GridView(this);
            gridView.setAdapter(listAdapter);
            gridView.setNumColumns(ICON_NUMBER_PER_GRID / 2);

            // Sets wrap-content height on the grid inside the pager.
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            arrayList.add(gridView);
        }

        PagerAdapter pagerAdapter = new ViewPagerAdapter(arrayList);
        searchTabViewPager.setAdapter(pagerAdapter);
        searchTabViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Highlights the dot whose index matches the shown page; this relies on one dot
                // per page, in page order.
                for (int i = 0; i < bottomPoints.getChildCount(); i++) {
                    View view = bottomPoints.getChildAt(i);
                    if (view != null) {
                        if (i == index) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds one dot per page, with the first dot selected to match the pager's first page. The
     * padding is in pixels.
     */
    private void initViewPagerBottomPoints(LinearLayout bottomPoints, int pageCount) {
        bottomPoints.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.view_pager_bottom_point);
            imageView.setPadding(10, 10, 10, 10);
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            bottomPoints.addView(imageView);
        }
    }

    /**
     * Same layout rules as initShopTypeViewPager, applied to the icon categories.
     */
    private void initIconTypeViewPager() {
        int typeCount = mPIconTypeListHashMap.size();

        LinearLayout searchTabViewPagerLinearLayout;
        LinearLayout bottomPoints;
        if (typeCount <= (ICON_NUMBER_PER_GRID / 2)) {
            searchTabViewPagerLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_indoor_search_view_pager_half, null);
            bottomPoints = (LinearLayout) searchTabViewPagerLinearLayout.findViewById(R.id.bottom_point);
            bottomPoints.setVisibility(View.GONE);
        } else if (typeCount <= ICON_NUMBER_PER_GRID) {
            searchTabViewPagerLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_indoor_search_view_pager, null);
            bottomPoints = (LinearLayout) searchTabViewPagerLinearLayout.findViewById(R.id.bottom_point);
            bottomPoints.setVisibility(View.GONE);
        } else {
            searchTabViewPagerLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_indoor_search_view_pager, null);
            bottomPoints = (LinearLayout) searchTabViewPagerLinearLayout.findViewById(R.id.bottom_point);
            bottomPoints.setVisibility(View.VISIBLE);
        }
        ViewPager searchTabViewPager = (ViewPager) searchTabViewPagerLinearLayout.findViewById(R.id.view_pager);
        searchTabViewPager.setBackgroundColor(getResources().getColor(R.color.gray_white));
        bottomPoints.setBackgroundColor(getResources().getColor(R.color.gray_white));

        searchTabViewPagerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentSelectedTab = null;
                refreshFilterTab();
            }
        });
        setIconTypeViewPagerData(searchTabViewPager, bottomPoints);
        mSearchTabViewPagerLinearLayout.removeAllViews();
        mSearchTabViewPagerLinearLayout.addView(searchTabViewPagerLinearLayout);
    }

    private void setIconTypeViewPagerData(ViewPager searchTabViewPager, final LinearLayout bottomPoints) {
        ArrayList<View> arrayList = new ArrayList<>();

        int typeCount = mPIconTypeListHashMap.size();
        // Same paging as the shop-type pager: ceil(typeCount / 8) pages, each taking the next 8
        // tiles in size order.
        int pageCount = (int) Math.ceil(typeCount / (float) ICON_NUMBER_PER_GRID);
        initViewPagerBottomPoints(bottomPoints, pageCount);
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            GridView gridView = new GridView(this);
            List<View> viewArrayList = new ArrayList<>();
            gridView.setNumColumns(ICON_NUMBER_PER_GRID / 2);

            for (int index = 0; index < ICON_NUMBER_PER_GRID; index++) {
                int tileIndex = pageIndex * ICON_NUMBER_PER_GRID + index;
                if (tileIndex >= typeCount) {
                    break;
                }

                View viewPagerItem = mPIconTypeViewList.get(tileIndex);
                viewArrayList.add(viewPagerItem);
            }

            ListAdapter listAdapter = new GridViewAdapter(viewArrayList);
            gridView.setAdapter(listAdapter);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            arrayList.add(gridView);
        }

        PagerAdapter pagerAdapter = new ViewPagerAdapter(arrayList);
        searchTabViewPager.setAdapter(pagerAdapter);
        searchTabViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Keeps the dot highlight in step with the page shown.
                for (int i = 0; i < bottomPoints.getChildCount(); i++) {
                    View view = bottomPoints.getChildAt(i);
                    if (view != null) {
                        if (i == index) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * An empty box shows every shop and ignores the chosen shop type; any text searches within
     * that type. The results are then ranked by shopValue for the typed word, and the list jumps
     * back to its top.
     */
    public void search() {
        Editable word = mKeyword.getText();
        if (word == null || word.toString().equals("")) {
            mResults.clear();
            mResults.addAll(shops.values());
        } else {
            searchKeyword(word.toString());
        }
        sortResultByDistance(word == null ? "" : word.toString());
        mShopListViewAdapter.notifyDataSetChanged();

        // Position 0 is the header, so the header scrolls back into view as well.
        mListView.setSelection(0);
    }

    private void searchKeyword(String word) {
        mResults.clear();
        // Candidates are copied into mResults, so removing misses below never touches the category
        // lists.
        if (mCurrentShopType == null) {
            mResults.addAll(shops.values());
        } else {
            mResults.addAll(mShopTypeListHashMap.get(mCurrentShopType));
        }

        Iterator<Shop> it = mResults.iterator();
        while (it.hasNext()) {
            Shop shop = it.next();
            // A shop is kept when its name contains the word as typed (case-sensitive) or its
            // abbreviation contains the word in upper case. For "ab", a name "Lab" or an
            // abbreviation "ABC" matches; a shop with neither field set is dropped.
            if ((shop.getNm() == null || !shop.getNm().contains(word))
                    && (shop.getAbbr() == null
                    || !shop.getAbbr().contains(word.toUpperCase()))) {
                it.remove();
            }
        }
    }

    /**
     * Called with the shop of a tapped result row.
     */
    public abstract void selected(Shop shop);

    /**
     * Called when the first tab is tapped.
     */
    protected abstract void selectedMyLocation();

    /**
     * Ascending by score: the smallest shopValue is listed first.
     */
    private Comparator<Pair<Shop, Float>> mSmallBigComparator = new Comparator<Pair<Shop, Float>>() {
        @Override
        public int compare(Pair<Shop, Float> lhs, Pair<Shop, Float> rhs) {

            return Float.compare(lhs.second, rhs.second);
        }
    };

    /**
     * Descending by score: the largest shopValue is listed first.
     */
    private Comparator<Pair<Shop, Float>> mBigSmallComparator = new Comparator<Pair<Shop, Float>>() {
        @Override
        public int compare(Pair<Shop, Float> lhs, Pair<Shop, Float> rhs) {

            return Float.compare(rhs.second, lhs.second);
        }
    };


    /**
     * Ascending until setOrder picks another; onCreate always calls setOrder with the caller's
     * order.
     */
    private Comparator<Pair<Shop, Float>> comparator = mSmallBigComparator;

    public static enum Order {
        BIG_SMALL,
        SMALL_BIG
    }

    public void setOrder(Order order) {
        switch (order) {
            case BIG_SMALL:
                comparator = mBigSmallComparator;
                break;

            case SMALL_BIG:
                comparator = mSmallBigComparator;
                break;
        }
    }

    /**
     * Binds a recycled row or inflates a new one. It returns null when the shop is null. Store
     * shops show their name (or a placeholder text) and a logo; point-icon shops show the label
     * and icon named after their icon type. Every row gets a floor and room line and, when
     * distances are set, a distance.
     */
    public View getListItemViewByShop(Shop shop, View convertView) {

        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(
                    R.layout.view_search_item, null);
        }

        if (convertView != null && shop != null) {
            ImageView iconView = (ImageView) convertView
                    .findViewById(R.id.view_search_item_icon);
            TextView nameView = (TextView) convertView
                    .findViewById(R.id.view_search_item_name);
            TextView descriptionView = (TextView) convertView
                    .findViewById(R.id.view_search_item_description);
            StarsView starsView = (StarsView) convertView
                    .findViewById(R.id.view_search_item_stars);
            TextView distanceView = (TextView) convertView
                    .findViewById(R.id.view_search_item_distance);

            // A logo that arrives after the row was bound again to another shop is not shown.
            if (iconView != null)
                iconView.setTag(shop);
            if (shop.getT() == ShapeType.STR.getValue()) {
                nameView.setText(shop.getNm() != null ? shop.getNm() : getString(R.string.content_empty_text));
                if (iconView != null) {
                    // Keyed by logo string, so shops that share a logo also share one cached
                    // bitmap.
                    if (mBitmaps.containsKey(shop.getLogo())) {
                        iconView.setImageBitmap(mBitmaps.get(shop.getLogo()));
                    } else {
                        iconView.setImageResource(R.drawable.default_shop_icon);
                        // The download finishes off the main thread; the result is posted back to
                        // the main thread before any view or the cache is touched.
                        DownloadBitmapAction.download(convertView.getResources(), shop.getLogo(), new Holder<Bitmap>() {
                            @Override
                            public void set(final Bitmap bitmap) {
                                DeferredRunner.runInMainT(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap == null) {
                                            if (iconView.getTag() == shop)
                                                iconView.setImageResource(R.drawable.default_shop_icon);
                                        } else {
                                            if (iconView.getTag() == shop)
                                                iconView.setImageBitmap(bitmap);
                                            // Cached even when the row has moved on to another
                                            // shop, so the next binding of this logo skips the
                                            // download.
                                            mBitmaps.put(shop.getLogo(), bitmap);
                                        }
                                    }
                                });
                            }
                        }, R.drawable.default_shop_icon);
                    }
                }
            } else if (shop.getT() == ShapeType.PICON.getValue()) {
                IcoType icoType = IcoType.get(shop.getIco());
                int typeNameResId = getResources().getIdentifier("picon_type_" + icoType.getName().toLowerCase(), "string", getPackageName());
                nameView.setText(typeNameResId);

                int typeResId = getResources().getIdentifier(icoType.getName().toLowerCase(), "drawable", getPackageName());
                iconView.setImageResource(typeResId);
            }

            descriptionView.setText(getShopDesc(shop));
            // The stars only show a value; rows cannot change it.
            starsView.setTouchEnable(false);
            if (distance != null) {
                Float d = distance.get(shop);
                if (d != null) {
                    distanceView.setText(RouteManager
                            .getActualDistanceString(d));
                } else {
                    distanceView.setText("not known");
                }
            }
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Builds "<floor name> - <room number>", such as "F2 - 105". When there is no current mall or
     * the floor is not found, it is " - 105". The hint string is used only when shop is null.
     */
    private String getShopDesc(Shop shop) {
        String desc = getString(R.string.indoor_nearby_hint);
        if (shop != null) {
            desc = "";
            Mall mall = ObsvrManager.getInstance().getCurrentMall();
            if (mall != null) {
                Floor floor = Storage.GetInstance().getFloor(AbstractShopSearchActivity.this,
                        mall.getCityId(), mall.getId(), shop.getFloorId());
                if (floor != null) {
                    desc += floor.getNm();
                }
            }
            desc += " - ";
            desc += shop.getRno();
        }
        return desc;
    }

    /**
     * Ends with RESULT_CANCELED and an empty data Intent. The on-screen back view calls finish()
     * directly, which leaves the default canceled result with no Intent.
     */
    protected void cancel() {
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through cancel(), so the caller gets a cancel result.
        cancel();
    }

    /**
     * Identifies the three filter tabs; refreshFilterTab colors whichever one mCurrentSelectedTab
     * holds.
     */
    private enum FilterTab {
        TAB0,
        TAB1,
        TAB2,
    }
}
