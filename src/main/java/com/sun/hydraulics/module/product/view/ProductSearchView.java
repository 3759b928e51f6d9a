/*
 * A search box with a result list. Each edit trims the text and, if any text is left, queries
 * ProductLocalParser in the current language. The list then fills with one "code  productname" row
 * per result. results and the adapter's rows are kept in the same order, so a tapped position
 * picks the model to open in ProductCodeDetailActivity. show resets the box and gives it focus;
 * finish hides the panel and the soft keyboard.
 */
package com.sun.hydraulics.module.product.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.ProductCodeDetailActivity;
import com.sun.hydraulics.module.product.cache.ProductLocalParser;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Search panel over the products and news tabs: lists the loaded product codes that contain the
 * typed text; a tap opens the code's detail screen.
 */
public class ProductSearchView extends FrameLayout {

    private EditText searchEdit;
    private ArrayAdapter<String> adapter;
    /**
     * Replaced as a whole by each search and never changed in place, so it always matches the rows
     * in the adapter.
     */
    private List<ProductCodeDetailModel> results = new ArrayList<>();

    public ProductSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_product_search, this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        ListView resultList = (ListView) findViewById(R.id.search_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        resultList.setAdapter(adapter);

        findViewById(R.id.search_cancel).setOnClickListener(v -> finish());
        // getContext is cast to Activity, so this view must sit directly in an Activity.
        resultList.setOnItemClickListener((parent, view, position, id) ->
                ProductCodeDetailActivity.toActivity(results.get(position), (Activity) getContext()));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the clearing done in show.
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        // Empty or whitespace-only text gives an empty list without running a query.
        results = TextUtils.isEmpty(key) ? new ArrayList<>() : ProductLocalParser.queryDetailByKey(key, LanguageManager.isEnglish());
        adapter.clear();
        for (ProductCodeDetailModel model : results) {
            adapter.add(model.code + "  " + model.productname);
        }
    }

    public void show(List<CategoryModel> sourceList) {
        // Clearing the box fires afterTextChanged, which removes the rows left from an earlier
        // search.
        searchEdit.setText("");
        setVisibility(VISIBLE);
        searchEdit.requestFocus();
    }

    public void finish() {
        // The keyboard is hidden through this view's window token, so this works whichever child
        // held focus.
        setVisibility(GONE);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
