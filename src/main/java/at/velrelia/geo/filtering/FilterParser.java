/*
 * Reads a filter definition XML document through SAX and turns it into a fresh layer filter and
 * object filter, which are handed to the FilterManager when the document ends. startDocument
 * creates both filters, and startElement opens layer, node and way definitions. Each later tag,
 * key or value element attaches to the definition opened most recently. Text is collected only
 * while a key or value element is open, and endElement stores it into the current evaluator or the
 * restricted key list. Codes and descriptions pass through the LanguageTagMap before they become
 * names.
 */
package at.velrelia.geo.filtering;

import at.velrelia.geo.filtering.impl.IntegerValueEvaluator;
import at.velrelia.geo.filtering.impl.StringValueEvaluator;
import at.velrelia.geo.filtering.impl.XMLLayerFilter;
import at.velrelia.geo.filtering.impl.XMLObjectFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FilterParser extends DefaultHandler {

    private LayerFilter layerFilter;
    private XMLObjectFilter objectFilter;
    private FilterManager filterManager;
    
    boolean inLayers = false;
    boolean inNodes = false;
    boolean inWays = false;
    /**
     * Tags default to mandatory. Only an open optionalKeys element switches new tags to the
     * optional map, and closing it switches back.
     */
    boolean inMandatory = true;
    boolean inRestricted = false;
    /**
     * While an impliedValues element is open, tag elements become name/value pairs instead of
     * evaluators.
     */
    boolean inImplied = false;

    ObjectDefinition<? extends GeoObject> currentObjectDefinition = null;
    ValueEvaluator currentEvaluator = null;
    /**
     * This is non-null only between the start and end of a key or value element, which is what
     * tells characters() to collect text.
     */
    StringBuffer currentValue = null;
    LanguageTagMap tagMap;

    public FilterParser(FilterManager manager, LanguageTagMap map) {
        filterManager = manager;
        // Without a map, codes are used unchanged as names and descriptions.
        tagMap = map==null?new LanguageTagMap() {
            @Override
            public String getValue(String key) {
                return key;
            }
        }:map;
    }

    public void parse(String xml) {

    }

    public void parse(InputStream is) throws SAXException, IOException {

        // Create an XMLReader
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // Turns off external general and parameter entities so the document is parsed without
        // loading outside content.
        disableExternalEntities(xmlReader);
        
        // Set the ContentHandler of the XMLReader
        xmlReader.setContentHandler(this);
        xmlReader.parse(new InputSource(is));
        
    }

    public void parse(Reader reader) throws SAXException, IOException {

        // Create an XMLReader
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        disableExternalEntities(xmlReader);
        
        // Set the ContentHandler of the XMLReader
        xmlReader.setContentHandler(this);
        xmlReader.parse(new InputSource(reader));
        
    }

    private static void disableExternalEntities(XMLReader xmlReader) {
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // parser does not support these features, keep its defaults
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node over several calls, so the chunks are appended rather than
        // assigned.
        if(currentValue!=null)
            currentValue.append(ch,start,length);
    }

    @Override
    public void endDocument() throws SAXException {
        // Setting the results on the manager notifies its listeners, layer filter first, then
        // object filter. With a null manager the filters stay inside the parser.
        if(filterManager!=null){
            filterManager.setLayerFilter(layerFilter);
            filterManager.setObjectFilter(objectFilter);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh pair is created for each document, so a reused parser does not add definitions
        // to filters from an earlier document.
        layerFilter = new XMLLayerFilter();
        objectFilter = new XMLObjectFilter();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("layer"))
            inLayers = true;
        else if (localName.equals("nodeFilter"))
            inNodes = true;
        else if (localName.equals("wayFilter"))
            inWays = true;
        else if (localName.equals("layerDefinition")) {
            String key = atts.getValue("", "type");
            String value = atts.getValue("", "subtype");
            String icon = atts.getValue("", "icon");
            String name = atts.getValue("", "code");
            String description = atts.getValue("", "description");
            currentObjectDefinition = new LayerDefinition(key,value, tagMap.getValue(name), tagMap.getValue(description),-1);
            // The layer definition goes into the layer filter and is the target for nested tag,
            // key and value elements until the element closes.
            layerFilter.getLayers().add((LayerDefinition) currentObjectDefinition);
        } else if (localName.equals("nodeDefinition")) {
            parseDefinition(atts,"node");
        } else if (localName.equals("wayDefinition")) {
            parseDefinition(atts,"way");
        } else if (localName.equals("optionalKeys"))
            inMandatory = false;
        else if (localName.equals("restrictedKeys"))
            inRestricted = true;
        else if (localName.equals("impliedValues"))
            inImplied = true;
        else if (localName.equals("tag") && inImplied) {
            // Implied values are plain name/value tags, as FilterWriter writes them.
            currentObjectDefinition.getImpliedValues().put(atts.getValue("", "name"), atts.getValue("", "value"));
        } else if (localName.equals("tag")) {
            String name = atts.getValue("", "name");
            String type = atts.getValue("", "type");
            String code = atts.getValue("", "code");
            String description = atts.getValue("", "desc");
            // The evaluator stays current until the tag closes, so nested value elements can add
            // allowed values to it. Code and desc become its name and description without going
            // through the tag map.
            currentEvaluator = getEvaluatorForType(type);
            currentEvaluator.setName(code);
            currentEvaluator.setDescription(description);
            // A tag inside optionalKeys goes to the optional map; any other tag goes to the
            // mandatory map.
            if (inMandatory)
                currentObjectDefinition.getMandatoryKeys().put(name, currentEvaluator);
            else
                currentObjectDefinition.getOptionalKeys().put(name, currentEvaluator);
        } else if (localName.equals("key")) {
            currentValue = new StringBuffer();
        } else if (localName.equals("value")) {
            currentValue = new StringBuffer();

        }
    }

    /**
     * Creates a node or way definition from the attributes and adds it to the object filter.
     * @param atts the element attributes
     * @param type "way" for a way definition, anything else for a node definition
     */
    public void parseDefinition(Attributes atts,String type) {
        String key = atts.getValue("", "type");
        String value = atts.getValue("", "subtype");
        String name = atts.getValue("", "code");
        String description = atts.getValue("", "description");
        String secondaryKey = atts.getValue("", "secondary_type");
        String secondaryValue = atts.getValue("", "secondary_subtype");
        // The attribute may be absent, which gives false. Boolean.parseBoolean returns true only
        // for "true" in any letter case, so "yes" or "1" also give false.
        String isIdentifierString = atts.getValue("", "is_identifier");
        boolean isIdentifier = false; 
        if (isIdentifierString != null) {
            isIdentifier = Boolean.parseBoolean(isIdentifierString);
        }
        if(type.equals("way")){
            currentObjectDefinition = new WayDefinition(key,value, tagMap.getValue(name), tagMap.getValue(description),isIdentifier);
            // Secondary type and subtype may both be null, which leaves the secondary check off in
            // ObjectDefinition.matches.
            currentObjectDefinition.setSecondaryKeyValue(secondaryKey, secondaryValue);
            objectFilter.getWayDefinitions().add((WayDefinition) currentObjectDefinition);
        }else{
            currentObjectDefinition = new NodeDefinition(key,value, tagMap.getValue(name), tagMap.getValue(description),isIdentifier);
            currentObjectDefinition.setSecondaryKeyValue(secondaryKey, secondaryValue);
            objectFilter.getNodeDefinitions().add((NodeDefinition)currentObjectDefinition);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("layer"))
            inLayers = false;
        else if (localName.equals("nodeFilter"))
            inNodes = false;
        else if (localName.equals("wayFilter"))
            inWays = false;
        else if (localName.equals("layerDefinition"))
            currentObjectDefinition = null;
        else if (localName.equals("nodeDefinition"))
            currentObjectDefinition = null;
        else if (localName.equals("wayDefinition"))
            currentObjectDefinition = null;
        else if (localName.equals("optionalKeys"))
            inMandatory = true;
        else if (localName.equals("restrictedKeys"))
            inRestricted = false;
        else if (localName.equals("impliedValues"))
            inImplied = false;
        else if (localName.equals("tag"))
            currentEvaluator = null;
        else if (localName.equals("value")) {
            String val = currentValue.toString();
            // Empty elements add nothing. Text is kept exactly as collected, so whitespace inside
            // the element stays part of the value; for example, <value>yes</value> adds yes.
            if (val.length() > 0)
                currentEvaluator.addValue(val);
            currentValue = null;
        } else if (localName.equals("key")) {
            String val = currentValue.toString();
            // Key element text is added to the current definition's restricted keys, including the
            // name__=__value pair form that ObjectDefinition.matches splits.
            if (val.length() > 0)
                currentObjectDefinition.restrictedKeys.add(val);
            currentValue = null;
        }
    }

    private ValueEvaluator getEvaluatorForType(String type) {
        // A null type throws here, so tag elements need a type attribute. Only xs:int gives an
        // integer evaluator; every other type, including xs:string, gives a string one.
        return type.equals("xs:string") ? new StringValueEvaluator() : type.equals("xs:int")? new IntegerValueEvaluator() : new StringValueEvaluator();
    }

}
