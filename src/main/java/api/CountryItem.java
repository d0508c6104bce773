/*
 * Holds a country's names and continent with its rental machines. It is Serializable, and so is
 * MachineItem, so the whole country serializes with its machine list.
 */
package api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One roaming country with its rental devices (CountryListResponse).
 */
public class CountryItem implements Serializable {
    public String country = "";
    public String countryEng = "";
    public String continentType = "";
    public List<MachineItem> machines = new ArrayList<MachineItem>();
}
