/*
 * Joins a User and a FollowShip into one object, each with a getter and setter.
 */
package cc.selsanix.datacenter.model;

public class FollowUser extends BaseMode {
    private User user;
    private FollowShip followShip;

    public User getUser() { return user; }

    public void setUser(User user) { this.user = user; }

    public FollowShip getFollowShip() { return followShip; }

    public void setFollowShip(FollowShip followShip) { this.followShip = followShip; }
}
