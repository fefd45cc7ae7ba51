package events;

/**
 * Names of the new-style ad events, by index: request, fill, show, click.
 */
public class AdEventNames {
    public static final String[] EVENTS = {"app_ad_request", "app_ad_fill", "app_ad_show", "app_ad_click"};
}
