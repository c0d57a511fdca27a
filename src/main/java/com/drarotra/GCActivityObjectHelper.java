/*
 * Forwards Activity lifecycle callbacks to helper classes listed in the app's manifest meta-data.
 * onCreate scans the meta-data for entries whose value is "UnityPlayerActivityProxy", ignoring
 * case, loads the class named by each such key and appends it to a list. Every lifecycle method
 * then walks that list, finds a public method of the same name and parameters on each class, and
 * invokes it with no receiver. onCreate must run first, because it is the only method that fills
 * the list. Lookup and invocation failures are dropped silently, so a proxy can define any subset
 * of the callbacks.
 */
package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCActivityObjectHelper {

	private final String LOG_TAG = "DraroTra";
	private Activity m_context;

	/**
	 * Holds the proxy classes in meta-data iteration order. Only onCreate fills it, and it appends
	 * without clearing, so every forwarding method does nothing until onCreate has run.
	 */
	private List<Class<?>> m_proxy_classes;

	public GCActivityObjectHelper(Activity context) {
		this.m_proxy_classes = new ArrayList<Class<?>>();
		this.m_context = context;
	}

	/**
	 * Each forwarding method looks the method up again on every call and invokes it with a null
	 * receiver, so only static methods run. An instance method throws on the null receiver and,
	 * like a missing method, is skipped without a log line.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Class<?> proxy : m_proxy_classes) {
			Method activityResult;
			try {
				// Parameter types must match exactly, so a proxy that declares (Integer, Integer,
				// Intent) is not found.
				activityResult = proxy.getMethod("onActivityResult", int.class, int.class, Intent.class);
				activityResult.invoke(null, requestCode, resultCode, data);
			} catch (Exception e) {
			}
		}
	}

	public void onBackPressed() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onBackPressed;
			try {
				onBackPressed = proxy.getMethod("onBackPressed");
				onBackPressed.invoke(null);
			} catch (Exception e) {
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (Class<?> proxy : m_proxy_classes) {
			Method onConfigurationChanged;
			try {
				onConfigurationChanged = proxy.getMethod("onConfigurationChanged", Configuration.class);
				onConfigurationChanged.invoke(null, newConfig);
			} catch (Exception e) {
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		NativeLogger.log_raw("GCActivityObjectHelper: onCreate");

		try {
			PackageManager ini_pm = m_context.getPackageManager();
			// GET_META_DATA is required for metaData to be filled in; without it the bundle is
			// null and no proxies are found.
			ApplicationInfo ini_ai = ini_pm.getApplicationInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle ini_bundle = ini_ai.metaData;
			// When the manifest has no meta-data, ini_bundle is null and keySet throws the
			// NullPointerException caught below, which leaves the list empty.
			for (String k : ini_bundle.keySet()) {
				try {
					// Non-string values such as integers or booleans fail the instanceof check and
					// are skipped.
					Object val = ini_bundle.get(k);
					if (val instanceof String) {
						// The key names the class and the value marks it as a proxy; a value
						// written as unityplayeractivityproxy also matches because case is
						// ignored.
						if (((String) val).equalsIgnoreCase("UnityPlayerActivityProxy")) {
							try {
								// The key must be a fully qualified class name. A missing class is
								// logged and the scan moves on to the next key.
								Class<?> proxy = Class.forName(k);
								m_proxy_classes.add(proxy);
								Log.i(LOG_TAG, "Found Activity proxy class: " + proxy);
							} catch (ClassNotFoundException e) {
								Log.e(LOG_TAG, "No proxy class found for " + k);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		// onCreate is forwarded after the scan, so every proxy found here also receives this first
		// callback.
		for (Class<?> proxy : m_proxy_classes) {
			Method onCreate;
			try {
				onCreate = proxy.getMethod("onCreate", Bundle.class);
				onCreate.invoke(null, savedInstanceState);
			} catch (Exception e) {
			}
		}
	}

	public void onDestroy() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onDestroy;
			try {
				onDestroy = proxy.getMethod("onDestroy");
				onDestroy.invoke(null);
			} catch (Exception e) {
			}
		}
	}

	public void onNewIntent(Intent intent) {
		for (Class<?> proxy : m_proxy_classes) {
			Method onNewIntent;
			try {
				onNewIntent = proxy.getMethod("onNewIntent", Intent.class);
				onNewIntent.invoke(null, intent);
			} catch (Exception e) {
			}
		}
	}

	public void onPause() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onPause;
			try {
				onPause = proxy.getMethod("onPause");
				onPause.invoke(null);
			} catch (Exception e) {
			}
		}
	}

	public void onRestart() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onRestart;
			try {
				onRestart = proxy.getMethod("onRestart");
				onRestart.invoke(null);
			} catch (Exception e) {
			}
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (Class<?> proxy : m_proxy_classes) {
			Method onRestoreInstanceState;
			try {
				onRestoreInstanceState = proxy.getMethod("onRestoreInstanceState", Bundle.class);
				onRestoreInstanceState.invoke(null, savedInstanceState);
			} catch (Exception e) {
			}
		}
	}

	public void onResume() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onResume;
			try {
				onResume = proxy.getMethod("onResume");
				onResume.invoke(null);
			} catch (Exception e) {
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (Class<?> proxy : m_proxy_classes) {
			Method onSaveInstanceState;
			try {
				onSaveInstanceState = proxy.getMethod("onSaveInstanceState", Bundle.class);
				onSaveInstanceState.invoke(null, outState);
			} catch (Exception e) {
			}
		}
	}

	public void onStart() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onStart;
			try {
				onStart = proxy.getMethod("onStart");
				onStart.invoke(null);
			} catch (Exception e) {
			}
		}
	}

	public void onStop() {
		for (Class<?> proxy : m_proxy_classes) {
			Method onStop;
			try {
				onStop = proxy.getMethod("onStop");
				onStop.invoke(null);
			} catch (Exception e) {
			}
		}
	}
}
