/*
 * Shows a text announcement, filling title and content from the data held by the base class.
 */
package dialog;

import android.content.Context;
import android.widget.TextView;

import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.wordpuzzle.chengyu.R;

/**
 * 纯文字公告
 */
public class TextAnnouncementDialog extends AnnouncementDialog {

    public TextAnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void bind() {
        setContentView(R.layout.announcement_text_dialog);
        // data must be set before the dialog is created, since bind runs in onCreate and reads it
        // here; refreshLayout rebinds from the same data.
        AnnouncementGetInfoResponse.AnnouncementInfoDTO info = data.getData().getAnnouncementInfoDTO();
        ((TextView) findViewById(R.id.announcement_title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.announcement_content)).setText(info.getContent());
        findViewById(R.id.announcement_close).setOnClickListener(v -> close());
    }
}
