/*
 * Holds the light library's shared constants: result codes, preference file and key names, IPC
 * bundle keys and queue size, the default timeout, and the IPCCommand enum, whose integer values
 * encode IPC commands and connection events.
 */
package com.qualator.lib.light;

/**
 * <p>
 * Title:LightConstants.java
 *
 * @description Light给的常量
 */
public class LightConstants {

    /**
     * Result codes: 10000 marks success, while the small codes 20, 30 and 40 stand for a timeout,
     * a connection error and oversized send data.
     */
    public static final int ACK_SUCCESS_CODE = 10000;
    public static final int ACK_FAIL_TIMEOUT_CODE = 20;
    public static final int ACK_FAIL_CONNECT_ERROR_CODE = 30;
    public static final int SEND_DATA_TOO_LARGE_CODE = 40;

    /**
     * 配置
     */
    public static final String TAG = "light";

    public static final boolean CLOSE_SERVER = true;

    public static final String DEBUG_ADDRESS = "10.1.120.52";
    public static final int DEBUG_PROT = 8081;

    public static final String SANDBOX_ADDRESS = "10.2.128.124";
    public static final int SANDBOX_PROT = 8081;

    /**
     * 默认的超时时间为10秒
     */
    public static final int DEFAULT_TIME_OUT = 10 * 1000;

    /**
     * 保存主进程SP的key
     */
    public static final String SP_SERVER_CONFIG = "light_server_config";
    /**
     * LightHelper.setDebug always writes the debug flag under this key. It writes the address and
     * port keys only when debug is on and the address is not empty.
     */
    public static final String SP_KEY_DEBUG = "light_key_debug";
    public static final String SP_KEY_ADDRESS = "light_key_address";
    public static final String SP_KEY_PROT = "light_key_port";
    public static final String SP_KEY_LAST_CHECK_TIME = "light_last_check_server_time";
    public static final String KEY_BLOCKER_HEARTBEAT = "heartbeat";
    public static final String KEY_BLOCKER_CONNECT = "key_block_connect";

    /**
     * IPC参数
     */
    public static final String KEY_IPC_COMMAND = "ipc_command";
    public static final String KEY_IPC_MESSAGE = "ipc_msg";
    public static final String KEY_IPC_DATA = "ipc_data";
    public static final int IPC_QUEUE_SIZE = 2000;

    /**
     * Private constructor, so the class is never instantiated and only holds constants.
     */
    private LightConstants() {
    }

    public enum IPCCommand {
        /**
         * Values 100 to 203 match the ILightConnectListener callbacks one to one, from
         * startConnect to connectFail.
         */
        DEFAULT(0), PROCESS_BIND_SUCCESS(1), SEND_COMMON_DATA(2), START_CONNECT(100), CONNECT_SUCCESS(200), CONNECT_CLOSED(201), CONNECT_ERROR_WITH_RECONNECT(202), CONNECT_FAIL(203);

        private int mValue;

        IPCCommand(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Maps an integer back to its command with an explicit switch. Any unlisted value, such as
         * 0 or 5, yields DEFAULT, while 202 yields CONNECT_ERROR_WITH_RECONNECT.
         */
        public static IPCCommand fromValue(int value) {
            switch (value) {
                case 1:
                    return PROCESS_BIND_SUCCESS;
                case 2:
                    return SEND_COMMON_DATA;
                case 100:
                    return START_CONNECT;
                case 200:
                    return CONNECT_SUCCESS;
                case 201:
                    return CONNECT_CLOSED;
                case 202:
                    return CONNECT_ERROR_WITH_RECONNECT;
                case 203:
                    return CONNECT_FAIL;
                default:
                    return DEFAULT;

            }
        }
    }
}
