/*
 * Formats saved marks for display, lists the stored marks, hands out local mark ids and builds
 * Mark objects. Names and lists come from the Storage singleton, where a mark's city, mall, floor
 * and shop ids are looked up in turn. genLocalId keeps a counter in shared preferences under a
 * static lock and returns it negated, so ids made on the device stay below zero. Builder either
 * fills a fresh Mark with defaults or wraps a given one and sets fields on it in place.
 */
package com.renronor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renronor.data.android.DBParam;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.Mark;
import com.renronor.model.Point2D;
import com.renronor.model.Shop;
import com.renronor.util.SetConverter;
import com.renronor.util.android.Storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MarkHelper {
    private static final String PREF_HOST = "www.indoorstar.com";

    public static final String MARK_UPDATE_IDENTIFIER = "com.renronor.mark_update";

    /**
     * Year, month and day with Chinese unit characters, then the time as 24-hour hours and
     * minutes.
     */
    private static final SimpleDateFormat sDateFmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public static String getMarkNameStr(Context ctx, Mark mark)
    {
        // The date string is the fallback and is kept when the mall is not in storage; a null mark
        // gives null. Each later part is appended only if the level above it was found, so mall A,
        // floor F1 and shop S give "A-F1-S", and a missing floor gives just "A".
        String strName = getMarkDateStr(mark);
        if(ctx != null && mark != null){
            Mall mall = Storage.GetInstance().getMall(ctx, mark.getCityId(), mark.getMallId());
            if(mall != null){
                strName = mall.getNm();
                Floor floor = Storage.GetInstance().getFloor(ctx, mark.getCityId(), mark.getMallId(), mark.getFloorId());
                if(floor != null){
                    strName += ("-" + floor.getNm());
                    Shop shop = Storage.GetInstance().getShop(mall, mark.getFloorId(), mark.getShopId());
                    if(shop != null){
                        strName += ("-" + shop.getNm());
                    }
                }
            }
        }
        return strName;
    }

    public static String getMarkDateStr(Mark mark)
    {
        return mark != null ? sDateFmt.format(mark.getMarkDate()) : null;
    }

    public static List<Mark> getMarkList(Context ctx)
    {
        // Stays null, not an empty list, when the context is null or storage holds no marks, so
        // callers must check for null.
        List<Mark> lstMarks = null;
        if(ctx != null){
            HashMap<Integer, Mark> markMap = Storage.GetInstance().getMarks(ctx);
            if(markMap != null && markMap.size() > 0){
                lstMarks = new SetConverter<Integer, Mark>(){
                    protected Integer getKey(final Mark mark)
                    {
                        // Tells the converter that the map key of each mark is its own id.
                        return mark.getId();
                    }
                }.hashMapToList(markMap);
            }
        }
        return lstMarks;
    }

    private static final Object sMarkSyncObj = new Object();
    public static int genLocalId(final Context context)
    {
        if(context != null){
            // The static lock makes the read, increment and write one step for every caller in the
            // process, so two threads never receive the same id.
            synchronized (sMarkSyncObj){
                SharedPreferences settings = context.getSharedPreferences(PREF_HOST, Context.MODE_PRIVATE);
                if(settings != null){
                    // With nothing stored the counter starts at 1, so the first call stores 2 and
                    // returns -2 and the next returns -3. commit writes synchronously before the
                    // method returns. -1 is returned only when there is no context or no
                    // preferences object.
                    int topId = settings.getInt(DBParam.MARK_LOCAL_ID, 1);
                    topId++;
                    settings.edit().putInt(DBParam.MARK_LOCAL_ID, topId).commit();
                    return -topId;
                }
            }
        }
        return -1;
    }

    public static class Builder {
        private Mark mark;

        private void newMark()
        {
            // Defaults are id -1 and type -1, score 4, all other ids and coordinates 0, no message
            // or pictures, and the current time as the mark date.
            mark = new Mark();
            mark.setId(-1);
            mark.setUserId(0);
            mark.setFloorId(0);
            mark.setX(0);
            mark.setY(0);
            mark.setCityId(0);
            mark.setMallId(0);
            mark.setShopId(0);
            mark.setMessage(null);
            mark.setScore(4);
            mark.setExpenses(0);
            mark.setPictures(null);
            mark.setType(-1);
            mark.setMarkDate(System.currentTimeMillis());
        }

        public Builder()
        {
            this.newMark();
        }

        public Builder(Mark mark)
        {
            if(mark == null){
                newMark();
            }else{
                // The given mark is used directly, so every setter below changes the caller's
                // object and build returns that same instance.
                this.mark = mark;
            }
        }


        public Mark build()
        {
            return this.mark;
        }

        public Builder setCityId(int cityId)
        {
            mark.setCityId(cityId);
            return this;
        }

        public Builder setMallId(int mallId)
        {
            mark.setMallId(mallId);
            return this;
        }

        public Builder setShopId(int shopId)
        {
            mark.setShopId(shopId);
            return this;
        }

        public Builder setMessage(String msg)
        {
            mark.setMessage(msg);
            return this;
        }

        public Builder setType(int type)
        {
            mark.setType(type);
            return this;
        }

        public Builder setScore(int score)
        {
            mark.setScore(score);
            return this;
        }

        public Builder setExpenses(float expenses)
        {
            mark.setExpenses(expenses);
            return this;
        }

        public Builder setPictures(String pictures[])
        {
            mark.setPictures(pictures);
            return this;
        }

        public Builder setMarkDate(Date date)
        {
            // date must not be null, since its time in milliseconds is read here.
            mark.setMarkDate(date.getTime());
            return this;
        }

        public Builder setPoint2D(Point2D point2D)
        {
            mark.setPoint2D(point2D);
            return this;
        }

        public Builder setPoint2DX(float x)
        {
            mark.setX(x);
            return this;
        }

        public Builder setPoint2DY(float y)
        {
            mark.setY(y);
            return this;
        }

        public Builder setFloorId(int floorId)
        {
            mark.setFloorId(floorId);
            return this;
        }
    }
}
