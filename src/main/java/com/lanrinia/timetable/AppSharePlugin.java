package com.lanrinia.timetable;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "AppShare")
public class AppSharePlugin extends Plugin {}
