package com.quararex.youni.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltedex.smc.sdk.common.enums.TransStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youni wallet app's pay service (com.quararex.youni.wallet, billing): keeps the
 * callbacks registered with it and answers each pay request unpaid through them (transStatus FAIL).
 * Nothing binds it but a test's own call.
 */
public class PayService extends Service {

	private final Map<Long, IBizCallback> callbacks = new ConcurrentHashMap<Long, IBizCallback>();
	private long lastId;

	private final IYouniPayApi.Stub api = new IYouniPayApi.Stub() {
		@Override
		public synchronized long registerCallback(IBizCallback cb) {
			callbacks.put(++lastId, cb);
			return lastId;
		}

		@Override
		public void unregisterCallback(long id) {
			callbacks.remove(id);
		}

		@Override
		public void pay(String json, String packageName) throws RemoteException {
			String answer;
			try {
				answer = new JSONObject().put("transStatus", TransStatus.FAIL.getCode())
						.put("msg", TransStatus.FAIL.getDesc()).toString();
			} catch (JSONException e) {
				throw new RemoteException(e.toString());
			}
			for (IBizCallback cb : callbacks.values()) {
				cb.onComplete(answer);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return api;
	}
}
