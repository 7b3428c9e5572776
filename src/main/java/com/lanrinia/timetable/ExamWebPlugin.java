package com.lanrinia.timetable;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "ExamWeb")
public class ExamWebPlugin extends Plugin {}
