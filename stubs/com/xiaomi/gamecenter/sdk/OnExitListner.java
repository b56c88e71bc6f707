/* Stand-in for the Xiaomi game-center SDK: exit dialog answer (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
