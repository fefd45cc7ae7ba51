/*
 * Singleton holding a list of event names parsed from one config string, used to answer whether an
 * action is in that list. setFilterFromConfig replaces the whole array in one volatile write, and
 * isFiltered reads the reference once, so each lookup sees either the old list or the new one.
 */
package app.ads.bridge;

import android.text.TextUtils;

import com.common.common.utils.DebugFlags;
import com.google.gson.JsonElement;

public class EventFilter {

    private volatile String[] eventFilter;

    private static EventFilter instance=new EventFilter();
    private EventFilter(){}

    public static EventFilter getInstance(){
        return instance ;
    }

    public boolean isFiltered(String action){
        String[] filters = eventFilter;
        if(filters==null||filters.length==0)return false;
        for (int i = 0; i < filters.length; i++) {
            if(action.equals(filters[i]))return true;
        }
        return false;
    }


    public void setFilterFromConfig(JsonElement jsonElement){
        DebugFlags.log("StatisticFilterFromConfig","eventFilter:"+jsonElement);
        if(jsonElement ==null){
            eventFilter=null;
        }else {
            String jsonFilter = jsonElement.getAsString();
            // Full-width commas become ASCII commas before splitting, so "a，b,c" yields a, b and
            // c.
            if (!TextUtils.isEmpty(jsonFilter))
                eventFilter=jsonFilter.replace("，","," ).split(",");
            else
                eventFilter=null;
        }
    }


}
