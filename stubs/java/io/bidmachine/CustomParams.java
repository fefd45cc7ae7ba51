// Stand-in for BidMachine's custom parameters of a placement (key/value pairs sent with its requests).
package io.bidmachine;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public CustomParams addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
