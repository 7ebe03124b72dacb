// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.platform.bean;

public class KUserInfo {
    public final String uid, userName, nickName, token, avatar, extra;

    public KUserInfo(String uid, String userName, String nickName, String token, String avatar, String extra) {
        this.uid = uid;
        this.userName = userName;
        this.nickName = nickName;
        this.token = token;
        this.avatar = avatar;
        this.extra = extra;
    }
}
