/*
 * Parses a JSON object into a Wrapper whose dtReportData array becomes a list of ReportSell. The
 * Wrapper is kept in a public field with errorMessage as the response gave it, and getData returns
 * the list.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.ReportSell;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

import java.util.ArrayList;

public class ParserReportSell extends ParserBaseClass {
    String content;
    public Wrapper wrapper;
    ArrayList<ReportSell> data;

    public ParserReportSell(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.wrapper = objectMapper.readValue(content, Wrapper.class);
            data = wrapper.dtReportData;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<ReportSell> getData()
    {
        return this.data;
    }

    /**
     * Public and static so Jackson can instantiate it without an enclosing ParserReportSell and
     * bind its public fields.
     */
    public static class Wrapper
    {
        public ArrayList<ReportSell> dtReportData;
        public String errorMessage;
    }
}
