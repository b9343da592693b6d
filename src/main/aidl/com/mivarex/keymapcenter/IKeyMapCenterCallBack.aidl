package com.mivarex.keymapcenter;

interface IKeyMapCenterCallBack {
    void onSuccess(int code, String msg);
    void onError(int code, String msg);
}
