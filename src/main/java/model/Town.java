/*
 * A town from the zip-code table: its name and zip code.
 */
package model;

/**
 * A town of the zip-code table and its zip code (ZipcodeDao.queryTowns).
 */
public class Town {
    public String name = "";
    public String zipcode = "";
}
