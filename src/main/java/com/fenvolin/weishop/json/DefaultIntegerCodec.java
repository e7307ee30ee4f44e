/*
 * A fastjson codec that hands reading and writing to the stock IntegerCodec, but replaces a null
 * read with zero for Integer and Long wrapper targets.
 */
package com.fenvolin.weishop.json;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.IntegerCodec;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class DefaultIntegerCodec implements ObjectDeserializer, ObjectSerializer {
    public static DefaultIntegerCodec INSTANCE = new DefaultIntegerCodec();

    private DefaultIntegerCodec() {

    }

    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
        T t = IntegerCodec.instance.deserialze(parser, clazz, fieldName);

        // Integer.class gives 0 and Long.class gives 0L. Any other target, such as primitive int,
        // keeps the null.
        if (t == null) {
            if (Integer.class == clazz) {
                return (T) Integer.valueOf(0);
            }

            if (Long.class == clazz) {
                return (T) Long.valueOf(0);
            }
        }

        return t;
    }

    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
        // Writing is unchanged, so nulls are written exactly as the stock codec writes them.
        IntegerCodec.instance.write(serializer, object, fieldName, fieldType);
    }
}
