package com.zallevik.freeapps.bestandroidquranforfree;

import java.net.NetworkInterface;
import java.util.Enumeration;

/** Whether the device can download. */
final class DeviceStatus {
  private DeviceStatus() {
  }

  /** Some network interface other than the loopback is up. */
  static boolean isNetworkAvailable() {
    try {
      for (final Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
          e != null && e.hasMoreElements(); ) {
        final NetworkInterface network = e.nextElement();
        if (network.isUp() && !network.isLoopback()) return true;
      }
    } catch (final Exception e) {
      // No interface can be read: no network.
    }
    return false;
  }
}
