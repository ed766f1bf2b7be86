/*
 * Parses a JSON envelope whose data array holds objects that each wrap one shop, and keeps that
 * array as a public list of ShopWrapper that getData returns. The envelope's status is read but
 * not retained.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.Shop;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

import java.util.ArrayList;

public class ParserShop extends ParserBaseClass {
    public String content;
    public ArrayList<ShopWrapper> data;

    public ParserShop(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);

            Wrapper wrapper = objectMapper.readValue(content, Wrapper.class);
            // Each list entry still needs .shop to reach the Shop, and a null or missing data key
            // gives a null list.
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

    public ArrayList<ShopWrapper> getData()
    {
        return data;
    }

    public static class Wrapper
    {
        public String status;
        public ArrayList<ShopWrapper> data;
    }
    /**
     * Maps one array element, an object whose shop key holds the Shop.
     */
    public static class ShopWrapper{
        public Shop shop;
    }
}
