package bidding;

import com.common.common.utils.PriceFormatter;

import java.util.Map;

/**
 * Puts the floor on a remote bid request: the slot's "bid_floor" param when set, else the price
 * the platform is configured at.
 */
public class BidFloorUtil {
    public static void setBidFloor(Map<String, String> customParams, BidRequest request, double configPrice) {
        double floor = customParams == null ? configPrice : PriceFormatter.toDouble(customParams.get("bid_floor"), configPrice);
        if (floor > 0) {
            request.setBidFloor(floor).setBidFloorCur("USD");
        }
    }
}
