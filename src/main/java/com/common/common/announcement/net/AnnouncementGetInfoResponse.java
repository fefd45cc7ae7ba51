/*
 * Model with getters only for the announcement reply. Nested data sits at data, then
 * announcementInfoDTO, then announcementImgDTO, and any level may be null when it is not set, so
 * readers need null checks at each step. Numeric fields left unset read as 0. toString writes the
 * whole object as JSON with a new Gson instance, using the field names as keys.
 */
package com.common.common.announcement.net;

import com.google.gson.Gson;

/**
 * 公告接口的应答：code、msg 与公告内容
 */
public class AnnouncementGetInfoResponse {
    private String code;
    private String msg;
    private Data data;

    /**
     * code is a String, so compare it with equals rather than as a number.
     */
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Data {
        private AnnouncementInfoDTO announcementInfoDTO;

        public AnnouncementInfoDTO getAnnouncementInfoDTO() {
            return announcementInfoDTO;
        }
    }

    public static class AnnouncementInfoDTO {
        private int id;
        /** 1 纯文字，2 带图片 */
        private int announcementType;
        /** 1 每次都弹，2 只弹一次，3 每天一次 */
        private int announcementFrequencyType;
        /** 1 停服公告 */
        private int closeType;
        private String title;
        private String content;
        private AnnouncementImgDTO announcementImgDTO;

        public int getId() {
            return id;
        }

        public int getAnnouncementType() {
            return announcementType;
        }

        public int getAnnouncementFrequencyType() {
            return announcementFrequencyType;
        }

        public int getCloseType() {
            return closeType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public AnnouncementImgDTO getAnnouncementImgDTO() {
            return announcementImgDTO;
        }
    }

    public static class AnnouncementImgDTO {
        /**
         * Both orientations carry their own picture string, and either may be null when the reply
         * leaves it out.
         */
        private String verticalScreenPicture;
        private String horizontalScreenPicture;

        public String getVerticalScreenPicture() {
            return verticalScreenPicture;
        }

        public String getHorizontalScreenPicture() {
            return horizontalScreenPicture;
        }
    }
}
