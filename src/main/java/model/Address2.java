/*
 * Plain address holder with public fields that default to empty strings.
 */
package model;

/**
 * A postal address: city, district (state), zip code and street address. The address forms build
 * it from the zip-code table; the store search hands it to the map screen.
 */
public class Address2 {
    public String city = "";
    public String state = "";
    public String zip = "";
    public String address = "";

    public Address2() {
    }

    /**
     * The argument order is city, state, zip, address; NearestServiceDialog instead fills the
     * fields directly and puts the district into state.
     */
    public Address2(String city, String state, String zip, String address) {
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.address = address;
    }
}
