/*
 * Parses a JSON object into a Wrapper whose dtReportData array becomes the list of ReportTopSell
 * that getData returns; the Wrapper itself is exposed as a public field.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.ReportTopSell;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

import java.util.ArrayList;

public class ParserReportTopSell extends ParserBaseClass {
    String content;
    public Wrapper wrapper;
    ArrayList<ReportTopSell> data;

    public ParserReportTopSell(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.wrapper = objectMapper.readValue(content, Wrapper.class);
            // Clears the errorMessage read from the JSON, so after a successful read the public
            // wrapper reports an empty message.
            wrapper.errorMessage = "";
            // A missing dtReportData key leaves the list null even though parsing succeeded.
            data = wrapper.dtReportData;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<ReportTopSell> getData()
    {
        return this.data;
    }

    public static class Wrapper
    {
        public ArrayList<ReportTopSell> dtReportData;
        public String errorMessage;
    }
}
