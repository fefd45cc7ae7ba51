/*
 * Shows an announcement as an image decoded from a local file, with a close button routed through
 * the base close.
 */
package dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wordpuzzle.chengyu.R;

/**
 * 图片公告：下载到本地的图片
 */
public class ImageAnnouncementDialog extends AnnouncementDialog {
    private String imagePath;

    public ImageAnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    protected void bind() {
        // Each bind, refreshLayout included, decodes the file again; a path that cannot be decoded
        // gives a null bitmap and an empty image.
        setContentView(R.layout.announcement_image_dialog);
        ((ImageView) findViewById(R.id.announcement_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.announcement_close).setOnClickListener(v -> close());
    }
}
