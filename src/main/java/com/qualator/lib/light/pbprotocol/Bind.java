/*
 * Holds a uid and token pair as an immutable Wire protobuf message with string fields at tags 1
 * and 2. The nested adapter decodes bytes through a Builder and encodes them back, keeping
 * unrecognized fields in unknownFields so they survive a round trip. newBuilder and build move
 * between the immutable and mutable forms.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Bind extends Message<Bind, Bind.Builder>
{
    /**
     * A single shared adapter, handed to the superclass by the constructor so each message can
     * serialize itself.
     */
    public static final ProtoAdapter<Bind> ADAPTER = new ProtoAdapter_Bind();
    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_UID = "";
    public static final String DEFAULT_TOKEN = "";
    @WireField(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=1)
    public final String uid;
    @WireField(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=2)
    public final String token;

    public Bind(String uid, String token)
    {
        this(uid, token, ByteString.EMPTY);
    }

    public Bind(String uid, String token, ByteString unknownFields)
    {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.token = token;
    }

    public Builder newBuilder()
    {
        Builder builder = new Builder();
        builder.uid = this.uid;
        builder.token = this.token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Bind))
        {
            return false;
        }
        Bind bind = (Bind)other;
        // Two messages with the same uid and token but different unknown field bytes are not
        // equal.
        return Internal.equals(unknownFields(), bind.unknownFields())
                && Internal.equals(this.uid, bind.uid)
                && Internal.equals(this.token, bind.token);
    }

    public int hashCode()
    {
        // The hash is cached in the inherited field, with 0 meaning not yet computed, so a hash
        // that truly comes out as 0 is simply recomputed on every call.
        int result = super.hashCode;
        if (result == 0)
        {
            result = unknownFields().hashCode();
            result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
            result = result * 37 + (this.token != null ? this.token.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        if (this.uid != null) {
            builder.append(", uid=").append(this.uid);
        }
        if (this.token != null) {
            builder.append(", token=").append(this.token);
        }
        // Each part starts with a two-character separator that the prefix overwrites; for uid "u1"
        // and no token the buffer ", uid=u1" becomes "Bind{uid=u1}", and with both fields null the
        // empty buffer yields "Bind{}".
        return builder.replace(0, 2, "Bind{").append('}').toString();
    }

    private static final class ProtoAdapter_Bind
        extends ProtoAdapter<Bind>
    {
        ProtoAdapter_Bind()
        {
            super(FieldEncoding.LENGTH_DELIMITED, Bind.class);
        }

        public Bind decode(ProtoReader reader)
                throws IOException
        {
            Bind.Builder builder = new Bind.Builder();
            long token = reader.beginMessage();
            for (;;)
            {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag)
                {
                    // Unrecognized tags are read with their own wire encoding and kept in the
                    // builder, not dropped.
                    default:
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                        break;
                    case 1:
                        // If a tag repeats, the later value overwrites the earlier one in the
                        // builder.
                        builder.uid(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.token(ProtoAdapter.STRING.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public void encode(ProtoWriter writer, Bind bind)
                throws IOException
        {
            // Null fields are left out of the output entirely; an empty string is still written.
            if (bind.uid != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, bind.uid);
            }
            if (bind.token != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, bind.token);
            }
            // Unknown fields go last, as raw bytes that already carry their tags.
            writer.writeBytes(bind.unknownFields());
        }

        public int encodedSize(Bind bind)
        {
            // Must add up the same pieces encode writes: a string costs one tag byte, a length
            // varint and its UTF-8 bytes, so uid "ab" takes 1 + 1 + 2 = 4 bytes.
            return (bind.uid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, bind.uid) : 0)
                    + (bind.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, bind.token) : 0)
                    + bind.unknownFields().size();
        }

        public Bind redact(Bind bind)
        {
            // Only the unknown fields are removed; uid and token are carried over unchanged.
            Bind.Builder builder = bind.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder
        extends Message.Builder<Bind, Builder>
    {
        public String token;
        public String uid;

        public Bind build()
        {
            return new Bind(this.uid, this.token, buildUnknownFields());
        }

        public Builder token(String token)
        {
            this.token = token;
            return this;
        }

        public Builder uid(String uid)
        {
            this.uid = uid;
            return this;
        }
    }
}
