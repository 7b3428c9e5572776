package com.lanrinia.timetable;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FxwWidget")
public class FxwWidgetPlugin extends Plugin {}
