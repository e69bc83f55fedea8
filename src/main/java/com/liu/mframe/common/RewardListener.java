/*
 * Callback interface with one method, called when a reward succeeds, carrying two int values.
 */
package com.liu.mframe.common;

public interface RewardListener {

	public void rewardSuccess(int senderBean, int addCoins);

}
