/*
 * Holds a message with no declared fields and converts it to and from protobuf bytes through the
 * Wire library. An instance built with the no-argument constructor has size 0 and encodes to zero
 * bytes. Any tags found when decoding are kept as unknown fields and written back unchanged when
 * the message is encoded again.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * Heartbeat request; it carries no fields.
 */
public final class Ping extends com.squareup.wire.Message<Ping, Ping.Builder> {
  public static final ProtoAdapter<Ping> ADAPTER = new ProtoAdapter_Ping();

  private static final long serialVersionUID = 0L;

  public Ping() {
    this(ByteString.EMPTY);
  }

  public Ping(ByteString unknownFields) {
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
    // No field is compared: the check only asks whether the other object is a Ping.
    return other instanceof Ping;
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    return "Ping{}";
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<Ping, Builder> {
    public Builder() {
    }

    @Override
    public Ping build() {
      return new Ping(buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Ping extends ProtoAdapter<Ping> {
    ProtoAdapter_Ping() {
      super(FieldEncoding.LENGTH_DELIMITED, Ping.class);
    }

    @Override
    public int encodedSize(Ping value) {
      // The size is only the unknown bytes, so 0 for new Ping(), matching encode, which writes
      // nothing else.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Ping value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Ping decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Ping redact(Ping value) {
      Builder builder = value.newBuilder();
      // Redacting drops the only content a Ping can hold, so the result is an empty Ping.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
