/*
 * provinces and cities are parallel lists filled once in doInBackground and read afterwards on the
 * UI thread by the two dialogs. The chosen province row index is reused to pick that province's
 * city list. execute must receive the current province first and the current city second; they
 * only decide which rows start checked. The final callback casts the activity, so it must be a
 * ModifyUserInfoActivity.
 */
package com.britetor.kkpsy.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.britetor.kkpsy.activity.ModifyUserInfoActivity;
import com.britetor.kkpsy.addresspicker.AssetsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择：后台读取 assets 中的省市数据，再依次弹出省、市列表（选中 execute 传入的省市），
 * 选定后回调 ModifyUserInfoActivity.setAddress(province, city)
 */
public class AddressInitTask extends AsyncTask<String, Void, Boolean> {
    /**
     * The asset must hold a JSON array of objects, each with a name string and a city array of
     * strings.
     */
    private static final String ADDRESS_FILE = "city.json";

    private Activity activity;
    private String selectedProvince;
    private String selectedCity;
    /**
     * cities.get(i) holds the cities of provinces.get(i). Both lists grow together in the same
     * loop.
     */
    private List<String> provinces = new ArrayList<>();
    private List<List<String>> cities = new ArrayList<>();

    /**
     * @param hideCounty 不选区县；数据只到市一级，总是只选省和市
     */
    public AddressInitTask(Activity activity, boolean hideCounty) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // execute needs at least two arguments. These reads sit before the try, so fewer arguments
        // would throw instead of returning false.
        selectedProvince = params[0];
        selectedCity = params[1];
        try {
            // Any read or JSON error, including a missing name or city key, lands in the catch and
            // yields false, so no dialog is shown.
            JSONArray array = new JSONArray(AssetsUtils.readText(activity, ADDRESS_FILE));
            for (int i = 0; i < array.length(); i++) {
                JSONObject province = array.getJSONObject(i);
                provinces.add(province.getString("name"));
                JSONArray cityArray = province.getJSONArray("city");
                List<String> cityList = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    cityList.add(cityArray.getString(j));
                }
                cities.add(cityList);
            }
            // An empty array also counts as failure, so an empty file shows nothing.
            return provinces.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dialogs open only after a successful load. On failure the task ends without any message.
        if (!result) {
            return;
        }
        // If selectedProvince is not in the list, indexOf returns -1 and the dialog opens with no
        // row checked.
        new AlertDialog.Builder(activity)
                .setTitle("选择省份")
                .setSingleChoiceItems(provinces.toArray(new String[provinces.size()]),
                        provinces.indexOf(selectedProvince), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The province dialog is closed before the city dialog opens, so
                                // only one dialog is on screen at a time.
                                dialog.dismiss();
                                showCities(which);
                            }
                        })
                .show();
    }

    /**
     * provinceIndex is the row tapped in the province dialog. It is also a valid index into
     * cities, because the two lists were filled in step.
     */
    private void showCities(final int provinceIndex) {
        final List<String> cityList = cities.get(provinceIndex);
        // selectedCity is looked up only within the chosen province. If the user picked a
        // different province, the old city is usually absent, indexOf gives -1 and no row starts
        // checked.
        new AlertDialog.Builder(activity)
                .setTitle("选择城市")
                .setSingleChoiceItems(cityList.toArray(new String[cityList.size()]),
                        cityList.indexOf(selectedCity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes before the callback. The province and city
                                // strings come from the parallel lists at the tapped rows.
                                dialog.dismiss();
                                ((ModifyUserInfoActivity) activity).setAddress(provinces.get(provinceIndex), cityList.get(which));
                            }
                        })
                .show();
    }
}
