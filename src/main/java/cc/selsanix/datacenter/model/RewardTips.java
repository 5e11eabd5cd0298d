/*
 * A tips model that carries a reward id; its tip text is always one localized reward message
 * wrapped in square brackets.
 */
package cc.selsanix.datacenter.model;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;

public class RewardTips extends LLTips {

    private String reward_id;


    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    @Override
    public String getTips() {
        return "[" + SelsaNixApp.context.getString(R.string.reward_message_1) + "]";
    }
}
