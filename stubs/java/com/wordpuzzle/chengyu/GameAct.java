/*
 * Stand-in for the game (the engine's GameAct, which is not rebuilt): the shortest game that sets
 * the real classes going. Its engine view is a plain coloured view with a word; the engine's GL
 * thread is the main looper; each callback the SDK sends the game is printed as
 * "[game] callback <id> <map or list>". Exiting the game finishes the host Activity.
 */
package com.wordpuzzle.chengyu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.common.game.MainGameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAct extends MainGameActivity {

    private static GameAct current;

    private EngineView engineView;

    /** The running game, for the host driver. */
    public static Activity current() {
        return current;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        TextView view = new TextView(getAct());
        view.setText("成语 game");
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        setContentView(view);
        addWelcomeImageView();
        initCommonView();
        // the engine has drawn its first frame: loading is over
        view.post(this::removeWeclomeBg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    /** The engine handles the back key: it asks the SDK to show the exit choice. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitGame();
        }
        return handled;
    }

    @Override
    public void onExitGame() {
        System.out.println("[game] exit");
        getAct().finish();
    }

    @Override
    public GLSurfaceView getGameGLSurfaceView() {
        if (engineView == null) {
            engineView = new EngineView(getAct());
        }
        return engineView;
    }

    @Override
    public String commonCallbackByMap(String name, HashMap<String, Object> map) {
        System.out.println("[game] callback " + name + " " + map);
        return "";
    }

    @Override
    public String commonCallbackByList(String name, List<Map<String, String>> list) {
        System.out.println("[game] callback " + name + " " + list);
        return "";
    }

    /** The engine's surface: events queued for the GL thread run on the main looper. */
    private static class EngineView extends GLSurfaceView {
        private final Handler glThread = new Handler(Looper.getMainLooper());

        EngineView(Context context) {
            super(context);
        }

        @Override
        public void queueEvent(Runnable r) {
            glThread.post(r);
        }
    }
}
