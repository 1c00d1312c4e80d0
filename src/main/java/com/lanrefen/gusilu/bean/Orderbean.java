/*
 * Read-only holder for an order screen's data: ProductBean carries the product's title, price,
 * intro and type, while start and end give the default period. No field has a setter, so every
 * value comes from reflective parsing.
 */
package com.lanrefen.gusilu.bean;

/**
 * The product to order and the default period; start and end are date-time strings.
 */
public class Orderbean {

    private ProductBean product;
    private String start;
    private String end;

    public ProductBean getProduct() {
        return product;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public static class ProductBean {
        private String title;
        /**
         * Kept as text, so it must be parsed before any arithmetic.
         */
        private String price;
        private String intro;
        private String object_type;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getIntro() {
            return intro;
        }

        public String getObject_type() {
            return object_type;
        }
    }
}
