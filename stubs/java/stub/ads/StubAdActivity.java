// Stand-in for the full-screen ad of every ad SDK stand-in: a solid colour with the ad's label and a
// "Close" button. A tap on the colour is a click on the ad; Close (or back) closes it.
package stub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class StubAdActivity extends Activity {
    /** What the showing SDK stand-in hears from its ad. */
    public interface Listener {
        void onShown();

        void onClicked();

        void onClosed();
    }

    private static final String EXTRA_ID = "stub.ads.id";
    private static final String EXTRA_LABEL = "stub.ads.label";
    private static final Map<Integer, Listener> LISTENERS = new HashMap<>();
    private static int nextId;

    private Listener listener;

    /** Opens a full-screen ad labelled {@code label} (network and format) that reports to listener. */
    public static void show(Context context, String label, Listener listener) {
        int id = ++nextId;
        LISTENERS.put(id, listener);
        Intent intent = new Intent(context, StubAdActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_LABEL, label);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = LISTENERS.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        String label = getIntent().getStringExtra(EXTRA_LABEL);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(StubAds.colour(label));
        TextView text = new TextView(this);
        text.setText(label);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(24);
        root.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClicked();
            }
        });
        setContentView(root);
        if (listener != null) {
            listener.onShown();
        }
    }

    @Override
    public void finish() {
        super.finish();
        closed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            closed();
        }
    }

    private void closed() {
        if (listener != null) {
            Listener l = listener;
            listener = null;
            l.onClosed();
        }
    }
}
