/*
 * Callback that receives the running total of online seconds and the seconds just added.
 */
package onlinetime;

public interface OnlineTimeListener {


     void onTimeUpdated(Long onlineTime,int addLiveTime);
}
