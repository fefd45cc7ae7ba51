package payresult;

import com.common.pay.NetResultBean;

/**
 * 上报礼物发放结果的应答
 */
public class UpSendResponse extends NetResultBean {
}
