/*
 * Connects a Unity game's Java side to a separate key-mapping service over AIDL. init finds the
 * current Unity activity by reflection and binds the service through it. On connect, the proxy is
 * stored, the connection flag is set, and this object's callback and guide-listener stubs are
 * registered with the service. Guide events from the service are passed on to the game's
 * OnKeyMapGuideListener. The game's own calls reach the service only while connected; otherwise
 * they are dropped, and queries return null. onDestroy unregisters the stubs and unbinds, while a
 * dropped connection triggers up to five automatic rebinds.
 */
package com.mivarex.keymaputils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mivarex.keymapcenter.IKeyMapCenterCallBack;
import com.mivarex.keymapcenter.IKeyMapCenterGuideListener;
import com.mivarex.keymapcenter.IKeyMapCenterInterface;

import java.lang.reflect.Field;
import java.util.Arrays;

public class KeyMapUtils {

    private static final String TAG = "KeyMapUtils";

    private Context mContext;
    private Activity mUnityActivity;

    private OnKeyMapGuideListener mOnKeyMapGuideListener;
    private IKeyMapCenterInterface mKeyMapCenterInterface;
    /**
     * Set only in onServiceConnected with a non-null proxy, and cleared on disconnect or in
     * onDestroy; every forwarding method checks it together with the proxy.
     */
    private Boolean isConnected = false;

    /**
     * Counts automatic rebinds since the last successful connection, so a service that keeps dying
     * is rebound at most five times before the game must call init again.
     */
    private int rebindCount = 0;

    /**
     * Result notifications from the service are only logged here.
     */
    IKeyMapCenterCallBack mKeyMapCenterCallBack = new IKeyMapCenterCallBack.Stub() {

        @Override
        public void onSuccess(int code, String msg) throws RemoteException {
            Log.d(TAG, "onSuccess:code:" + code + ":message:" + msg);
        }

        @Override
        public void onError(int code, String msg) throws RemoteException {
            Log.d(TAG, "onError:code:" + code + ":message:" + msg);
        }
    };

    /**
     * Incoming AIDL calls run on a binder thread, so the game's listener is also invoked off the
     * main thread.
     */
    IKeyMapCenterGuideListener mKeyMapCenterListener = new IKeyMapCenterGuideListener.Stub() {
        @Override
        public void onKeyDown(String hex) throws RemoteException {
            Log.d(TAG, "onKeyDown:type:" + hex);
            // With no game listener set, events are only logged.
            if (mOnKeyMapGuideListener != null) {
                mOnKeyMapGuideListener.onKeyDown(hex);
            }
        }

        @Override
        public void onGameOver() throws RemoteException {
            Log.d(TAG, "onGameOver");
            if (mOnKeyMapGuideListener != null) {
                mOnKeyMapGuideListener.onGameOver();
            }
        }

    };

    public KeyMapUtils() {
    }


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mKeyMapCenterInterface = IKeyMapCenterInterface.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected");
            if (mKeyMapCenterInterface != null) {
                isConnected = true;
                // A successful connection restores the full retry budget.
                rebindCount = 0;
                Log.d(TAG, "有数据");
                try {
                    // Registration repeats on every connect, so after a rebind both stubs are
                    // registered again with the new binder.
                    mKeyMapCenterInterface.registerCallBack(mKeyMapCenterCallBack);
                    mKeyMapCenterInterface.registerGuideListener(mKeyMapCenterListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            isConnected = false;
            // Example: after five disconnects with no connect in between, rebindCount is 5 and no
            // further init is attempted.
            if (rebindCount < 5) {
                rebindCount++;
                init();
            }
        }
    };

    /**
     * bind mivarex service,provide key map info
     */
    public void init() {
        Log.d(TAG, "init KeyMap SDK,isConnected" + isConnected + "---rebindCount:" + rebindCount);
        // Skips binding while connected, so repeated init calls add no bindings then.
        if (!isConnected) {
            // The same activity reference is kept so onDestroy can unbind through it.
            mContext = getActivity();
            Intent intent = new Intent();
            // An explicit component addresses the service by its package and class name.
            intent.setComponent(new ComponentName("com.mivarex.keymapcenter", "com.mivarex.keymapcenter.KeyMapApiService"));
            mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void setKeyMapGuideListener(OnKeyMapGuideListener onKeyMapGuideListener) {
        Log.d(TAG, "setKeyMapGuideListener");
        mOnKeyMapGuideListener = onKeyMapGuideListener;
    }

    public void startGuide(int type) {
        Log.d(TAG, "startGuide:" + type);
        try {
            // Calls made before the service connects, or after it drops, are discarded, not
            // queued.
            if (isConnected && mKeyMapCenterInterface != null) {
                Log.d(TAG, "AIDL:startGuide:" + type);
                mKeyMapCenterInterface.startGuide(type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setFrameValue(int value) {
        Log.d(TAG, "setFrameValue:" + value);
        try {
            if (isConnected && mKeyMapCenterInterface != null) {
                Log.d(TAG, "AIDL:setFrameValue:" + value);
                mKeyMapCenterInterface.fingertrainFrameValue(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void unityButtonInfo(String info) {
        Log.d(TAG, "unityButtonInfo:" + info);
        try {
            if (isConnected && mKeyMapCenterInterface != null) {
                Log.d(TAG, "AIDL:unityButtonInfo:" + info);
                mKeyMapCenterInterface.unityButtonInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logged; nothing is sent to the service.
     */
    public void unityControlSuccess(String info) {
        Log.d(TAG, "unityControlSuccess:" + info);
    }

    public void unityLifeCycle(int life, int guideType) {
        Log.d(TAG, "unityLifeCycle:life" + life + ":guideType:" + guideType);
        try {
            if (isConnected && mKeyMapCenterInterface != null) {
                Log.d(TAG, "AIDL:unityLifeCycle:life" + life + ":guideType:" + guideType);
                mKeyMapCenterInterface.unityLifeCycle(life, guideType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] getGuideTypes() {
        Log.d(TAG, "getGuideTypes");
        try {
            if (isConnected && mKeyMapCenterInterface != null) {
                // The service's bytes are returned as received, without further checks.
                byte[] types = mKeyMapCenterInterface.getGuideTypes();
                Log.d(TAG, "AIDL:getGuideTypes:" + Arrays.toString(types));
                return types;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached when not connected or when the remote call failed, so callers must handle null.
        return null;
    }

    public String getDeviceId() {
        Log.d(TAG, "getDeviceId");
        try {
            if (isConnected && mKeyMapCenterInterface != null) {
                String deviceId = mKeyMapCenterInterface.getDeviceId();
                Log.d(TAG, "AIDL:getDeviceId:" + deviceId);
                return deviceId;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Same null contract as getGuideTypes.
        return null;
    }

    /**
     * Any exception while unregistering, remote or otherwise, is printed and swallowed. The service
     * is then unbound.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            // Unregistering is tried whenever a proxy was ever obtained, even if the connection
            // has since dropped.
            if (mKeyMapCenterInterface != null && mKeyMapCenterCallBack != null) {
                Log.d(TAG, "AIDL:onDestroy,unregisterCallback");
                mKeyMapCenterInterface.unregisterCallback(mKeyMapCenterCallBack);
            }
            if (mKeyMapCenterInterface != null && mKeyMapCenterListener != null) {
                Log.d(TAG, "AIDL:onDestroy,unregisterGuideListener");
                mKeyMapCenterInterface.unregisterGuideListener(mKeyMapCenterListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mContext is set only by init, so onDestroy without a prior init skips unbinding, and
        // clearing it makes a second onDestroy skip it too.
        if (mContext != null) {
            // Unbinding does not call onServiceDisconnected, so nothing rebinds until init is called
            // again.
            isConnected = false;
            mContext.unbindService(connection);
            mContext = null;
        }
    }

    //通过反射技术获取UnityPlayer的当前Activity
    Activity getActivity() {
        // The activity is looked up once and cached; if lookup fails, the cache stays empty and
        // the next call tries again.
        if (mUnityActivity == null) {
            try {
                // Reflection means the class needs no compile-time reference to UnityPlayer.
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field currentActivityField = unityPlayerClass.getDeclaredField("currentActivity");
                mUnityActivity = (Activity) currentActivityField.get(unityPlayerClass);
            } catch (ClassNotFoundException e) {
                // Each failure is printed and leaves the cache null, so the method returns null.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return mUnityActivity;

    }
}
