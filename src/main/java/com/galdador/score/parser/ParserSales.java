/*
 * Parses a JSON envelope with a status and a data object holding sales, keeping the inner
 * DataWrapper for getData and discarding the status. Malformed JSON yields null silently, while
 * other failures are printed and also yield null.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.Sales;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserSales extends ParserBaseClass {
    public String content;
    public DataWrapper data;

    public ParserSales(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);

            Wrapper wrapper = objectMapper.readValue(content, Wrapper.class);
            this.data = wrapper.data;
        }catch (JsonParseException e)
        {
            this.data = null;
        }catch (Exception e)
        {
            e.printStackTrace();
            this.data = null;
        }
    }

    /**
     * Callers reach the Sales through getData().sales, so both levels can be null.
     */
    public DataWrapper getData()
    {
        return data;
    }

    public static class Wrapper
    {
        public String status;
        public DataWrapper data;
    }

    /**
     * Only the sales key of the data object is bound; other keys there are ignored.
     */
    public static class DataWrapper
    {
        public Sales sales;
    }
}
