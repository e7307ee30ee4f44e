/*
 * Carries a packageId, an appId, two target strings (toUid, toCuid) and an ordered list of Msg
 * entries as an immutable protobuf message. Builder gathers the values, and build() fixes the list
 * as an immutable copy, while newBuilder() hands back a mutable copy so that edits never reach a
 * built instance. ADAPTER writes the non-null scalar fields, then each Msg under tag 5, then the
 * unknown-field bytes. On decode it appends one Msg per tag-5 occurrence and keeps unrecognized
 * tags and appId numbers as unknown fields.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class Message extends com.squareup.wire.Message<Message, Message.Builder> {
  public static final ProtoAdapter<Message> ADAPTER = new ProtoAdapter_Message();

  private static final long serialVersionUID = 0L;

  /**
   * decode applies none of these defaults: absent scalar fields stay null.
   */
  public static final Integer DEFAULT_PACKAGEID = 0;

  public static final AppId DEFAULT_APPID = AppId.All;

  public static final String DEFAULT_TOUID = "";

  public static final String DEFAULT_TOCUID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer packageId;

  @WireField(
      tag = 2,
      adapter = "com.qualator.lib.light.pbprotocol.AppId#ADAPTER"
  )
  public final AppId appId;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String toUid;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String toCuid;

  /**
   * Repeated field: each element is encoded as its own tag-5 entry, in list order.
   */
  @WireField(
      tag = 5,
      adapter = "com.qualator.lib.light.pbprotocol.Msg#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Msg> msgs;

  public Message(Integer packageId, AppId appId, String toUid, String toCuid, List<Msg> msgs) {
    this(packageId, appId, toUid, toCuid, msgs, ByteString.EMPTY);
  }

  public Message(Integer packageId, AppId appId, String toUid, String toCuid, List<Msg> msgs, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.packageId = packageId;
    this.appId = appId;
    this.toUid = toUid;
    this.toCuid = toCuid;
    // The message holds its own unmodifiable copy, so later changes to the caller's list do not
    // show up here.
    this.msgs = Internal.immutableCopyOf("msgs", msgs);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.packageId = packageId;
    builder.appId = appId;
    builder.toUid = toUid;
    builder.toCuid = toCuid;
    // A fresh mutable copy lets the builder add or remove entries without touching this instance's
    // list.
    builder.msgs = Internal.copyOf("msgs", msgs);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Message)) return false;
    Message o = (Message) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(packageId, o.packageId)
        && Internal.equals(appId, o.appId)
        && Internal.equals(toUid, o.toUid)
        && Internal.equals(toCuid, o.toCuid)
        && Internal.equals(msgs, o.msgs);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (packageId != null ? packageId.hashCode() : 0);
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      result = result * 37 + (toUid != null ? toUid.hashCode() : 0);
      result = result * 37 + (toCuid != null ? toCuid.hashCode() : 0);
      // A null list would add 1 here, not the 0 used for the scalar fields. An empty list adds its
      // List.hashCode, which is also 1.
      result = result * 37 + (msgs != null ? msgs.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (packageId != null) builder.append(", packageId=").append(packageId);
    if (appId != null) builder.append(", appId=").append(appId);
    if (toUid != null) builder.append(", toUid=").append(toUid);
    if (toCuid != null) builder.append(", toCuid=").append(toCuid);
    if (msgs != null) builder.append(", msgs=").append(msgs);
    // The built list is never null, so an empty list still prints. With every other field null,
    // the result is "Message{msgs=[]}".
    return builder.replace(0, 2, "Message{").append('}').toString();
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<Message, Builder> {
    public Integer packageId;

    public AppId appId;

    public String toUid;

    public String toCuid;

    public List<Msg> msgs;

    public Builder() {
      // Starts with an empty mutable list, so decode can append to it directly and build() always
      // has a list to copy.
      msgs = Internal.newMutableList();
    }

    public Builder packageId(Integer packageId) {
      this.packageId = packageId;
      return this;
    }

    public Builder appId(AppId appId) {
      this.appId = appId;
      return this;
    }

    public Builder toUid(String toUid) {
      this.toUid = toUid;
      return this;
    }

    public Builder toCuid(String toCuid) {
      this.toCuid = toCuid;
      return this;
    }

    /**
     * 消息队列
     */
    public Builder msgs(List<Msg> msgs) {
      // Null elements are rejected here. The given list itself is stored, and build() copies it
      // later.
      Internal.checkElementsNotNull(msgs);
      this.msgs = msgs;
      return this;
    }

    @Override
    public Message build() {
      return new Message(packageId, appId, toUid, toCuid, msgs, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Message extends ProtoAdapter<Message> {
    ProtoAdapter_Message() {
      super(FieldEncoding.LENGTH_DELIMITED, Message.class);
    }

    @Override
    public int encodedSize(Message value) {
      // Matches encode. The repeated adapter adds one tagged entry per element, so an empty list
      // adds 0.
      return (value.packageId != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.packageId) : 0)
          + (value.appId != null ? AppId.ADAPTER.encodedSizeWithTag(2, value.appId) : 0)
          + (value.toUid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.toUid) : 0)
          + (value.toCuid != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.toCuid) : 0)
          + Msg.ADAPTER.asRepeated().encodedSizeWithTag(5, value.msgs)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Message value) throws IOException {
      if (value.packageId != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.packageId);
      if (value.appId != null) AppId.ADAPTER.encodeWithTag(writer, 2, value.appId);
      if (value.toUid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.toUid);
      if (value.toCuid != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.toCuid);
      if (value.msgs != null) Msg.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.msgs);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Message decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.packageId(ProtoAdapter.INT32.decode(reader)); break;
          case 2: {
            try {
              builder.appId(AppId.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An appId number that AppId does not know is kept as a varint unknown field under
              // tag 2. appId is left unchanged, and re-encoding writes the number out again.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.toUid(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.toCuid(ProtoAdapter.STRING.decode(reader)); break;
          // Each tag-5 occurrence decodes one Msg and appends it, so entries build up in wire
          // order. Scalar tags seen twice keep their last value.
          case 5: builder.msgs.add(Msg.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are kept raw, together with their wire type.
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
    public Message redact(Message value) {
      Builder builder = value.newBuilder();
      // Each Msg element is replaced by its redacted form through Msg.ADAPTER. The scalar fields
      // are kept as they are, and unknown fields are dropped.
      Internal.redactElements(builder.msgs, Msg.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
