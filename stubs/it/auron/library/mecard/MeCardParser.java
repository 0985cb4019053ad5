/*
 * Stand-in for the MeCard parser of the it.auron MeCard/Wi-Fi parser library, which no registry
 * serves. Reads "MECARD:KEY:value;KEY:value;;": fields end at an unescaped ';', the key ends at
 * the first ':', and a backslash takes the next character literally. Every TEL is kept; of the
 * other keys the last one counts.
 */
package it.auron.library.mecard;

import java.util.ArrayList;
import java.util.List;

public final class MeCardParser {

    private MeCardParser() {
    }

    public static MeCard parse(String text) {
        MeCard card = new MeCard();
        for (String[] field : fields(text)) {
            String value = field[1];
            switch (field[0]) {
                case "N":
                    card.name = value;
                    break;
                case "ADR":
                    card.address = value;
                    break;
                case "EMAIL":
                    card.email = value;
                    break;
                case "URL":
                    card.url = value;
                    break;
                case "NOTE":
                    card.note = value;
                    break;
                case "TEL":
                    card.telephones.add(value);
                    break;
            }
        }
        return card;
    }

    /**
     * Splits the text after its scheme ("MECARD:", "WIFI:") into {KEY, value} pairs, keys in upper
     * case; empty fields are skipped.
     */
    public static List<String[]> fields(String text) {
        List<String[]> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        int keyEnd = -1;
        for (int i = text.indexOf(':') + 1; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ';';
            if (c == '\\' && i + 1 < text.length()) {
                field.append(text.charAt(++i));
            } else if (c == ';') {
                if (keyEnd > 0) {
                    fields.add(new String[]{field.substring(0, keyEnd).trim().toUpperCase(), field.substring(keyEnd + 1)});
                }
                field.setLength(0);
                keyEnd = -1;
            } else {
                if (c == ':' && keyEnd < 0) {
                    keyEnd = field.length();
                }
                field.append(c);
            }
        }
        return fields;
    }
}
