package task.queue;

/**
 * 消息的通用输出接口
 */
public interface MessageCallback {

    /**
     * 输出结果
     *
     * @param msgHandler 消息对应的处理方
     * @param object     具体的消息内容
     */
    void dispatch(VideoPromotionChecker msgHandler, Object object);

}
