/*
 * Registers the project's default deserializers for String, Boolean and the boxed number types in
 * fastjson's global ParserConfig, so every later parse that uses the global config decodes these
 * types through them.
 */
package com.fenvolin.weishop.base.init;

import com.alibaba.fastjson.parser.ParserConfig;
import com.fenvolin.weishop.json.DefaultBooleanCodec;
import com.fenvolin.weishop.json.DefaultIntegerCodec;
import com.fenvolin.weishop.json.DefaultNumberCodec;
import com.fenvolin.weishop.json.DefaultStringCodec;
import com.qualator.framework.init.InitTask;

/**
 * 进行Fast Json的反序列化配置
 */
public class FastJsonInitTask extends InitTask {

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        ParserConfig.getGlobalInstance().putDeserializer(String.class, DefaultStringCodec.INSTANCE);
        ParserConfig.getGlobalInstance().putDeserializer(Boolean.class, DefaultBooleanCodec.INSTANCE);
        ParserConfig.getGlobalInstance().putDeserializer(Integer.class, DefaultIntegerCodec.INSTANCE);
        // Long shares the Integer codec, while Byte, Short, Float and Double below all go through
        // the general number codec.
        ParserConfig.getGlobalInstance().putDeserializer(Long.class, DefaultIntegerCodec.INSTANCE);
        ParserConfig.getGlobalInstance().putDeserializer(Byte.class, DefaultNumberCodec.INSTANCE);
        ParserConfig.getGlobalInstance().putDeserializer(Short.class, DefaultNumberCodec.INSTANCE);
        ParserConfig.getGlobalInstance().putDeserializer(Float.class, DefaultNumberCodec.INSTANCE);
        ParserConfig.getGlobalInstance().putDeserializer(Double.class, DefaultNumberCodec.INSTANCE);
    }
}
