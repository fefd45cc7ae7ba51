package app.assetdelivery;

import com.common.common.UserAppHelper;
import com.common.route.other.GoogleAssetDeliveryProvider;
import com.common.route.other.GoogleAssetDownloadCallBack;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.AssetPackStatus;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Play Asset Delivery：按资源包名下载，进度、完成与失败回调给游戏
 */
public class GoogleAssetDeliveryProviderImpl implements GoogleAssetDeliveryProvider {
    private final Map<String, AssetPackState> states = new ConcurrentHashMap<>();
    private final Map<String, GoogleAssetDownloadCallBack> callbacks = new ConcurrentHashMap<>();
    private AssetPackManager manager;

    private synchronized AssetPackManager manager() {
        if (manager == null) {
            manager = AssetPackManagerFactory.getInstance(UserAppHelper.getApplication());
            manager.registerListener(this::onStateUpdate);
        }
        return manager;
    }

    /** 要下载的总大小；查询未完成时为已知的大小 */
    @Override
    public long getGoogleAssetTotalSize(String tag) {
        Task<AssetPackStates> task = manager().getPackStates(Collections.singletonList(tag));
        if (task.isComplete() && task.isSuccessful()) {
            return task.getResult().totalBytes();
        }
        AssetPackState known = states.get(tag);
        return known == null ? 0 : known.totalBytesToDownload();
    }

    @Override
    public void downloadGoogleAsset(String assetName, GoogleAssetDownloadCallBack callback) {
        if (callback != null) {
            callbacks.put(assetName, callback);
        }
        manager().fetch(Collections.singletonList(assetName));
    }

    @Override
    public String getGoogleAssetPath(String assetName) {
        AssetPackLocation location = manager().getPackLocation(assetName);
        return location == null ? "" : location.assetsPath();
    }

    @Override
    public long getGoogleAssetDownloadSize(String assetName) {
        AssetPackState known = states.get(assetName);
        return known == null ? 0 : known.bytesDownloaded();
    }

    private void onStateUpdate(AssetPackState state) {
        states.put(state.name(), state);
        GoogleAssetDownloadCallBack callback = callbacks.get(state.name());
        if (callback == null) {
            return;
        }
        switch (state.status()) {
            case AssetPackStatus.DOWNLOADING:
                callback.downloadScheduleCallBack(state.name(), state.totalBytesToDownload(), state.bytesDownloaded());
                break;
            case AssetPackStatus.COMPLETED:
                callbacks.remove(state.name());
                callback.downloadSuccessCallBack(state.name(), getGoogleAssetPath(state.name()));
                break;
            case AssetPackStatus.FAILED:
                callbacks.remove(state.name());
                callback.downloadFailCallBack(state.name(), state.errorCode());
                break;
            default:
                break;
        }
    }
}
