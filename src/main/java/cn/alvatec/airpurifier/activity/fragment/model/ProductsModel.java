/*
 * Lazily created singleton that maps numeric sub-domain ids to a sub-domain string and a default
 * display name. The fixed table is filled once, in the private constructor, so every lookup sees
 * the same entries. Both getters go through the same map and return an empty string for an id that
 * is not in the table. Several ids share one default name, but each id has its own sub-domain.
 */
package cn.alvatec.airpurifier.activity.fragment.model;

import java.util.HashMap;
import java.util.Map;

public class ProductsModel {
    private static ProductsModel productsModel = null;
    private Map<Long, Product> map;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ProductsModel getInstance() {
        if (productsModel == null) {
            productsModel = new ProductsModel();
        }
        return productsModel;
    }

    private ProductsModel() {
        setMap();
    }

    private void setMap() {
        map = new HashMap<>();
        map.put(5881L, new Product("aircleanerer1st", "豹米空气净化器1"));
        map.put(5944L, new Product("300a", "豹米空气净化器1"));
        map.put(5945L, new Product("cmi300e", "豹米空气净化器1"));
        map.put(5947L, new Product("cmi300b110", "豹米空气净化器1"));
        map.put(5922L, new Product("aircleanerer2nd", "豹米空气净化器2"));
        map.put(5946L, new Product("bmi400bg5s3162", "豹米空气净化器2"));
        map.put(5948L, new Product("bmi400bg53162", "豹米空气净化器2"));
        map.put(5949L, new Product("bmi450a3162", "豹米空气净化器2"));
        map.put(5950L, new Product("bmi400c3080", "豹米空气净化器2"));
        map.put(5951L, new Product("bmi450a3080", "豹米空气净化器2"));
        map.put(5562L, new Product("aircleaner", "豹米空气净化器3"));
        map.put(5943L, new Product("1000b", "豹米空气净化器3"));
        map.put(5893L, new Product("cmf160", "豹米新风机"));
        map.put(5894L, new Product("cmf300", "豹米新风机"));
    }

    public String getSubDomain(long subDomainId) {
        // The id is checked before it is dereferenced, so an unknown id returns "" instead of
        // throwing. For example, 5881 gives "aircleanerer1st" and 1234 gives "".
        if (map.containsKey(subDomainId))
            return map.get(subDomainId).subDomain;
        return "";
    }

    public String getDefaultName(long subDomainId) {
        if (map.containsKey(subDomainId))
            return map.get(subDomainId).defaultName;
        return "";
    }

    /**
     * Inner holder class whose private fields are read directly by the enclosing getters.
     */
    class Product {
        private String subDomain;
        private String defaultName;

        public Product(String subDomain, String defaultName) {
            this.subDomain = subDomain;
            this.defaultName = defaultName;
        }
    }
}
