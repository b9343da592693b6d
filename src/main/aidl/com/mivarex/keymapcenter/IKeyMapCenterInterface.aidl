package com.mivarex.keymapcenter;

import com.mivarex.keymapcenter.IKeyMapCenterCallBack;
import com.mivarex.keymapcenter.IKeyMapCenterGuideListener;

interface IKeyMapCenterInterface {
    void registerCallBack(IKeyMapCenterCallBack callBack);
    void unregisterCallback(IKeyMapCenterCallBack callBack);
    void registerGuideListener(IKeyMapCenterGuideListener listener);
    void unregisterGuideListener(IKeyMapCenterGuideListener listener);
    void startGuide(int type);
    void fingertrainFrameValue(int value);
    void unityButtonInfo(String info);
    void unityLifeCycle(int life, int guideType);
    byte[] getGuideTypes();
    String getDeviceId();
}
