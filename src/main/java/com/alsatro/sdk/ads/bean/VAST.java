/*
 * Models a parsed VAST ad response as a tree of plain mutable beans. A VAST root holds one Ad,
 * which can carry an InLine ad or a Wrapper; an InLine holds Creatives, and each Creative holds a
 * Linear video part and CompanionAds. A Linear groups its TrackingEvents, VideoClicks and
 * MediaFiles, while a Companion carries its own, separate TrackingEvents type. Everything is
 * filled through setters and no method validates or converts values, so numbers such as duration,
 * width, height and bitrate stay strings. Each toString concatenates its fields and calls the
 * children's toString, giving one nested, multi-line dump of the whole tree.
 */
package com.alsatro.sdk.ads.bean;

import com.alsatro.sdk.omsdk.VerificationParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：广告响应VAST bean类
 */
public class VAST {
    /**
     * Holds the version text as given; nothing in this class checks or parses it.
     */
    private String VASTVersion;
    /**
     * Only a single Ad is kept per response; calling setAd again replaces the earlier one.
     */
    private Ad ad;

    public Ad getAd() {
        return ad;
    }

    public String getVASTVersion() {
        return VASTVersion;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setVASTVersion(String VASTVersion) {
        this.VASTVersion = VASTVersion;
    }

    @Override
    public String toString() {
        // The ad is printed through its own toString, so a full response prints as one nested
        // block; a null ad prints as the text null.
        return "VAST{\n" +
                "version='" + VASTVersion + '\'' +
                ", \nAd=" + ad +
                '}';
    }

    /**
     * An Ad keeps both an InLine field and a Wrapper field, and nothing here stops both, or
     * neither, from being set, so readers must check which one is non-null before use.
     */
    public static class Ad {
        private String id;
        private InLine inLine;
        private Wrapper wrapper;

        public String getId() {
            return id;
        }

        public InLine getInLine() {
            return inLine;
        }

        public Wrapper getWrapper() {
            return wrapper;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInLine(InLine inLine) {
            this.inLine = inLine;
        }

        public void setWrapper(Wrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public String toString() {
            return "Ad{\n" +
                    "id='" + id + '\'' +
                    ", \nInLine=" + inLine +
                    ", \nWrapper=" + wrapper +
                    '}';
        }

        public static class InLine {
            private String adSystem;
            private String adTitle;
            /**
             * Starts as an empty list and has no setter, so impressions only arrive through
             * addImpression or by changing the list that getImpList returns.
             */
            private List<String> impList = new ArrayList<>();
            private Creatives creatives;
            private String description;
            /**
             * Stored by reference; this class only reads it back and prints it.
             */
            private VerificationParams params;

            /**
             * Appends without removing duplicates or rejecting null, so the same URL added twice
             * appears twice; the null check recreates the list if it is ever null.
             */
            public void addImpression(String url) {
                if (impList == null) {
                    impList = new ArrayList<>();
                }
                impList.add(url);
            }

            public String getAdSystem() {
                return adSystem;
            }

            public String getAdTitle() {
                return adTitle;
            }

            public Creatives getCreatives() {
                return creatives;
            }

            public String getDescription() {
                return description;
            }

            /**
             * Never returns null and returns the live list, not a copy, so changes made by a
             * caller show up in this InLine and in its toString output.
             */
            public List<String> getImpList() {
                if (impList == null) {
                    impList = new ArrayList<>();
                }
                return impList;
            }

            public VerificationParams getParams() {
                return params;
            }

            public void setAdSystem(String adSystem) {
                this.adSystem = adSystem;
            }

            public void setAdTitle(String adTitle) {
                this.adTitle = adTitle;
            }

            public void setCreatives(Creatives creatives) {
                this.creatives = creatives;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setParams(VerificationParams params) {
                this.params = params;
            }

            @Override
            public String toString() {
                // Params are printed through their own toString inside single quotes, and the
                // trailing newline separates this block from the Wrapper part of the Ad dump.
                return "InLine{\n" +
                        "AdSystem='" + adSystem + '\'' +
                        ", \nAdTitle='" + adTitle + '\'' +
                        ", \nImpressionList=" + impList +
                        ", \nCreatives=" + creatives +
                        ", \nDescription='" + description + '\'' +
                        ", \nOMParams='" + params + '\'' +
                        '}' + "\n";
            }

            /**
             * Wraps the creative list, which starts null, so getCreativeList returns null until
             * setCreativeList runs and callers must check before iterating.
             */
            public static class Creatives {
                private List<Creative> creativeList;

                public List<Creative> getCreativeList() {
                    return creativeList;
                }

                public void setCreativeList(List<Creative> creativeList) {
                    this.creativeList = creativeList;
                }

                @Override
                public String toString() {
                    return "Creatives{" +
                            "CreativeList=" + creativeList +
                            '}';
                }

                /**
                 * One creative: an id, a sequence kept as text and never parsed here, a Linear
                 * part and CompanionAds; either part may be null when the source had none.
                 */
                public static class Creative {
                    private String id;
                    private String sequence;
                    private Linear linear;
                    private CompanionAds companionAds;

                    public CompanionAds getCompanionAds() {
                        return companionAds;
                    }

                    public String getId() {
                        return id;
                    }

                    public Linear getLinear() {
                        return linear;
                    }

                    public String getSequence() {
                        return sequence;
                    }

                    public void setCompanionAds(CompanionAds companionAds) {
                        this.companionAds = companionAds;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public void setLinear(Linear linear) {
                        this.linear = linear;
                    }

                    public void setSequence(String sequence) {
                        this.sequence = sequence;
                    }

                    @Override
                    public String toString() {
                        // The leading blank lines set each creative apart when the whole creative
                        // list is printed.
                        return "\n\nCreative{\n" +
                                "id='" + id + '\'' +
                                ", \nsequence='" + sequence + '\'' +
                                ", \nLinear=" + linear +
                                ", \nCompanionAds=" + companionAds +
                                '}';
                    }

                    /**
                     * Linear video part; duration is the raw string and is not converted to a
                     * number here, so any caller needing a number must parse it itself.
                     */
                    public static class Linear {
                        private String duration;
                        private TrackingEvents trackingEvents;
                        private VideoClicks videoClicks;
                        private MediaFiles mediaFiles;

                        public String getDuration() {
                            return duration;
                        }

                        public MediaFiles getMediaFiles() {
                            return mediaFiles;
                        }

                        public TrackingEvents getTrackingEvents() {
                            return trackingEvents;
                        }

                        public VideoClicks getVideoClicks() {
                            return videoClicks;
                        }

                        public void setDuration(String duration) {
                            this.duration = duration;
                        }

                        public void setMediaFiles(MediaFiles mediaFiles) {
                            this.mediaFiles = mediaFiles;
                        }

                        public void setTrackingEvents(TrackingEvents trackingEvents) {
                            this.trackingEvents = trackingEvents;
                        }

                        public void setVideoClicks(VideoClicks videoClicks) {
                            this.videoClicks = videoClicks;
                        }

                        @Override
                        public String toString() {
                            return "Linear{\n" +
                                    "Duration=" + duration +
                                    ", \nTrackingEvents=" + trackingEvents +
                                    ", \nVideoClicks=" + videoClicks +
                                    ", \nMediaFiles=" + mediaFiles +
                                    '}';
                        }

                        /**
                         * Container for the Linear tracking entries; unlike the Companion
                         * container, its list starts null, so getTrackingList can return null.
                         */
                        public static class TrackingEvents {
                            private List<Tracking> trackingList;

                            public List<Tracking> getTrackingList() {
                                return trackingList;
                            }

                            public void setTrackingList(List<Tracking> trackingList) {
                                this.trackingList = trackingList;
                            }

                            @Override
                            public String toString() {
                                return "TrackingEvents{\n" +
                                        "TrackingList=" + trackingList +
                                        '}';
                            }

                            /**
                             * Event name and URL pair kept as raw strings. This type is distinct
                             * from Companion.TrackingEvents.Tracking even though the fields match,
                             * so a list of one cannot be assigned to a field typed for the other;
                             * MultiCreativeMaterial's tracking lists use this one.
                             */
                            public static class Tracking {
                                private String event;
                                private String url;

                                public String getEvent() {
                                    return event;
                                }

                                public String getUrl() {
                                    return url;
                                }

                                public void setEvent(String event) {
                                    this.event = event;
                                }

                                public void setUrl(String url) {
                                    this.url = url;
                                }

                                @Override
                                public String toString() {
                                    return "\nTracking{" + "event='" + event + '\'' + ", url='" + url + '\'' + "}";
                                }
                            }
                        }

                        /**
                         * Click-through target plus click tracking entries; the list starts null
                         * and is stored and returned by reference.
                         */
                        public static class VideoClicks {
                            private String clickThrough;
                            private List<ClickTracking> clickTrackingList;

                            public String getClickThrough() {
                                return clickThrough;
                            }

                            public List<ClickTracking> getClickTrackingList() {
                                return clickTrackingList;
                            }

                            public void setClickThrough(String clickThrough) {
                                this.clickThrough = clickThrough;
                            }

                            public void setClickTrackingList(List<ClickTracking> clickTrackingList) {
                                this.clickTrackingList = clickTrackingList;
                            }

                            @Override
                            public String toString() {
                                return "VideoClicks{\n" +
                                        "ClickThrough='" + clickThrough + '\'' +
                                        ", \nClickTrackingList=" + clickTrackingList +
                                        '}';
                            }

                            /**
                             * Holds only a URL string, with no event name, unlike the tracking
                             * entries.
                             */
                            public static class ClickTracking {
                                private String url;

                                public String getUrl() {
                                    return url;
                                }

                                public void setUrl(String url) {
                                    this.url = url;
                                }

                                @Override
                                public String toString() {
                                    return "\nClickTracking{" + "url='" + url + '\'' + "}";
                                }
                            }
                        }

                        /**
                         * The media file list starts null; nothing here picks a file, so choosing
                         * one by type, size or bitrate is left to whoever reads the list.
                         */
                        public static class MediaFiles {
                            private List<MediaFile> mediaFileList;

                            public List<MediaFile> getMediaFileList() {
                                return mediaFileList;
                            }

                            public void setMediaFileList(List<MediaFile> mediaFileList) {
                                this.mediaFileList = mediaFileList;
                            }

                            @Override
                            public String toString() {
                                return "MediaFiles{\n" +
                                        "MediaFileList=" + mediaFileList +
                                        '}';
                            }

                            /**
                             * Every attribute is a string, including the size, the bitrate and the
                             * scalable and aspect-ratio flags, so comparisons need explicit
                             * parsing; compared as text, "1080" sorts before "720".
                             */
                            public static class MediaFile {
                                private String height;
                                private String width;
                                private String type;
                                private String bitrate;
                                private String delivery;
                                private String scalable;
                                private String maintainAspectRatio;
                                /**
                                 * Kept exactly as given, with no trimming and no URL check.
                                 */
                                private String videoUrl;

                                public String getBitrate() {
                                    return bitrate;
                                }

                                public String getDelivery() {
                                    return delivery;
                                }

                                public String getHeight() {
                                    return height;
                                }

                                public String getMaintainAspectRatio() {
                                    return maintainAspectRatio;
                                }

                                public String getScalable() {
                                    return scalable;
                                }

                                public String getType() {
                                    return type;
                                }

                                public String getVideoUrl() {
                                    return videoUrl;
                                }

                                public String getWidth() {
                                    return width;
                                }

                                public void setBitrate(String bitrate) {
                                    this.bitrate = bitrate;
                                }

                                public void setDelivery(String delivery) {
                                    this.delivery = delivery;
                                }

                                public void setHeight(String height) {
                                    this.height = height;
                                }

                                public void setMaintainAspectRatio(String maintainAspectRatio) {
                                    this.maintainAspectRatio = maintainAspectRatio;
                                }

                                public void setScalable(String scalable) {
                                    this.scalable = scalable;
                                }

                                public void setType(String type) {
                                    this.type = type;
                                }

                                public void setVideoUrl(String videoUrl) {
                                    this.videoUrl = videoUrl;
                                }

                                public void setWidth(String width) {
                                    this.width = width;
                                }

                                @Override
                                public String toString() {
                                    return "\nMediaFile{\n" +
                                            "height='" + height + '\'' +
                                            ", width='" + width + '\'' +
                                            ", \ntype='" + type + '\'' +
                                            ", \nbitrate='" + bitrate + '\'' +
                                            ", \ndelivery='" + delivery + '\'' +
                                            ", \nscalable='" + scalable + '\'' +
                                            ", \nmaintainAspectRatio='" + maintainAspectRatio + '\'' +
                                            ", \nvideoUrl='" + videoUrl + '\'' +
                                            '}' + "\n";
                                }
                            }
                        }
                    }

                    /**
                     * Holds a single Companion rather than a list, so setting a second companion
                     * replaces the first.
                     */
                    public static class CompanionAds {
                        private Companion companion;

                        public Companion getCompanion() {
                            return companion;
                        }

                        public void setCompanion(Companion companion) {
                            this.companion = companion;
                        }

                        @Override
                        public String toString() {
                            return "CompanionAds{\n" +
                                    "companion=" + companion +
                                    '}';
                        }

                        /**
                         * End-card data: width and height as strings, a creative type, a static or
                         * HTML resource, a click tracking string and its own tracking events.
                         * Nothing requires exactly one of the two resources to be set.
                         */
                        public static class Companion {
                            private String width;
                            private String height;
                            private String creativeType;
                            private String staticResource;
                            private String htmlResource;
                            /**
                             * A single string, unlike the list of click tracking entries in
                             * Linear's VideoClicks.
                             */
                            private String companionClickTracking;
                            private TrackingEvents trackingEvents;

                            public String getCompanionClickTracking() {
                                return companionClickTracking;
                            }

                            public String getCreativeType() {
                                return creativeType;
                            }

                            public String getHeight() {
                                return height;
                            }

                            public String getHtmlResource() {
                                return htmlResource;
                            }

                            public String getStaticResource() {
                                return staticResource;
                            }

                            public TrackingEvents getTrackingEvents() {
                                return trackingEvents;
                            }

                            public String getWidth() {
                                return width;
                            }

                            public void setCompanionClickTracking(String companionClickTracking) {
                                this.companionClickTracking = companionClickTracking;
                            }

                            public void setCreativeType(String creativeType) {
                                this.creativeType = creativeType;
                            }

                            public void setHeight(String height) {
                                this.height = height;
                            }

                            public void setHtmlResource(String htmlResource) {
                                this.htmlResource = htmlResource;
                            }

                            public void setStaticResource(String staticResource) {
                                this.staticResource = staticResource;
                            }

                            public void setTrackingEvents(TrackingEvents trackingEvents) {
                                this.trackingEvents = trackingEvents;
                            }

                            public void setWidth(String width) {
                                this.width = width;
                            }

                            @Override
                            public String toString() {
                                return "Companion{\n" +
                                        "width='" + width + '\'' +
                                        ", height='" + height + '\'' +
                                        ", \ncreativeType='" + creativeType + '\'' +
                                        ", \nStaticResource='" + staticResource + '\'' +
                                        ", \nHtmlResource='" + htmlResource + '\'' +
                                        ", \nCompanionClickThrough='" + companionClickTracking + '\'' +
                                        ", \nTrackingEvents=" + trackingEvents +
                                        '}';
                            }

                            /**
                             * The Companion tracking list starts as an empty ArrayList, so
                             * getTrackingList returns an empty list rather than null until
                             * setTrackingList stores something else, which may itself be null.
                             */
                            public static class TrackingEvents {
                                private List<Tracking> trackingList = new ArrayList<>();

                                public List<Tracking> getTrackingList() {
                                    return trackingList;
                                }

                                public void setTrackingList(List<Tracking> trackingList) {
                                    this.trackingList = trackingList;
                                }

                                @Override
                                public String toString() {
                                    return "TrackingEvents{\n" +
                                            "TrackingList=" + trackingList +
                                            '}';
                                }

                                /**
                                 * Same event and URL shape as the Linear tracking type but a
                                 * separate class, used only in Companion tracking lists.
                                 */
                                public static class Tracking {
                                    private String event;
                                    private String url;

                                    public String getEvent() {
                                        return event;
                                    }

                                    public String getUrl() {
                                        return url;
                                    }

                                    public void setEvent(String event) {
                                        this.event = event;
                                    }

                                    public void setUrl(String url) {
                                        this.url = url;
                                    }

                                    @Override
                                    public String toString() {
                                        return "\nTracking{" + "event='" + event + '\'' + ", url='" + url + '\'' + "}";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Wrapper ad: in place of creatives it carries the ad tag URI string plus lists of
         * impression and error URLs. Nothing here fetches or follows the URI.
         */
        public static class Wrapper {
            private String adSystem;
            private String vastAdTagURI;
            /**
             * Both lists start empty and have no setters, so they only grow through the add
             * methods or through the live lists the getters return.
             */
            private List<String> impList = new ArrayList<>();
            private List<String> errorList = new ArrayList<>();

            /**
             * Appends without dedup; adding the same error URL twice gives a list of size 2. A
             * null list is recreated before the append.
             */
            public void addError(String error) {
                if (errorList == null) {
                    errorList = new ArrayList<>();
                }
                errorList.add(error);
            }

            public void addImpression(String url) {
                if (impList == null) {
                    impList = new ArrayList<>();
                }
                impList.add(url);
            }

            public String getAdSystem() {
                return adSystem;
            }

            /**
             * Never returns null, and returns the live list, so changes made by a caller persist
             * in this Wrapper.
             */
            public List<String> getErrorList() {
                if (errorList == null) {
                    errorList = new ArrayList<>();
                }
                return errorList;
            }

            public List<String> getImpList() {
                if (impList == null) {
                    impList = new ArrayList<>();
                }
                return impList;
            }

            public String getVastAdTagURI() {
                return vastAdTagURI;
            }

            public void setAdSystem(String adSystem) {
                this.adSystem = adSystem;
            }

            public void setVastAdTagURI(String vastAdTagURI) {
                this.vastAdTagURI = vastAdTagURI;
            }

            @Override
            public String toString() {
                // Lists print through ArrayList's toString, e.g. [a, b], and an empty list prints
                // as [].
                return "Wrapper{\n" +
                        "AdSystem='" + adSystem + '\'' +
                        ", \nVASTAdTagURI='" + vastAdTagURI + '\'' +
                        ", \nImpressionList=" + impList +
                        ", \nErrorList=" + errorList +
                        '}';
            }
        }
    }
}
