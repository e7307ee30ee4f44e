/*
 * Holds a message with no declared fields and converts it to and from protobuf bytes through the
 * Wire library. Its adapter treats every incoming tag as unknown, keeps it in the builder and
 * writes it back on encode. So new UnBind() encodes to zero bytes, and a decoded one keeps
 * whatever bytes came with it.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * Request to unbind the user from this connection; it carries no fields.
 */
public final class UnBind extends com.squareup.wire.Message<UnBind, UnBind.Builder> {
  public static final ProtoAdapter<UnBind> ADAPTER = new ProtoAdapter_UnBind();

  private static final long serialVersionUID = 0L;

  public UnBind() {
    this(ByteString.EMPTY);
  }

  public UnBind(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // Equality only checks the type, since there are no declared fields to compare.
    return other instanceof UnBind;
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    return "UnBind{}";
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<UnBind, Builder> {
    public Builder() {
    }

    @Override
    public UnBind build() {
      return new UnBind(buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UnBind extends ProtoAdapter<UnBind> {
    ProtoAdapter_UnBind() {
      super(FieldEncoding.LENGTH_DELIMITED, UnBind.class);
    }

    @Override
    public int encodedSize(UnBind value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UnBind value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UnBind decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop ends when nextTag returns -1 at the message's end; each field before that is kept
      // by its wire type as an unknown field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public UnBind redact(UnBind value) {
      Builder builder = value.newBuilder();
      // With unknown fields cleared, the redacted result is the same as new UnBind().
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
