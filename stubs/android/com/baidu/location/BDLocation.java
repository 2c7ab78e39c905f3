// Stand-in for the Baidu location SDK's BDLocation: a location fix, here just its city and district.
package com.baidu.location;

public class BDLocation {
    private String city;
    private String district;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
