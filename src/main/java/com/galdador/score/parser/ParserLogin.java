/*
 * Parses a JSON response string into a Login object when constructed; getData returns it, or null
 * when Jackson threw and the stack trace was printed.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.Login;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserLogin extends ParserBaseClass {
    String content;
    Login data;

    public ParserLogin(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            // The whole string must be one JSON value matching Login; unknown fields are dropped,
            // but values that cannot be converted to Login's field types throw.
            this.data = objectMapper.readValue(content, Login.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Login getData()
    {
        return this.data;
    }
}
