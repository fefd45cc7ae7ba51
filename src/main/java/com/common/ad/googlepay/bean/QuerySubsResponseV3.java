/*
 * Holds the response of a subscription query: a NetResultBean carrying a data object whose list
 * has one entry per order, each with amount, currency, ids, purchase token, an expiry flag and a
 * period end time. Every level is Serializable and marked @Keep, so the whole tree can be
 * serialized and its names survive code shrinking.
 */
package com.common.ad.googlepay.bean;

import androidx.annotation.Keep;

import com.common.pay.NetResultBean;
import com.common.common.utils.DateFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Keep
public class QuerySubsResponseV3 extends NetResultBean  implements Serializable {

    /**
     * Stays null until assigned, so callers of getData must handle null.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    @Keep
    public static class DataDTO implements Serializable {

        /**
         * Returned and stored as is, without a copy, so the caller and this bean share one list;
         * null when nothing was set.
         */
        private List<PayOrderDtoListDTO> payOrderDtoList;

        public List<PayOrderDtoListDTO> getPayOrderDtoList() {
            return payOrderDtoList;
        }

        public void setPayOrderDtoList(List<PayOrderDtoListDTO> payOrderDtoList) {
            this.payOrderDtoList = payOrderDtoList;
        }

        @Keep
        public static class PayOrderDtoListDTO implements Serializable {

            private String amount;
            private String currency;
            private String deviceId;
            /**
             * Epoch milliseconds, read back raw through getEndTimeOfPeriodMillis or as formatted
             * text through getEndTimeOfPeriod.
             */
            private long endTimeOfPeriod;
            private String orderNo;
            private String prodId;
            private String userId;
            private String purchaseToken;
            private int isExpired;

            public String getAmount() {
                return amount;
            }

            public String getCurrency() {
                return currency;
            }

            public String getDeviceId() {
                return deviceId;
            }

            /**
             * Builds a new Date from the stored milliseconds on each call and formats it with the
             * shared DateFormatter; an unset value of 0 formats the epoch instant rather than
             * giving null.
             */
            public String getEndTimeOfPeriod() {
                return DateFormatter.INSTANCE.format(new Date(endTimeOfPeriod));
            }

            public long getEndTimeOfPeriodMillis() {
                return endTimeOfPeriod;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public String getProdId() {
                return prodId;
            }

            public String getUserId() {
                return userId;
            }

            public String getPurchaseToken() {
                return purchaseToken;
            }

            public int getIsExpired() {
                return isExpired;
            }

            /**
             * Setters exist only for amount, currency, isExpired, orderNo and userId; deviceId,
             * endTimeOfPeriod, prodId and purchaseToken have getters only.
             */
            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public void setIsExpired(int isExpired) {
                this.isExpired = isExpired;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            @Override
            public String toString() {
                // Prints endTimeOfPeriod as raw milliseconds, unlike getEndTimeOfPeriod, and a
                // null string field shows as 'null' inside the quotes.
                return "PayOrderDtoListDTO{" +
                        "amount='" + amount + '\'' +
                        ", currency='" + currency + '\'' +
                        ", deviceId='" + deviceId + '\'' +
                        ", endTimeOfPeriod=" + endTimeOfPeriod +
                        ", orderNo='" + orderNo + '\'' +
                        ", prodId='" + prodId + '\'' +
                        ", userId='" + userId + '\'' +
                        ", purchaseToken='" + purchaseToken + '\'' +
                        ", isExpired=" + isExpired +
                        '}';
            }
        }
    }
}
