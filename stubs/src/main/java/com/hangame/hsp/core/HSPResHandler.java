// Stand-in for the host SDK's result handler.
package com.hangame.hsp.core;

import com.hangame.hsp.HSPResult;

public interface HSPResHandler {
    void onReceive(Object context, HSPResult result, byte[] recData);
}
