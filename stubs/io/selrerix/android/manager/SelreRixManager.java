// Stands in for the push SDK's manager class (io.selrerix.android.manager.SelreRixManager), which no
// registry serves. It hands on to Eclipse Paho against the MQTT broker at
// System.getProperty("witness.broker"): each client subscribes to the topic of its alias, a publish
// to an alias goes to that topic, and what arrives is sent as a broadcast.
package io.selrerix.android.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class SelreRixManager {

	public static final String MESSAGE_RECEIVED_ACTION = "io.selrerix.android.MESSAGE_RECEIVED_ACTION";
	public static final String PRESENCE_RECEIVED_ACTION = "io.selrerix.android.PRESENCE_RECEIVED_ACTION";
	public static final String MQTT_TOPIC = "topic";
	public static final String MQTT_MSG = "message";

	private static final String ALIAS_TOPIC = "alias/";

	private static MqttAsyncClient client;
	private static String alias;
	private static Context appContext;

	/** Connects to the broker (again, if the broker setting changed). */
	public static synchronized void start(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String broker = System.getProperty("witness.broker", "tcp://127.0.0.1:1883");
		if (client != null && client.getServerURI().equals(broker) && client.isConnected()) {
			return;
		}
		try {
			if (client != null) {
				client.disconnectForcibly(0, 100);
				client.close();
			}
		} catch (Exception e) {
		}
		try {
			client = new MqttAsyncClient(broker, "sr-" + UUID.randomUUID().toString().substring(0, 18),
					new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				public void connectionLost(Throwable cause) {
				}

				public void messageArrived(String topic, MqttMessage message) {
					final Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
					intent.setPackage(appContext.getPackageName());
					intent.putExtra(MQTT_TOPIC, topic);
					intent.putExtra(MQTT_MSG, new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							appContext.sendBroadcast(intent);
						}
					});
				}

				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			options.setConnectionTimeout(5);
			client.connect(options).waitForCompletion(6000);
			if (alias != null) {
				client.subscribe(ALIAS_TOPIC + alias, 1);
			}
		} catch (Exception e) {
			// not connected: the calls below report the failure to their listeners
		}
	}

	/** Takes the alias: messages published to it reach this client. */
	public static synchronized void setAlias(Context context, String newAlias, IMqttActionListener listener) {
		start(context);
		try {
			if (alias != null && !alias.equals(newAlias) && client.isConnected()) {
				client.unsubscribe(ALIAS_TOPIC + alias);
			}
			alias = newAlias;
			client.subscribe(ALIAS_TOPIC + newAlias, 1, null, onMain(listener));
		} catch (Exception e) {
			fail(listener, e);
		}
	}

	/** Publishes a message to whoever holds the alias. */
	public static synchronized void publishToAlias(Context context, String toAlias, String message,
			IMqttActionListener listener) {
		start(context);
		try {
			client.publish(ALIAS_TOPIC + toAlias, message.getBytes(java.nio.charset.StandardCharsets.UTF_8), 1,
					false, null, onMain(listener));
		} catch (Exception e) {
			fail(listener, e);
		}
	}

	private static IMqttActionListener onMain(final IMqttActionListener listener) {
		return new IMqttActionListener() {
			public void onSuccess(final IMqttToken token) {
				if (listener != null)
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							listener.onSuccess(token);
						}
					});
			}

			public void onFailure(final IMqttToken token, final Throwable cause) {
				if (listener != null)
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							listener.onFailure(token, cause);
						}
					});
			}
		};
	}

	private static void fail(IMqttActionListener listener, Throwable cause) {
		onMain(listener).onFailure(null, cause);
	}
}
