// Stand-in for the publisher's SDK.
package com.gamebegin.sdk.webdialog;

public interface ChargeDialogListener {
    void afterClose(String result);
}
