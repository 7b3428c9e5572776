/*
 * Lets page JavaScript steer the native launch screen: styleBars stores dark flags for the status
 * and navigation bars, and ready removes the launch cover. Both forward to MainActivity and always
 * resolve the call, even when the host activity is another type.
 */
package com.lanrinia.timetable;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "LaunchScreen")
public class LaunchScreenPlugin extends Plugin {
    @PluginMethod
    public void styleBars(PluginCall call) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSystemBarTone(
                Boolean.TRUE.equals(call.getBoolean("statusDark")),
                Boolean.TRUE.equals(call.getBoolean("navigationDark"))
            );
        }
        call.resolve();
    }

    @PluginMethod
    public void ready(PluginCall call) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).dismissLaunchCover();
        }
        call.resolve();
    }
}
