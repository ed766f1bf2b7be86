/*
 * Parses a JSON string into a PushNotif object once, in the constructor, with a new ObjectMapper
 * per instance; getData returns that object, or null after a printed failure.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.PushNotif;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserPushNotif extends ParserBaseClass {
    String content;
    PushNotif data;

    public ParserPushNotif(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            // Extra properties in the payload are ignored, so only the fields PushNotif declares
            // are read.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, PushNotif.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public PushNotif getData()
    {
        return this.data;
    }
}
