/*
 * Process-wide singleton that sends an order-verification request through PayRequestHelper.post
 * and retries network failures. Each retry is scheduled as a Handler message delayed by 6 seconds
 * and carries the request data plus a budget counted down by one per retry. Success goes to
 * VerifyCallback.onResult; non-network failures and exhausted budgets go to onMessage. The
 * callback is stored in a shared field and reused by scheduled retries, so a new call changes
 * where pending retries report.
 */
package com.common.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.common.common.UserAppHelper;
import com.common.common.net.NetworkTypeHelper;
import com.common.common.utils.CrashReporter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class VerifyOrderRetry {

    private VerifyOrderRetry(){

    }

    private static final VerifyOrderRetry instance = new VerifyOrderRetry();

    public static VerifyOrderRetry getInstance(){
        return instance;
    }


    private RetryHandler retryHandler;
    private VerifyCallback<PayVerifyOrderNoResponse> callback;
    /**
     * 发送请求 如果失败了 重试
     * @param bean 请求参数
     * @param baseUrl baseUrl
     * @param action 接口名字
     * @param type 返回类型
     * @param delayTimes 剩余重试次数
     * @param callBack 回调
     */
    public void postWithRetry(Object bean, String baseUrl, String action,
                                final Type type, final int delayTimes, final VerifyCallback<PayVerifyOrderNoResponse> callBack){
        // Created lazily on the first call. A Handler built without a Looper binds to the calling
        // thread's Looper, so the first call must come from a thread that has one, and retries
        // later run on that thread.
        if (retryHandler == null){
            retryHandler = new RetryHandler(instance);
        }
        LogUtil.d(PayNetRequest.logTag,
                "COMVerifyRetryNetUtil---postDelay---baseUrl:"+baseUrl+",action:"+action+",delayTimes:"+delayTimes);
        // Overwrites the callback used by any retry already waiting in the handler.
        callback = callBack;
        PayRequestHelper.post(bean, baseUrl, action, type, new PayResultCallback<PayVerifyOrderNoResponse>() {
            @Override
            public void onSuccess(PayVerifyOrderNoResponse payVerifyOrderNoResponse) {
                LogUtil.d(PayNetRequest.logTag,
                        "COMVerifyRetryNetUtil---postDelay---success---baseUrl:"+baseUrl+",action:"+action+",delayTimes:"+delayTimes);
                if (callBack != null){
                    callBack.onResult(payVerifyOrderNoResponse);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                LogUtil.d(PayNetRequest.logTag,
                        "COMVerifyRetryNetUtil---postDelay---onFailed---baseUrl:"+baseUrl+",action:"+action+",delayTimes:"+delayTimes+",code:"+code+",errorMsg:"+msg);
                // Only NET_ERR leads to a retry; any other code from the server goes straight to
                // onMessage.
                if (ErrorCode.NET_ERR.code.equals(code)){
                    String noknetwork = NetworkTypeHelper.getNetworkType(UserAppHelper.getApplication());
                    if (noknetwork.equals("")){//没有网络
                        CrashReporter.getInstance().showMessage(UserAppHelper.getTopActivity(), UserAppHelper.getApplication().getString(R.string.base_pay_network_error),true);
                        // With no network, retries continue while the budget is above zero.
                        // Starting at 3, failures schedule attempts with budgets 2, 1 and 0, and
                        // the failure at 0 goes to onMessage: four attempts in total.
                        if (delayTimes > 0){
                            Message message = Message.obtain();
                            message.what = 2748;
                            message.obj = type;
                            Bundle bundle = new Bundle();
                            // The bean is cast to Serializable for the Bundle, so a bean that is
                            // not Serializable throws ClassCastException here instead of retrying.
                            bundle.putSerializable("bean",(Serializable) bean);
                            bundle.putString("baseUrl",baseUrl);
                            bundle.putString("action",action);
                            int t = delayTimes - 1;
                            bundle.putInt("delayTimes",t);
                            message.setData(bundle);
                            retryHandler.sendMessageDelayed(message,6000L);
                        }else {
                            if (callBack != null){
                                callBack.onMessage(code,msg);
                            }
                        }
                    }else {
                        // With a network present, a retry is scheduled only while the budget
                        // exceeds 7. Starting at 10, the attempts run with budgets 9, 8 and 7, and
                        // the failure at 7 ends in onMessage. A budget of 7 or less gets no retry
                        // here, and both branches draw from the same counter.
                        int times = 7;
                        if (delayTimes > times){
                            Message message = Message.obtain();
                            message.what = 2748;
                            message.obj = type;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean",(Serializable) bean);
                            bundle.putString("baseUrl",baseUrl);
                            bundle.putString("action",action);
                            int t = delayTimes - 1;
                            bundle.putInt("delayTimes",t);
                            message.setData(bundle);
                            retryHandler.sendMessageDelayed(message,6000L);
                        }else {
                            if (callBack != null){
                                callBack.onMessage(code,msg);
                            }
                        }
                    }
                }else {
                    if (callBack != null){
                        callBack.onMessage(code,msg);
                    }
                }
            }
        });
    }

    private static class RetryHandler extends Handler{

        /**
         * Holds the singleton weakly. When get() returns null, the pending retry is logged and
         * dropped.
         */
        private WeakReference<VerifyOrderRetry> owner;

        public RetryHandler(VerifyOrderRetry owner){
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 2748, the value used by postWithRetry, triggers a resend; any
            // other message is ignored.
            if (msg.what == 2748){
                Type type = (Type) msg.obj;
                Bundle bundle = msg.getData();
                Serializable bean = bundle.getSerializable("bean");
                String baseUrl = bundle.getString("baseUrl");
                String action = bundle.getString("action");
                int delayTimes = bundle.getInt("delayTimes");
                VerifyOrderRetry instance = owner.get();
                if (instance == null){
                    LogUtil.d(PayNetRequest.logTag,"COMVerifyRetryNetUtil---instance is null");
                    return;
                }
                // The resend uses the instance's current callback field, not the callback from the
                // call that scheduled it, and starts the cycle again with the decremented budget.
                instance.postWithRetry(bean,baseUrl,action,type,delayTimes,instance.callback);
            }
        }
    }
}
