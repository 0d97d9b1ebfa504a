/*
 * Lazily created singleton lookup table from a numeric product ID to a sub-domain string and a
 * default display name. The table is filled once in the private constructor and is only read
 * afterwards. Each of the two getters returns an empty string for an unknown ID.
 */
package com.galbemex.client.activity.fragment.model;

import java.util.HashMap;
import java.util.Map;

public class ProductsModel {
    private static ProductsModel productsModel;
    private Map<Long, Product> map;
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ProductsModel getInstance() {
        if (productsModel == null) {
            productsModel = new ProductsModel();
        }
        return productsModel;
    }
    private ProductsModel(){
        setMap();
    }
    private void setMap(){
        map =new HashMap<>();
        // Several IDs share one default name but each has its own sub-domain; a repeated key would
        // silently overwrite the earlier entry.
        map.put(5881L ,new Product("aircleanerer1st","青禾空气净化器1"));
        map.put(5944L ,new Product("300a","青禾空气净化器1"));
        map.put(5945L ,new Product("cmi300e","青禾空气净化器1"));
        map.put(5947L ,new Product("cmi300b110","青禾空气净化器1"));

        map.put(5922L ,new Product("aircleanerer2nd","青禾空气净化器2"));
        map.put(5946L ,new Product("bmi400bg5s3162","青禾空气净化器2"));
        map.put(5948L ,new Product("bmi400bg53162","青禾空气净化器2"));
        map.put(5949L ,new Product("bmi450a3162","青禾空气净化器2"));
        map.put(5950L ,new Product("bmi400c3080","青禾空气净化器2"));
        map.put(5951L ,new Product("bmi450a3080","青禾空气净化器2"));

        map.put(5562L ,new Product("aircleaner","青禾空气净化器3"));
        map.put(5943L ,new Product("1000b","青禾空气净化器3"));

        map.put(5893L ,new Product("cmf160","青禾新风机"));
        map.put(5894L ,new Product("cmf300","青禾新风机"));
    }
    /**
     * For example, 5944 gives "300a", and an ID absent from the map gives "" rather than null.
     */
    public String getSubDomain(long productID){
       if(map.containsKey(productID)){
           return map.get(productID).subDomain;
       }else{
           return "";
       }
    }

    public String getDefaultName(long productID){
        if(map.containsKey(productID)){
            return map.get(productID).defaultName;
        }else{
            return "";
        }
    }

    class Product{
        private String subDomain;
        private String defaultName;
        public Product(String subDomain,String defaultName){
            this.subDomain=subDomain;
            this.defaultName=defaultName;
        }
    }

}
