/*
 * Parses a JSON object with an errorMessage and a dtListSN array into an SNWrapper. The wrapper is
 * exposed publicly and its SNStatus list through getData; both remain null when reading fails.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.SNStatus;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

import java.util.ArrayList;

public class ParserSNStatus extends ParserBaseClass {
    String content;
    public SNWrapper wrapper;
    ArrayList<SNStatus> data;

    public ParserSNStatus(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.wrapper = objectMapper.readValue(content, SNWrapper.class);
            // Only the list reference is kept in data; callers that need the response's
            // errorMessage read it from the public wrapper field.
            this.data = wrapper.dtListSN;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<SNStatus> getData()
    {
        return data;
    }

    public static class SNWrapper
    {
        public String errorMessage;
        public ArrayList<SNStatus> dtListSN;
    }
}
