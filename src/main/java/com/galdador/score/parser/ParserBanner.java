/*
 * Reads a JSON envelope holding a status string and a data object with a banners list, then keeps
 * the list for getData and the status in a public field. Both stay null when any step fails, since
 * the exception is only printed.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.Banner;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

import java.util.ArrayList;

public class ParserBanner extends ParserBaseClass {
    String content;
    ArrayList<Banner> data;
    public String status;

    public ParserBanner(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            BannerWrapper wrapper = objectMapper.readValue(content, BannerWrapper.class);
            // A response without a data object makes this dereference throw, and the catch then
            // leaves data and status null.
            data = wrapper.data.banners;
            status = wrapper.status;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public ArrayList<Banner> getData()
    {
        return data;
    }

    public static class BannerWrapper
    {
        public String status;
        public Data data;
    }

    public static class Data
    {
        public ArrayList<Banner> banners;
    }
}
