package com.xy.caryzcatch.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.caryzcatch.model.JsonAreaBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the province / city / area data of the address pickers from assets/province.json. Callers
 * run initJsonData on a worker thread.
 */
public class AddressJsonTools {

    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private static final String AREA_FILE = "province.json";

    private static AddressJsonTools instance;
    /**
     * Parsed once and kept until destory().
     */
    private List<JsonAreaBean> provinces;

    private AddressJsonTools() {
    }

    public static synchronized AddressJsonTools getInstance() {
        if (instance == null) {
            instance = new AddressJsonTools();
        }
        return instance;
    }

    /**
     * Fills the three picker lists in place: provinces; the city names of each province; the area
     * names of each city (a city without areas gets one empty entry so the third column is never
     * empty). Then sends what 2 to the handler, or 3 when the data cannot be read.
     */
    public void initJsonData(Context context, Handler handler, ArrayList<JsonAreaBean> options1Items,
                             ArrayList<ArrayList<String>> options2Items, ArrayList<ArrayList<ArrayList<String>>> options3Items) {
        try {
            List<JsonAreaBean> data = load(context);
            ArrayList<ArrayList<String>> cities = new ArrayList<>();
            ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
            for (JsonAreaBean province : data) {
                ArrayList<String> cityNames = new ArrayList<>();
                ArrayList<ArrayList<String>> cityAreas = new ArrayList<>();
                if (province.getCity() != null) {
                    for (JsonAreaBean.CityBean city : province.getCity()) {
                        cityNames.add(city.getName());
                        ArrayList<String> areaNames = new ArrayList<>();
                        if (city.getArea() != null) {
                            areaNames.addAll(city.getArea());
                        }
                        if (areaNames.isEmpty()) {
                            areaNames.add("");
                        }
                        cityAreas.add(areaNames);
                    }
                }
                cities.add(cityNames);
                areas.add(cityAreas);
            }
            options1Items.clear();
            options1Items.addAll(data);
            options2Items.clear();
            options2Items.addAll(cities);
            options3Items.clear();
            options3Items.addAll(areas);
            handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        } catch (Exception e) {
            LogUtil.e("initJsonData failed: " + e);
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    private synchronized List<JsonAreaBean> load(Context context) throws Exception {
        if (provinces == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(AREA_FILE), "UTF-8")) {
                List<JsonAreaBean> parsed = new Gson().fromJson(reader, new TypeToken<ArrayList<JsonAreaBean>>() {
                }.getType());
                if (parsed == null) {
                    throw new IllegalStateException(AREA_FILE + " is empty");
                }
                provinces = parsed;
            }
        }
        return provinces;
    }

    /**
     * Drops the parsed data and the instance.
     */
    public void destory() {
        provinces = null;
        synchronized (AddressJsonTools.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
