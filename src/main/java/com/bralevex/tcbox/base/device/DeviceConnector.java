/*
 * Drives a phone through provisioning a device: join the device's own access point, push a
 * NetworkConfig to the device at that AP's gateway address, join the target Wi-Fi, then search for
 * the device there and report it through a ConnectListener. The start method dispatches on state,
 * which holds the last step that completed, so a repeated start with the same target and AP
 * resumes at the next step. Each step calls the next directly, except the target-AP step, which
 * hands the search to a Timer thread. A failed step calls reportError, which notifies the listener
 * and runs stop; configureDeviceWifi sleeps between tries, so start blocks its calling thread.
 */
package com.bralevex.tcbox.base.device;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.base.device.model.ApInfo;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner.ScanListener;
import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.base.device.model.NetworkConfig;
import com.bralevex.tcbox.base.device.model.WifiApConnector;
import com.bralevex.tcbox.base.device.model.WifiApSettings;
import com.bralevex.tcbox.base.network.TcpConnection;
import com.bralevex.tcbox.base.result.ErrorInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备连接器，配置设备的网络及查找设备;<br>
 * 配置状态：<br>
 * STATE_CONNECT_DEVICE_AP->STATE_CONNECT_SET_DEVICE_NETWORK->STATE_CONNECT_TARGET_AP->STATE_FIND_TARGET_DEVICE
 */
public class DeviceConnector {
  public static final int STATE_CONNECT_DEVICE_AP        = 0;
  public static final int STATE_CONNECT_SET_DEVICE_NETWORK = 1;
  public static final int STATE_CONNECT_TARGET_AP        = 2;
  public static final int STATE_FIND_TARGET_DEVICE       = 3;

  private static DeviceConnector instance;

  private ConnectListener listener;
  private WifiApConnector wifiConnector;
  private DeviceSearchManager deviceSearcher;
  /**
   * Last completed step, changed only through setState; start reads it to choose where to resume.
   */
  private int state;
  private DeviceInfo targetDevice;
  private ApInfo targetAp;
  private NetworkConfig network;
  private String gatewayIp;
  /**
   * Set by stop; configureDeviceWifi checks it between tries and isFinished reports it.
   */
  private boolean stopped;
  private Timer timer;

  private DeviceConnector() {
    deviceSearcher = DeviceSearchManager.getInstance();
    gatewayIp = "";
    stopped = false;
    state = STATE_CONNECT_DEVICE_AP;
    timer = new Timer();
    listener = ConnectListener.EMPTY;
    wifiConnector = new WifiApConnector(BaseContext.getApplicationContext());
  }

  public static DeviceConnector getInstance() {
    if (instance == null) {
      instance = new DeviceConnector();
    }
    return instance;
  }

  /**
   * 开始配置设备
   * @param target 目标设备信息
   * @param network 设备的目标网络配置
   * @param targetAp 目标Ap信息
   */
  public void start(DeviceInfo target, NetworkConfig network, ApInfo targetAp) {
    // Objects are compared by reference, so an equal but different DeviceInfo or ApInfo instance
    // also restarts from the first step.
    if (targetDevice != target || this.targetAp != targetAp) {
      // 不是相同目标，则从头开始配置
      state = STATE_CONNECT_DEVICE_AP;
    }
    targetDevice = target;
    this.network = network;
    this.targetAp = targetAp;

    // Type 1 is the Wi-Fi mode built by getWifiNetwork; for other types the field takes the
    // phone's current AP, while the null and SSID checks in the switch below read the parameter
    // targetAp, which shadows this field.
    if (this.network.getType() != 1) {
      // 网络模式不是WIFI连接，则取当前WIFI作为目标AP
      this.targetAp = wifiConnector.getCurrentAp();
    }

    stopped = false;
    // Ends any search left from an earlier attempt before a step may start a new one.
    deviceSearcher.stop();
    // Example: state 1 means the device already has its network, so this resumes by joining the
    // target AP (or searching at once with no AP); state 2 resumes with the search only.
    switch (state) {
      case STATE_CONNECT_DEVICE_AP:
      {
        if (wifiConnector.isConnected(target.ssid)) {
          // 已连接待配置设备，不用连接
          gatewayIp = wifiConnector.getGatewayIp();
          setState(STATE_CONNECT_DEVICE_AP);
          configureDeviceWifi();
        } else {
          connectToDeviceAp();
        }
        break;
      }
      case STATE_CONNECT_SET_DEVICE_NETWORK:
      {
        if (targetAp == null) {
          // 无指定目标AP，则直接开始搜索设备
          setState(STATE_CONNECT_SET_DEVICE_NETWORK);
          startSearch();
          break;
        }

        if (wifiConnector.isConnected(targetAp.ssid)) {
          // 已连接目标AP，不用连接
          setState(STATE_CONNECT_SET_DEVICE_NETWORK);

          String gateway = wifiConnector.getGatewayIp();
          if (isReachableIp(gateway)) {
            // 当前网关可达
            startSearch();
          } else {
            // 已连接目标AP，但网关不可达，则连接目标WIFI
            connectTargetAp();
          }

        } else {
          connectTargetAp();
        }
        break;
      }
      case STATE_CONNECT_TARGET_AP:
      {
        if (targetAp == null) {
          // 无指定目标AP，则直接开始搜索设备
          setState(STATE_CONNECT_TARGET_AP);
          startSearch();
          break;
        }

        if (wifiConnector.isConnected(targetAp.ssid)) {
          // 已连接目标WIFI
          setState(STATE_CONNECT_TARGET_AP);
          startSearch();
        } else {
          connectTargetAp();
        }
        break;
      }
      // Any other state, including STATE_FIND_TARGET_DEVICE, restarts the whole sequence.
      default: // STATE_FIND_TARGET_DEVICE
      {
        connectToDeviceAp();
        break;
      }
    }
  }

  public void stop() {
    stopped = true;
    deviceSearcher.stop();
    wifiConnector.cancelConnect();
    // A cancelled Timer accepts no new tasks, so a fresh one is created for the next run's delayed
    // search; cancelling also drops a search still waiting to start.
    timer.cancel();
    timer = new Timer();
  }

  /**
   * 是否执行完成，成功或失败
   */
  public boolean isFinished() {
    // True after stop (including every reportError), or once the search manager has forwarded the
    // end of its round and no scanner runs.
    return stopped || deviceSearcher.wasSearchEnded();
  }

  /**
   * Builds a Wi-Fi (type 1) config from the AP's SSID, BSSID, key and key type derived from its
   * capabilities; a null ip becomes a default IpConfig.
   */
  public static NetworkConfig getWifiNetwork(ApInfo apInfo, IpConfig ip) {
    if (ip == null) {
      ip = new IpConfig();
    }
    NetworkConfig network = new NetworkConfig();
    WifiApSettings apConfig = toApConfig(apInfo);
    network.setType(1);
    network.setAp(apConfig);
    network.setIp(ip);

    return network;
  }

  private static WifiApSettings toApConfig(ApInfo apInfo) {
    WifiApSettings apConfig = new WifiApSettings();
    apConfig.setSsid(apInfo.ssid);
    apConfig.setBssid(apInfo.bssid);
    apConfig.setPsk(apInfo.psk);
    apConfig.setPskType(WifiApSettings.getPskType(apInfo.capabilities));
    return apConfig;
  }

  public void setListener(ConnectListener listener) {
    // Null falls back to the no-op EMPTY listener, so callbacks never need a null check.
    this.listener = listener == null ? ConnectListener.EMPTY : listener;
  }

  /**
   * Joins the device's AP, or, if already joined, only requires its gateway to be reachable; on
   * success that gateway is kept as the device's address for configureDeviceWifi.
   */
  private void connectToDeviceAp() {
    ApInfo apInfo = buildTargetAp(targetDevice);

    boolean ok;
    if (wifiConnector.isConnected(apInfo.ssid)) {
      // 已连接待配置设备，不用连接
      ok = isReachableIp(wifiConnector.getGatewayIp());
    } else {
      ok = wifiConnector.connectAndWaiting(apInfo, 90);
    }

    if (ok) {
      gatewayIp = wifiConnector.getGatewayIp();
      setState(STATE_CONNECT_DEVICE_AP);
      configureDeviceWifi();
    } else {
      reportError(STATE_CONNECT_DEVICE_AP, "连接设备AP失败");
    }
  }

  private void configureDeviceWifi() {
    NetworkConfig network = this.network;
    DeviceController controller = new DeviceController();
    // The device is addressed by the gateway IP of its own AP; the other DeviceInfo fields are
    // empty.
    controller.setHost(new DeviceInfo(gatewayIp,"","","",""));
    boolean ok = false;
    // At most three setNetwork attempts, each followed by a 3000 ms wait when the result is
    // nonzero; an unreachable gateway skips the attempt with no wait, and stop ends the loop
    // early. Three failures report error code -1.
    for (int i = 0; i < 3 && !stopped; i++) {
      if (isReachableIp(gatewayIp)) {
        int ret = controller.setNetwork(network);
        if (ret == 0) {
          ok = true;
          break;
        }
        try {
          Thread.sleep(3000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    if (ok) {
      setState(STATE_CONNECT_SET_DEVICE_NETWORK);
      // Without a target AP the phone stays on the current network and searches directly.
      if (targetAp != null) {
        connectTargetAp();
      } else {
        startSearch();
      }
    } else {
      reportError(-1, "配置设备的WIFI失败");
    }
  }

  private void connectTargetAp() {
    if (targetAp == null) {
      reportError(-2, "连接目标WIFI失败");
      return ;
    }

    boolean ok;
    if (wifiConnector.isConnected(targetAp.ssid)) {
      // 已连接目标WIFI
      String gateway = wifiConnector.getGatewayIp();
      ok = isReachableIp(gateway);
    } else {
      ok = wifiConnector.connectAndWaiting(targetAp, 90);
    }
    if (ok) {
      setState(STATE_CONNECT_TARGET_AP);
      // The search starts 10000 ms later on the timer thread instead of on this thread.
      scheduleRetry();
    } else {
      reportError(STATE_CONNECT_TARGET_AP, "连接目标WIFI失败");
    }
  }

  private void scheduleRetry() {
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        startSearch();
      }
    }, 10000);
  }

  private void startSearch() {
    // addListener ignores a listener already registered, so repeated starts do not duplicate
    // callbacks.
    deviceSearcher.addListener(searchListener);
    deviceSearcher.start();
  }

  private boolean isReachableIp(String gatewayIp) {
    return TcpConnection.isReachableIp(gatewayIp, 10, 1);
  }

  /**
   * Held in a field because the manager keeps listeners only through weak references; this strong
   * reference keeps it from being cleared while the connector exists.
   */
  ScanListener searchListener = new ScanListener() {
    // Blocks a second match within one round; reset at each onSearchBegin.
    private boolean found = false;
    @Override
    public void onSearchBegin() {
      found = false;
    }

    @Override
    public void onFoundDevice(DeviceInfo device) {
      if (found) return;
      // Matches by id suffix: target id "A1B2" matches a found id "XY-A1B2". Devices reported with
      // an empty host are skipped.
      if (device.id.endsWith(targetDevice.id) && !device.host.equals("")) {
        found = true;
        // Search is stopped and this listener removed before notifying, so the manager forwards no
        // later end callback here.
        deviceSearcher.stop();
        deviceSearcher.removeListener(this);
        listener.onFoundDevice(device);
      }
    }

    @Override
    public void onSearchEnded() {
      // Ending a round without a match reports STATE_FIND_TARGET_DEVICE as the error code and
      // stops the connector.
      if (found) return;
      deviceSearcher.removeListener(this);
      reportError(STATE_FIND_TARGET_DEVICE, "搜索不到目标设备");
    }
  };

  /**
   * Describes the device's own AP from its SSID with a fixed key and a PSK capabilities string.
   */
  private ApInfo buildTargetAp(DeviceInfo device) {
    ApInfo apInfo = new ApInfo();
    apInfo.ssid = device.ssid;
    apInfo.psk = "12345678";
    apInfo.capabilities = "[WPA-PSK-CCMP+TKIP][ESS]"; //[ESS]开放网络;[WPA-PSK-CCMP+TKIP][ESS] PSK加密网络
    return apInfo;
  }

  /**
   * Each change is reported to the listener synchronously on the thread running the step.
   */
  private void setState(int state) {
    this.state = state;
    listener.onState(state);
  }

  /**
   * The code is a step constant or -1/-2; stop runs after onError returns.
   */
  private void reportError(int state, String msg) {
    listener.onError(new ErrorInfo(state, msg));
    stop();
  }

  public interface ConnectListener {
    void onFoundDevice(DeviceInfo device);
    void onError(ErrorInfo errorInfo);
    void onState(int state);

    ConnectListener EMPTY = new ConnectListener() {
      @Override
      public void onFoundDevice(DeviceInfo device) {}
      @Override
      public void onError(ErrorInfo errorInfo) {}
      @Override
      public void onState(int state) {}
    };
  }
}
