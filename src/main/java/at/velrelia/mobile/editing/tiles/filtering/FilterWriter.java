/*
 * Serializes a layer filter and an object filter into one indented UTF-8 XML document.
 * writeFilterDefinition writes the root and the layer section itself, then hands each node and way
 * definition to writeDefinition, which passes every key to one of the two writeTag overloads. All
 * methods write into one shared XmlSerializer, so each must close every element it opens before
 * returning, or the nesting of the following sections breaks.
 */
package at.velrelia.mobile.editing.tiles.filtering;

import android.util.Xml;

import at.velrelia.geo.filtering.LayerDefinition;
import at.velrelia.geo.filtering.LayerFilter;
import at.velrelia.geo.filtering.NodeDefinition;
import at.velrelia.geo.filtering.ObjectDefinition;
import at.velrelia.geo.filtering.ObjectFilter;
import at.velrelia.geo.filtering.ValueEvaluator;
import at.velrelia.geo.filtering.WayDefinition;
import at.velrelia.geo.filtering.impl.StringValueEvaluator;

import java.io.IOException;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

public class FilterWriter {

	/**
	 * Writes layers, then node definitions, then way definitions under one filter root. The writer
	 * is flushed but left open for the caller. A failing writer or a value the serializer rejects
	 * ends as IOException, with the output cut off at the failing element.
	 */
	public void writeFilterDefinition(LayerFilter layers,ObjectFilter objects, Writer writer) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// Per the XmlPull API, a serializer that does not support this feature throws
			// IllegalStateException, which the catch below turns into IOException.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.setOutput(writer);			
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, "filter");
			serializer.startTag(null, "layer");
			for(LayerDefinition layer: layers.getLayers()){
				serializer.startTag(null, "layerDefinition");
				serializer.attribute(null,"type",layer.getKey());
				serializer.attribute(null,"subtype",layer.getValue());
				serializer.attribute(null,"code",layer.getName());
				serializer.attribute(null,"description", layer.getDescription());
				// layerType is left out when unset and otherwise holds the enum constant's name.
				if(layer.getType() != null){
					serializer.attribute(null,"layerType", layer.getType().name());
				}
				// Mandatory layer keys go as tag elements directly inside layerDefinition, with no
				// mandatoryKeys wrapper as object definitions have; their order follows the map's
				// key iteration.
				for(String key: layer.getMandatoryKeys().keySet()){
					ValueEvaluator eval = layer.getMandatoryKeys().get(key);
					writeTag(serializer,key,eval);
				}
				serializer.endTag(null, "layerDefinition");
			}
			serializer.endTag(null, "layer");
			
			serializer.startTag(null, "nodeFilter");
			for(NodeDefinition node: objects.getNodeDefinitions()){
				writeDefinition(serializer,node,"nodeDefinition");				
			}
			serializer.endTag(null, "nodeFilter");
			
			serializer.startTag(null, "wayFilter");
			for(WayDefinition way: objects.getWayDefinitions()){
				writeDefinition(serializer,way,"wayDefinition");				
			}
			serializer.endTag(null, "wayFilter");
			serializer.endTag(null, "filter");
			serializer.endDocument();
			serializer.flush();
		} catch (IllegalArgumentException | IllegalStateException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes one element named xmlType, then four wrappers in fixed order (restrictedKeys,
	 * mandatoryKeys, optionalKeys, impliedValues), each written even when empty. is_identifier
	 * holds the boolean as text, e.g. "true".
	 */
	public void writeDefinition(XmlSerializer serializer,ObjectDefinition<?> object,String xmlType) throws IOException {
		serializer.startTag(null, xmlType);
		serializer.attribute(null,"type",object.getKey());
		serializer.attribute(null,"subtype",object.getValue());
		serializer.attribute(null,"is_identifier",""+object.isIdentifier());
		// code is omitted when the name is null, while description is always present and empty
		// when missing.
		if (object.getName() != null) {
			serializer.attribute(null,"code",object.getName());
		}
		if (object.getDescription() != null) {
			serializer.attribute(null, "description", object.getDescription());
		} else {
			serializer.attribute(null, "description", "");
		}
		// Secondary type and subtype appear together, only when a secondary key is set.
		if(object.getSecondaryKey() != null){
			serializer.attribute(null,"secondary_type", object.getSecondaryKey());
			serializer.attribute(null,"secondary_subtype", object.getSecontaryValue());
		}
		serializer.startTag(null, "restrictedKeys");
		for (String key : object.getRestrictedKeys()) {
			serializer.startTag(null, "key");
			serializer.text(key);
			serializer.endTag(null, "key");
		}
		serializer.endTag(null, "restrictedKeys");

		serializer.startTag(null, "mandatoryKeys");
		for (String key : object.getMandatoryKeys().keySet()) {
			ValueEvaluator eval = object.getMandatoryKeys().get(key);
			// A key whose evaluator is null leaves no tag at all, not an empty one.
			if (eval != null) {
				writeTag(serializer, key, eval);
			}
		}
		serializer.endTag(null, "mandatoryKeys");

		serializer.startTag(null, "optionalKeys");
		for (String key : object.getOptionalKeys().keySet()) {
			ValueEvaluator eval = object.getOptionalKeys().get(key);
			writeTag(serializer, key, eval);
		}
		serializer.endTag(null, "optionalKeys");
		
		serializer.startTag(null, "impliedValues");
		// Implied values are plain strings, so the String overload writes just name and value,
		// with none of the evaluator attributes.
		for (String key : object.getImpliedValues().keySet()) {
			String eval = object.getImpliedValues().get(key);
			writeTag(serializer, key, eval);
		}
		serializer.endTag(null, "impliedValues");
		
		serializer.endTag(null, xmlType);
	}

	/**
	 * default, code and desc are always written, as an empty string when missing, e.g. no default
	 * and name x gives default="" code="x"; regex appears only for a StringValueEvaluator that has
	 * one. Each suggested value becomes its own value child.
	 */
	public void writeTag(XmlSerializer serializer,String key,ValueEvaluator eval) throws IOException {
		serializer.startTag(null, "tag");
		serializer.attribute(null,"name",key);
		serializer.attribute(null,"type", eval.getXMLType());
		if (eval.getDefault() != null) {
			serializer.attribute(null,"default",eval.getDefault());
		} else {
			serializer.attribute(null,"default","");
		}
		if (eval.getName() != null) {
			serializer.attribute(null, "code", eval.getName());
		} else {
			serializer.attribute(null, "code", "");
		}
		if (eval.getDescription() != null) {
			serializer.attribute(null, "desc", eval.getDescription());
		} else {
			serializer.attribute(null, "desc", "");
		}
		if (eval instanceof StringValueEvaluator && ((StringValueEvaluator) eval).getRegex() != null) {
			serializer.attribute(null,"regex",((StringValueEvaluator) eval).getRegex());
		}
		serializer.attribute(null,"expandable", eval.isAllowsOwnDefinition() + "");
		serializer.attribute(null,"strict", eval.isOptionalStrict() + "");
		for (String value : eval.getSuggestedValues()) {
			serializer.startTag(null, "value");
			serializer.text(value);
			serializer.endTag(null, "value");
		}
		serializer.endTag(null, "tag");
	}

	public void writeTag(XmlSerializer serializer,String key,String value) throws IOException {
		serializer.startTag(null, "tag");
		serializer.attribute(null,"name", key);
		serializer.attribute(null,"value", value);
		serializer.endTag(null, "tag");		
	}

}
