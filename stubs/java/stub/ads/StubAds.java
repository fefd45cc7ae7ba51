// Stand-in helper shared by the ad SDK stand-ins: answers on the main looper as an SDK does, and makes
// the plain banner or native ad view (a solid colour with the ad's label; a tap is a click), and the
// container over an activity's content in which the mediation hosts show their adapters' views.
package stub.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StubAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubAds() {
    }

    /** Runs the answer later on the main looper. */
    public static void post(Runnable answer) {
        MAIN.post(answer);
    }

    /** The running application, for SDK calls that are given no context. */
    public static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid colour for the label, so that ads of different networks and formats tell apart. */
    public static int colour(String label) {
        float hue = ((label == null ? 0 : label.hashCode()) & 0x7fffffff) % 360;
        return Color.HSVToColor(new float[]{hue, 0.6f, 0.5f});
    }

    /** A banner or native ad view labelled {@code label}; {@code onClick} runs when it is tapped. */
    public static TextView view(Context context, String label, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(colour(label));
        view.setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        if (onClick != null) {
            view.setOnClickListener(v -> onClick.run());
        }
        return view;
    }

    /** A splash or in-view full-screen ad: the labelled view with a "Close" button that runs onClose. */
    public static FrameLayout closableView(Context context, String label, Runnable onClick, Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(view(context, label, onClick), new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> onClose.run());
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return frame;
    }

    /**
     * A container laid over the activity's content for a mediation host's ad view: the whole screen
     * for a splash (MATCH_PARENT), a strip at the bottom for a banner (WRAP_CONTENT).
     */
    public static FrameLayout container(Activity activity, int height) {
        FrameLayout container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                height == ViewGroup.LayoutParams.MATCH_PARENT ? Gravity.CENTER : Gravity.BOTTOM));
        return container;
    }
}
