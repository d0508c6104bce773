/*
 * A city from the zip-code table: its name and its list of Town entries.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of the zip-code table, with its towns (ZipcodeDao.loadCities).
 */
public class City {
    public String name = "";
    public List towns = new ArrayList();
}
