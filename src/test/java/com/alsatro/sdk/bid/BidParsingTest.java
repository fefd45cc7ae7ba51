/*
 * Checks how bids are taken from an ad-server answer, with no network involved. handle feeds raw
 * bytes to a bare BaseAd2 whose callback records either the bid list or an InnerError, so the
 * first element of the result is the outcome. The other tests call MultiCreativeHelper and
 * BidResponseUtils directly on hand-built bids. They check which price a VAST offer carries, and
 * how the markup picks the format and the expiry.
 */
package com.alsatro.sdk.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.adlistener.BidLoadListener;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.utils.MultiCreativeHelper;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How an ad-server answer becomes bids: the first seat's bids or an error, VAST or image, expiry in ms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BidParsingTest {
    /**
     * Builds a bid with id "b" and price 1.5; exp is in seconds, as the 30 to 30_000 ms check
     * below shows.
     */
    private static AdData.BidResponse.SeatBid.Bid bid(String adm, int exp) {
        return AdData.BidResponse.SeatBid.Bid.newBuilder().setId("b").setAdm(adm).setExp(exp).setPrice(1.5).build();
    }

    private static List<Object> handle(byte[] data) {
        List<Object> results = new ArrayList<>();
        // Only callback and handleResponse are used, so an empty anonymous subclass is enough.
        BaseAd2 ad = new BaseAd2(RuntimeEnvironment.getApplication()) { };
        ad.callback = new BidLoadListener() {
            @Override public void onBidsReceived(List<AdData.BidResponse.SeatBid.Bid> bids) { results.add(bids); }
            @Override public void onError(InnerError error) { results.add(error); }
        };
        // The results are read right after this call returns, so the callback has to fire within
        // handleResponse.
        ad.handleResponse(data);
        return results;
    }

    @Test
    public void responseGivesTheFirstSeatsBidsOrAnError() {
        AdData.BidResponse response = AdData.BidResponse.newBuilder()
                .addSeatbid(AdData.BidResponse.SeatBid.newBuilder().addBid(bid("<div/>", 60)).addBid(bid("<div/>", 60)))
                .addSeatbid(AdData.BidResponse.SeatBid.newBuilder().addBid(bid("<div/>", 60)))
                .build();
        // Two seats holding two bids and one bid give 2, so only the first seat's bids are passed
        // on.
        assertEquals(2, ((List<?>) handle(response.toByteArray()).get(0)).size());

        // A response with a bid id but no seats ends as an error.
        assertTrue(handle(AdData.BidResponse.newBuilder().setBidid("x").build().toByteArray()).get(0) instanceof InnerError);
        // A seat with no bids also ends as an error, not as an empty list.
        assertTrue(handle(AdData.BidResponse.newBuilder().addSeatbid(AdData.BidResponse.SeatBid.newBuilder()).build().toByteArray()).get(0) instanceof InnerError);
        // Bytes that don't parse as a BidResponse, and null, both end as an InnerError and not as
        // an exception.
        assertTrue(handle(new byte[]{(byte) 0xff, 1, 2}).get(0) instanceof InnerError);
        assertTrue(handle(null).get(0) instanceof InnerError);
    }

    @Test
    public void videoOfferTakesThePriceOfItsOwnBid() {
        String vast = "<VAST version=\"3.0\"><Ad id=\"v\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\"><![CDATA[https://cdn.example/v.mp4]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The image bid comes first at 1.5 and the VAST bid second at 2.5. The expected 2.5 proves
        // the price comes from the bid holding the VAST, not from the first bid.
        List<AdData.BidResponse.SeatBid.Bid> bids = Arrays.asList(bid("<img src=a>", 30), bid(vast, 30).toBuilder().setPrice(2.5).build());
        MultiCreativeMaterial material = MultiCreativeHelper.parseMultiOfferFromInLineList(null, MultiCreativeHelper.extractInLinesFromBids(bids), bids);
        assertEquals(2.5, material.getFirstPrice(), 0);
    }

    @Test
    public void selectedBidIsVideoForVastMarkupWithExpiryInMillis() {
        // Markup with a vast element is VIDEO, and exp 30 becomes 30_000 ms.
        BidResponseUtils.SelectedBid video = BidResponseUtils.selectBid(Collections.singletonList(bid("<?xml?><vast version=\"3.0\"/>", 30)));
        assertEquals(BidResponseUtils.AdFormat.VIDEO, video.getAdFormat());
        assertEquals(30_000, video.getExpiryMillis());
        // Other markup is IMAGE, and an empty list selects nothing, giving null.
        assertEquals(BidResponseUtils.AdFormat.IMAGE, BidResponseUtils.selectBid(Collections.singletonList(bid("<img src=a>", 30))).getAdFormat());
        assertNull(BidResponseUtils.selectBid(Collections.emptyList()));
    }
}
