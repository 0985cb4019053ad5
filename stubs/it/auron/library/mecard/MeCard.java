/*
 * Stand-in for the MeCard model of the it.auron MeCard/Wi-Fi parser library, which no registry
 * serves; MeCardParser fills it.
 */
package it.auron.library.mecard;

import java.util.ArrayList;
import java.util.List;

public class MeCard {
    String name;
    String address;
    String email;
    String url;
    String note;
    final List<String> telephones = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getTelephones() {
        return telephones;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }
}
