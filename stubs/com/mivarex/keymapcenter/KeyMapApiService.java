// Stand-in for the key-map center app's service, which runs on the device and is not rebuilt here.
// It keeps what KeyMapUtils registers and sends, answers each command through the registered
// callbacks, returns the device values its host gives it, and plays the device's guide events.
package com.mivarex.keymapcenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class KeyMapApiService extends Service {

    public final List<IKeyMapCenterCallBack> callBacks = new ArrayList<>();
    public final List<IKeyMapCenterGuideListener> guideListeners = new ArrayList<>();
    /** Each command received, as its name and values, in order. */
    public final List<String> commands = new ArrayList<>();
    public byte[] guideTypes = new byte[0];
    public String deviceId;

    private final IKeyMapCenterInterface.Stub binder = new IKeyMapCenterInterface.Stub() {
        @Override
        public void registerCallBack(IKeyMapCenterCallBack callBack) {
            callBacks.add(callBack);
        }

        @Override
        public void unregisterCallback(IKeyMapCenterCallBack callBack) {
            callBacks.remove(callBack);
        }

        @Override
        public void registerGuideListener(IKeyMapCenterGuideListener listener) {
            guideListeners.add(listener);
        }

        @Override
        public void unregisterGuideListener(IKeyMapCenterGuideListener listener) {
            guideListeners.remove(listener);
        }

        @Override
        public void startGuide(int type) throws RemoteException {
            for (byte guideType : guideTypes) {
                if (guideType == type) {
                    answer(true, "startGuide:" + type);
                    return;
                }
            }
            answer(false, "startGuide:" + type);
        }

        @Override
        public void fingertrainFrameValue(int value) throws RemoteException {
            answer(true, "fingertrainFrameValue:" + value);
        }

        @Override
        public void unityButtonInfo(String info) throws RemoteException {
            answer(true, "unityButtonInfo:" + info);
        }

        @Override
        public void unityLifeCycle(int life, int guideType) throws RemoteException {
            answer(true, "unityLifeCycle:" + life + ":" + guideType);
        }

        @Override
        public byte[] getGuideTypes() {
            return guideTypes;
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    };

    private void answer(boolean success, String command) throws RemoteException {
        commands.add(command);
        for (IKeyMapCenterCallBack callBack : callBacks) {
            if (success) {
                callBack.onSuccess(0, command);
            } else {
                callBack.onError(1, command + ":unknown guide type");
            }
        }
    }

    /** Plays a key press on the device to the registered guide listeners. */
    public void keyDown(String hex) throws RemoteException {
        for (IKeyMapCenterGuideListener listener : guideListeners) {
            listener.onKeyDown(hex);
        }
    }

    /** Plays the end of the game on the device to the registered guide listeners. */
    public void gameOver() throws RemoteException {
        for (IKeyMapCenterGuideListener listener : guideListeners) {
            listener.onGameOver();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
