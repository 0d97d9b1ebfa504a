/*
 * Holds one area record: a sequence number, a province, a city, a zone and a city code. Equality
 * and hashing use only the city code. Two entries with the same code therefore count as the same
 * place in sets and maps, whatever their names.
 */
package com.galbemex.client.model;

public class CityCodeModel {
    private int seq;
    private String province;
    private String city;
    private String zone;
    private String cityCode;

    public CityCodeModel(int seq, String province, String city, String zone, String cityCode) {
        this.seq = seq;
        this.province = province;
        this.city = city;
        this.zone = zone;
        this.cityCode = cityCode;
    }

    public int getSeq() {
        return seq;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getCityCode() {
        return cityCode;
    }

    /**
     * get city info like that province-city-zone
     *
     * @return city info in full part
     */
    public String getFullDesc() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.province);
        // A part equal to the one before it is dropped. Province "A", city "A", zone "B" gives
        // "A-B", and a null city with zone "B" also gives "A-B", since the zone is then compared
        // with null.
        if (this.city != null && !this.city.equals(this.province)) {
            buffer.append("-");
            buffer.append(this.city);
        }
        if (this.zone != null && !this.zone.equals(this.city)) {
            buffer.append("-");
            buffer.append(this.zone);
        }
        return buffer.toString();
    }

    /**
     * A null city code makes both this and equals throw NullPointerException.
     */
    public int hashCode() {
        return this.cityCode.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CityCodeModel))
            return false;
        CityCodeModel m = (CityCodeModel) obj;
        return this.cityCode.equals(m.cityCode);
    }
}
