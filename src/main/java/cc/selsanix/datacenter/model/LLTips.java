package cc.selsanix.datacenter.model;

/**
 * The content of an LL:Tips or LL:RewardTips chat line; each kind says its own text.
 */
public abstract class LLTips extends BaseMode {
    public abstract String getTips();
}
