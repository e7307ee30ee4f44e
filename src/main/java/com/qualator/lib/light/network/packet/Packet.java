/*
 * Frames one protocol message as a fixed 12-byte header followed by an opaque body. To send,
 * callers set mCmdType and mContent and call toByteArray. That method derives the body length, has
 * encodeHeader write version, command, reserved, magic and length, and then appends the body
 * bytes. On receipt, decodeHeader fills the same fields from a buffer holding the header, and the
 * body is assigned to mContent separately.
 */
package com.qualator.lib.light.network.packet;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.network.DataBuffer;
import com.qualator.lib.light.network.packet.PacketConstants.PacketCommand;
import com.qualator.lib.light.utils.LightUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.ByteString;

/**
 * packet结构:<br/>
 * 0            1            2            3            <br/>
 * 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7<br/>
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+<br/>
 * | version | command | reserved  |         magic number          |<br/>
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+<br/>
 * |                     data level1 length                        |<br/>
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+<br/>
 * | version:1 byte<br/>
 * | command:1 byte<br/>
 * | reserved 2 byte<br/>
 * | magic number 4byte<br/>
 * | data level1 length 4 byte <br/>
 *
 * @see com.qualator.lib.light.network.packet.PacketConstants.PacketCommand
 */
public class Packet {

    private Logger logger = LightUtils.getDefaultLogger();

    /**
     * Static, not per instance: it is 0 until some decodeHeader call on any packet stores a value,
     * and every later encodeHeader on any packet writes that value.
     */
    private static short mReserved;

    /**
     * 版本号
     */
    private byte mVersion = PacketConstants.HEADER_VERSION;

    /**
     * 校验值
     */
    public int mMagicNum = PacketConstants.HEADER_MAGIC;

    /**
     * 数据域1长度
     */
    public int mOrgLength = 0;

    /**
     * 命令类型<br/>
     * 1 byte
     */
    public PacketCommand mCmdType = PacketCommand.UNDEFINE;

    /**
     * 数据域
     */
    public ByteString mContent;

    /**
     * The length field is recomputed from mContent on every call, so the output never carries a
     * stale mOrgLength. A null or empty body yields just the 12 header bytes. An UNDEFINE command
     * throws from encodeHeader and is not caught here, while an IOException is only logged.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bao = null;
        try {
            bao = new ByteArrayOutputStream();
            byte[] contentBytes = byteStringToByteArray(mContent);
            mOrgLength = contentBytes == null ? 0 : contentBytes.length;
            DataBuffer headerData = encodeHeader();
            if (headerData == null) {
                throw new RuntimeException("Public header can not be empty");
            }
            byte[] headerBytes = headerData.array();
            if (headerBytes == null || headerBytes.length == 0) {
                throw new RuntimeException("Public header data can not be empty");
            }
            bao.write(headerBytes);
            if (contentBytes != null && contentBytes.length > 0) {
                bao.write(contentBytes);
            }
        } catch (IOException e) {
            logger.e("packet structure errors", e);
        } finally {
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    logger.w("close ByteArrayInputStream error when toByteArray");
                }
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its contents can still be read here
        // after the finally block.
        return bao.toByteArray();
    }

    /**
     * Maps a null body to an empty array, so toByteArray gets length 0 instead of failing on null.
     */
    private byte[] byteStringToByteArray(ByteString content) {
        if (content == null) {
            return new byte[0];
        }
        return content.toByteArray();
    }

    /**
     * Writes the fields with widths 1, 1, 2, 4 and 4 bytes, which add up to HEADER_LENGTH. Any
     * change to the order or a width here needs the same change in decodeHeader.
     */
    private DataBuffer encodeHeader() {
        if (mCmdType.getValue() == PacketCommand.UNDEFINE.getValue()) {
            throw new RuntimeException("Command can not be empty");
        }

        DataBuffer data = new DataBuffer(PacketConstants.HEADER_LENGTH);
        data.writeByte(mVersion);
        data.writeByte(mCmdType.getValue());
        data.writeShort(mReserved);
        data.writeInt(mMagicNum);
        data.writeInt(mOrgLength);

        return data;
    }

    /**
     * Reads the fields back in exactly the order and widths encodeHeader writes them, calling
     * flip() on the buffer before the first read. An unknown command byte becomes UNDEFINE instead
     * of failing, and mContent is left untouched.
     */
    public void decodeHeader(DataBuffer data) {
        if (null == data) {
            throw new RuntimeException("data buffer is null");
        }
        data.flip();

        this.mVersion = data.readByte();
        this.mCmdType = PacketCommand.fromValue(data.readByte());
        mReserved = data.readShort();
        this.mMagicNum = data.readInt();
        this.mOrgLength = data.readInt();
    }

    /**
     * Produces text like "mVersion:1 mCmdType:PING mMagicNum:<magic> mOrgLength:0". The reserved
     * value and the body are not included.
     */
    public String getheader() {
        StringBuilder sb = new StringBuilder();
        sb.append("mVersion");
        sb.append(":");
        sb.append(mVersion);
        sb.append(" ");
        sb.append("mCmdType");
        sb.append(":");
        sb.append(mCmdType);
        sb.append(" ");
        sb.append("mMagicNum");
        sb.append(":");
        sb.append(mMagicNum);
        sb.append(" ");
        sb.append("mOrgLength");
        sb.append(":");
        sb.append(mOrgLength);
        return sb.toString();
    }

    @Override
    public String toString() {
        return getheader();
    }
}
