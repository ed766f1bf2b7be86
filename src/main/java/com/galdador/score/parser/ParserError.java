/*
 * Parses a JSON response string into the project's Error type and exposes it through getData. The
 * type is written fully qualified so it does not clash with java.lang.Error.
 */
package com.galdador.score.parser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserError extends ParserBaseClass {
    String content;
    com.galdador.score.POJO.Error data;

    public ParserError(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            // If readValue throws, this assignment never runs and data keeps its default null,
            // which getData then returns.
            this.data = objectMapper.readValue(content, com.galdador.score.POJO.Error.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public com.galdador.score.POJO.Error getData()
    {
        return this.data;
    }
}
