/*
 * Stand-in for the Wi-Fi parser of the it.auron MeCard/Wi-Fi parser library, which no registry
 * serves. Reads "WIFI:T:type;S:ssid;P:password;;" with the same field rules as MeCardParser.
 */
package it.auron.library.wifi;

import it.auron.library.mecard.MeCardParser;

public final class WifiCardParser {

    private WifiCardParser() {
    }

    public static WifiCard parse(String text) {
        WifiCard card = new WifiCard();
        for (String[] field : MeCardParser.fields(text)) {
            switch (field[0]) {
                case "S":
                    card.sid = field[1];
                    break;
                case "T":
                    card.type = field[1];
                    break;
                case "P":
                    card.password = field[1];
                    break;
            }
        }
        return card;
    }
}
