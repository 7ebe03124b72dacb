// Stand-in for the publisher's SDK.
package com.gamebegin.sdk.ui;

public interface ExitDialogListener {
    void onClick();
}
