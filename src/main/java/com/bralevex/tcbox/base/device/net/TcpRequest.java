/*
 * Sends one text request to a host and port over a new TCP connection and reads the reply until it
 * forms a complete JSON document, the peer closes, a read fails or cancelRequest is called.
 * Requests on one instance run one at a time under lock and share a receive buffer that grows when
 * full. Reply text is returned even when a read error ends it, paired with that error; connect or
 * write failures return only the error.
 */
package com.bralevex.tcbox.base.device.net;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bralevex.tcbox.base.device.model.DeviceCall;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.network.TcpConnection;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

import java.io.IOException;
import java.util.Arrays;

/**
 * TCP方式连接系统数据通道
 *
 * 支持发送命令，接收及解析响应包（目前根据JSON格式解析）
 *
 * 详细说明：
 * 1. 支持不定长命令（含XML、JSON、纯文本等格式）
 * 2. 支持请求之间的序列化处理（阻塞）
 * 3. 支持取消当前(cancelRequest)请求
 */
public class TcpRequest implements DeviceCall {
  public static final String LOG_TAG = "a";

  /** 接收超时错误 **/
  private static final ErrorInfo TIMEOUT_ERROR = new ErrorInfo(
      NetworkUtils.ERROR_READ_TIMEOUT, "接收数据超时");

  private String host;
  private int port;
  /** 发送、接收数据的锁对象，用于限制发送/接收的原子操作 */
  private Object lock = new Object();
  /** 标识是否取消 */
  private volatile boolean cancelled = false;
  /** 连接远程主机的TCP连接对象 */
  private TcpConnection socketClient = new TcpConnection();
  /**
   * Reused across requests; cleared at each request and replaced by a larger array when a reply
   * fills it, keeping that size afterwards.
   */
  private byte[] buffer = new byte[8096];

  public TcpRequest(String host, int port) {
    this.host = host;
    this.port = port;
  }

  @Override
  public Response<String> request(String request) {
    // An empty host fails with code -1 without opening a connection.
    if (TextUtils.isEmpty(host)) {
      return new Response<>(new ErrorInfo(-1, "设备主机地址为空"));
    }

    synchronized (lock) {
      Logger.d(LOG_TAG, "request:\n" + request);
      // Reset here and again after reading, so a cancel made before this request starts has no
      // effect on it.
      this.cancelled = false;

      try {
        socketClient.connect(host, port);

        // 发送请求
        socketClient.write(request);
        byte[] buf = this.buffer;
        Arrays.fill(buf, (byte)0);
        ErrorInfo error = ErrorInfo.OK;
        // 0: 已收到完整JSON，1: 已读取过数据但未完整
        int type = 0;
        int count = 0;
        try {
          // 读取响应，直到收到完整JSON、连接关闭、出错或取消
          while(type < 3 && !this.cancelled){
            // count equals the buffer length only when earlier reads have filled it.
            if (buf.length - count == 0) {
              // 缓冲已满扩大接收缓冲
              this.buffer = socketClient.extendBuffer(buf);
              buf = this.buffer;
            }
            int read = socketClient.read(buf, count, buf.length - count);
            if (read < 0) {
              // 连接关闭，无数据可读
              break;
            }
            count += read;
            // Parsing is tried only with more than 7 bytes in and '}' last; a 7-byte reply such as
            // {"a":1} keeps reading until close. A '}' ending a partial chunk fails to parse and
            // reading goes on.
            if (count > 7 && buf[count - 1] == '}') {
              // 最后一个字符为'}'
              try {
                JSON.parse(new String(buf, 0, count));
                type = 0;
                break;
              } catch (JSONException e) {
              }
            }
            type = 1;
          }
        } catch (IOException e) {
          // Data already read is still returned below together with this error.
          error = NetworkUtils.getErrorFromNetReadException(e);
        }
        socketClient.close();

        this.cancelled = false;
        String decoded = "";
        if (count > 0) {
          decoded = new String(buf, 0, count);
        }
        Log.i(LOG_TAG, "Received: t: " + type + ", len: " + count + " data:\n" + decoded);
        return new Response<>(decoded,error);
      } catch (IOException e) {
        e.printStackTrace();
        socketClient.close();
        return new Response<>(NetworkUtils.getErrorFromNetException(e));
      }
    }
  }

  @Override
  public int cancelRequest() {
    // Checked only between reads, so a read already blocked runs until it returns; the result is
    // always 0.
    this.cancelled = true;
    return 0;
  }
}
