/*
 * Gson-mapped shape of the ad_insert_diffuser parameter, also built by hand in CoolDownConfig as
 * the local default. Several JSON keys differ from the field names (installDay, action, cdTime),
 * so renaming a SerializedName value breaks parsing of the online data.
 */
package ad.cooldown;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiffuserConfig {
    @SerializedName("installDay")
    public List<InstallDayRule> installDays;

    @SerializedName("levelLimit")
    public int levelLimit;

    @SerializedName("decayRate")
    public double decayRate;

    /**
     * CoolDownConfig treats a null or empty list here as missing and substitutes its own list.
     */
    @SerializedName("action")
    public List<ActionScore> actions;

    @SerializedName("cdTime")
    public List<CdTimeRule> cdTimes;

    @SerializedName("completePlayCount")
    public int completePlayCount;

    @SerializedName("completePlayRate")
    public double completePlayRate;

    @SerializedName("diffUserRate")
    public double diffUserRate;

    public static class InstallDayRule {
        @SerializedName("day")
        public int day;

        @SerializedName("time")
        public int time;

        /**
         * The no-argument constructors give Gson a way to instantiate the rule types; the
         * two-argument forms serve the hand-built defaults.
         */
        public InstallDayRule() {}

        public InstallDayRule(int day, int time) {
            this.day = day;
            this.time = time;
        }
    }

    public static class ActionScore {
        @SerializedName("type")
        public int type;

        @SerializedName("score")
        public int score;

        public ActionScore() {}

        public ActionScore(int type, int score) {
            this.type = type;
            this.score = score;
        }
    }

    public static class CdTimeRule {
        @SerializedName("score")
        public int score;

        @SerializedName("time")
        public int time;

        public CdTimeRule() {}

        public CdTimeRule(int score, int time) {
            this.score = score;
            this.time = time;
        }
    }

}
