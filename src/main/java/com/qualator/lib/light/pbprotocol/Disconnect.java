/*
 * Represents a message with no declared fields, so its encoded form consists only of the unknown
 * fields it carries. decode puts every tag it reads into the Builder's unknown fields, and encode
 * writes those bytes back unchanged. An empty input therefore yields an empty encoding.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class Disconnect extends com.squareup.wire.Message<Disconnect, Disconnect.Builder> {
  public static final ProtoAdapter<Disconnect> ADAPTER = new ProtoAdapter_Disconnect();

  private static final long serialVersionUID = 0L;

  public Disconnect() {
    this(ByteString.EMPTY);
  }

  public Disconnect(ByteString unknownFields) {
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
    // Any Disconnect equals any other Disconnect, whatever unknown fields they hold.
    return other instanceof Disconnect;
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The buffer is empty, so replace inserts the prefix at position 0, and the result is always
    // "Disconnect{}".
    return builder.replace(0, 2, "Disconnect{").append('}').toString();
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<Disconnect, Builder> {
    public Builder() {
    }

    @Override
    public Disconnect build() {
      return new Disconnect(buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Disconnect extends ProtoAdapter<Disconnect> {
    ProtoAdapter_Disconnect() {
      super(FieldEncoding.LENGTH_DELIMITED, Disconnect.class);
    }

    @Override
    public int encodedSize(Disconnect value) {
      // The size is just the stored unknown-field bytes, which is zero for a plain new
      // Disconnect().
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Disconnect value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Disconnect decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // With no known tags, each field's wire type is peeked and its raw value is kept, so the
        // field survives a decode and encode round trip.
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Disconnect redact(Disconnect value) {
      Builder builder = value.newBuilder();
      // Redaction leaves an empty message, since unknown fields are its only content.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
