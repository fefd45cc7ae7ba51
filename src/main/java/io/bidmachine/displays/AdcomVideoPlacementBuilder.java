/*
 * Builds the request description of a fullscreen video placement and turns the video part of a
 * response Ad into a media response. buildPlacementRequest describes a linear interstitial VAST
 * placement sized to the screen. It attaches header-bidding or placement-config data as packed
 * extensions. createMediaResponse wraps the markup of an ad that carries video. The skip flag
 * fixed at construction goes into every placement this builder creates.
 */
package io.bidmachine.displays;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.Any;
import com.explorestack.protobuf.Message;
import com.explorestack.protobuf.adcom.Ad;
import com.explorestack.protobuf.adcom.ApiFramework;
import com.explorestack.protobuf.adcom.Placement;
import com.explorestack.protobuf.adcom.PlacementPosition;
import com.explorestack.protobuf.adcom.SizeUnit;
import com.explorestack.protobuf.adcom.VideoCreativeType;
import com.explorestack.protobuf.adcom.VideoPlacementType;

import io.bidmachine.AdContentType;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdsType;
import io.bidmachine.Constants;
import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdUnit;
import io.bidmachine.NetworkConfig;
import io.bidmachine.core.MainThread2;
import io.bidmachine.protobuf.headerbidding.HeaderBiddingPlacement;
import io.bidmachine.unified.ShowModeManager;

import java.util.Collection;
import java.util.List;

public class AdcomVideoPlacementBuilder<UnifiedAdRequestParamsType extends ShowModeManager> extends BaseAdPlacementBuilder<UnifiedAdRequestParamsType> {

    /**
     * Set once in the constructor and copied into the skip field of each video placement built.
     */
    private final boolean skippable;

    public AdcomVideoPlacementBuilder(boolean skippable) {
        super(AdContentType.Video);
        this.skippable = skippable;
    }


    @Override
    public @Nullable
    io.bidmachine.models.MediaResponse createMediaResponse(@NonNull Ad ad) {
        // Ads without a video object yield null, so a non-video response produces no media
        // response here.
        if (!ad.hasVideo()) {
            return null;
        }

        // A response returned by getExistingResponse takes precedence; only when it is null is a
        // new one built from the ad, carrying the video markup as its adm.
        io.bidmachine.models.MediaResponse response = getExistingResponse(ad);
        if (response == null) {
            Ad.Video video = ad.getVideo();
            VideoAdmResponse adResponse = new AdmFromAdResponse(ad);
            adResponse.setAdm(video.getAdm());
            response = adResponse;
        }
        return response;
    }

    @Override
    public @NonNull
    Message.Builder buildPlacementRequest(
            @NonNull ContextProvider contextProvider,
            @NonNull UnifiedAdRequestParamsType adRequestParamsType,
            @NonNull AdsType adsType,
            @NonNull Collection<NetworkConfig> segmentNetworks,
            @NonNull List<NetworkAdUnit> networkAdUnits,
            @Nullable AdPlacementConfig placementConfig,
            int pid) throws Exception {

        // The size is sent in density-independent pixels and comes from getAdSize, which by
        // default returns the screen size.
        Size size = getAdSize(contextProvider, adRequestParamsType);
        // Declares a fullscreen linear interstitial that accepts VAST 2.0 and 3.0 inline and
        // wrapper creatives, bitrates from 56 to 4096 and durations from 5 to 30, with OMID 1.0 as
        // the only API framework.
        Placement.VideoPlacement.Builder videoPlacement = Placement.VideoPlacement.newBuilder()
                .addApi(ApiFramework.API_FRAMEWORK_OMID_1_0)
                .setSkip(skippable)
                .setUnit(SizeUnit.SIZE_UNIT_DIPS)
                .setPos(PlacementPosition.PLACEMENT_POSITION_FULLSCREEN)
                .setW(size.getWidth())
                .setH(size.getHeight())
                .addCtype(VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_2_0)
                .addCtype(VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_3_0)
                .addCtype(VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_WRAPPER_2_0)
                .addCtype(VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_WRAPPER_3_0)
                .addAllMime(Constants.VIDEO_MIME_TYPES)
                .setMinbitr(56)
                .setMaxbitr(4096)
                .setMindur(5)
                .setMaxdur(30)
                .setPtype(VideoPlacementType.VIDEO_PLACEMENT_TYPE_INTERSTITIAL)
                .setLinearValue(1);

        HeaderBiddingPlacement.Builder headerBiddingBuilder = buildHeaderBiddingPlacement(
                contextProvider,
                adRequestParamsType,
                adsType,
                segmentNetworks,
                networkAdUnits,
                pid
        );
        // There are three outcomes: with no config but a header-bidding builder, the bare
        // header-bidding placement is packed; with a config, the config placement is packed and is
        // given the header-bidding builder even when that is null; with neither, no extension is
        // added.
        if (placementConfig == null && headerBiddingBuilder != null) {
            videoPlacement.addExtProto(Any.pack(headerBiddingBuilder.build()));
        } else if (placementConfig != null) {
            videoPlacement.addExtProto(Any.pack(buildConfigPlacement(placementConfig, headerBiddingBuilder)));
        }

        return videoPlacement;
    }

    /**
     * Ignores the request params and always uses the screen size of the context; as a public
     * method, a subclass can override it to size the placement differently.
     */
    public Size getAdSize(@NonNull ContextProvider contextProvider, @NonNull UnifiedAdRequestParamsType adRequestParamsType) {
        return MainThread2.getScreenSize(contextProvider.getContext());
    }
}
