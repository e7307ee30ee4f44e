/*
 * A fastjson codec that hands reading and writing to the stock NumberCodec, but replaces a null
 * read with a zero of the target's wrapper type. Byte, Short, Float and Double targets get their
 * own zero, and every other target gets a BigDecimal zero.
 */
package com.fenvolin.weishop.json;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.NumberCodec;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.lang.reflect.Type;

public class DefaultNumberCodec implements ObjectDeserializer, ObjectSerializer {
    public static final DefaultNumberCodec INSTANCE = new DefaultNumberCodec();

    private DefaultNumberCodec() {
    }

    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
        Object val = NumberCodec.instance.deserialze(parser, clazz, fieldName);
        if (val == null) {
            if (clazz == Byte.class) {
                byte byteVal = 0;
                // The (Object) cast boxes the primitive so the generic cast compiles; byteVal 0
                // becomes the Byte 0.
                return (T) (Object) byteVal;

            } else if (clazz == Short.class) {
                short shortVal = 0;
                return (T) (Object) shortVal;

            } else if (clazz == Float.class) {
                float floatVal = 0;
                return (T) (Object) floatVal;

            } else if (clazz == Double.class) {
                double doubleVal = 0;
                return (T) (Object) doubleVal;

            }
            // Any target not matched above, including BigDecimal, receives the BigDecimal zero
            // from castToBigDecimal(0).
            return (T) TypeUtils.castToBigDecimal(0);
        } else {
            // A non-null value is returned as the stock codec produced it, with no conversion.
            return (T) val;
        }
    }

    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
        // Writing is unchanged, so nulls are written exactly as the stock codec writes them.
        NumberCodec.instance.write(serializer, object, fieldName, fieldType);
    }
}
