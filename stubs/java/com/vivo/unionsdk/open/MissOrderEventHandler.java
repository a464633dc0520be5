// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List orderResultInfos);
}
