/*
 * Receives each CommonMessage that LightHelper.dataNotify routes to its registered group id.
 */
package com.qualator.lib.light;

import com.qualator.lib.light.message.CommonMessage;

/**
 * <p>
 * Title:IDataNotifyListener.java
 *
 * @description 数据通知接口
 */
public interface IDataNotifyListener {

    void dataNotify(CommonMessage msg);
}
