/*
 * Checks that QueingJacksonLOSParser adds each entry of the values array to the given list in
 * order. It also returns a LOSContainer holding the document's timestamp and complete flag. Each
 * entry keeps its link id, direction, los, start and end offsets, and valid times, with the times
 * read as milliseconds.
 */
package at.velrelia.fcd.parser;

import static org.junit.Assert.*;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QueingJacksonLOSParserTest {

    @Test
    public void readsTheValuesAndTheirTimestamp() throws Exception {
        String json = "{\"timestamp\":5000,\"complete\":true,\"values\":["
                + "{\"linkId\":1,\"direction\":true,\"los\":2,\"startOffset\":0.0,\"endOffset\":0.5,\"validFrom\":4000,\"validTo\":9000},"
                + "{\"linkId\":2,\"direction\":false,\"los\":0,\"startOffset\":0.25,\"endOffset\":1.0,\"validFrom\":4500,\"validTo\":9500}]}";
        List<ILosValueDTO> values = new ArrayList<ILosValueDTO>();
        // The values go into the caller's list, while the document's own fields come back in the
        // returned container.
        LOSContainer container = new QueingJacksonLOSParser().deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")), values);

        assertEquals(5000, container.getTimeStamp());
        assertTrue(container.isComplete());
        assertEquals(2, values.size());
        ILosValueDTO first = values.get(0), second = values.get(1);
        assertEquals(1, first.getGip_link_id());
        assertTrue(first.isLinkdirection_forward());
        assertEquals(2, first.getLosValue());
        assertEquals(0.5, first.getSegmentTo(), 0);
        // validFrom 4000 and validTo 9000 become Dates whose getTime returns the same
        // milliseconds.
        assertEquals(4000, first.getValid_from().getTime());
        assertEquals(9000, first.getValid_to().getTime());
        assertEquals(2, second.getGip_link_id());
        assertFalse(second.isLinkdirection_forward());
        assertEquals(0, second.getLosValue());
        assertEquals(0.25, second.getSegmentFrom(), 0);
    }
}
