/*
 * Lets the user pick a country from a grouped, searchable list and returns it to the caller
 * through setResult with the extras "code" and "name". onCreate shows a progress dialog and starts
 * the country data load on a new thread. initPage posts the page setup to the UI thread, and
 * onCountryListGot stores the list and wires up the list view, adapter and search box. Typing in
 * the search box filters the adapter and refreshes the list.
 */
package com.tormelia.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.tormelia.R;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * 选择国家: the SMS SDK's countries grouped by letter, with a search; the picked country's code
 * goes back to the caller as extra "code" (e.g. "86").
 */
public class CountryPickerDialog extends BaseActivity implements GroupListView.OnItemClickListener, TextWatcher {
    Activity activity;
    ArrayList<String[]> countries;
    EventHandler eventHandler;
    Dialog progressDialog;
    private GroupListView listView;
    private CountryListAdapter adapter;

    public static void start(Activity sender, int requestCode) {
        sender.startActivityForResult(new Intent(sender, CountryPickerDialog.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        progressDialog = DialogHelper.createDialog(this);
        DialogHelper.showDialog(progressDialog);
        // Loading runs on its own thread; onDestroy dismisses the progress dialog whatever state
        // the load reached.
        new Thread(new CountryDataLoader(this, new DelegatingRunnable(this))).start();
    }

    void initPage() {
        runOnUIThread(new CountryPageLoader(this));
    }

    void runOnUIThread(Runnable r) {
        runOnUiThread(r);
    }

    void onCountryListGot(ArrayList<String[]> list) {
        countries = list;
        showCountries();
    }

    void showCountries() {
        listView = (GroupListView) findViewById(R.id.lv_country);
        adapter = new CountryListAdapter(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.et_country_search)).addTextChangedListener(this);
    }

    @Override
    public void onItemClick(GroupListView parent, View view, int section, int row) {
        // A negative row, or a null from the adapter, leaves the picker open; otherwise element 1
        // goes back as "code" and element 0 as "name".
        String[] country = row < 0 ? null : adapter.getCountry(section, row);
        if (country != null) {
            setResult(RESULT_OK, new Intent().putExtra("code", country[1]).putExtra("name", country[0]));
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering changes the adapter's groups, so the GroupListView must afterwards rebuild its
        // flat positions and its pinned title.
        adapter.filter(s.toString());
        listView.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onDestroy() {
        DialogHelper.dismissDialog(progressDialog);
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
        }
        super.onDestroy();
    }
}
