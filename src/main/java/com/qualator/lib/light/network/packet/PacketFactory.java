/*
 * Builds outgoing packets. Each method fills a protocol message builder, serializes it with that
 * message's ADAPTER, wraps the bytes as the packet body and sets the matching header command. The
 * returned packets are not yet encoded, so their length field is filled only when toByteArray
 * runs. A common message is sent alone inside a Message envelope that also carries the application
 * id derived from the host package name.
 */
package com.qualator.lib.light.network.packet;

import android.content.Context;

import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.pbprotocol.AppId;
import com.qualator.lib.light.pbprotocol.Bind;
import com.qualator.lib.light.pbprotocol.Connect;
import com.qualator.lib.light.pbprotocol.Disconnect;
import com.qualator.lib.light.pbprotocol.Message;
import com.qualator.lib.light.pbprotocol.MessageAck;
import com.qualator.lib.light.pbprotocol.Msg;
import com.qualator.lib.light.pbprotocol.Ping;
import com.qualator.lib.light.pbprotocol.UnBind;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class PacketFactory {

    /**
     * Only the static factory methods are offered; the class cannot be instantiated.
     */
    private PacketFactory() {
    }

    public static Packet createConnectPacket(Context context) {
        Connect.Builder builder = new Connect.Builder();
        builder.appId = getAppId(context);
        builder.cuid = WDUT.getCUIDSync();
        // The Connect body carries a keep-alive value of 20 * 60 = 1200.
        builder.keepAlive = 20 * 60;

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.CONNECT;
        packet.mContent = ByteString.of(Connect.ADAPTER.encode(builder.build()));
        return packet;
    }

    public static Packet createDisconnectPacket() {
        // No field is set on the Disconnect, Ping and UnBind builders, so the header command is
        // what tells these packets apart.
        Disconnect.Builder builder = new Disconnect.Builder();

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.DISCONNECT;
        packet.mContent = ByteString.of(Disconnect.ADAPTER.encode(builder.build()));
        return packet;
    }

    public static Packet createPingPacket() {
        Ping.Builder builder = new Ping.Builder();

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.PING;
        packet.mContent = ByteString.of(Ping.ADAPTER.encode(builder.build()));
        return packet;
    }

    public static Packet createBindPacket(String uid, String token) {
        Bind.Builder builder = new Bind.Builder();
        builder.uid = uid;
        builder.token = token;

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.BIND;
        packet.mContent = ByteString.of(Bind.ADAPTER.encode(builder.build()));
        return packet;
    }

    public static Packet createUnBindPacket() {
        UnBind.Builder builder = new UnBind.Builder();

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.UNBIND;
        packet.mContent = ByteString.of(UnBind.ADAPTER.encode(builder.build()));
        return packet;
    }

    /**
     * Wraps one CommonMessage in a one-element list. The envelope's packageId comes from
     * msg.mPacketNum, and a COMMON_ACK reply later carries a packetId field.
     */
    public static Packet createCommonPacket(Context context, CommonMessage msg) {
        Msg sendingMsg = createMsg(msg);
        List<Msg> msgList = new ArrayList<Msg>();
        msgList.add(sendingMsg);
        return createCommonPacket(context, msgList, msg.mPacketNum);
    }

    /**
     * Stamps the current clock time and servMsgId 0, and turns null content into an empty payload
     * so the builder never receives null.
     */
    private static Msg createMsg(CommonMessage msg) {
        Msg.Builder builder = new Msg.Builder();
        builder.groupId = msg.getGroupId();
        builder.msgTime = System.currentTimeMillis();
        builder.servMsgId = 0L;
        byte[] content = msg.getByteContent();
        builder.payload = ByteString.of(content == null ? new byte[0] : content);
        return builder.build();
    }

    /**
     * Both recipient fields are empty strings, and a null list becomes an empty one, so the
     * encoded Message always has a msgs list.
     */
    private static Packet createCommonPacket(Context context, List<Msg> msgList, int packetId) {
        Message.Builder builder = new Message.Builder();
        builder.packageId = packetId;
        builder.appId = getAppId(context);
        builder.toCuid = "";
        builder.toUid = "";
        builder.msgs = msgList == null ? new ArrayList<Msg>() : msgList;

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.COMMON;
        packet.mContent = ByteString.of(Message.ADAPTER.encode(builder.build()));
        return packet;
    }

    /**
     * Acknowledges a received common packet by its packetId, always with code 0.
     */
    public static Packet createCommonAckPacket(int packetId) {
        MessageAck.Builder builder = new MessageAck.Builder();
        builder.code = 0;
        builder.packetId = packetId;

        Packet packet = new Packet();
        packet.mCmdType = PacketConstants.PacketCommand.COMMON_ACK;
        packet.mContent = ByteString.of(MessageAck.ADAPTER.encode(builder.build()));
        return packet;
    }

    /**
     * Compares the host package name with three fixed names, each mapped to its own AppId; any
     * other package gets AppId.All. context must not be null, because getPackageName is called on
     * it unconditionally.
     */
    private static AppId getAppId(Context context) {
        AppId appId = AppId.All;
        String packageName = context.getPackageName();
        if (packageName.equals("com.fenvolin.qualator.buyer")) {
            appId = AppId.WD_Buyer;
        } else if (packageName.equals("com.fenvolin.weishop")) {
            appId = AppId.WD_Seller;
        } else if (packageName.equals("com.fangxin.assessment")) {
            appId = AppId.FXX;
        }
        return appId;
    }
}
