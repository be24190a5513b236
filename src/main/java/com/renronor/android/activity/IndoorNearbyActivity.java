/*
 * Search screen for shops near the user indoors, filtered by shop type and ranked by a score. A
 * tab host starts on a hidden blank tab, and the type, zone and order buttons open panels above
 * the result list. A type chosen in the type fragment updates its button, returns to the blank tab
 * and reruns the base class search, which ranks shops through shopValue. Choosing a shop or the
 * user's own location hands it to the caller as an activity result and finishes.
 */
package com.renronor.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.fragment.IndoorNearbyType;
import com.renronor.android.view.button.FilterTabButtonDown;
import com.renronor.android.view.button.FilterTabButtonListener;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;
import com.renronor.model.type.ShopType;

/**
 * 室内附近的店铺查询
 */
public class IndoorNearbyActivity extends AbstractShopSearchActivity {
    /**
     * Tab 0 is an invisible placeholder; showing it means no filter panel is open.
     */
    private TabHost tabHost;

    public static final String STR_ALL_TYPES = "全部类型";
    private OptionType mOptionType = OptionType.ALL_TYPES;
    private OptionZone mOptionZone = OptionZone.ALL_ZONES;
    private OptionOrder mOptionOrder = OptionOrder.DEFAULT;
    private FilterTabButtonDown mButtonType;
    private FilterTabButtonDown mButtonZone;
    private FilterTabButtonDown mButtonOrder;
    /**
     * Set by changeType; null while all types are selected, and compared by identity in shopValue.
     */
    private ShopType mSelectedShopType = null;

    /**
     * Called from the type fragment, and with ALL_TYPES and null when the selected type button is
     * clicked. shopType may be null only for ALL_TYPES, since getName is called otherwise.
     */
    public void changeType(OptionType optionType, ShopType shopType) {
        mOptionType = optionType;
        mButtonType.setText(mOptionType != OptionType.ALL_TYPES ? shopType.getName() : STR_ALL_TYPES);
        tabHost.setCurrentTab(0);
        mSelectedShopType = shopType;
        super.search();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_indoor_nearby, R.string.indoor_nearby_hint, null, Order.BIG_SMALL);

        // 初始化标签样式
        tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();
        // A hidden indicator keeps the placeholder tab out of the visible tab bar.
        View v = new TextView(this);
        v.setVisibility(View.GONE);
        TabHost.TabSpec ts = tabHost.newTabSpec("空").setIndicator(v).setContent(R.id.tab0);
        tabHost.addTab(ts);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        IndoorNearbyType indoorNearbyType = new IndoorNearbyType();
        indoorNearbyType.setOnSelectTypeListener(new IndoorNearbyType.OnSelectTypeListener() {
            @Override
            public void onSelectType(OptionType optionType, ShopType shopType) {
                changeType(optionType, shopType);
            }
        });
        transaction.add(R.id.tab1, indoorNearbyType);
        transaction.commit();

        // Shared by the zone and order buttons: clicking a selected one closes its panel, and
        // neither changes any filter.
        FilterTabButtonListener listener = new FilterTabButtonListener() {
            @Override
            public void onSelected() {
            }

            @Override
            public void onClickSelected() {
                tabHost.setCurrentTab(0);
            }
        };

        View view = LayoutInflater.from(this).inflate(R.layout.filter_tab_button_down, null);
        if (view != null) {
            mButtonType = (FilterTabButtonDown) view.findViewById(R.id.filter_tab_button);
            // Clicking the selected type button resets the filter to all types and searches again.
            mButtonType.setText(STR_ALL_TYPES).setListener(new FilterTabButtonListener() {
                @Override
                public void onSelected() {
                    mButtonType.setText(STR_ALL_TYPES);
                }

                @Override
                public void onClickSelected() {
                    changeType(OptionType.ALL_TYPES, null);
                }
            });
            tabHost.addTab(tabHost.newTabSpec("类型").setIndicator(view).setContent(R.id.tab1));
        }

        view = LayoutInflater.from(this).inflate(R.layout.filter_tab_button_down, null);
        if (view != null) {
            mButtonZone = (FilterTabButtonDown) view.findViewById(R.id.filter_tab_button);
            mButtonZone.setText("全部地区").setListener(listener);
            tabHost.addTab(tabHost.newTabSpec("地区").setIndicator(view).setContent(R.id.tab2));
        }

        view = LayoutInflater.from(this).inflate(R.layout.filter_tab_button_down, null);
        if (view != null) {
            mButtonOrder = (FilterTabButtonDown) view.findViewById(R.id.filter_tab_button);
            mButtonOrder.setText("默认顺序").setListener(listener);
            tabHost.addTab(tabHost.newTabSpec("顺序").setIndicator(view).setContent(R.id.tab3));
        }

        // Touching the result list closes any open panel. Returning false lets the list still
        // handle the touch.
        findViewById(R.id.activity_indoor_listview_result).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabHost.setCurrentTab(0);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel and leaves the screen only from the placeholder tab.
        if (tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 查看周边的店铺的排序方式
     */
    public enum OptionOrder {
        DEFAULT,
        NEAREST
    }

    /**
     * 查看周边的店铺的位置选择
     */
    public enum OptionZone {
        ALL_ZONES
    }

    /**
     * 查看周边的店铺的类型
     */
    public enum OptionType {
        ALL_TYPES,
        SUB_TYPE
    }

    /**
     * Shops score 0 for shapes other than STR and PICON and when unnamed. Otherwise the score is 1
     * for a matching type, divided by the distance when distances exist, plus 1 if the name
     * contains filter. For example, a matching type at distance 4 containing filter scores 1/4 + 1
     * = 1.25, and a non-matching one scores 1.
     */
    public Float shopValue(Shop shop, String filter) {
        if (shop.getT() != ShapeType.STR.getValue() && shop.getT() != ShapeType.PICON.getValue()) {
            return 0f;
        }
        float value = 0f;

        if (mOptionType == OptionType.ALL_TYPES) {
            value = 1f;
        } else if (mOptionType == OptionType.SUB_TYPE) {
            ShopType st = ShopType.findShopType(shop.getType());
            // Walks up the parent chain, so a shop of a subtype matches its selected ancestor
            // type.
            while (st != null) {
                if (st == mSelectedShopType) {
                    value = 1f;
                    break;
                }
                st = ShopType.findShopType(st.getParentId());
            }
        }

        if (distance != null) {
            Float d = distance.get(shop);
            // A missing or zero distance scores 0, which also avoids dividing by zero.
            if (d == null || d == 0) {
                return 0f;
            }
            value /= d;
        }

        if (shop.getNm() == null || shop.getNm().length() < 1) {
            return 0f;
        }

        if (shop.getNm().contains(filter)) {
            value += 1f;
        }

        return value;
    }

    @Override
    public void selected(Shop shop) {
        Intent intent = new Intent();
        // The caller reads the chosen shop's id under RESULT_SHOP_ID_STRING.
        intent.putExtra(IndoorActivity.RESULT_SHOP_ID_STRING, shop.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void selectedMyLocation() {
        Intent intent = new Intent();
        // A value of 1 under RESULT_MY_LOCATION asks the caller for the user's own location
        // instead of a shop.
        intent.putExtra(IndoorActivity.RESULT_MY_LOCATION, 1);
        setResult(RESULT_OK, intent);
        finish();
    }
}
