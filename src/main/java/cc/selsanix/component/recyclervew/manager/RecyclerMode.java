package cc.selsanix.component.recyclervew.manager;

/**
 * Chooses whether pull-to-refresh and bottom load-more are enabled.
 */
public enum RecyclerMode {
    NONE,//无刷新，无限加载
    BOTH,//有刷新和上拉加载
    TOP,//只有刷新
    BOTTOM;//只有上拉加载
}
