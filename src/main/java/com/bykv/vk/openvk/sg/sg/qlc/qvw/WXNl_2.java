/*
 * Declares a player contract with no behaviour of its own. Setters take the nested listener types,
 * and other methods take a Surface, SurfaceHolder, FileDescriptor, path, Ratio, a long and an int,
 * or boolean flags. Most are declared to throw Throwable. Every nested callback takes a WXNl_2 as
 * its first argument.
 */
package com.bykv.vk.openvk.sg.sg.qlc.qvw;

import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

import java.io.FileDescriptor;

import app.player.Ratio;

/**
 * Media player abstraction; the nested interfaces are its event callbacks.
 */
public interface WXNl_2 {
    void GUbRa(WXNl_3 listener);

    void JMIl(Ratio ratio) throws Throwable;

    void Jprh(Surface surface) throws Throwable;

    /**
     * Jprh_2 and JMIl_2 in these signatures resolve to the nested interfaces, which shadow any
     * top-level class of the same name, such as JMIl_2 in this package.
     */
    void WXNl(Jprh_2 listener);

    void cy() throws Throwable;

    int eh();

    void ek();

    int fi();

    void h(GUbRa listener);

    PlaybackParams ihh();

    long mbw() throws Throwable;

    void mdf() throws Throwable;

    void ntn(boolean enabled) throws Throwable;

    void oe(qFo_2 listener);

    void pf() throws Throwable;

    void pwAD(ntn_2 listener);

    void qFo(oe_2 listener);

    void qlc(boolean enabled) throws Throwable;

    void sg(long position, int mode) throws Throwable;

    void sg(SurfaceHolder holder) throws Throwable;

    void sg(qvw source);

    void sg(String path) throws Throwable;

    void sg(boolean enabled);

    void vj(boolean enabled) throws Throwable;

    void xgc() throws Throwable;

    void yByFR(JMIl_2 listener);

    void z(FileDescriptor fd) throws Throwable;

    long zf() throws Throwable;

    void zua() throws Throwable;

    /**
     * ntn_2 and WXNl_3 have the same shape: each takes two ints and returns a boolean.
     */
    interface ntn_2 {
        boolean qlc(WXNl_2 player, int what, int extra);
    }

    interface WXNl_3 {
        boolean sg(WXNl_2 player, int what, int extra);
    }

    interface qFo_2 {
        void sg(WXNl_2 player, int width, int height, int sarNum, int sarDen);
    }

    interface Jprh_2 {
        void qvw(WXNl_2 player);
    }

    interface oe_2 {
        void sg(WXNl_2 player, int percent);
    }

    interface GUbRa {
        void sg(WXNl_2 player);
    }

    interface JMIl_2 {
        void qlc(WXNl_2 player);
    }
}
