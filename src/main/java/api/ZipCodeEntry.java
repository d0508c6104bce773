/*
 * Holds one zip-code row. Unlike the other holders, its fields have no empty defaults: the
 * constructor stores all three values as passed, null included.
 */
package api;

/**
 * One row of the zip-code list (ZipCodeResponse), as ZipcodeDao stores it.
 */
public class ZipCodeEntry {
    public String city;
    public String town;
    public String zipcode;

    public ZipCodeEntry(String city, String town, String zipcode) {
        this.city = city;
        this.town = town;
        this.zipcode = zipcode;
    }
}
