/*
 * Checks how processor strings are split. The name is what comes before "[", and a string without
 * brackets is the whole name. Sub-parameters are separated by ";" and split at their first "=". A
 * map value is split into pairs at "|" and "=>".
 */
package at.velrelia.gitechsuite.datasources.processors.impl;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class StaticProcessorParameterHelperTest {

    @Test
    public void parsesNamesAndParameters() {
        String proc = "corine[urbanspeedmap=a=>30|b=>50;data_cql_filter=code='111']";
        assertEquals("corine", StaticProcessorParameterHelper.getProcessorName(proc));
        assertEquals("fixedSpeed", StaticProcessorParameterHelper.getProcessorName("fixedSpeed"));
        Map<String, Object> params = StaticProcessorParameterHelper.parseSubParams(proc);
        // Only the first "=" splits, so code='111' keeps its own "=".
        assertEquals("code='111'", params.get("data_cql_filter"));
        Map<String, String> speeds = StaticProcessorParameterHelper.parseParamMap((String) params.get("urbanspeedmap"));
        assertEquals("30", speeds.get("a"));
        assertEquals("50", speeds.get("b"));
    }
}
