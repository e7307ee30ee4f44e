package com.fenvolin.weishop.base.jump;

import android.os.Bundle;

import java.util.Map;

/**
 * 跳转处理接口
 */
public interface IJumpParser {
    /**
     * 判断是否能够处理有别名的推送数据
     */
    boolean isSupport(String aliasName);

    /**
     * 拦截处理，如果返回True表示已处理完毕，后续不再由其它处理器处理
     * @param type  连接类型
     * @param param  连接参数
     */
    boolean process(String type, Map<String, String> param);

    /**
     * 将有别名的推送参数转换为跳转信息实体
     * @param type  连接类型
     * @param param  连接参数
     */
    JumpInfo parsePushData(String type, Map<String, String> param) throws JumpParamsException;

    /**
     * 将无别名的联链参数转换为跳转信息实体
     * @param type  连接类型
     * @param param  连接参数
     */
    JumpInfo parseLinkerData(int type, Map<String, String> param) throws JumpParamsException;

    /**
     * 将无别名的H5参数转换为JumpInfo
     */
    JumpInfo convertJSBridgeData(String action, Bundle fields);
}
