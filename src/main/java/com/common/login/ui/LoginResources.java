/*
 * Re-exports the app's generated R ids for the login screen under nested classes named layout, id
 * and drawable, so login code can write LoginResources.drawable.login_qq and the like without
 * naming the app's R class.
 */
package com.common.login.ui;

import com.wordpuzzle.chengyu.R;

/**
 * 登录界面用到的资源
 */
public final class LoginResources {

    public static final class layout {
        public static final int login_main_other_type_item = R.layout.login_main_other_type_item;
    }

    public static final class id {
        public static final int login_other_type_img = R.id.login_other_type_img;
    }

    public static final class drawable {
        public static final int login_wt = R.drawable.login_wt;
        public static final int login_qq = R.drawable.login_qq;
        public static final int login_fb = R.drawable.login_fb;
        public static final int login_line = R.drawable.login_line;
        public static final int login_google = R.drawable.login_google;
        public static final int login_google_game_service = R.drawable.login_google_game_service;
    }
}
