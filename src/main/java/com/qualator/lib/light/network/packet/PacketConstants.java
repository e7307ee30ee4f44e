/*
 * Holds the fixed header values used by both encoding and decoding, plus the command codes carried
 * in the header's one-byte command field and a lookup from a raw byte back to its command.
 */
package com.qualator.lib.light.network.packet;

public class PacketConstants {

    public static final int HEADER_VERSION = 1;

    public static final int HEADER_MAGIC = 262054399;

    /**
     * Sum of the header field widths: 1 version + 1 command + 2 reserved + 4 magic + 4 length = 12
     * bytes.
     */
    public static final int HEADER_LENGTH = 12;

    /**
     * packet header command type
     */
    public enum PacketCommand {

        /**
         * UNDEFINE marks a packet with no command. encodeHeader refuses to write it, and fromValue
         * returns it for every byte it does not recognise.
         */
        UNDEFINE((byte) 0),
        CONNECT((byte) 1),
        CONNECT_ACK((byte) 2),
        PING((byte) 3),
        PING_ACK((byte) 4),
        BIND((byte) 5),
        UNBIND((byte) 6),
        DISCONNECT((byte) 7),
        COMMON((byte) 8),
        COMMON_ACK((byte) 9),
        BIND_ACK((byte) 10),
        UNBIND_ACK((byte) 11),
        REPING((byte) 12),
        CONF((byte) 13);

        private byte mValue;

        PacketCommand(byte value) {
            mValue = value;
        }

        public byte getValue() {
            return mValue;
        }

        /**
         * Decodes the command byte with one explicit case per code, not by reading the mValue
         * fields. A newly added constant therefore needs its own case here, or it decodes as
         * UNDEFINE. Example: 9 gives COMMON_ACK, while 0, 14 or any negative byte gives UNDEFINE;
         * the result is never null.
         */
        public static PacketCommand fromValue(byte value) {
            PacketCommand result = null;
            switch (value) {
                case 1:
                    result = CONNECT;
                    break;
                case 2:
                    result = CONNECT_ACK;
                    break;
                case 3:
                    result = PING;
                    break;
                case 4:
                    result = PING_ACK;
                    break;
                case 5:
                    result = BIND;
                    break;
                case 6:
                    result = UNBIND;
                    break;
                case 7:
                    result = DISCONNECT;
                    break;
                case 8:
                    result = COMMON;
                    break;
                case 9:
                    result = COMMON_ACK;
                    break;
                case 10:
                    result = BIND_ACK;
                    break;
                case 11:
                    result = UNBIND_ACK;
                    break;
                case 12:
                    result = REPING;
                    break;
                case 13:
                    result = CONF;
                    break;
                default:
                    result = UNDEFINE;
            }

            return result;
        }
    }
}
