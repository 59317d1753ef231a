/*
 * Returns the SSID of the current Wi-Fi connection through the application's WifiManager, or an
 * empty string when there is no connection info or SSID.
 */
package kr.co.almevex.sponge;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

// 연결된 와이파이 정보
public class NetInfo {
	private Context context;

	public NetInfo(Context context) {
		this.context = context;
	}

	public String getWiFiSSID() {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) return "";
		return wifiInfo.getSSID();
	}
}
