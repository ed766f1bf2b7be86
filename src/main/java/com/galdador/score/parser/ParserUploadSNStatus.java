/*
 * Parses a JSON response string into an UploadSNStatus when constructed and returns it from
 * getData; a failed read prints the stack trace and leaves data null.
 */
package com.galdador.score.parser;

import com.galdador.score.POJO.UploadSNStatus;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yk.common.ParserBaseClass;

public class ParserUploadSNStatus extends ParserBaseClass {
    String content;
    UploadSNStatus data;

    public ParserUploadSNStatus(String content) {
        this.content = content;
        try
        {
            ObjectMapper objectMapper = new ObjectMapper();
            // Keys the response adds beyond UploadSNStatus's own fields are skipped instead of
            // aborting the parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS, false);
            this.data = objectMapper.readValue(content, UploadSNStatus.class);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public UploadSNStatus getData()
    {
        return this.data;
    }
}
