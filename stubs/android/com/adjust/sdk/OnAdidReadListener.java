// Stand-in for the Adjust SDK (not served here).
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
