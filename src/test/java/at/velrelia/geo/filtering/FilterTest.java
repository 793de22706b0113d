/*
 * Parses the filter definition in /filter/filter.xml and checks it against tag sets. TestNode
 * gives a Node its tags from alternating key and value arguments. The FilterManager that
 * FilterParser fills provides an object filter for validity, errors, completion and suggestions,
 * and a layer filter for visibility. The last test writes the parsed filter with FilterWriter and
 * parses it back through parse(Reader), to check that a node definition survives the trip.
 */
package at.velrelia.geo.filtering;

import static org.junit.Assert.*;

import at.velrelia.geo.filtering.ValueEvaluator.EvaluationResult;
import at.velrelia.mobile.editing.tiles.filtering.FilterWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * A Node whose keys and values are held in a map.
     */
    static class TestNode implements Node {
        final Map<String, String> tags = new HashMap<String, String>();
        /**
         * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException, and
         * a null value is stored as null.
         */
        TestNode(String... kv) { for (int i = 0; i < kv.length; i += 2) tags.put(kv[i], kv[i + 1]); }
        public Set<String> getKeys() { return tags.keySet(); }
        public String getProperty(String key) { return tags.get(key); }
    }

    /**
     * Parses from a Reader into a new FilterManager; it is used to read back the written filter.
     */
    private static FilterManager parse(java.io.Reader reader) throws Exception {
        FilterManager manager = new FilterManager();
        new FilterParser(manager, null).parse(reader);
        return manager;
    }

    @Test
    public void parsesAndValidates() throws Exception {
        FilterManager manager = new FilterManager();
        new FilterParser(manager, null).parse(getClass().getResourceAsStream("/filter/filter.xml"));
        ObjectFilter filter = manager.getObjectFilter();

        assertTrue(filter.isValid(new TestNode("amenity", "bench", "seats", "3", "material", "wood")));
        // "many" is not of the type expected for seats, and "stone" is not an allowed material, so
        // each key reports its own result.
        Map<String, EvaluationResult> errors = filter.getErrors(new TestNode("amenity", "bench", "seats", "many", "material", "stone"));
        assertEquals(EvaluationResult.WRONG_TYPE, errors.get("seats"));
        assertEquals(EvaluationResult.WRONG_VALUE, errors.get("material"));
        // Without material the bench fails, while the same bench with material wood passed above.
        assertFalse(filter.isValid(new TestNode("amenity", "bench", "seats", "2")));
        assertEquals(EvaluationResult.INVALID_KEY,
                filter.getErrors(new TestNode("amenity", "bench", "seats", "2", "material", "wood", "fixme", "x")).get("fixme"));
        assertEquals(EvaluationResult.INVALID_KEY,
                filter.getCompleteStatus(new TestNode("amenity", "bench"), "fixme", "x"));
        assertTrue(filter.getSuggestions(new TestNode("amenity", "bench"), "material").contains("metal"));

        // The layer filter shows a named bus stop but hides a crossing.
        assertTrue(((LayerFilter) manager.getLayerFilter()).showLayer(new TestNode("highway", "bus_stop", "name", "Mitte")));
        assertFalse(((LayerFilter) manager.getLayerFilter()).showLayer(new TestNode("highway", "crossing")));
    }

    @Test
    public void checksOtherObjectTypesAndTagsWithoutValue() throws Exception {
        FilterManager manager = new FilterManager();
        new FilterParser(manager, null).parse(getClass().getResourceAsStream("/filter/filter.xml"));
        // An object that is not a Node, with only amenity=bench, still passes, unlike the Node
        // with bench and seats=2 above.
        GeoObject plain = new GeoObject() {
            public Set<String> getKeys() { return Collections.singleton("amenity"); }
            public String getProperty(String key) { return "bench"; }
        };
        assertTrue(manager.getObjectFilter().isValid(plain));

        NodeDefinition bench = new NodeDefinition("amenity", "bench");
        // Restricted keys are written as key, "__=__", value.
        bench.getRestrictedKeys().add("access__=__no");
        // A tag access with a null value does not match the restriction access=no, so no result is
        // returned.
        assertTrue(bench.matches(new TestNode("amenity", "bench", "access", null)).isEmpty());
    }

    @Test
    public void writtenFilterReadsBack() throws Exception {
        FilterManager manager = new FilterManager();
        new FilterParser(manager, null).parse(getClass().getResourceAsStream("/filter/filter.xml"));
        // The first node definition read from the file.
        NodeDefinition bench = manager.getObjectFilter().getNodeDefinitions().get(0);
        // An implied value is added before writing, so the read-back checks that implied values
        // are written.
        bench.getImpliedValues().put("backrest", "yes");

        StringWriter out = new StringWriter();
        new FilterWriter().writeFilterDefinition((LayerFilter) manager.getLayerFilter(), manager.getObjectFilter(), out);
        // The written XML is parsed into a new manager, and its first node definition is compared
        // with the changed one.
        NodeDefinition read = parse(new StringReader(out.toString())).getObjectFilter().getNodeDefinitions().get(0);

        assertTrue(read.isIdentifier());
        assertEquals("yes", read.getImpliedValues().get("backrest"));
        assertEquals(bench.getMandatoryKeys().keySet(), read.getMandatoryKeys().keySet());
        assertEquals(bench.getOptionalKeys().keySet(), read.getOptionalKeys().keySet());
        assertEquals(bench.getRestrictedKeys(), read.getRestrictedKeys());
        assertEquals(bench.getMandatoryKeys().get("material").getSuggestedValues(), read.getMandatoryKeys().get("material").getSuggestedValues());
    }
}
