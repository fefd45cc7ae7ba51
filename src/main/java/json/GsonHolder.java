/*
 * Shares one Gson instance; gson and GSON name the same object.
 */
package json;

import com.google.gson.Gson;

/**
 * 共用的 Gson
 */
public class GsonHolder {

    public static final Gson GSON = new Gson();

    public static final Gson gson = GSON;
}
