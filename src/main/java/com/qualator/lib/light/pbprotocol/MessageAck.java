/*
 * Holds an acknowledgement message with three optional fields and converts it to and from protobuf
 * bytes through the Wire library. Each field is a boxed value whose null means the field is left
 * out of the encoding. The nested adapter, exposed as ADAPTER, handles size, encode, decode and
 * redaction. The Builder is the mutable side that decode fills and newBuilder copies into. Tags it
 * does not know are kept as unknown fields, so a decoded message re-encodes with them intact.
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
 * Acknowledges a COMMON packet by its packetId; code 10000 means success. Every field may be
 * null, meaning absent on the wire.
 */
public final class MessageAck extends com.squareup.wire.Message<MessageAck, MessageAck.Builder> {
  public static final ProtoAdapter<MessageAck> ADAPTER = new ProtoAdapter_MessageAck();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants give the protobuf default values, but decode does not apply them: an
   * absent field stays null, not 0.
   */
  public static final Integer DEFAULT_CODE = 0;

  public static final Long DEFAULT_SERVMSGID = 0L;

  public static final Integer DEFAULT_PACKETID = 0;

  /**
   * Tag numbers here must match the sender's schema; decode and encode below use the same 1, 2 and
   * 3.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer code;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long servMsgId;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer packetId;

  public MessageAck(Integer code, Long servMsgId, Integer packetId) {
    this(code, servMsgId, packetId, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the raw bytes of tags this class doesn't know; the three-argument
   * constructor passes an empty one.
   */
  public MessageAck(Integer code, Long servMsgId, Integer packetId, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.code = code;
    this.servMsgId = servMsgId;
    this.packetId = packetId;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.code = code;
    builder.servMsgId = servMsgId;
    builder.packetId = packetId;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MessageAck)) return false;
    MessageAck o = (MessageAck) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(code, o.code)
        && Internal.equals(servMsgId, o.servMsgId)
        && Internal.equals(packetId, o.packetId);
  }

  @Override
  public int hashCode() {
    // hashCode is the cache field of the Wire base class; 0 means not yet computed, so a message
    // whose hash works out to 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (code != null ? code.hashCode() : 0);
      result = result * 37 + (servMsgId != null ? servMsgId.hashCode() : 0);
      result = result * 37 + (packetId != null ? packetId.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (code != null) builder.append(", code=").append(code);
    if (servMsgId != null) builder.append(", servMsgId=").append(servMsgId);
    if (packetId != null) builder.append(", packetId=").append(packetId);
    // Drops the leading ", " of the first field: code 5 and packetId 3 give "MessageAck{code=5,
    // packetId=3}", and all nulls give "MessageAck{}".
    return builder.replace(0, 2, "MessageAck{").append('}').toString();
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<MessageAck, Builder> {
    public Integer code;

    public Long servMsgId;

    public Integer packetId;

    public Builder() {
    }

    public Builder code(Integer code) {
      this.code = code;
      return this;
    }

    public Builder servMsgId(Long servMsgId) {
      this.servMsgId = servMsgId;
      return this;
    }

    public Builder packetId(Integer packetId) {
      this.packetId = packetId;
      return this;
    }

    @Override
    public MessageAck build() {
      return new MessageAck(code, servMsgId, packetId, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MessageAck extends ProtoAdapter<MessageAck> {
    ProtoAdapter_MessageAck() {
      super(FieldEncoding.LENGTH_DELIMITED, MessageAck.class);
    }

    @Override
    public int encodedSize(MessageAck value) {
      // Counts the tag plus varint bytes of each set field: code 5 takes 2 bytes, and packetId 300
      // takes 3 (tag plus two varint bytes). A negative INT32 takes 11, as protobuf sign-extends
      // it to 10 varint bytes.
      return (value.code != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.code) : 0)
          + (value.servMsgId != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.servMsgId) : 0)
          + (value.packetId != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.packetId) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MessageAck value) throws IOException {
      if (value.code != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
      if (value.servMsgId != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.servMsgId);
      if (value.packetId != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.packetId);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MessageAck decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until -1 marks the end of this message; a repeated tag sets the builder again,
      // so the last value read wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.code(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.servMsgId(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.packetId(ProtoAdapter.INT32.decode(reader)); break;
          default: {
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
    public MessageAck redact(MessageAck value) {
      Builder builder = value.newBuilder();
      // Redaction here only drops the unknown fields; code, servMsgId and packetId are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
