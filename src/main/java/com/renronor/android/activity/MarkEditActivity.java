/*
 * Builds the screen for editing one Mark: it fills the views from the intent extras and, on the
 * done button, copies them back into the Mark before storing it. onCreate first looks up the title
 * bar and input views, because initData writes into them. initViewPager runs after initData, since
 * it reads the loaded Mark to preselect its type icon. Photos arrive from the camera or picker in
 * mPicFile and are appended to mPicPaths as paths relative to DBParam.MARK_PIC_PATH.
 * refreshMarkPics redraws them from that array. Both mPicFile and mPicPaths are saved and
 * restored, so a camera result that arrives after recreation still finds its file.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.adapter.GridViewAdapter;
import com.renronor.android.view.adapter.ViewPagerAdapter;
import com.renronor.android.view.list.DisableMoveGridView;
import com.renronor.android.view.list.StarsView;
import com.renronor.android.view.popup.TakePhotoPopup;
import com.renronor.data.android.DBParam;
import com.renronor.model.Mall;
import com.renronor.model.Mark;
import com.renronor.model.Shop;
import com.renronor.model.type.MarkType;
import com.renronor.util.Util;
import com.renronor.util.android.FileUtil;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.Storage;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Edits one Mark: message, expenses, score, photos and type. The done button stores it and
 * broadcasts "com.renronor.mark_update" so open mark lists can refresh.
 */
public class MarkEditActivity extends Activity {

    /**
     * Icons per pager page; with the four columns set in getViews, a full page is two rows of
     * four.
     */
    private final int ICON_NUMBER_PER_GRID = 8;
    /**
     * getViews indexes mMarkIcons up to this count, so it relies on one icon having been added per
     * MarkType.
     */
    private final int MARK_TYPE_NUMBER = MarkType.values().length;
    //最多输入注释个数
    private final int MAX_MARK_TEXT_NUMBER = 120;
    //最多照片数量
    private final int MAX_PHOTO_NUMBER = 8;

    private TextView mCenterText;
    private TextView mMarkDateText;
    private EditText mMarkExpensesText;
    /**
     * Shows how many characters are still allowed; the message watcher updates it.
     */
    private TextView mMarkInputCntText;
    private EditText mMarkMsgText;

    /**
     * Stays null when the intent has no usable extras, and then setupMarkProps changes nothing.
     */
    private Mark mMark;
    private StarsView mMarkScore;
    private LinearLayout mMarkPicsView;

    /**
     * One inflated icon layout per MarkType in page order; initViewPager may move the Mark's own
     * type to the front.
     */
    private ArrayList<LinearLayout> mMarkIcons;
    /**
     * Value of the chosen MarkType: loaded from the Mark, replaced when an icon is tapped, and
     * written back in setupMarkProps.
     */
    private int mCurrMarkType;
    /**
     * Holds one indicator dot per pager page.
     */
    private LinearLayout mViewPagerBottomPoints;

    private static final int CAMERA_TAKE = 1;
    private static final int CAMERA_SELECT = 2;
    private PopupWindow mTakePhotoPopUp;
    /**
     * Target file for the next photo; it is set before the camera or picker starts and read again
     * in onActivityResult.
     */
    private File mPicFile;
    /**
     * Photo paths relative to DBParam.MARK_PIC_PATH; null means no photos yet.
     */
    private String[] mPicPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_edit);
        initTitle();
        initEditText();
        // initData needs the views found by initEditText and initTitle, and it must run before
        // initViewPager, which reads mMark.
        initData();
        initViewPager();
        // Android may recreate this page while the camera or the picker is in front.
        if (null != savedInstanceState) {
            mPicFile = (File) savedInstanceState.getSerializable("picFile");
            mPicPaths = savedInstanceState.getStringArray("picPaths");
            // After recreation the restored paths replace the ones initData just drew from the
            // stored Mark.
            refreshMarkPics();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the pending camera target survives recreation.
        outState.putSerializable("picFile", mPicFile);
        outState.putStringArray("picPaths", mPicPaths);
    }

    private void initEditText() {
        mMarkMsgText = (EditText) findViewById(R.id.mark_message);
        mMarkDateText = (TextView) findViewById(R.id.mark_date);
        mMarkExpensesText = (EditText) findViewById(R.id.mark_expenses);
        mMarkInputCntText = (TextView) findViewById(R.id.mark_edit_input_cnt);
        mMarkScore = (StarsView) findViewById(R.id.mark_score);
        mMarkPicsView = (LinearLayout) findViewById(R.id.mark_pics);
        mMarkPicsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarkEditActivity.this, MarkViewPhotoViewActivity.class);
                // Sends the relative paths under MarkViewActivity's key; the array is null if no
                // photo was added.
                intent.putExtra(MarkViewActivity.MARK_PICTURE_ACTION, mPicPaths);
                startActivity(intent);
            }
        });
        mMarkInputCntText.setText(R.string.mark_edit_input_cnt);
        mMarkMsgText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting 130 characters gives length 130 > 120, so characters 120 to 129
                // are deleted. The watcher runs again on the now 120-character text, and the
                // counter ends at 0.
                if (s.length() > MAX_MARK_TEXT_NUMBER) {
                    Toast.makeText(MarkEditActivity.this, R.string.mark_edit_text_too_more,
                            Toast.LENGTH_SHORT).show();
                    s = s.delete(MAX_MARK_TEXT_NUMBER, s.length());
                }
                // Example: 45 typed characters leave 120 - 45 = 75.
                mMarkInputCntText.setText("剩余"+ (MAX_MARK_TEXT_NUMBER - s.length() ) +"个字");
            }
        });

        final TextView topicText = (TextView) findViewById(R.id.take_photo);
        topicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and kept in the field so itemsOnClick can
                // dismiss it.
                mTakePhotoPopUp = new TakePhotoPopup(MarkEditActivity.this, itemsOnClick);
                mTakePhotoPopUp.showAtLocation((View) MarkEditActivity.this.findViewById(R.id.main_scrollview),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

    }

    /**
     * 点击浏览图片弹出框，里面的点击事件
     */
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){
        public void onClick(View v) {
            mTakePhotoPopUp.dismiss();
            // 先创建文件名
            String fileName = new Date().toString() + ".jpg";
            // mPicFile is set for either button before the switch; the name is the current Date
            // text plus ".jpg".
            mPicFile = FileUtil.createFile(DBParam.MARK_PIC_PATH, fileName);
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the image straight into mPicFile, so onActivityResult
                    // reads nothing from the result intent for CAMERA_TAKE.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPicFile));
                    //打开相机获取图片
                    startActivityForResult(intent,CAMERA_TAKE);
                    Toast.makeText(MarkEditActivity.this, "拍照",
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_pick_photo:
                    Intent  getImage = new Intent(Intent.ACTION_GET_CONTENT);
                    // Asks for any image type; the crop and output extras are only hints that the
                    // chosen picker may not honour.
                    getImage.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPicFile));
                    getImage.putExtra("crop", "true");
                    Toast.makeText(MarkEditActivity.this, "从相册中选",
                            Toast.LENGTH_SHORT).show();
                    startActivityForResult(getImage,CAMERA_SELECT);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave mPicFile unused.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CAMERA_SELECT:
                    // The picker ignores EXTRA_OUTPUT and returns the picked image's URI, so the
                    // image is copied into mPicFile before it is added like a camera photo.
                    try {
                        FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(data.getData()), mPicFile);
                    } catch (IOException e) {
                        LogHelper.e(LogHelper._FUNC_(), Util.getStackTrackString(e));
                        // A failed copy skips the add, so no path to an empty target file is
                        // stored.
                        break;
                    }
                // CAMERA_SELECT falls through to here after a successful copy, so both sources
                // share the add and redraw.
                case CAMERA_TAKE:
                    // Cuts the MARK_PIC_PATH prefix off; a file at that prefix plus "a.jpg" is
                    // stored as "a.jpg", and refreshMarkPics adds the prefix back.
                    addMarkPics(mPicFile.getAbsolutePath().substring(DBParam.MARK_PIC_PATH.length()));
                    refreshMarkPics();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Grows the array by one slot per photo. Once it holds MAX_PHOTO_NUMBER paths, a new path is
     * dropped and only a toast is shown.
     */
    private void addMarkPics(String picPath) {
        if (null == mPicPaths) {
            mPicPaths = new String[1];
            mPicPaths[0] = picPath;
        }
        else {
            int oldLength = mPicPaths.length;
            if (oldLength < MAX_PHOTO_NUMBER) {
                // Example: three paths become a four-element copy with the new path at index 3.
                String[] newPics = Arrays.copyOf(mPicPaths, oldLength+1);
                newPics[oldLength] = picPath;
                mPicPaths = newPics;
            }
            else {
                Toast.makeText(this, "最多只能有9张图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the photo strip from scratch, so repeated calls never duplicate thumbnails.
     */
    private void refreshMarkPics() {
        mMarkPicsView.removeAllViews();
        if (null == mPicPaths)
            return;

        for (String picPath : mPicPaths) {
            // Null entries are skipped instead of drawn.
            if (null == picPath)
                continue;
            ImageView iv = new ImageView(this);
            ImageUtil.displayImageFile(DBParam.MARK_PIC_PATH + picPath, iv);
            mMarkPicsView.addView(iv);
        }
    }

    private void initTitle() {
        LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
        View backView = getLayoutInflater().inflate(R.layout.title_button_back, leftLay, false);
        if (null != backView) {
            leftLay.addView(backView);
            // The whole left area, not only the inflated button, closes the screen.
            leftLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MarkEditActivity.this.finish();
                }
            });
        }

        LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
        mCenterText = (TextView) getLayoutInflater().inflate(R.layout.title_center_text, centerLay, false);
        if (null != mCenterText) {
            // Default title, replaced in initData when a shop or mall name is found for the Mark.
            mCenterText.setText(getString(R.string.mark_default_name));
            centerLay.addView(mCenterText);
        }

        LinearLayout rightLay = (LinearLayout) findViewById(R.id.title_right);
        View doneButton = getLayoutInflater().inflate(R.layout.title_button_done, rightLay, false);
        if (null != doneButton) {
            rightLay.addView(doneButton);
            rightLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MarkEditActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
                    //save mark TO storagemanage
                    setupMarkProps();
                    Storage.GetInstance().addMark(IDSAppEntry.getInstance().getActivityContext(), mMark);
                    Intent intent = new Intent("com.renronor.mark_update");
                    sendBroadcast(intent);
                    MarkEditActivity.this.finish();
                }
            });
        }
    }

    /**
     * Copies view contents into mMark and keeps the Mark's old value wherever an input is
     * rejected; does nothing when mMark is null.
     */
    private void setupMarkProps() {
        if (null != mMark) {
            // An id of -1 gets a fresh local id from MarkHelper; any other id is kept.
            if (mMark.getId() == -1) {
                mMark.setId(MarkHelper.genLocalId(IDSAppEntry.getInstance().getActivityContext()));
            }
            if (null != mMarkMsgText.getText()) {
                String msg = mMarkMsgText.getText().toString();
                if (null != msg)
                    mMark.setMessage(msg);
            }
            if (null != mMarkExpensesText.getText()) {
                String ex = mMarkExpensesText.getText().toString();
                if (null != ex){
                    try {
                        // Text that is not a number, such as an empty field or "12a", throws
                        // NumberFormatException; it is logged and the old expenses stay.
                        mMark.setExpenses(Float.parseFloat(ex));
                    }catch (Exception e)
                    {
                        LogHelper.d(LogHelper._FUNC_(),Util.getStackTrackString(e));
                    }

                }
            }
            int score = mMarkScore.get();
            // A score outside 1..5, such as 0, leaves the old score.
            if (score >= 1 && score <= 5)
                mMark.setScore(score);
            // A null or empty array keeps the Mark's old pictures.
            if (null != mPicPaths  && mPicPaths.length != 0)
                mMark.setPictures(mPicPaths);
            // Written on every save; without a tap it still holds the type loaded in initData.
            mMark.setType(mCurrMarkType);
        }
    }

    /**
     * Takes the Mark from the "mark" extra, or looks it up in Storage by the "markId" extra, then
     * fills the views and chooses a title.
     */
    private void initData() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        String markName = null;
        if (null != bundle) {
            try {
                mMark = (Mark) bundle.get("mark");
                if (mMark == null) {
                    // A wrongly typed "mark" or "markId" extra throws ClassCastException, which is
                    // caught below and leaves mMark null.
                    int markId = (Integer) bundle.get("markId");
                    mMark = Storage.GetInstance().getMark(IDSAppEntry.getInstance().getActivityContext(), markId);
                }
            } catch (ClassCastException cce) {
                LogHelper.e(LogHelper._FUNC_(), Util.getStackTrackString(cce));
            }
            if (null != mMark) {
                if (null != mMarkMsgText)
                    mMarkMsgText.setText(mMark.getMessage());
                if (null != mMarkDateText) {
                    mMarkDateText.setText(MarkHelper.getMarkDateStr(mMark));
                }
                int cityId = mMark.getCityId(),
                        mallId = mMark.getMallId(),
                        floorId = mMark.getFloorId(),
                        shopId = mMark.getShopId();
                // Title choice: if mallId > 0 and the mall exists, a shopId > 0 gives the shop's
                // name when found, otherwise the mall's name. Example: mallId 3 with shopId 0 uses
                // the mall name. Every other case keeps the default.
                if (mallId > 0) {
                    Mall mall = Storage.GetInstance().getMall(this, cityId, mallId);
                    if (null != mall) {
                        if (shopId > 0) {
                            Shop shop = Storage.GetInstance().getShop(mall, floorId, shopId);
                            if (null != shop)
                                markName = shop.getNm();
                        } else
                            markName = mall.getNm();
                    }
                }
                // These paths load before onCreate's restore step, which overrides them after
                // recreation.
                mPicPaths = mMark.getPictures();
                refreshMarkPics();
                if (null != mMarkExpensesText)
                    mMarkExpensesText.setText(""+mMark.getExpenses());
                if (null != mMarkScore)
                    mMarkScore.set(mMark.getScore());
                mCurrMarkType = mMark.getType();
            }
        }
        // A null or empty name keeps the default title.
        if (null != mCenterText && null != markName && !markName.equals("")) {
            mCenterText.setText(markName);
        }
    }

    /**
     * Inflates one icon per MarkType and preselects the Mark's type. It splits the icons into
     * pages through getViews and keeps the page dots in step with the pager.
     */
    private void initViewPager() {
        mMarkIcons = new ArrayList<LinearLayout>();

        for (final MarkType markType : MarkType.values()) {
            LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.mark_type_icon, null);
            if (linearLayout == null)
                continue;
            final ImageView imageView = (ImageView)linearLayout.findViewById(R.id.mark_type_icon);
            final TextView textView = (TextView)linearLayout.findViewById(R.id.mark_type_name);
            imageView.setSelected(false);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every icon first, so after a tap exactly one icon shows as selected.
                    for (LinearLayout ll : mMarkIcons) {
                        ImageView iv = (ImageView) ll.findViewById(R.id.mark_type_icon);
                        iv.setSelected(false);
                    }
                    imageView.setSelected(true);
                    mCurrMarkType = markType.getValue();
                }
            });

            // Resources are found by name: for a type whose getName() is n, they are
            // mark_type_icon_n and mark_type_name_n; a missing resource gives id 0.
            imageView.setImageResource(getResources().getIdentifier(
                    "mark_type_icon_"+markType.getName(), "drawable", getPackageName()));
            textView.setText(getResources().getIdentifier(
                    "mark_type_name_"+markType.getName(), "string", getPackageName()));

            if (null != mMark && mMark.getType() == markType.getValue()) {
                imageView.setSelected(true);
                // If the Mark's type falls within the first page it keeps its place; otherwise it
                // is inserted at index 0 so it shows on the first page.
                if (mMarkIcons.size() < ICON_NUMBER_PER_GRID) {
                    mMarkIcons.add(linearLayout);
                }
                else {
                    mMarkIcons.add(0, linearLayout);
                }
            }
            else
                mMarkIcons.add(linearLayout);
        }

        // Rounds up: with 10 types and 8 per page, ceil(1.25) gives 2 pages.
        int viewNum = (int)Math.ceil((float)MARK_TYPE_NUMBER / ICON_NUMBER_PER_GRID);
        initViewPagerBottomPoints(viewNum);
        ViewPager viewPager = (ViewPager) findViewById(R.id.mark_type_view_pager);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getViews(viewNum));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (null == mViewPagerBottomPoints)
                    return;
                for (int i = 0; i < mViewPagerBottomPoints.getChildCount(); ++i) {
                    View view = mViewPagerBottomPoints.getChildAt(i);
                    if (null != view) {
                        // Only the dot at the new page index stays selected.
                        if (i == position)
                            view.setSelected(true);
                        else
                            view.setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Adds one dot per page and selects only the first, matching the pager's start at page 0.
     */
    private void initViewPagerBottomPoints(int viewNum) {
        mViewPagerBottomPoints = (LinearLayout) findViewById(R.id.points);
        if (mViewPagerBottomPoints != null) {
            for (int i = 0; i < viewNum; ++i) {
                ImageView view = new ImageView(this);
                view.setImageResource(R.drawable.view_pager_bottom_point);
                view.setPadding(10, 10, 10, 10);
                if (i == 0)
                    view.setSelected(true);
                else
                    view.setSelected(false);
                mViewPagerBottomPoints.addView(view);
            }
        }
    }

    /**
     * Page i holds icons from i*8 up to i*8+7, stopping at MARK_TYPE_NUMBER; with 10 types, page 1
     * holds icons 8 and 9.
     */
    private ArrayList<View> getViews(int viewNum) {
        ArrayList<View> viewArrayList = new ArrayList<>();
        for (int i = 0; i< viewNum; i++) {
            ArrayList<View> views = new ArrayList<>();
            for (int j = 0; j < ICON_NUMBER_PER_GRID; ++j) {
                int pos = i * ICON_NUMBER_PER_GRID + j;
                if (pos >= MARK_TYPE_NUMBER)
                    break;
                views.add(mMarkIcons.get(pos));
            }

            DisableMoveGridView gridView = new DisableMoveGridView(this);
            gridView.setNumColumns(4);
            gridView.setSelected(false);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GridViewAdapter adapter = new GridViewAdapter(views);
            gridView.setAdapter(adapter);
            viewArrayList.add(gridView);
        }

        return viewArrayList;
    }
}
