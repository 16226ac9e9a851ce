/*
 * Holds one store item: an image source string, a title string and an integer product id. The
 * constructor takes the image first and the title second.
 */
package com.valretra.isnsocial;

public class GameEntity {
    private String titleResId;
    private String imageResId;
    private int productId;

    public GameEntity(String imageResIdParam, String titleResIdParam, int product_id) {
        this.titleResId = titleResIdParam;
        this.imageResId = imageResIdParam;
        this.productId = product_id;
    }

    public String getName() {
        return titleResId;
    }
    
    public int getproductId() {
        return productId;
    }

    public String getImageSource() {
        return  imageResId;
    }
}
