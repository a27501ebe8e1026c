/*
 * Builds a DeviceCall for a device by wrapping its host and the given port in a new TcpRequest.
 */
package com.bralevex.tcbox.base.device.net;

import com.bralevex.tcbox.base.device.model.DeviceCall;
import com.bralevex.tcbox.base.device.model.DeviceCallFactory;
import com.bralevex.tcbox.base.device.model.DeviceInfo;

public final class DeviceRequestFactory implements DeviceCallFactory {
  @Override
  public DeviceCall create(DeviceInfo target, int port) {
    return new TcpRequest(target.host, port);
  }
}
