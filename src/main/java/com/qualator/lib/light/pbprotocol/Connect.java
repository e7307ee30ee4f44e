/*
 * Holds four optional fields (appId, cuid, keepAlive, origin) as an immutable protobuf message and
 * turns it into and out of wire bytes through ADAPTER. Values are collected in Builder, whose
 * build() is also the last step of decode, and newBuilder() copies an instance back into a
 * Builder, which redact() relies on. Unrecognized tags and unknown appId numbers are kept as
 * unknown-field bytes. encode writes those bytes back after the known fields, and equals and
 * hashCode take them into account.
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

public final class Connect extends com.squareup.wire.Message<Connect, Connect.Builder> {
  /**
   * Declared LENGTH_DELIMITED, so when a Connect is nested inside another message it is written
   * with a length prefix.
   */
  public static final ProtoAdapter<Connect> ADAPTER = new ProtoAdapter_Connect();

  private static final long serialVersionUID = 0L;

  /**
   * None of the DEFAULT_ constants is applied in this class: a field missing from the input
   * decodes as null, not as these values.
   */
  public static final AppId DEFAULT_APPID = AppId.All;

  public static final String DEFAULT_CUID = "";

  public static final Integer DEFAULT_KEEPALIVE = 0;

  @WireField(
      tag = 1,
      adapter = "com.qualator.lib.light.pbprotocol.AppId#ADAPTER"
  )
  public final AppId appId;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cuid;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer keepAlive;

  @WireField(
      tag = 4,
      adapter = "com.qualator.lib.light.pbprotocol.Origin#ADAPTER"
  )
  public final Origin origin;

  /**
   * Starts with no unknown fields.
   */
  public Connect(AppId appId, String cuid, Integer keepAlive, Origin origin) {
    this(appId, cuid, keepAlive, origin, ByteString.EMPTY);
  }

  public Connect(AppId appId, String cuid, Integer keepAlive, Origin origin, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.appId = appId;
    this.cuid = cuid;
    this.keepAlive = keepAlive;
    this.origin = origin;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.appId = appId;
    builder.cuid = cuid;
    builder.keepAlive = keepAlive;
    builder.origin = origin;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Connect)) return false;
    Connect o = (Connect) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(appId, o.appId)
        && Internal.equals(cuid, o.cuid)
        && Internal.equals(keepAlive, o.keepAlive)
        && Internal.equals(origin, o.origin);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, and 0 means it has not been computed
    // yet, so a message whose hash works out to 0 recomputes it on every call. The fields fold in
    // the order appId, cuid, keepAlive, origin with multiplier 37, and a null field adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      result = result * 37 + (cuid != null ? cuid.hashCode() : 0);
      result = result * 37 + (keepAlive != null ? keepAlive.hashCode() : 0);
      result = result * 37 + (origin != null ? origin.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (appId != null) builder.append(", appId=").append(appId);
    if (cuid != null) builder.append(", cuid=").append(cuid);
    if (keepAlive != null) builder.append(", keepAlive=").append(keepAlive);
    if (origin != null) builder.append(", origin=").append(origin);
    // Every appended part starts with ", ", so replacing the first two characters supplies the
    // prefix. For example, with only cuid="a" the buffer ", cuid=a" becomes "Connect{cuid=a}".
    // With all fields null the buffer is empty, replace clamps to length 0, and the result is
    // "Connect{}".
    return builder.replace(0, 2, "Connect{").append('}').toString();
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<Connect, Builder> {
    public AppId appId;

    public String cuid;

    public Integer keepAlive;

    public Origin origin;

    public Builder() {
    }

    public Builder appId(AppId appId) {
      this.appId = appId;
      return this;
    }

    public Builder cuid(String cuid) {
      this.cuid = cuid;
      return this;
    }

    public Builder keepAlive(Integer keepAlive) {
      this.keepAlive = keepAlive;
      return this;
    }

    public Builder origin(Origin origin) {
      this.origin = origin;
      return this;
    }

    @Override
    public Connect build() {
      // Unset Builder fields pass through as null, and no default is filled in.
      return new Connect(appId, cuid, keepAlive, origin, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Connect extends ProtoAdapter<Connect> {
    ProtoAdapter_Connect() {
      super(FieldEncoding.LENGTH_DELIMITED, Connect.class);
    }

    @Override
    public int encodedSize(Connect value) {
      // Must count exactly what encode writes: each field only when it is non-null, plus the raw
      // unknown-field bytes.
      return (value.appId != null ? AppId.ADAPTER.encodedSizeWithTag(1, value.appId) : 0)
          + (value.cuid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.cuid) : 0)
          + (value.keepAlive != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.keepAlive) : 0)
          + (value.origin != null ? Origin.ADAPTER.encodedSizeWithTag(4, value.origin) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Connect value) throws IOException {
      if (value.appId != null) AppId.ADAPTER.encodeWithTag(writer, 1, value.appId);
      if (value.cuid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.cuid);
      if (value.keepAlive != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.keepAlive);
      if (value.origin != null) Origin.ADAPTER.encodeWithTag(writer, 4, value.origin);
      // Unknown fields go last, byte for byte as they were captured.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Connect decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the bounds set by beginMessage, and endMessage then
      // restores the outer limit. A tag seen twice overwrites the earlier value of these single
      // fields.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.appId(AppId.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An appId number that AppId does not know is not treated as an error. appId keeps
              // its earlier value (null if none), and the raw number is saved as a varint under
              // tag 1 so that encode writes it out again.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.cuid(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.keepAlive(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.origin(Origin.ADAPTER.decode(reader)); break;
          default: {
            // Any other tag is read according to its wire type and kept as an unknown field.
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
    public Connect redact(Connect value) {
      Builder builder = value.newBuilder();
      // origin goes through its own adapter's redact, while appId, cuid and keepAlive are kept
      // unchanged and all unknown fields are dropped.
      if (builder.origin != null) builder.origin = Origin.ADAPTER.redact(builder.origin);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
