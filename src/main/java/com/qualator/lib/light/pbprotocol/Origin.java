/*
 * Holds a message with no declared fields and converts it to and from protobuf bytes through the
 * Wire library. Decode stores every tag it reads as an unknown field, and encode writes those
 * bytes back unchanged. Its whole content is therefore whatever unknown fields it carries, and a
 * new Origin() encodes to zero bytes.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * Where a connect request comes from; no field of it is set by this client.
 */
public final class Origin extends com.squareup.wire.Message<Origin, Origin.Builder> {
  public static final ProtoAdapter<Origin> ADAPTER = new ProtoAdapter_Origin();

  private static final long serialVersionUID = 0L;

  public Origin() {
    this(ByteString.EMPTY);
  }

  public Origin(ByteString unknownFields) {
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
    // Having no declared fields, equality here asks only whether the other object is an Origin.
    return other instanceof Origin;
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    return "Origin{}";
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<Origin, Builder> {
    public Builder() {
    }

    @Override
    public Origin build() {
      return new Origin(buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Origin extends ProtoAdapter<Origin> {
    ProtoAdapter_Origin() {
      super(FieldEncoding.LENGTH_DELIMITED, Origin.class);
    }

    @Override
    public int encodedSize(Origin value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Origin value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Origin decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // With no known tags, every field read, of any wire type, goes through the raw adapter into
      // the builder's unknown fields.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Origin redact(Origin value) {
      Builder builder = value.newBuilder();
      // Clearing unknown fields leaves nothing, so the redacted copy is always an empty Origin.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
