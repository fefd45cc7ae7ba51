/*
 * Holds one day's accumulated score and whether scoring already happened that day, mapped by Gson.
 */
package ad.cooldown;

import com.google.gson.annotations.SerializedName;

public class DailyScore {
    @SerializedName("day")
    public String day;          // 日期

    @SerializedName("score")
    public int score;           // 当日积分

    @SerializedName("hasScored")
    public boolean hasScored;   // 当天是否已经加过分
}
