/*
 * Third-level category, linked up to its parent and down to its product info.
 */
package com.sun.hydraulics.module.product.model;

public class CategoryThreeModel {
  public String id;
  public String name;
  public String description;
  public String data_img;
  public CategoryTwoModel parent;
  public ProductInfo productInfo;
}
