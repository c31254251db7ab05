package unnamed;

/**
 * File names travel inside the ItemDescriptor XML: the sender escapes the XML characters, the
 * receiver turns them back.
 */
public class FileNameUtils {
    private static final String[][] ENTITIES = {
        {"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"}, {"'", "&apos;"}
    };

    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        String result = name;
        for (String[] entity : ENTITIES) {
            result = result.replace(entity[0], entity[1]);
        }
        return result;
    }

    public static String decodeName(String name) {
        if (name == null) {
            return null;
        }
        String result = name;
        // "&amp;" comes first in the table, so it is turned back last.
        for (int i = ENTITIES.length - 1; i >= 0; i--) {
            result = result.replace(ENTITIES[i][1], ENTITIES[i][0]);
        }
        return result;
    }
}
