/*
 * On each global layout, scans the window's whole view tree for ImageViews showing a
 * BitmapDrawable whose bitmap has more than twice the pixels of the view. What it finds goes to
 * BigImageAbility in one batch. The reported set holds bitmaps already sent, compared by identity,
 * so later layout passes skip them.
 */
package monitor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.common.apm.bean.BigImageReportBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import apm.BigImageAbility;

/**
 * 页面布局后查找大图：位图的像素数超过显示它的控件两倍的 ImageView，每张位图只上报一次
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final float MAX_RATIO = 2f;

    private final String simpleName;
    private final String activityName;
    private final View decorView;
    /**
     * Keeps a reference to every reported bitmap for as long as this listener lives.
     */
    private final Set<Bitmap> reported = Collections.newSetFromMap(new IdentityHashMap<>());

    public GlobalLayoutListener(String simpleName, String activityName, View decorView) {
        this.simpleName = simpleName;
        this.activityName = activityName;
        this.decorView = decorView;
    }

    @Override
    public void onGlobalLayout() {
        ArrayList<BigImageReportBean> found = new ArrayList<>();
        collect(decorView, simpleName, found);
        if (!found.isEmpty()) {
            BigImageAbility.getInstance().uploadBigImages(found);
        }
    }

    private void collect(View view, String trace, ArrayList<BigImageReportBean> found) {
        // Builds a slash path from the root, e.g. "Main/DecorView/FrameLayout/ImageView" when
        // trace starts as "Main".
        String path = trace + "/" + view.getClass().getSimpleName();
        // Views with zero width or height are skipped; for them the division below would give
        // infinity and report every bitmap.
        if (view instanceof ImageView && view.getWidth() > 0 && view.getHeight() > 0) {
            Drawable d = ((ImageView) view).getDrawable();
            Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            if (bitmap != null && !reported.contains(bitmap)) {
                // Example: a 1000x1000 bitmap in a 500x500 view gives 1,000,000 / 250,000 = 4 and
                // is reported; a 700x700 bitmap gives 1.96 and is not.
                float ratio = (float) bitmap.getWidth() * bitmap.getHeight() / ((float) view.getWidth() * view.getHeight());
                if (ratio > MAX_RATIO) {
                    reported.add(bitmap);
                    found.add(new BigImageReportBean(activityName, path,
                            bitmap.getWidth() + "x" + bitmap.getHeight(), view.getWidth() + "x" + view.getHeight(),
                            String.valueOf(view.getTag()), bitmap.getAllocationByteCount(), ratio));
                }
            }
        }
        // Children are walked whether or not the parent was an ImageView, each extending the
        // parent's path.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), path, found);
            }
        }
    }
}
