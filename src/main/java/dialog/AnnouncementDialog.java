/*
 * Base announcement dialog: bind builds the view at creation and again on refreshLayout, while
 * show and close report to Announcements, close passing the announcement's close type.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.common.common.announcement.net.AnnouncementGetInfoResponse;

import app.announce.Announcements;

/**
 * 公告弹窗：展示时与关闭时上报，配置变化（横竖屏）时重新布局
 */
public abstract class AnnouncementDialog extends Dialog {
    /**
     * Must be set before close runs, since close reads the close type from it.
     */
    protected AnnouncementGetInfoResponse data;

    public AnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setData(AnnouncementGetInfoResponse data) {
        this.data = data;
    }

    public void refreshLayout(Context context) {
        bind();
    }

    /** 设置布局并填入公告内容 */
    protected abstract void bind();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the back key cannot dismiss it without going through close.
        setCancelable(false);
        bind();
    }

    @Override
    public void show() {
        super.show();
        Announcements.showAnnouncement();
    }

    protected void close() {
        Announcements.closeAnnouncement(data.getData().getAnnouncementInfoDTO().getCloseType());
        dismiss();
    }
}
