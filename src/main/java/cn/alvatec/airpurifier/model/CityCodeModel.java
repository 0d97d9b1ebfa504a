/*
 * Holds one weather-code location (province, city, county), whose identity is its city code alone;
 * getFullDesc joins the place names for display.
 */
package cn.alvatec.airpurifier.model;

public class CityCodeModel{
	private int seq;//序号
	private String province;//省
	private String city;//市
	private String zone;//县
	private String cityCode;//天气预报城市代码

	public CityCodeModel(int seq, String province, String city,	String zone, String cityCode) {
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
	 * Repeated levels are skipped: province A, city A, zone B gives "A-B", and a null city or zone
	 * is left out.
	 */
	public String getFullDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append(province);
		if (city != null && !city.equals(province))
			sb.append("-").append(city);
		if(zone!=null && !zone.equals(city))
			sb.append("-").append(zone);
		return sb.toString();
	}

	/**
	 * Equality and hash both use only cityCode, so it must not be null, and two entries with
	 * different names but the same code count as equal.
	 */
	@Override
	public int hashCode() {
		return this.cityCode.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CityCodeModel) {
			CityCodeModel c = (CityCodeModel) o;
			return this.cityCode.equals(c.cityCode);
		}
		return false;
	}
}
