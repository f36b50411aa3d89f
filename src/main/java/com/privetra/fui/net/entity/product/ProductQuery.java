/*
 * Read-only queries over one ProductBundle. It finds products by type code, scans their sub
 * products for validity, months, points and expire values, and decides whether an item type may be
 * used. Lookups take the first non-null product with a matching type, so any later duplicates are
 * ignored. Type 1 backs the standard checks and type 2 the premium ones, and clearBundle empties
 * the shared bundle in place.
 */
package com.privetra.fui.net.entity.product;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ProductQuery {

    /**
     * ProductManager reads this same object to test cache validity and to save it.
     */
    final ProductBundle bundle;

    ProductQuery(ProductBundle bundle) {
        this.bundle = bundle;
    }

    List<Product> getProducts() {
        return bundle.products;
    }

    /**
     * Mutates the bundle in place, so any list obtained earlier through getProducts is emptied as
     * well.
     */
    public void clearBundle() {
        bundle.fetchingParamKey = 0;
        bundle.fetchingHourStamp = null;
        bundle.products.clear();
    }

    boolean isTypeOnSale(int type) {
        if (bundle.products == null) {
            return false;
        }
        final List<Product> products = bundle.products;
        for (Product product : products) {
            if (product == null) {
                continue;
            }
            if (product.type == type) {
                return product.isOnSale();
            }
        }
        return false;
    }

    /**
     * Returns the first non-null product whose type matches, or null when the list is null or
     * holds no match.
     */
    private Product findProduct(int type) {
        if (bundle.products == null) {
            return null;
        }
        for (Product product : bundle.products) {
            if (product == null) {
                continue;
            }
            if (product.type == type) {
                return product;
            }
        }
        return null;
    }

    boolean isVipOnSale() {
        // Product type 5010 carries the sale flag for this check.
        final Product product = findProduct(5010);
        if (product == null) {
            return false;
        }
        return product.isOnSale();
    }

    boolean hasActiveStandard() {
        return hasActiveSub(1);
    }

    boolean hasActivePremium() {
        return hasActiveSub(2);
    }

    /**
     * True once any non-null sub product of that type is flagged valid; a missing product or a
     * null list counts as inactive.
     */
    private boolean hasActiveSub(int type) {
        final Product product = findProduct(type);
        if (product == null) {
            return false;
        }
        List<SubProduct> subList = product.sub;
        if (subList == null) {
            return false;
        }
        for (SubProduct sp : subList) {
            if (sp == null) {
                continue;
            }
            if (sp.valid) {
                return true;
            }
        }
        return false;
    }

    int getMaxMonthOfType2() {
        return maxMonthOf(findProduct(2));
    }

    int getMaxMonthOfType1() {
        return maxMonthOf(findProduct(1));
    }

    // Returns -1 when the product is missing, -2 without sub products, -3 when none is usable.
    private int maxMonthOf(Product product) {
        if (product == null) {
            return -1;
        }
        List<SubProduct> subList = product.sub;
        if (subList == null) {
            return -2;
        }
        // Starting at -3 keeps that code when no valid sub product has a price; otherwise the
        // largest month wins, so valid months 1, 12 and 3 give 12.
        int maxMonth = -3;
        for (SubProduct sp : subList) {
            if (sp == null) {
                continue;
            }
            if (sp.valid) {
                Price price = sp.price;
                if (price == null) {
                    continue;
                }
                if (price.getMonth() > maxMonth) {
                    maxMonth = price.getMonth();
                }
            }
        }
        return maxMonth;
    }

    long getExpireType2() {
        return maxExpireOf(findProduct(2));
    }

    long getExpireType1() {
        return maxExpireOf(findProduct(1));
    }

    // Returns -1 when the product is missing, -2 without sub products, -3 when none is present.
    private long maxExpireOf(Product product) {
        if (product == null) {
            return -1L;
        }
        List<SubProduct> subList = product.sub;
        if (subList == null) {
            return -2L;
        }
        long maxExpire = -3L;
        for (SubProduct sp : subList) {
            if (sp == null) {
                continue;
            }
            // Unlike maxMonthOf, validity and price are ignored here, and the expire value of
            // every non-null sub product counts.
            if (sp.expire > maxExpire) {
                maxExpire = sp.expire;
            }
        }
        return maxExpire;
    }

    /**
     * Returns the point of the first type-1 sub product whose price month is 1, or 0 when there is
     * none.
     */
    long getPointsForMonthOne() {
        final Product product = findProduct(1);
        if (product == null) {
            return 0;
        }
        List<SubProduct> subList = product.sub;
        if (subList == null) {
            return 0;
        }
        for (int i = 0; i < subList.size(); i++) {
            SubProduct subProduct = subList.get(i);
            if (subProduct == null) {
                continue;
            }
            Price price = subProduct.price;
            if (price == null) {
                continue;
            }
            if (price.getMonth() == 1) {
                return price.getPoint();
            }
        }
        return 0;
    }

    /**
     * Collects (month, point) pairs in list order from type-1 sub products whose month passes
     * YearUtil.isValidYear; a null product or list gives null, while no matches give an empty
     * list.
     */
    List<Pair> getMonthPointPairs() {
        final Product product = findProduct(1);
        if (product == null) {
            return null;
        }
        List<SubProduct> subList = product.sub;
        if (subList == null) {
            return null;
        }
        List<Pair> monthPointPairs = new ArrayList<>();
        for (int i = 0; i < subList.size(); i++) {
            SubProduct subProduct = subList.get(i);
            if (subProduct == null) {
                continue;
            }
            Price price = subProduct.price;
            if (price == null) {
                continue;
            }
            if (YearUtil.isValidYear(price.getMonth())) {
                Pair pair = new Pair(price.getMonth(), price.getPoint());
                monthPointPairs.add(pair);
            }
        }
        return monthPointPairs;
    }

    int[] getMonthsType2() {
        return monthsOf(findProduct(2));
    }

    int[] getMonthsType1() {
        return monthsOf(findProduct(1));
    }

    private int[] monthsOf(Product product) {
        if (product == null) {
            return null;
        }
        List<SubProduct> subList = product.sub;
        if (subList == null) {
            return null;
        }
        // Sized to the whole list so that indexes match; null entries or prices leave 0, so [month
        // 1, null, month 12] gives [1, 0, 12].
        int[] months = new int[subList.size()];
        for (int i = 0; i < subList.size(); i++) {
            SubProduct subProduct = subList.get(i);
            if (subProduct == null) {
                continue;
            }
            Price price = subProduct.price;
            if (price == null) {
                continue;
            }
            months[i] = price.getMonth();
        }
        return months;
    }

    /**
     * Type 0 and types with no listed product are always usable, and an active standard plan
     * unlocks everything.
     */
    boolean canUse(int itemType) {
        if (itemType == 0) {
            return true;
        }
        if (hasActiveStandard()) {
            return true;
        }
        final Product productForItem = findProduct(itemType);
        if (productForItem == null) {
            return true;
        }
        // A resource product is also unlocked by an active premium plan; otherwise only products
        // not on sale are free. Example: saleTag 5 is on sale and a resource, so it needs premium
        // or standard, while saleTag 4 is usable anyway.
        if (productForItem.isResource() && hasActivePremium()) {
            return true;
        }
        return !productForItem.isOnSale();
    }

}
