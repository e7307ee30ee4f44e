/*
 * Carries a single optional integer code as an immutable protobuf message, and ADAPTER turns it
 * into and out of wire bytes. Builder collects the value and any unknown fields, either during
 * decode or from newBuilder(), and build() produces the instance. Tags other than 1 are carried
 * along as unknown fields and written back after code.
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

public final class ConnectAck extends com.squareup.wire.Message<ConnectAck, ConnectAck.Builder> {
  public static final ProtoAdapter<ConnectAck> ADAPTER = new ProtoAdapter_ConnectAck();

  private static final long serialVersionUID = 0L;

  /**
   * Not used by decoding: a missing code stays null.
   */
  public static final Integer DEFAULT_CODE = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer code;

  public ConnectAck(Integer code) {
    this(code, ByteString.EMPTY);
  }

  public ConnectAck(Integer code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.code = code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.code = code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ConnectAck)) return false;
    ConnectAck o = (ConnectAck) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(code, o.code);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where 0 means not yet computed. A null
    // code adds 0 after the multiplication by 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (code != null ? code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (code != null) builder.append(", code=").append(code);
    // With code=3 the buffer ", code=3" becomes "ConnectAck{code=3}". With code null the buffer is
    // empty, and the result is "ConnectAck{}".
    return builder.replace(0, 2, "ConnectAck{").append('}').toString();
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<ConnectAck, Builder> {
    public Integer code;

    public Builder() {
    }

    public Builder code(Integer code) {
      this.code = code;
      return this;
    }

    @Override
    public ConnectAck build() {
      return new ConnectAck(code, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ConnectAck extends ProtoAdapter<ConnectAck> {
    ProtoAdapter_ConnectAck() {
      super(FieldEncoding.LENGTH_DELIMITED, ConnectAck.class);
    }

    @Override
    public int encodedSize(ConnectAck value) {
      // Mirrors encode: code counts only when it is non-null, followed by the unknown-field bytes.
      return (value.code != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ConnectAck value) throws IOException {
      if (value.code != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ConnectAck decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the previous value.
          case 1: builder.code(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Other tags keep their wire type and value as unknown fields.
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
    public ConnectAck redact(ConnectAck value) {
      Builder builder = value.newBuilder();
      // Keeps code and drops all unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
