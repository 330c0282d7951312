// Stand-in for a cloud-play SDK's stream-switch listener (only named as a type by the plugin).
package com.haima.hmcp.listeners;

public interface OnSwitchStreamTypeListener {
}
