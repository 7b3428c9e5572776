package com.lanrinia.timetable;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "DeviceCompatibility")
public class DeviceCompatibilityPlugin extends Plugin {}
