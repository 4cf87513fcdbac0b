// Stand-in for the container framework's monitor settings (Java: overridden as functions, read as properties).
package com.bytedance.ies.bullet.core.monitor;

import java.util.ArrayList;
import java.util.List;

public interface ISettings {
    boolean enableTouchRecord();
    String getSlardarSdkConfig();
    boolean isTTWebView();
    List<String> getCacheUrls();
    String getVirtualAID();
    String getWebViewType();
    List<String> getPerformanceMonitorWhiteList();
    List<String> getStaticResourceReportWhiteList();
    boolean enableStaticResourceReport();
    boolean enableBlankScreenMonitor();
    boolean enableRnPerformanceMonitor();
    MonitorConfig getMonitorConfig();
    LynxMonitorConfig getLynxMonitorConfig();
    RnMonitorConfig getRnMonitorConfig();

    class Base implements ISettings {
        public boolean enableTouchRecord() { return false; }
        public String getSlardarSdkConfig() { return ""; }
        public boolean isTTWebView() { return false; }
        public List<String> getCacheUrls() { return new ArrayList<>(); }
        public String getVirtualAID() { return null; }
        public String getWebViewType() { return ""; }
        public List<String> getPerformanceMonitorWhiteList() { return new ArrayList<>(); }
        public List<String> getStaticResourceReportWhiteList() { return new ArrayList<>(); }
        public boolean enableStaticResourceReport() { return false; }
        public boolean enableBlankScreenMonitor() { return false; }
        public boolean enableRnPerformanceMonitor() { return false; }
        public MonitorConfig getMonitorConfig() { return null; }
        public LynxMonitorConfig getLynxMonitorConfig() { return null; }
        public RnMonitorConfig getRnMonitorConfig() { return null; }
    }
}
