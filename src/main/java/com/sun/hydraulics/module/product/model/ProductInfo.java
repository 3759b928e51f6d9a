/*
 * One product under a third-level category, with its list of product code details;
 * ProductDetailView reaches it through CategoryThreeModel.productInfo.
 */
package com.sun.hydraulics.module.product.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductInfo {
  public String id;
  public String name;
  public String description;
  public List<ProductCodeDetailModel> list = new ArrayList<>();
  public String abbreviation;
  public String data_img;

  /**
   * Serializable because ProductCodeDetailModel, which is Serializable, keeps a list of these.
   */
  public static class TechData implements Serializable{
    public String name;
    public String value;
    public String altvalue;
  }
}
