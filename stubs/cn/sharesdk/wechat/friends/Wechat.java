/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat, written from this app's calls: its NAME.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
