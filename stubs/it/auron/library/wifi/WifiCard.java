/*
 * Stand-in for the Wi-Fi model of the it.auron MeCard/Wi-Fi parser library, which no registry
 * serves; WifiCardParser fills it.
 */
package it.auron.library.wifi;

public class WifiCard {
    String sid;
    String type;
    String password;

    public String getSid() {
        return sid;
    }

    public String getType() {
        return type;
    }

    public String getPassword() {
        return password;
    }
}
