/*
 * Parses a JSON response string into one AccessToken with Jackson inside the constructor and keeps
 * it for getData, which returns null if parsing failed. Malformed JSON is caught silently, and any
 * other exception is printed first.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.AccessToken;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserAccessToken extends ParserBaseClass {
    String content;
    AccessToken data;

    public ParserAccessToken(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            // Properties that AccessToken does not declare are ignored rather than failing the
            // read.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, AccessToken.class);
        }catch (JsonParseException e)
        {
            // Text that is not valid JSON lands here with no stack trace printed.
            this.data = null;
        }catch (Exception e)
        {
            e.printStackTrace();
            this.data = null;
        }
    }

    public AccessToken getData()
    {
        return this.data;
    }
}
