/*
 * Three-level picker data: a province, its cities, and each city's districts as plain strings.
 */
package com.xy.caryzcatch.model;

import com.bigkoo.pickerview.model.IPickerViewData;
import java.util.List;

/**
 * One province of the address picker, read from assets/province.json.
 */
public class JsonAreaBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    /**
     * Province row label for the picker: the name, unchanged.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * One city. Area lists its districts as strings, which form the third picker level under this
     * city.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
