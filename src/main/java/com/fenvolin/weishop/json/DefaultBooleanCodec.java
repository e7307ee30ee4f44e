/*
 * A fastjson codec that hands both reading and writing to the stock BooleanCodec, but turns a null
 * read into false when the target is the Boolean wrapper class.
 */
package com.fenvolin.weishop.json;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.BooleanCodec;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class DefaultBooleanCodec implements ObjectDeserializer, ObjectSerializer {
    public static final DefaultBooleanCodec INSTANCE = new DefaultBooleanCodec();

    private DefaultBooleanCodec() {
    }

    public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
        T t = BooleanCodec.instance.deserialze(parser, clazz, fieldName);
        // Only a Boolean.class target gets the default. For other types, such as primitive
        // boolean, null passes through unchanged.
        if (t == null) {
            if (Boolean.class == clazz) {
                return (T) Boolean.valueOf(false);
            }
        }
        return t;
    }

    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
        // Writing is unchanged, so a null Boolean is written exactly as the stock codec writes it.
        BooleanCodec.instance.write(serializer, object, fieldName, fieldType);
    }
}
