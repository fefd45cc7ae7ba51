package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.activity.FeedbackActivity;
import com.common.route.feedback.FeedBackProvider;

/**
 * 意见反馈：打开反馈页；游戏设置的额外信息随反馈一起提交
 */
public class FeedbackProviderImpl implements FeedBackProvider {
    private volatile String gameInfo = "";

    @Override
    public boolean isShowFeedback() {
        return FeedbackActivity.isShowing();
    }

    @Override
    public String getGameInfo() {
        return gameInfo;
    }

    @Override
    public void setGameInfo(String info) {
        gameInfo = info == null ? "" : info;
    }

    @Override
    public void showFeedback(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
