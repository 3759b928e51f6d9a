/*
 * Loads product-model details from a language-specific product XML, read from a cached file when
 * it exists or else from a bundled asset, and keeps them in a static map keyed by code plus "_en"
 * or "_cn". readAllProductInfo fills the map for every model in one pass. getCategoryInfo fills
 * one caller-supplied detail on demand, reusing the map when it can. queryDetailByKey searches the
 * map's keys, so it only finds models that one of the other two methods has already loaded. Every
 * parsed model yields features, technical data, option groups and image URLs sorted into three
 * lists by file type.
 */
package com.sun.hydraulics.module.product.cache;

import android.content.Context;
import android.text.TextUtils;

import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.module.product.model.ProductInfo;
import com.sun.hydraulics.module.setting.activity.UpdateActivity;
import com.sun.hydraulics.module.setting.activity.tool.DatabagHelper;
import com.sun.hydraulics.tool.LanguageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductLocalParser {
    /**
     * Shared by all methods for the life of the process. Keys look like "X1_en" or "X1_cn" for
     * code "X1", so one code can hold one entry per language.
     */
    private static HashMap<String, ProductCodeDetailModel> productDetailMap = new HashMap<>();

    public static ProductCodeDetailModel getCategoryInfo(ProductCodeDetailModel detail, Context ctx) {
        // Uses the app's current language to pick the source file and cache key.
        return getCategoryInfo(detail, LanguageManager.isEnglish(), ctx);
    }
    public static ProductCodeDetailModel getCategoryInfo(ProductCodeDetailModel detail, boolean isEn, Context ctx) {
        // A detail that already has option groups is treated as filled and returned unchanged,
        // with no lookup or parse.
        if (detail.optionGroups.size() > 0)
            return detail;
        // Cache hit: returns the stored object, which may be a different instance than the one
        // passed in.
        if (productDetailMap.get(detail.code + "_" + (isEn ? "en": "cn")) != null) {
            return productDetailMap.get(detail.code + "_" + (isEn ? "en": "cn"));
        }
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        InputStream is;
        try {
            // Same source choice as the bulk reader: cached product file for the language if
            // present on disk, otherwise the bundled asset.
            String cachePath = UpdateActivity.getCachePath("product", isEn);
            if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
                is = new FileInputStream(cachePath);
            }else{
                if (isEn)
                    is = ctx.getAssets().open(InterfaceManager.PRODUCT_EN_FILE_NAME);
                else
                    is = ctx.getAssets().open(InterfaceManager.PRODUCT_FILE_NAME);
            }
            Element rootElement =  domFactory.newDocumentBuilder().parse(is).getDocumentElement();
            // Linear scan over every model element until the first one whose code matches.
            NodeList modelNodes = rootElement.getElementsByTagName("model");
            for ( int i =0 ;i < modelNodes.getLength(); i ++) {
                Element modelElement = (Element) modelNodes.item(i);
                // The caller's object is filled in place and becomes the cached instance, so later
                // calls with this code and language return it.
                if (modelElement.getAttribute("code").equals(detail.code)) {
                    detail.productname = modelElement.getAttribute("productname");
                    detail.description = modelElement.getAttribute("description");
                    detail.online_url = modelElement.getAttribute("online_url");
                    detail.type_code = modelElement.getAttribute("type_code");
                    // These searches cover all descendants of the model element, so nested
                    // feature, attribute, optiongroup and file elements are all collected.
                    NodeList featuresE = modelElement.getElementsByTagName("feature");
                    for ( int ii =0 ;ii < featuresE.getLength(); ii ++) {
                        if (featuresE.item(ii) instanceof Element) {
                            Element feature = (Element)featuresE.item(ii);
                            detail.features.add(feature.getAttribute("name"));
                        }
                    }
                    NodeList attributeEs = modelElement.getElementsByTagName("attribute");
                    for ( int iii =0 ;iii < attributeEs.getLength(); iii ++) {
                        if (attributeEs.item(iii) instanceof Element) {
                            Element attribute = (Element)attributeEs.item(iii);
                            ProductInfo.TechData data = new ProductInfo.TechData();
                            data.name = attribute.getAttribute("name");
                            data.value = attribute.getAttribute("value");
                            data.altvalue = attribute.getAttribute("altvalue");
                            detail.techData.add(data);
                        }
                    }
                    NodeList groupEs = modelElement.getElementsByTagName("optiongroup");
                    for ( int iiii =0 ;iiii < groupEs.getLength(); iiii ++) {
                        if (groupEs.item(iiii) instanceof Element) {
                            Element og = (Element)groupEs.item(iiii);
                            // Options are the group's direct element children of any tag; each one
                            // becomes a code and option-text pair.
                            NodeList ops = og.getChildNodes();
                            ProductCodeDetailModel.CodeOptionGroup group = new ProductCodeDetailModel.CodeOptionGroup();
                            group.codepos = og.getAttribute("codepos");
                            group.name = og.getAttribute("name");
                            detail.optionGroups.add(group);
                            for ( int iiiii =0 ;iiiii < ops.getLength(); iiiii ++) {
                                if (ops.item(iiiii) instanceof Element) {
                                    Element op = (Element)ops.item(iiiii);
                                    ProductCodeDetailModel.CodeOptionPair pair = new ProductCodeDetailModel.CodeOptionPair();
                                    pair.code = op.getAttribute("code");
                                    pair.optionText = op.getAttribute("optiontext");
                                    group.pairs.add(pair);
                                }
                            }
                        }
                    }
                    NodeList fileEs = modelElement.getElementsByTagName("file");
                    for ( int iiiiii =0 ;iiiiii < fileEs.getLength(); iiiiii ++) {
                        if (fileEs.item(iiiiii) instanceof Element) {
                            Element file = (Element)fileEs.item(iiiiii);
                            String type = file.getAttribute("type");
                            String imgPath = UpdateActivity.getCacheImgPath();
                            String url;
                            // The choice depends on whether the product cache path is empty: if it
                            // is, the URL points to bundled data_imgs assets; if not, it points to
                            // the cached image directory plus the name from DatabagHelper.
                            if (TextUtils.isEmpty(cachePath)) {
                                url = "file:///android_asset/" + "data_imgs/" + file.getAttribute("url");
                            }else {
                                url = "file://" + imgPath + DatabagHelper.getImageFileName(file.getAttribute("url"));
                            }
                            // Only these three type strings are kept; a file with any other type
                            // is dropped.
                            if (type.equals("Symbol Main")) {
                                detail.symbol_main.add(url);
                            }else if (type.equals("Performance Curve")) {
                                detail.performance_curve.add(url);
                            }else if (type.equals("IMG_US")) {
                                detail.img_us.add(url);
                            }
                        }
                    }
                    // Stores the filled detail under its language key and stops scanning.
                    productDetailMap.put(detail.code + "_" + (isEn ? "en": "cn"), detail);
                    return detail;
                }
            }
            // Reached only when no model matched; the method then returns null. A matching model
            // returns before this close.
            is.close();
        }catch(Exception e) {
            // Any parse or I/O failure is logged and the method returns null.
            e.printStackTrace();
        }
        return null;
    }
    public static void readAllProductInfo(Context ctx) {
        // Loads the whole catalogue for the current language only; the other language's entries
        // are not touched.
        readAllProductInf(LanguageManager.isEnglish(), ctx);
    }
    /**
     * Parses every model into a fresh ProductCodeDetailModel and caches it. Callers' objects are
     * not used here.
     */
    private static void readAllProductInf(boolean isEn, Context ctx) {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        InputStream is;
        try {
            String cachePath = UpdateActivity.getCachePath("product", isEn);
            if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
                is = new FileInputStream(cachePath);
            }else {
                if (isEn)
                    is = ctx.getAssets().open(InterfaceManager.PRODUCT_EN_FILE_NAME);
                else
                    is = ctx.getAssets().open(InterfaceManager.PRODUCT_FILE_NAME);
            }
            Element rootElement =  domFactory.newDocumentBuilder().parse(is).getDocumentElement();
            NodeList modelNodes = rootElement.getElementsByTagName("model");
            for ( int i =0 ;i < modelNodes.getLength(); i ++) {
                Element modelElement = (Element) modelNodes.item(i);
                // If two models share a code, the later one replaces the earlier one in the map,
                // because put overwrites the key.
                ProductCodeDetailModel detail = new ProductCodeDetailModel();
                detail.code = modelElement.getAttribute("code");
                detail.productname = modelElement.getAttribute("productname");
                detail.description = modelElement.getAttribute("description");
                detail.online_url = modelElement.getAttribute("online_url");
                detail.type_code = modelElement.getAttribute("type_code");
                NodeList featuresE = modelElement.getElementsByTagName("feature");
                for ( int ii =0 ;ii < featuresE.getLength(); ii ++) {
                    if (featuresE.item(ii) instanceof Element) {
                        Element feature = (Element)featuresE.item(ii);
                        detail.features.add(feature.getAttribute("name"));
                    }
                }
                NodeList attributeEs = modelElement.getElementsByTagName("attribute");
                for ( int iii =0 ;iii < attributeEs.getLength(); iii ++) {
                    if (attributeEs.item(iii) instanceof Element) {
                        Element attribute = (Element)attributeEs.item(iii);
                        ProductInfo.TechData data = new ProductInfo.TechData();
                        data.name = attribute.getAttribute("name");
                        data.value = attribute.getAttribute("value");
                        data.altvalue = attribute.getAttribute("altvalue");
                        detail.techData.add(data);
                    }
                }
                NodeList groupEs = modelElement.getElementsByTagName("optiongroup");
                for ( int iiii =0 ;iiii < groupEs.getLength(); iiii ++) {
                    if (groupEs.item(iiii) instanceof Element) {
                        Element og = (Element)groupEs.item(iiii);
                        NodeList ops = og.getChildNodes();
                        ProductCodeDetailModel.CodeOptionGroup group = new ProductCodeDetailModel.CodeOptionGroup();
                        group.codepos = og.getAttribute("codepos");
                        group.name = og.getAttribute("name");
                        detail.optionGroups.add(group);
                        for ( int iiiii =0 ;iiiii < ops.getLength(); iiiii ++) {
                            if (ops.item(iiiii) instanceof Element) {
                                Element op = (Element)ops.item(iiiii);
                                ProductCodeDetailModel.CodeOptionPair pair = new ProductCodeDetailModel.CodeOptionPair();
                                pair.code = op.getAttribute("code");
                                pair.optionText = op.getAttribute("optiontext");
                                group.pairs.add(pair);
                            }
                        }
                    }
                }
                NodeList fileEs = modelElement.getElementsByTagName("file");
                for ( int iiiiii =0 ;iiiiii < fileEs.getLength(); iiiiii ++) {
                    if (fileEs.item(iiiiii) instanceof Element) {
                        Element file = (Element)fileEs.item(iiiiii);
                        String type = file.getAttribute("type");
                        String imgPath = UpdateActivity.getCacheImgPath();
                        String url;
                        // As in getCategoryInfo, asset URLs are used only when the product cache
                        // path is empty.
                        if (TextUtils.isEmpty(cachePath)) {
                            url = "file:///android_asset/" + "data_imgs/" + file.getAttribute("url");
                        }else {
                            url = "file://" + imgPath + DatabagHelper.getImageFileName(file.getAttribute("url"));
                        }
                        if (type.equals("Symbol Main")) {
                            detail.symbol_main.add(url);
                        }else if (type.equals("Performance Curve")) {
                            detail.performance_curve.add(url);
                        }else if (type.equals("IMG_US")) {
                            detail.img_us.add(url);
                        }
                    }
                }
                // An entry built here replaces any earlier entry with the same key, including one
                // filled by getCategoryInfo.
                productDetailMap.put(detail.code + "_" + (isEn ? "en": "cn"), detail);
            }
            is.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns details whose map key contains key as a substring, for the requested language only;
     * order follows HashMap iteration and is not defined.
     */
    public static List<ProductCodeDetailModel> queryDetailByKey(String key, boolean isEn) {
        Iterator<String> it = productDetailMap.keySet().iterator();
        List<ProductCodeDetailModel> list = new ArrayList<>();
        while (it.hasNext()) {
            String detailKey = it.next();
            // Example: key "A10" with isEn true matches "A10VSO_en" but not "A10VSO_cn", because
            // endsWith("_en") is false there and does not equal isEn.
            if (detailKey.contains(key) && detailKey.endsWith("_en") == isEn) {
                list.add(productDetailMap.get(detailKey));
            }
        }
        return list;
    }
}
