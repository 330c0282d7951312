// Stand-in for a cloud-play SDK's stream types (only named as a type by the plugin).
package com.haima.hmcp.enums;

public enum StreamType {
    RTMP, WEBRTC
}
