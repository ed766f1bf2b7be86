/*
 * Parses a JSON response string into an OauthClient during construction and hands it out through
 * getData, which yields null if reading failed.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.OauthClient;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserOauthClient extends ParserBaseClass {
    String content;
    OauthClient data;

    public ParserOauthClient(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Jackson is barred from forcing access to non-public members, so OauthClient's
            // binding must go through public fields, setters or constructors.
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, OauthClient.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public OauthClient getData()
    {
        return this.data;
    }
}
