/*
 * Mutable record of one served ad. It holds the slot the ad belongs to and the platform, upstream
 * platform, group and pool it came from, plus bidding mode, code id and reserved strings. All
 * fields are public with defaults, and no method here changes them.
 */
package lorveno;

public class AdzInfo {
    public String adzId = "";
    public int adzType = -1;
    public int adzUnionType = 0;
    public String adzCode = "";
    public String timesLimit = "0,0,0,0";
    public int platformId = 0;//--------当前获得的渠道Id
    public int adzPlat = 0;//---------当前获得的广告的所属渠道
    public int pPlatId = 0;//-------当前获得广告的所属渠道上游的渠道
    public int playinters = 0;
    public int bidding = 0;        //0=不接入bidding 1=接入bidding 2=接入预竞价
    public String virId = "";   //广告的代码位
    public int setId = 0;
    public int flowGroupId = 0;//--------当前获得的渠道 组Id
    public int rotaId = 0;        //------当前获得的渠道 渠道池Id

    public String adzReserved = "";   //广告预留字段
    public String setReserved = "";   //分层预留字段
    public String flowGroupReserved = "";   //场景预留字段
    public String rotaReserved = "";   //轮播预留字段

    public int showTimeOut = 2;
    public String apiCreativeId = "";
    public boolean canOnlineInstall = false;
    @Override
    public String toString() {
        // Prints only seven fields; bidding, setId, rotaId and the reserved strings, among others,
        // are left out.
        return String.format("adzId=%s, adzType=%s, adzUnionType=%s, platformId=%s, pPlatId=%s, playinters=%s, virId=%s",
                adzId, adzType, adzUnionType, platformId, pPlatId, playinters, virId);
    }
}
