/*
 * Parses a JSON object whose dtReportData array becomes a list of ReportCN. It keeps the whole
 * Wrapper in a public field and the list for getData; both stay null if the read fails.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.ReportCN;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

import java.util.ArrayList;

public class ParserReportCN extends ParserBaseClass {
    String content;
    public Wrapper wrapper;
    ArrayList<ReportCN> data;

    public ParserReportCN(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.wrapper = objectMapper.readValue(content, Wrapper.class);
            // Replaces any errorMessage the response carried, so wrapper.errorMessage is empty
            // after a successful parse. If the JSON was the literal null, wrapper is null and this
            // line throws into the catch.
            wrapper.errorMessage = "";
            data = wrapper.dtReportData;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<ReportCN> getData()
    {
        return this.data;
    }

    public static class Wrapper
    {
        public ArrayList<ReportCN> dtReportData;
        public String errorMessage;
    }
}
