package com.android.common.network;

import java.io.IOException;

/**
 *
 * 服务器返回信息统一回调接口
 *
 */
public interface ResponseCallback {
    /**
     * 成功回调
     * @param responseString 回调的数据
     */
    void onSuccess(String responseString);

    /**
     * 失败回调
     * @param e 异常信息
     */
    void onFailure(IOException e);
}
