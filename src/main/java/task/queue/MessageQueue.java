/*
 * Singly linked FIFO of Message2 nodes with head and tail pointers; all methods synchronize on the
 * queue. offer appends at the tail and wakes waiters, poll takes from the head, and pollTimeout
 * waits once before polling.
 */
package task.queue;

/**
 * 消息队列
 */
final class MessageQueue {

    private Message2 tail;
    private Message2 head;

    /**
     * Removes and returns the head of the queue without blocking, or null if the queue is empty.
     */
    synchronized Message2 poll() {
        Message2 head = this.head;
        if (null != head) {
            this.head = head.next;
            // Clearing tail when the last node leaves keeps the empty state consistent with the
            // check in offer.
            if (null == this.head) tail = null;
        }
        return head;
    }

    synchronized void offer(Message2 message) {
        if (null == message) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (null != tail) {
            tail.next = message;
            tail = message;
        } else if (null != head) {
            // A head with no tail means the pointers were corrupted, so offer fails instead of
            // linking onto a lost chain.
            throw new IllegalStateException("Head present, but no tail");
        } else {
            head = tail = message;
        }
        // notifyAll wakes threads blocked in pollTimeout.
        notifyAll();
    }

    synchronized Message2 pollTimeout(int timeout) throws InterruptedException {
        // The wait happens at most once, so after a timeout or wakeup the poll can still return
        // null. A timeout of 0 waits until notified.
        if (null == head) this.wait(timeout);
        return poll();
    }

}
