/*
 * Singleton that holds the WatchProvider and forwards connection, messaging and file-transfer
 * calls to it. The provider is fetched once, in the private constructor, so a provider registered
 * after the first getInstance call is never seen. With no provider, each callback-based method
 * reports 0 to a non-null callback and returns, and the progress query returns 0.
 */
package sdk.bridge;

import com.common.route.watch.WatchProvider;
import com.common.route.watch.callback.CancelFileTransferCallback;
import com.common.route.watch.callback.InitWatchConnectCallback;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.common.route.watch.callback.SendDataToWatchCallback;

import router.ServiceLocator;

/**
 * 手表模块桥接：单例持有 {@link WatchProvider} 并转发调用。
 */
public class WatchHelper {
    /**
     * Set only by the constructor; it stays null for the singleton's whole life if ServiceLocator
     * had no WatchProvider at that moment.
     */
    private WatchProvider provider = null;

    /**
     * Volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private static volatile WatchHelper instance=null;
    private WatchHelper() {
        provider = ServiceLocator.getInstance().getService(WatchProvider.class);
    }



    /**
     * Double-checked locking: the lock is taken only while the instance is unset. The second check
     * stops two racing threads from each building one.
     */
    public static WatchHelper getInstance(){
        if (instance==null){
            synchronized (WatchHelper.class){
                if (instance==null){
                    instance=new WatchHelper();
                }
            }
        }
        return instance;
    }

    public void setInitConnectCallback(final InitWatchConnectCallback callback){
        if(provider ==null){
            // provider 还未注册则兜底 0
            if (callback != null) {
                callback.onConnected(0);
            }
            return;
        }
        provider.initWatchConnect(callback);
    }

    public void receiveDataFromWatchCallBack(final ReceiveDataFromWatchCallBack callback){
        if(provider ==null){
            if (callback != null) {
                callback.onConnect(0); // 兜底失败
            }
            return;
        }
        provider.receiveMessageFromWatch(callback);
    }

    public void sendWatchDataCallback(final String msg,final SendDataToWatchCallback callback){
        if(provider ==null){
            if (callback != null) {
                callback.onSendResult(0);
            }
            return;
        }
        provider.sendMessageToWatch(msg,callback);
    }

    public long querySendWatchFileProgress(final String path){
        return provider != null
                ? provider.querySendFileToWatchProgress(path) : 0;
    }

    /**
     * File sends use the same SendDataToWatchCallback fallback of 0 as message sends.
     */
    public void sendWatchDataFileCallback(final String path,final SendDataToWatchCallback callback){
        if(provider ==null){
            if (callback != null) {
                callback.onSendResult(0);
            }
            return;
        }
        provider.sendFileToWatch(path,callback);
    }

    public void cancelWatchDataFileCallback(final String path,final CancelFileTransferCallback callback){
        if(provider ==null){
            if (callback != null) {
                callback.onCancelResult(0);
            }
            return;
        }
        provider.cancelFileToWatch(path,callback);
    }






}
