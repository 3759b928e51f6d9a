/*
 * Callback interface that passes one third-level category model on.
 */
package com.sun.hydraulics.module.product.listener;

import com.sun.hydraulics.module.product.model.CategoryThreeModel;

public interface IProdcutListener {
  void onProductListener(CategoryThreeModel threeModel);
}
