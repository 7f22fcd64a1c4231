// Stand-in for the Pangle ad SDK's privacy controller: the host supplies device identifiers.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public String getDevImei() {
        return null;
    }
}
