/*
 * Parses a JSON response string into a General object with a new ObjectMapper in the constructor
 * and keeps it for getData, or null if the read threw.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.General;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserGeneral extends ParserBaseClass {
    String content;
    General data;

    public ParserGeneral(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON properties are skipped, so extra fields in a response do not make
            // getData return null.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, General.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public General getData()
    {
        return this.data;
    }
}
