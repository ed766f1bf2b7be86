/*
 * Turns a JSON body into a Status through Jackson when constructed, and getData returns that
 * result, which stays null when reading threw.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.Status;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

/**
 * Reads a Status body; any parse failure is printed and leaves data null.
 */
public class ParserStatus extends ParserBaseClass {
    String content;
    Wrapper data;

    public ParserStatus(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            // Properties the Status class lacks are skipped instead of failing the whole read.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // With this off, Jackson does not force access to non-public members, so binding uses
            // only members it can reach as declared.
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, Wrapper.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Wrapper getData()
    {
        return this.data;
    }

    public static class Wrapper extends Status
    {
    }
}
