/*
 * Runs one bidding round over three channels: server-to-server (S2S), BKS and client-to-server
 * (C2S). startBidRequest first clears the previous round and builds adapters from the platform
 * configs, skipping any whose execution key is already in the shared requestPlatIdAdapters map. It
 * then moves to a pool thread and sends the S2S and BKS requests through RemoteBidRequester, while
 * C2S adapters request on their own. Adapters report back through notifyBidCompletion and
 * notifyRequestCompletion, and the remote callbacks report for the remote channels; each report
 * can release a three-count latch. When the latch opens or times out, onExploreComplete frees the
 * round's keys and hands the success list and the full list to the listener.
 */
package com.jh.controllers.bid;

import com.common.common.utils.PriceFormatter;
import com.synovan.adapters.BaseAdapter;
import com.jh.biddingkit.remote.RemoteBidListener;
import com.jh.biddingkit.remote.RemoteBidRequester;
import com.jh.controllers.DAUClusterBidController;
import com.ads.utils.AdsUtil;
import com.ads.utils.LogUtil;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lorveno.PlatformConfig;
import bidding.BidRequest;
import bidding.BidResult;
import app.bidding.ExplorePlat;
import threads.AppMainHandler;

public class BidRequester {
    private static final String TAG = "DAUClusterBidRequester";
    private DAUClusterBidController mController;
    /**
     * S2S and BKS maps are keyed by platformId, because remote results are matched back by
     * platform id; the C2S map is keyed by the execution key.
     */
    private ConcurrentHashMap<Integer, BaseAdapter> mBKSBidPlatIdAdapters = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, BaseAdapter> mS2SBidPlatIdAdapters = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, BaseAdapter> mC2SBidPlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Every adapter created in the current round, whatever its channel; its size is the target
     * that checkBidComplete compares against.
     */
    private List<BaseAdapter> mBidPlatIdAdapters = Collections.synchronizedList(new ArrayList<>());
    /**
     * Adapters that have finished this round, with or without a bid. The list is kept until the
     * next clearCache, which calls finish on those not in cacheAdapters.
     */
    private List<BaseAdapter> mBidLoadAdapters = Collections.synchronizedList(new ArrayList<>());
    private List<BaseAdapter> mBidSuccessAdapters = Collections.synchronizedList(new ArrayList<>());
    /**
     * Shared with the caller: it holds the execution keys of adapters with a request in flight.
     * Entries are added when an adapter is created and removed when it reports or when the round
     * ends, so overlapping rounds skip busy platforms.
     */
    private ConcurrentHashMap<Integer, BaseAdapter> requestPlatIdAdapters;
    private ConcurrentHashMap<Integer, BaseAdapter> cacheAdapters;
    /**
     * Holds the current round's latch. It is null between rounds, so a late checkBidComplete does
     * nothing.
     */
    private final AtomicReference<CountDownLatch> latchRef = new AtomicReference<>();
    /**
     * Notifications that arrive while this is false are ignored.
     */
    private AtomicBoolean isStartRequestBid = new AtomicBoolean(false);
    private long startTime;
    /**
     * Bid timeout in milliseconds, derived from expbidTime in seconds.
     */
    private long bidOutTime;
    private String adType;

    public BidRequester(DAUClusterBidController mController,
                        ConcurrentHashMap<Integer, BaseAdapter> requestPlatIdAdapters,
                        ConcurrentHashMap<Integer, BaseAdapter> cacheAdapters, String adType) {
        this.mController = mController;
        this.requestPlatIdAdapters = requestPlatIdAdapters;
        this.cacheAdapters = cacheAdapters;
        this.adType = adType;
    }

    private void log(String text) {
        LogUtil.LogDByDebug(TAG + "-" + adType + "-" + text);
    }

    /**
     * Runs on the pool thread after the latch wait. Clearing the flag and the latch first makes
     * any later callbacks no-ops before the lists are handed to the listener.
     */
    private void onExploreComplete(BiddingCompleteListener biddingListener) {
        log("bidding探价完成 ");
        isStartRequestBid.set(false);
        latchRef.set(null);
        for (BaseAdapter adapter : mBidPlatIdAdapters) {
            requestPlatIdAdapters.remove(AdsUtil.getAdmobKVExecutionKey(adapter));
        }
        if (biddingListener != null) {
            biddingListener.notifyBiddingComplete(mBidSuccessAdapters, mBidPlatIdAdapters);//通知探价完成
        }
    }

    /**
     * 通知每条线bidding结束
     */
    public void notifyBidCompletion(BaseAdapter baseAdapter) {
        // The time is captured before the gate check, so the remaining load time is measured from
        // when the report arrived.
        long startLoad = System.currentTimeMillis();
        if (!isStartRequestBid.get()) {
            return;
        }
        log(" notifyBidCompletion:" + baseAdapter.getAdPlatId() + " price " + baseAdapter.getAdPrice());
        // A positive price moves the adapter on to loading. Otherwise it is counted as done at
        // once and its in-flight key is released.
        if (baseAdapter.getAdPrice() > 0) {
            loadAdapter(baseAdapter, startLoad);
        } else {
            requestPlatIdAdapters.remove(AdsUtil.getAdmobKVExecutionKey(baseAdapter));
            if (!mBidLoadAdapters.contains(baseAdapter)) {
                mBidLoadAdapters.add(baseAdapter);
            }
        }
        checkBidComplete();
    }

    /**
     * 加载竞价Ad
     * @param adapter adapter
     * @param startLoad startLoad
     */
    private void loadAdapter(BaseAdapter adapter, long startLoad) {
        // Gives the load only the time left of the bid budget. With bidOutTime 3000 and a report
        // 1200 ms after startTime, the timeout becomes 1800. A report after 3500 ms gives -500,
        // which is out of range, so the full 3000 is used.
        if (!adapter.isRequestAndLoad()) {
            long outTime = startLoad - startTime;
            long time = bidOutTime - outTime;
            if (time >= 0 && time <= bidOutTime) {
                adapter.setReqOutTime((int) time);
            } else {
                adapter.setReqOutTime((int) (bidOutTime));
            }
        }
        adapter.receiveBidResult(true, adapter.getAdPrice(), "", null);
        adapter.handle(0);
    }

    /**
     * 通知平台bidding请求结束包含成功和失败
     */
    public void notifyRequestCompletion(BaseAdapter baseAdapter, boolean isSuccess) {
        if (!isStartRequestBid.get()) {
            return;
        }
        log("notifyRequestCompletion " + baseAdapter.getAdPlatId() + " isSuccess " + isSuccess);
        // Any request outcome, success or failure, counts this adapter as done; only successes
        // also go into the success list.
        if (!mBidLoadAdapters.contains(baseAdapter)) {
            mBidLoadAdapters.add(baseAdapter);
        }
        if (isSuccess) {
            if (!mBidSuccessAdapters.contains(baseAdapter)) {
                mBidSuccessAdapters.add(baseAdapter);
            }
        }
        requestPlatIdAdapters.remove(AdsUtil.getAdmobKVExecutionKey(baseAdapter));
        checkBidComplete();
    }

    private void checkBidComplete() {
        CountDownLatch cd = latchRef.get();
        // Once as many adapters are done as were created, the latch is drained to zero. This
        // releases every channel count still pending at once, not just one.
        if (mBidLoadAdapters.size() >= mBidPlatIdAdapters.size() && cd != null) {
            while (cd.getCount() > 0) {
                cd.countDown(); // 访问局部变量
            }
        }
    }

    /**
     * 开始竞价请求
     */
    public void startBidRequest(List<PlatformConfig> platformConfigs,
                                double expbidTime,
                                Map<Integer, ExplorePlat.ExploreReportMeta> bdMap,
                                BiddingCompleteListener biddingListener) {
        // 清理并计算本次竞价请求的数量并进行初始化赋值
        clearCache();
        addRequestBidAdapters(platformConfigs, bdMap);
        AppMainHandler.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                bidOutTime = (long) (expbidTime * 1000);
                isStartRequestBid.set(true);
                startTime = System.currentTimeMillis();
                // One count per channel. An empty channel counts down right away, and
                // checkBidComplete drains the rest.
                CountDownLatch latch = new CountDownLatch(3);
                latchRef.set(latch);
                // 分别组装三种请求类型
                ConcurrentHashMap<Integer, BidRequest> s2sBidders = new ConcurrentHashMap<>();
                createRequestBidder(mS2SBidPlatIdAdapters, s2sBidders);
                if (s2sBidders.isEmpty()) {
                    latch.countDown();
                }
                ConcurrentHashMap<Integer, BidRequest> bksBidders = new ConcurrentHashMap<>();
                createRequestBidder(mBKSBidPlatIdAdapters, bksBidders);
                if (bksBidders.isEmpty()) {
                    latch.countDown();
                }
                // C2S adapters are started before the remote requests go out.
                if (mC2SBidPlatIdAdapters.isEmpty()) {
                    latch.countDown();
                } else {
                    // 直接请求
                    startRequestC2SBid();
                }

                if (!s2sBidders.isEmpty()) {
                    startS2SRemoteBid(s2sBidders, AdsBidType.S2S, expbidTime);
                }

                if (!bksBidders.isEmpty()) {
                    startBKSRemoteBid(bksBidders, AdsBidType.BKS, expbidTime);
                }

                try {
                    // Waits for the bid time plus one second, for example 2.5 s gives 3500 ms,
                    // with 11000 as the default passed to PriceFormatter.toLong. An interrupt or
                    // other exception is swallowed, so completion is always reported.
                    long lTime = PriceFormatter.toLong(expbidTime * 1000 + 1000, 11000);
                    latch.await(lTime, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                }
                onExploreComplete(biddingListener);
            }
        });

    }

    /**
     * 开始S2S远程竞价请求
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType bidType, double timeoutSecond) {
        log(" startS2SRemoteBid");
        RemoteBidRequester remoteBid = new RemoteBidRequester(bidders, bidType, timeoutSecond);
        remoteBid.startRemoteAction(new RemoteBidListener() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" S2S 请求完成：" + results);
                // Platform ids that actually had a request body, captured before results are
                // handled.
                List<Integer> bidderIds = new ArrayList<>(bidders.keySet());
                if (results != null) {
                    for (int j = 0; j < results.size(); j++) {
                        BidResult bidResult = results.get(j);
                        if (bidResult != null) {
                            // Results whose platform id converts to 0 cannot be matched and are
                            // skipped.
                            int platId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                            log(" get s2sAdapter platId:" + platId);
                            if (platId != 0) {
                                BaseAdapter s2sAdapter = mS2SBidPlatIdAdapters.get(platId);
                                if (s2sAdapter != null) {
                                    s2sAdapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }

                // After the results are applied, each S2S adapter still without a positive price
                // is marked done. Those that were sent a request also record a false receive
                // message. Adapters with a price are not marked done here.
                for (BaseAdapter adapter : mS2SBidPlatIdAdapters.values()) {
                    if (adapter != null && adapter.getAdPrice() <= 0) {
                        if (!mBidLoadAdapters.contains(adapter)) {
                            mBidLoadAdapters.add(adapter);
                        }
                        if (bidderIds.contains(adapter.getAdPlatId())) {
                            adapter.recordAdReqInterReceiveMessage(false);
                        }
                    }
                }
                // May release the latch if the remote failures finished the round.
                checkBidComplete();
            }
        });
    }

    /**
     * 开始BKS远程竞价请求
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType bidType, double timeoutSecond) {
        log(" startBKSRemoteBid");
        RemoteBidRequester remoteBid = new RemoteBidRequester(bidders, bidType, timeoutSecond);
        // Same flow as the S2S round, but it goes through startBKSRemoteAction and matches results
        // against the BKS map.
        remoteBid.startBKSRemoteAction(new RemoteBidListener() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" BKS 请求完成：" + results);
                List<Integer> bidderIds = new ArrayList<>(bidders.keySet());
                if (results != null) {
                    for (int j = 0; j < results.size(); j++) {
                        BidResult bidResult = results.get(j);
                        if (bidResult != null) {
                            int platId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                            log(" get bksAdapter platId:" + platId);
                            if (platId != 0) {
                                BaseAdapter bksAdapter = mBKSBidPlatIdAdapters.get(platId);
                                if (bksAdapter != null) {
                                    bksAdapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }

                // BKS adapters still without a positive price count as done. Only those that were
                // sent a request record the false receive message.
                for (BaseAdapter adapter : mBKSBidPlatIdAdapters.values()) {
                    if (adapter != null && adapter.getAdPrice() <= 0) {
                        if (!mBidLoadAdapters.contains(adapter)) {
                            mBidLoadAdapters.add(adapter);
                        }
                        if (bidderIds.contains(adapter.getAdPlatId())) {
                            adapter.recordAdReqInterReceiveMessage(false);
                        }
                    }
                }
                checkBidComplete();
            }
        });
    }

    /**
     * 开始C2S远程竞价请求
     */
    private void startRequestC2SBid() {
        for (Map.Entry<Integer, BaseAdapter> entry : mC2SBidPlatIdAdapters.entrySet()) {
            BaseAdapter adapter = entry.getValue();
            // An adapter already loading an instance ad is given price 0 and passed to
            // notifyBidCompletion. That takes the no-bid branch and counts it as done without a
            // new request; isStartRequestBid is already true here.
            if (adapter.isRequestingC2SInstanceAds()) {
                log("该平台正在请求中 跳过此平台 " + adapter.getAdPlatId());
                adapter.setBidAdPrice(0);
                notifyBidCompletion(adapter);
                continue;
            }
            log(" 开始加载 c2s bid adapter " + entry.getKey());
            // A C2S adapter requests itself, and its return value is ignored.
            adapter.handleBidder();
        }
    }

    /**
     * 收集远程竞价请求数据
     */
    private void createRequestBidder(ConcurrentHashMap<Integer, BaseAdapter> bidPlatIdAdapters,
                                     ConcurrentHashMap<Integer, BidRequest> bidders) {
        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = bidPlatIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdapter> entry = iterator.next();
            int platId = entry.getKey();
            BaseAdapter adapter = entry.getValue();
            log(" 开始加载 bid adapter " + platId);
            // handleBidder builds the remote request body. A null result removes the adapter from
            // its channel map, so it is neither sent nor matched by the result callbacks.
            BidRequest requestBody = adapter.handleBidder();
            if (requestBody != null) {
                bidders.put(platId, requestBody);
            } else {
                // 移除无效适配器
                iterator.remove();
            }
        }
    }

    /**
     * 添加竞价请求的 Adapter
     */
    private void addRequestBidAdapters(List<PlatformConfig> platformConfigs,
                                       Map<Integer, ExplorePlat.ExploreReportMeta> bdMap) {
        for (int i = 0; i < platformConfigs.size(); i++) {
            PlatformConfig p = platformConfigs.get(i);
            // 检查该平台是否满足请求条件，如果满足则添加适配器
            if (canRequestBid(p)) {
                createAndAddBidAdapter(p, bdMap);
            }
        }
    }

    /**
     * 创建并添加竞价请求的 Adapter
     */
    private void createAndAddBidAdapter(PlatformConfig p,
                                        Map<Integer, ExplorePlat.ExploreReportMeta> bdMap) {
        BaseAdapter baseAdapter = mController.createBidAdapter(p);
        if (baseAdapter != null) {
            // Computed from the config; it is the key used for C2S and for the shared in-flight
            // map.
            int admobKVExecutionKey = AdsUtil.getAdmobKVExecutionKey(p);
            // When an explore entry exists for this platformId, its custom floor and meta are
            // applied.
            ExplorePlat.ExploreReportMeta bid = bdMap == null ? null : bdMap.get(p.platformId);
            if (bid != null) {
                baseAdapter.setFloorPrice(bid.getCustomFloor());
                baseAdapter.setCustomExploreReportMeta(bid);
            }
            // 根据类型把baseAdapter加入对应列表中
            if (baseAdapter.getBiddingType().equals(AdsBidType.S2S)) {
                mS2SBidPlatIdAdapters.put(p.platformId, baseAdapter);
            } else if (baseAdapter.getBiddingType().equals(AdsBidType.C2S)) {
                mC2SBidPlatIdAdapters.put(admobKVExecutionKey, baseAdapter);
            } else if (baseAdapter.getBiddingType().equals(AdsBidType.BKS)) {
                mBKSBidPlatIdAdapters.put(p.platformId, baseAdapter);
            }
            requestPlatIdAdapters.put(admobKVExecutionKey, baseAdapter);
            mBidPlatIdAdapters.add(baseAdapter);
        }
    }

    /**
     * 检查竞价平台是否满足请求条件
     */
    private boolean canRequestBid(PlatformConfig p) {
        // A platform whose execution key is still in flight from another round is skipped.
        if (requestPlatIdAdapters.containsKey(AdsUtil.getAdmobKVExecutionKey(p))) {
            log("跳过请求正在请求平台：" + p.platformId);
            return false;
        }
        return true;
    }

    /**
     * 清理本次请求的缓存
     */
    private void clearCache() {
        mS2SBidPlatIdAdapters.clear();
        mC2SBidPlatIdAdapters.clear();
        mBKSBidPlatIdAdapters.clear();
        mBidPlatIdAdapters.clear();
        mBidSuccessAdapters.clear();
        // 循环缓存竞价请求失败的 Ad
        synchronized (mBidLoadAdapters) {
            Iterator<BaseAdapter> iterator = mBidLoadAdapters.iterator();
            while (iterator.hasNext()) {
                BaseAdapter baseAdapter = iterator.next();
                if (baseAdapter != null) {
                    // 判断adapter在缓存里是否存在，如果存在是否该执行finish方法
                    if (!cacheAdapters.containsKey(AdsUtil.getAdmobKVExecutionKey(baseAdapter))) {
                        baseAdapter.finish();
                    }
                }
                // 移除 Ad
                iterator.remove();
            }
        }
    }

    /**
     * Receives the adapters whose request succeeded and every adapter created in the round, once
     * at the end of each round.
     */
    public interface BiddingCompleteListener {
        void notifyBiddingComplete(List<BaseAdapter> successAdapterList, List<BaseAdapter> allAdapterList);
    }
}
