/*
 * Carries two int32 alive-time bounds, a step and an ip string as an immutable Wire protobuf
 * message with tags 1 to 4. The nested adapter decodes each tag into a Builder, which build turns
 * into a Conf, and encodes the non-null fields in tag order followed by the unknown fields it
 * kept. newBuilder copies a message back into a Builder for edits, and equals and hashCode cover
 * all four fields plus the unknown field bytes.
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

public final class Conf
        extends Message<Conf, Conf.Builder>
{
    public static final ProtoAdapter<Conf> ADAPTER = new ProtoAdapter_Conf();
    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_MIN_ALIVE_TIME = Integer.valueOf(0);
    /**
     * The three int defaults are the same Integer 0 object, chained through one another; build
     * applies none of them, so unset fields stay null.
     */
    public static final Integer DEFAULT_MAX_ALIVE_TIME = DEFAULT_MIN_ALIVE_TIME;
    public static final Integer DEFAULT_STEP = DEFAULT_MAX_ALIVE_TIME;
    public static final String DEFAULT_IP = "";
    @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=1)
    public final Integer min_alive_time;
    @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=2)
    public final Integer max_alive_time;
    @WireField(adapter="com.squareup.wire.ProtoAdapter#INT32", tag=3)
    public final Integer step;
    @WireField(adapter="com.squareup.wire.ProtoAdapter#STRING", tag=4)
    public final String ip;

    public Conf(Integer min_alive_time, Integer max_alive_time, Integer step, String ip)
    {
        this(min_alive_time, max_alive_time, step, ip, ByteString.EMPTY);
    }

    public Conf(Integer min_alive_time, Integer max_alive_time, Integer step, String ip, ByteString unknownFields)
    {
        // Values are stored as given, null included; the constructor places no order between
        // min_alive_time and max_alive_time.
        super(ADAPTER, unknownFields);
        this.min_alive_time = min_alive_time;
        this.max_alive_time = max_alive_time;
        this.step = step;
        this.ip = ip;
    }

    public Builder newBuilder()
    {
        Builder builder = new Builder();
        builder.min_alive_time = this.min_alive_time;
        builder.max_alive_time = this.max_alive_time;
        builder.step = this.step;
        builder.ip = this.ip;
        // Unknown fields are copied too, so calling build on the returned builder gives back an
        // equal message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Conf))
        {
            return false;
        }
        Conf conf = (Conf)other;
        // Unknown field bytes take part in equality, so two Conf values with identical fields but
        // different kept extras differ.
        return Internal.equals(unknownFields(), conf.unknownFields())
                && Internal.equals(this.min_alive_time, conf.min_alive_time)
                && Internal.equals(this.max_alive_time, conf.max_alive_time)
                && Internal.equals(this.step, conf.step)
                && Internal.equals(this.ip, conf.ip);
    }

    public int hashCode()
    {
        int result = super.hashCode;
        if (result == 0)
        {
            // Fields fold in with multiplier 37 in declaration order; the result is cached in the
            // inherited field, and a true 0 is recomputed on each call.
            result = unknownFields().hashCode();
            result = result * 37 + (this.min_alive_time != null ? this.min_alive_time.hashCode() : 0);
            result = result * 37 + (this.max_alive_time != null ? this.max_alive_time.hashCode() : 0);
            result = result * 37 + (this.step != null ? this.step.hashCode() : 0);
            result = result * 37 + (this.ip != null ? this.ip.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        if (this.min_alive_time != null) {
            builder.append(", min_alive_time=").append(this.min_alive_time);
        }
        if (this.max_alive_time != null) {
            builder.append(", max_alive_time=").append(this.max_alive_time);
        }
        if (this.step != null) {
            builder.append(", step=").append(this.step);
        }
        if (this.ip != null) {
            builder.append(", ip=").append(this.ip);
        }
        // Every part begins with ", " and the first two characters become the prefix: step 5 alone
        // gives "Conf{step=5}", and no fields give "Conf{}".
        return builder.replace(0, 2, "Conf{").append('}').toString();
    }

    private static final class ProtoAdapter_Conf
            extends ProtoAdapter<Conf>
    {
        ProtoAdapter_Conf()
        {
            super(FieldEncoding.LENGTH_DELIMITED, Conf.class);
        }

        public Conf decode(ProtoReader reader)
                throws IOException
        {
            Conf.Builder builder = new Conf.Builder();
            long token = reader.beginMessage();
            for (;;)
            {
                int tag = reader.nextTag();
                // -1 means this message's bytes are used up.
                if (tag == -1) {
                    break;
                }
                switch (tag)
                {
                    default:
                        // Tags outside 1 to 4 are kept with their own wire encoding so that
                        // re-encoding writes them back.
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                        break;
                    case 1:
                        // Each case only sets the builder, so a tag seen twice keeps its last
                        // value.
                        builder.min_alive_time(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.max_alive_time(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.step(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.ip(ProtoAdapter.STRING.decode(reader));
                }
            }
            // Closes the nested read opened by beginMessage, using its token.
            reader.endMessage(token);
            return builder.build();
        }

        public void encode(ProtoWriter writer, Conf conf)
                throws IOException
        {
            // Fields are written in tag order and each null field is skipped, so it decodes back
            // as null rather than 0 or an empty string.
            if (conf.min_alive_time != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, conf.min_alive_time);
            }
            if (conf.max_alive_time != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, conf.max_alive_time);
            }
            if (conf.step != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, conf.step);
            }
            if (conf.ip != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, conf.ip);
            }
            // Kept unknown fields are appended after the known ones as raw bytes.
            writer.writeBytes(conf.unknownFields());
        }

        public int encodedSize(Conf conf)
        {
            // Has to match what encode writes, field for field: min_alive_time 5 costs 1 tag byte
            // + 1 varint byte = 2, and ip "abc" costs 1 + 1 + 3 = 5, for 7 bytes plus unknown
            // fields.
            return (conf.min_alive_time != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, conf.min_alive_time) : 0)
                    + (conf.max_alive_time != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, conf.max_alive_time) : 0)
                    + (conf.step != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, conf.step) : 0)
                    + (conf.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, conf.ip) : 0)
                    + conf.unknownFields().size();
        }

        public Conf redact(Conf conf)
        {
            // Only unknown fields are cleared; all four known fields, ip included, pass through
            // unchanged.
            Conf.Builder builder = conf.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder
            extends Message.Builder<Conf, Builder>
    {
        public String ip;
        public Integer max_alive_time;
        public Integer min_alive_time;
        public Integer step;

        public Conf build()
        {
            // Unknown fields gathered while decoding are attached here; fields never set stay
            // null.
            return new Conf(this.min_alive_time, this.max_alive_time, this.step, this.ip, buildUnknownFields());
        }

        public Builder ip(String ip)
        {
            this.ip = ip;
            return this;
        }

        public Builder max_alive_time(Integer max_alive_time)
        {
            this.max_alive_time = max_alive_time;
            return this;
        }

        public Builder min_alive_time(Integer min_alive_time)
        {
            this.min_alive_time = min_alive_time;
            return this;
        }

        public Builder step(Integer step)
        {
            this.step = step;
            return this;
        }
    }
}
