/*
 * Builds a three-level category tree from an XML catalogue and returns the top-level categories,
 * each holding its second-level children, which in turn hold third-level entries. The XML comes
 * from the cached "category" file when that path is set and the file exists, otherwise from a
 * bundled asset chosen by the current language. Each third-level entry gets a ProductInfo carrying
 * its product codes and an image URL. Parse or I/O errors are printed and swallowed, so the caller
 * always gets a list, possibly empty or partly filled.
 */
package com.sun.hydraulics.module.product.cache;

import android.content.Context;
import android.text.TextUtils;

import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;
import com.sun.hydraulics.module.product.model.CategoryTwoModel;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.module.product.model.ProductInfo;
import com.sun.hydraulics.module.setting.activity.UpdateActivity;
import com.sun.hydraulics.module.setting.activity.tool.DatabagHelper;
import com.sun.hydraulics.tool.LanguageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalDataParser {
    /**
     * Builds a new list on each call; nothing is cached between calls.
     */
    public static List<CategoryModel> getLocalProductList(Context ctx) {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        InputStream is = null ;
        List<CategoryModel> list = new ArrayList<>();
        try {
            // A cached file takes priority over the assets, but only if the path is non-empty and
            // the file is actually on disk.
            String cachePath = UpdateActivity.getCachePath("category");
            if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
                is = new FileInputStream(cachePath);
            }else{
                // No cached file, so fall back to the packaged catalogue in the current language.
                if (LanguageManager.isEnglish()) {
                    is = ctx.getAssets().open(InterfaceManager.CATEGORY_EN_FILE_NAME);
                } else {
                    is = ctx.getAssets().open(InterfaceManager.CATEGORY_FILE_NAME);
                }
            }
            Element rootElement = domFactory.newDocumentBuilder().parse(is).getDocumentElement();
            // getElementsByTagName searches all descendants, so any element named "category" at
            // any depth becomes a top-level entry.
            NodeList categories = rootElement.getElementsByTagName("category");
            for (int i = 0; i < categories.getLength(); i ++){
                Element category = (Element) categories.item(i);
                CategoryModel model = new CategoryModel();
                // The model is added before its fields are filled, so an exception part-way leaves
                // a partly built entry in the returned list.
                list.add(model);
                model.id = category.getAttribute("id");
                model.name = category.getAttribute("name");
                model.description = category.getAttribute("description");
                NodeList childCategory2 = category.getChildNodes();
                for (int ii = 0 ; ii < childCategory2.getLength(); ii ++) {
                    // Only direct element children are taken, whatever their tag name, and
                    // whitespace and text nodes are skipped.
                    if (childCategory2.item(ii) instanceof Element) {
                        Element cg2 = (Element)childCategory2.item(ii);
                        CategoryTwoModel second = new CategoryTwoModel();
                        model.childList.add(second);
                        second.id = cg2.getAttribute("id");
                        second.name = cg2.getAttribute("name");
                        second.description = cg2.getAttribute("description");
                        NodeList childCategory3 = cg2.getChildNodes();
                        for (int iii =0 ; iii < childCategory3.getLength(); iii ++) {
                            if (childCategory3.item(iii) instanceof Element) {
                                Element cg3 = (Element)childCategory3.item(iii);
                                CategoryThreeModel third = new CategoryThreeModel();
                                // Back-reference so a third-level entry can reach its second-level
                                // parent.
                                third.parent = second;
                                second.childList.add(third);
                                third.id = cg3.getAttribute("id");
                                third.name = cg3.getAttribute("name");
                                third.description = cg3.getAttribute("description");
                                third.productInfo = new ProductInfo();
                                // The product info reuses the third-level name, so both show the
                                // same title.
                                third.productInfo.name = third.name;
                                third.productInfo.abbreviation = cg3.getAttribute("abbreviation");
                                // Unlike the category levels, products are collected from all
                                // descendants named "product", and each keeps only its code.
                                NodeList productList = cg3.getElementsByTagName("product");
                                for (int iiii = 0 ; iiii < productList.getLength(); iiii ++) {
                                    if (productList.item(iiii) instanceof Element) {
                                        Element productE = (Element)productList.item(iiii);
                                        ProductCodeDetailModel m = new ProductCodeDetailModel();
                                        m.code = productE.getAttribute("code");
                                        third.productInfo.list.add(m);
                                    }
                                }
                                // data_img
                                String cacheImgPath = UpdateActivity.getCacheImgPath();
                                // Without an image cache directory the URL points into the bundled
                                // data_imgs assets; otherwise it points to the cached file name
                                // from DatabagHelper under that directory.
                                if (TextUtils.isEmpty(cacheImgPath)) {
                                    third.data_img = "file:///android_asset/" + "data_imgs/" + cg3.getAttribute("data_img");
                                }else {
                                    third.data_img = "file://" + cacheImgPath + DatabagHelper.getImageFileName(cg3.getAttribute("data_img"));
                                }
                                // The same URL is copied onto the product info so holders of
                                // either object see one image.
                                third.productInfo.data_img = third.data_img;
                            }
                        }
                    }
                }
            }
            // The stream is closed only on the success path.
            if (is != null)
                is.close();
        }catch(Exception e) {
            // The error is only logged, and the list built so far is still returned.
            e.printStackTrace();
        }
        return list;
    }

}
