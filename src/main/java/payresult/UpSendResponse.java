package payresult;

/**
 * 上报礼物发放结果的应答
 */
public class UpSendResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
