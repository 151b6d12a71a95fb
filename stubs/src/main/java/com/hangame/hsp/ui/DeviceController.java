// Stand-in for the host SDK's device controller: the game activity's orientation.
package com.hangame.hsp.ui;

public final class DeviceController {
    private DeviceController() {
    }

    public static int getOrientation() {
        return ResourceUtil.getActivity().getResources().getConfiguration().orientation;
    }
}
