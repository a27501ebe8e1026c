/*
 * Runs device discovery as one shared instance that groups several scanners behind a single
 * internal ScanListener. setSearchMode picks which scanners make up a round; start and stop act on
 * that set, and isSearching is true while any of them runs. The internal listener merges their
 * callbacks: it forwards one begin per round, drops device ids already reported in the round, and
 * forwards the end only once no scanner in the set still runs. Outside listeners are held through
 * WeakReference, so a caller must keep its own strong reference for callbacks to keep arriving.
 */
package com.bralevex.tcbox.base.device;

import com.bralevex.tcbox.base.BaseContext;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.device.model.DeviceScanner;
import com.bralevex.tcbox.base.device.model.DeviceScanner.ScanListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设备搜索管理器
 */
public class DeviceSearchManager {
  /**
   * Mode values for setSearchMode; SEARCH_REMOTE_DEVICE has no case there and gets the normal
   * mode.
   */
  public static final int SEARCH_NORMAL = 1;
  public static final int SEARCH_TARGET = 2;
  public static final int SEARCH_IP_SCAN = 4;
  public static final int SEARCH_REMOTE_DEVICE = 3;

  /**
   * Where discovery sends its requests: the multicast group and the broadcast address. A setting
   * may point both at one host (e.g. "127.0.0.1") before the first getInstance().
   */
  public static String discoveryGroup = "239.255.255.250";
  public static String discoveryBroadcast = "255.255.255.255";

  private static DeviceSearchManager instance;

  private List<DeviceScanner> searchers = new ArrayList<>();
  private List<WeakReference<ScanListener>> listeners = new ArrayList<>();
  /**
   * Ids reported in the current round; cleared at each forwarded begin so a new round reports
   * devices again.
   */
  private Set<String> foundIds = new HashSet<>();
  /**
   * searchBegun and searchEnded collapse the per-scanner begin and end calls into one of each per
   * round; start resets both.
   */
  private boolean searchBegun = false;
  private boolean searchEnded = false;

  private ScanListener searchListener = new ScanListener() {
    @Override
    public void onSearchBegin() {
      // Only the first scanner to begin in a round is forwarded.
      if (searchBegun) return;
      foundIds.clear();   // 重新搜索清空之前的ID
      removeClearedListeners();
      // Iterates a copy so a listener may add or remove listeners inside its callback, as
      // DeviceConnector's listener does.
      for (WeakReference<ScanListener> ref : new ArrayList<>(listeners)) {
        ScanListener listener = ref.get();
        if (listener == null) continue;
        listener.onSearchBegin();
      }
      searchBegun = true;
      searchEnded = false;
    }

    @Override
    public void onFoundDevice(DeviceInfo device) {
      // Check-and-add happens under the set's lock, so two callbacks with the same id cannot both
      // get through.
      synchronized (foundIds) {
        if (foundIds.contains(device.id))
          return; // 不需重复传递
        foundIds.add(device.id);
      }

      for (WeakReference<ScanListener> ref : new ArrayList<>(listeners)) {
        ScanListener listener = ref.get();
        if (listener == null) continue;
        listener.onFoundDevice(device);
      }

    }

    @Override
    public void onSearchEnded() {
      // Skipped while another scanner in the set still runs, so only the last one to finish
      // forwards the end.
      if (searchEnded || isSearching()) return;
      removeClearedListeners();
      for (WeakReference<ScanListener> ref : new ArrayList<>(listeners)) {
        ScanListener listener = ref.get();
        if (listener == null) continue;
        listener.onSearchEnded();
      }
      searchEnded = true;
      searchBegun = false;
    }
  };

  private BroadcastDeviceSearcher normalSearcher;
  private ApScanner wifiSearcher;
  private DeviceSearcher ipScanSearcher;

  private DeviceSearchManager() {
    normalSearcher = new BroadcastDeviceSearcher();
    // The broadcast searcher gets a DeviceSearcher as fallback; all three scanners report to the
    // same internal listener.
    normalSearcher.setFallbackSearcher(new DeviceSearcher());
    normalSearcher.setListener(searchListener);

    wifiSearcher = new ApScanner(BaseContext.getApplicationContext());
    wifiSearcher.setListener(searchListener);

    ipScanSearcher = new DeviceSearcher();
    ipScanSearcher.setListener(searchListener);

    setSearchMode(SEARCH_NORMAL);
  }

  public static DeviceSearchManager getInstance() {
    if (instance == null) {
      instance = new DeviceSearchManager();
    }
    return instance;
  }

  public void addListener(ScanListener listener) {
    if (listener == null) {
      return;
    }
    // Duplicates are found by identity, so registering one listener twice has no effect; null is
    // ignored.
    if (findListenerRef(listener) == null) {
      listeners.add(new WeakReference<ScanListener>(listener));
    }
  }

  public void removeListener(ScanListener listener) {
    WeakReference<ScanListener> ref = findListenerRef(listener);
    if (ref != null) {
      listeners.remove(ref);
    }
  }

  public void setSearchMode(int mode) {
    // Replaces the set; stop and isSearching look only at the current set, so change mode while no
    // search runs.
    searchers.clear();
    switch (mode) {
      case SEARCH_TARGET:
      {
        // normalSearcher serves two modes, so each branch sets its fallback trigger instead of
        // keeping the previous mode's value.
        normalSearcher.setFallbackTrigger(Integer.MAX_VALUE);
        searchers.add(normalSearcher);
        break;
      }
      case SEARCH_IP_SCAN:
      {
        searchers.add(ipScanSearcher);
        break;
      }
      case SEARCH_NORMAL:
      default:
      {
        normalSearcher.setFallbackTrigger(1);
        searchers.add(normalSearcher);
        searchers.add(wifiSearcher);
        break;
      }
    }
  }

  public void start() {
    // A start while any scanner runs is ignored and leaves the round's flags as they are.
    if (isSearching()) return;
    for (DeviceScanner searcher : searchers) {
      if (searcher.isSearching()) continue;
      searcher.start();
    }
    searchEnded = false;
    searchBegun = false;
  }

  public void stop() {
    for (DeviceScanner searcher : searchers) {
      if (!searcher.isSearching()) continue;
      searcher.stop();
    }

  }

  public boolean isSearching() {
    for (DeviceScanner searcher : searchers) {
      if (searcher.isSearching())
        return true;
    }
    return false;
  }

  /**
   * 指示此次搜索是否已结束，即不处于搜索状态，并且搜索已回调OnSearchEnd了
   */
  public boolean wasSearchEnded() {
    // Stays false until onSearchEnded has been forwarded, even when every scanner has already
    // stopped.
    return searchEnded && !isSearching();
  }

  private WeakReference<ScanListener> findListenerRef(ScanListener listener) {
    for (WeakReference<ScanListener> ref : listeners) {
      if (ref.get() == listener)
        return ref;
    }
    return null;
  }

  /**
   * Drops entries whose listener has been garbage-collected; runs at each forwarded begin and end.
   */
  private void removeClearedListeners() {
    List<WeakReference<ScanListener>> clear = new ArrayList<>();
    for (WeakReference<ScanListener> ref : listeners) {
      if (ref.get() == null)
        clear.add(ref);
    }
    for (WeakReference<ScanListener> ref : clear ) {
      listeners.remove(ref);
    }
  }

}
