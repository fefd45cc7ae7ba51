/*
 * Pooled, linkable message node. obtain reuses a recycled instance when the pool has one and
 * otherwise allocates; recycle clears the node and returns it to a shared list capped at 10000
 * entries. Both methods lock the pool, and the next field lets MessageQueue chain nodes without
 * extra wrappers.
 */
package task.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的基本单位，包含消息内容及对应的 callback，可回收复用
 */
final class Message2 {

    Message2 next;//用于链表存储结构
    Object payload;//消息内容
    VideoPromotionChecker callback;

    private Message2(Object payload, VideoPromotionChecker callback) {
        this.payload = payload;
        this.callback = callback;
    }

    private static final List<Message2> POOL = new ArrayList<>();

    /**
     * 回收消息，池中最多保留 10000 条
     * message: 回收的消息
     */
    static void recycle(Message2 message) {
        // References are cleared before pooling, so pooled nodes do not keep payloads or callbacks
        // reachable.
        message.payload = message.callback = null;
        message.next = null;
        synchronized (POOL) {
            final int maxPoolSize = 10000;
            // Once the pool holds 10000 nodes, further recycled nodes are simply dropped.
            if (POOL.size() < maxPoolSize) POOL.add(message);
        }
    }

    /**
     * 获取消息，（当有可复用的消息时）优先使用已回收的消息
     */
    static Message2 obtain(VideoPromotionChecker callback, Object payload) {
        synchronized (POOL) {
            int last;
            if ((last = POOL.size()) > 0) {
                // Taking from the end of the list avoids shifting the other elements; note the
                // argument order is callback first, payload second.
                Message2 msg = POOL.remove(last - 1);
                msg.payload = payload;
                msg.callback = callback;
                msg.next = null;
                return msg;
            }
        }
        return new Message2(payload, callback);
    }
}
