/*
 * Holds an acknowledgement carrying one optional 32-bit code and converts it to and from protobuf
 * bytes through the Wire library. A null code is left out of the encoding and stays null after
 * decoding, since DEFAULT_CODE is not applied. The adapter behind ADAPTER decodes into a Builder
 * and builds the immutable message. Any tag other than 1 is kept as an unknown field, which encode
 * writes back after the code.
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

/**
 * Answer to an UnBind; code 10000 means success. code is null when absent.
 */
public final class UnBindAck extends Message<UnBindAck, UnBindAck.Builder>
{
    public static final ProtoAdapter<UnBindAck> ADAPTER = new ProtoAdapter_UnBindAck();
    private static final long serialVersionUID = 0L;
    /**
     * 0 is only the protobuf default for code; the constructors and decode never fill it in.
     */
    public static final Integer DEFAULT_CODE = Integer.valueOf(0);
    @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=1)
    public final Integer code;

    public UnBindAck(Integer code)
    {
        this(code, ByteString.EMPTY);
    }

    public UnBindAck(Integer code, ByteString unknownFields)
    {
        super(ADAPTER, unknownFields);
        this.code = code;
    }

    public Builder newBuilder()
    {
        Builder builder = new Builder();
        builder.code = this.code;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof UnBindAck))
        {
            return false;
        }
        UnBindAck ack = (UnBindAck)other;
        return Internal.equals(unknownFields(), ack.unknownFields())
                && Internal.equals(this.code, ack.code);
    }

    public int hashCode()
    {
        // super.hashCode is the cache field of the Wire base class, with 0 meaning not computed
        // yet. The hash is the unknown-field hash times 37 plus the code's hash, where a null code
        // adds 0.
        int result = super.hashCode;
        if (result == 0)
        {
            result = unknownFields().hashCode();
            result = result * 37 + (this.code != null ? this.code.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        if (this.code != null) {
            builder.append(", code=").append(this.code);
        }
        // Cuts the ", " before the first field. For example, code 7 gives "UnBindAck{code=7}", and a
        // null code gives "UnBindAck{}".
        return builder.replace(0, 2, "UnBindAck{").append('}').toString();
    }

    private static final class ProtoAdapter_UnBindAck
        extends ProtoAdapter<UnBindAck>
    {
        ProtoAdapter_UnBindAck()
        {
            super(FieldEncoding.LENGTH_DELIMITED, UnBindAck.class);
        }

        public UnBindAck decode(ProtoReader reader)
                throws IOException
        {
            UnBindAck.Builder builder = new UnBindAck.Builder();
            long token = reader.beginMessage();
            for (;;)
            {
                // nextTag returns -1 at the end of this message; tag 1 is the code, read as INT32,
                // and a repeated tag 1 overwrites the earlier value.
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                if (tag != 1)
                {
                    FieldEncoding encoding = reader.peekFieldEncoding();
                    // Any other tag is read by the raw adapter for its wire type and kept, so no
                    // bytes are lost when the message is re-encoded.
                    builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
                else
                {
                    builder.code(ProtoAdapter.INT32.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public void encode(ProtoWriter writer, UnBindAck ack)
                throws IOException
        {
            if (ack.code != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, ack.code);
            }
            writer.writeBytes(ack.unknownFields());
        }

        public int encodedSize(UnBindAck ack)
        {
            int size;
            if (ack.code != null) {
                // Size is tag byte plus varint: code 5 gives 2 bytes, code 300 gives 3, and a
                // negative code 11, because INT32 sign-extends negatives to 10 varint bytes.
                size = ProtoAdapter.INT32.encodedSizeWithTag(1, ack.code);
            } else {
                size = 0;
            }
            return size + ack.unknownFields().size();
        }

        public UnBindAck redact(UnBindAck ack)
        {
            UnBindAck.Builder builder = ack.newBuilder();
            // Only unknown fields are dropped; the code is kept.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder
        extends Message.Builder<UnBindAck, Builder>
    {
        public Integer code;

        public UnBindAck build()
        {
            // Builds with the code as set, null if code() was never called, plus any unknown
            // fields added during decode.
            return new UnBindAck(this.code, buildUnknownFields());
        }

        public Builder code(Integer code)
        {
            this.code = code;
            return this;
        }
    }
}
