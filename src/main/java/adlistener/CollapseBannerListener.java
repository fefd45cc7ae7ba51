package adlistener;

/**
 * Told when the collapsible banner could not take the banner place, so the normal banner shows.
 */
public interface CollapseBannerListener {
    void onCollaspBannerResult();
}
