/*
 * Parses a JSON response string into a ResetStatus in the constructor and returns it from getData,
 * or null on failure.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.ResetStatus;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserResetStatus extends ParserBaseClass {
    String content;
    ResetStatus data;

    public ParserResetStatus(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            // Any mapping error, such as a value ResetStatus cannot hold, reaches the second catch
            // and is printed.
            this.data = objectMapper.readValue(content, ResetStatus.class);
        }catch (JsonParseException e)
        {
            // A JsonParseException means the text itself is not valid JSON; it is swallowed
            // without printing, unlike the broader catch below.
            this.data = null;
        }catch (Exception e)
        {
            e.printStackTrace();
            this.data = null;
        }
    }

    public ResetStatus getData()
    {
        return this.data;
    }
}
