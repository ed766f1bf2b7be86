/*
 * Parses a JSON response string into an ErrorGeneric once, in the constructor, and returns it from
 * getData; on any parse failure the stack trace is printed and getData returns null.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.ErrorGeneric;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserErrorGeneric extends ParserBaseClass {
    String content;
    ErrorGeneric data;

    public ParserErrorGeneric(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Without access overrides, Jackson binds only through ErrorGeneric's public fields,
            // setters and constructors.
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, ErrorGeneric.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ErrorGeneric getData()
    {
        return this.data;
    }
}
