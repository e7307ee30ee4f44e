/*
 * Holds one message record with four optional fields, a group number, a time, a server id and a
 * byte payload, and converts it to and from protobuf bytes through the Wire library. A null field
 * is left out of the encoding and stays null after decoding, since decode does not apply the
 * DEFAULT_ constants. The nested adapter behind ADAPTER does sizing, encoding, decoding and
 * redaction. Decode fills a Builder that build turns into the immutable message. Tags outside 1 to
 * 4 are carried as unknown fields and written back on encode.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * One business message of a COMMON packet: its group, time, the server's id for it and the
 * payload. Every field may be null, meaning absent on the wire.
 */
public final class Msg extends com.squareup.wire.Message<Msg, Msg.Builder> {
  public static final ProtoAdapter<Msg> ADAPTER = new ProtoAdapter_Msg();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_GROUPID = 0;

  public static final Long DEFAULT_MSGTIME = 0L;

  public static final Long DEFAULT_SERVMSGID = 0L;

  public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer groupId;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long msgTime;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long servMsgId;

  /**
   * payload is an immutable ByteString written length-prefixed by BYTES, so an empty payload still
   * takes a tag and a length byte (2 bytes), unlike a null one, which writes nothing.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString payload;

  public Msg(Integer groupId, Long msgTime, Long servMsgId, ByteString payload) {
    this(groupId, msgTime, servMsgId, payload, ByteString.EMPTY);
  }

  /**
   * Fields are stored as given with no null check, so a Builder with nothing set builds a message
   * with all four fields null.
   */
  public Msg(Integer groupId, Long msgTime, Long servMsgId, ByteString payload, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.groupId = groupId;
    this.msgTime = msgTime;
    this.servMsgId = servMsgId;
    this.payload = payload;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.groupId = groupId;
    builder.msgTime = msgTime;
    builder.servMsgId = servMsgId;
    builder.payload = payload;
    // Copying the unknown fields too lets newBuilder().build() give a message equal to this one.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Msg)) return false;
    Msg o = (Msg) other;
    // Internal.equals treats two nulls as equal, so an absent field matches only another absent
    // field. Unknown fields count too, so two messages differing only in an unknown tag are not
    // equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(groupId, o.groupId)
        && Internal.equals(msgTime, o.msgTime)
        && Internal.equals(servMsgId, o.servMsgId)
        && Internal.equals(payload, o.payload);
  }

  @Override
  public int hashCode() {
    // Uses the hashCode cache field of the Wire base class; the hash is computed on a call that
    // finds the cache still 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (groupId != null ? groupId.hashCode() : 0);
      result = result * 37 + (msgTime != null ? msgTime.hashCode() : 0);
      result = result * 37 + (servMsgId != null ? servMsgId.hashCode() : 0);
      result = result * 37 + (payload != null ? payload.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (groupId != null) builder.append(", groupId=").append(groupId);
    if (msgTime != null) builder.append(", msgTime=").append(msgTime);
    if (servMsgId != null) builder.append(", servMsgId=").append(servMsgId);
    if (payload != null) builder.append(", payload=").append(payload);
    // Fields are listed in tag order, each starting with ", ", which replace trims from the first
    // one, as in "Msg{groupId=2, msgTime=5}".
    return builder.replace(0, 2, "Msg{").append('}').toString();
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<Msg, Builder> {
    public Integer groupId;

    public Long msgTime;

    public Long servMsgId;

    public ByteString payload;

    public Builder() {
    }

    public Builder groupId(Integer groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder msgTime(Long msgTime) {
      this.msgTime = msgTime;
      return this;
    }

    public Builder servMsgId(Long servMsgId) {
      this.servMsgId = servMsgId;
      return this;
    }

    public Builder payload(ByteString payload) {
      this.payload = payload;
      return this;
    }

    @Override
    public Msg build() {
      return new Msg(groupId, msgTime, servMsgId, payload, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Msg extends ProtoAdapter<Msg> {
    ProtoAdapter_Msg() {
      super(FieldEncoding.LENGTH_DELIMITED, Msg.class);
    }

    @Override
    public int encodedSize(Msg value) {
      // Sums tag and value bytes per set field: groupId 2 takes 2 bytes, and a 3-byte payload
      // takes 5 (tag, length byte, three bytes). Unknown fields add their raw length.
      return (value.groupId != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.groupId) : 0)
          + (value.msgTime != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.msgTime) : 0)
          + (value.servMsgId != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.servMsgId) : 0)
          + (value.payload != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.payload) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Msg value) throws IOException {
      if (value.groupId != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.groupId);
      if (value.msgTime != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.msgTime);
      if (value.servMsgId != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.servMsgId);
      if (value.payload != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.payload);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Msg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Each tag from nextTag selects the field adapter; -1 ends the message, and a repeated tag
      // overwrites the earlier value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.groupId(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.msgTime(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.servMsgId(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.payload(ProtoAdapter.BYTES.decode(reader)); break;
          default: {
            // An unknown tag is read with the raw adapter for its wire type, so its data is
            // consumed whole and kept for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Msg redact(Msg value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
