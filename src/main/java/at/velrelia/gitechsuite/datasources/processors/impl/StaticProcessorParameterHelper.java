/*
 * Parses processor tokens of the form name[key=value;key=value] and parameter strings of the form
 * key=>value|key=>value into maps whose keys and values are both strings.
 */
package at.velrelia.gitechsuite.datasources.processors.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StaticProcessorParameterHelper {
  public static String getProcessorName(String procWithParams) {
    // For "buffer[distance=5]" the name is "buffer"; a token lacking either bracket is returned
    // whole.
    return checkHasSubQuery(procWithParams) ? procWithParams.substring(0,
        procWithParams.indexOf("[")) : procWithParams;
  }

  public static boolean checkHasSubQuery(String currentToken) {
    return currentToken.contains("[") && currentToken.contains("]");
  }

  public static Map<String, Object> parseSubParams(String subquery) {
    Map<String, Object> paramMap = new HashMap<String, Object>();
    // Reads the text between the first "[" and the last "]" and splits it on ";"; for
    // "buffer[distance=5;unit=m]" this gives distance->"5" and unit->"m", and segments without
    // both a key and a value are dropped.
    String[] params = subquery
        .substring(subquery.indexOf("[") + 1, subquery.lastIndexOf("]"))
        .split(";");
    for (String s : params) {
      // The limit of 2 keeps any later "=" in the value, so "expr=a=b" maps expr to "a=b".
      String[] keyValues = StringUtils.split(s, "=", 2);
      if (keyValues != null && keyValues.length == 2) {
        paramMap.put(keyValues[0], keyValues[1]);
      }
    }
    return paramMap;
  }

  public static Map<String, String> parseParamMap(String paramMapString) {
    Map<String, String> paramMap = new HashMap<String, String>();
    // Entries are separated by "|"; an empty string yields no entries and therefore an empty map.
    String[] kvpStrings = StringUtils.split(paramMapString, "|");
    for (String s : kvpStrings) {
      String[] keyValues = StringUtils.split(s, "=>", 2);
      if (keyValues != null && keyValues.length == 2) {
        paramMap.put(keyValues[0], keyValues[1]);
      }
    }
    return paramMap;
  }
}
