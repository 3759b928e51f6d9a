/*
 * Top-level product category; childList holds its second-level categories and starts empty.
 */
package com.sun.hydraulics.module.product.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel {
  public String id;
  public String name;
  public String description;
  public List<CategoryTwoModel> childList = new ArrayList<>();
}
