// Stand-in for the publisher's SDK.
package com.gamebegin.sdk;

public class GBListener {
    public void message(boolean agreed) {
    }

    public void afterLogin(int code, String accountId, String accessToken) {
    }

    public void afterLogout() {
    }
}
