/*
 * A fastjson codec that hands reading and writing to the stock StringCodec, but reads a null as
 * the empty string when the target is String.
 */
package com.fenvolin.weishop.json;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.StringCodec;

import java.io.IOException;
import java.lang.reflect.Type;

public class DefaultStringCodec implements ObjectDeserializer, ObjectSerializer {
    public static DefaultStringCodec INSTANCE = new DefaultStringCodec();

    private DefaultStringCodec() {

    }

    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
        // Writing is unchanged, so a null String is written exactly as the stock codec writes it.
        StringCodec.instance.write(serializer, object, fieldName, fieldType);
    }

    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
        T t = StringCodec.instance.deserialze(parser, clazz, fieldName);

        // Only a String.class target is defaulted; every other target type keeps the null.
        if (clazz == String.class && t == null) {
            return (T) "";
        }

        return t;
    }
}
