/*
 * Parses a JSON response string into a User object at construction, using a new ObjectMapper per
 * instance, and returns it from getData.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.User;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserUser extends ParserBaseClass {
    String content;
    /**
     * Null until the constructor's readValue call succeeds; it is set only there.
     */
    User data;

    public ParserUser(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, User.class);
        }catch (Exception e)
        {
            // After this, data is still null because the assignment above never completed.
            e.printStackTrace();
        }
    }

    public User getData()
    {
        return this.data;
    }
}
