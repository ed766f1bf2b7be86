/*
 * Parses a JSON string into any class the caller passes and stores the result as an Object, so
 * callers cast the value from getData to the type they requested.
 */
package com.galdador.score.parser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserGeneric<T> extends ParserBaseClass {
    String content;
    Object data;

    /**
     * valueType must be a class Jackson can build using public members only, since access
     * overrides are turned off below.
     */
    public ParserGeneric(Class<T> valueType, String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            // On failure data stays null, so a cast of getData needs a null check first.
            this.data = objectMapper.readValue(content, valueType);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Object getData()
    {
        return this.data;
    }
}
