/*
 * Share contract: init, two app-share overloads with the second adding an int source, and an
 * invite.
 */
package com.common.route.share;

public interface ShareProvider {
    void init();

    void shareApp(int shareType, String title, String content, String imgPath, String[] args);

    void shareApp(int shareType, String title, String content, String imgPath, String[] args, int source);

    void shareInvite(String title, String url);
}
