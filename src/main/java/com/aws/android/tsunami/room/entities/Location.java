package com.aws.android.tsunami.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The tableName string is the SQLite table name, so renaming the class leaves stored data alone,
 * but editing this string makes Room look for a different table.
 */
@Entity(tableName = "locations")
public class Location {

    /**
     * With autoGenerate, a row inserted with id 0 receives the next key from SQLite; nothing in
     * this class makes locationId unique, so two rows may carry the same locationId.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Public like id, while the other columns are private and need both a getter and a setter
     * below for Room to map them.
     */
    @ColumnInfo(name = "locationId")
    public String locationId;

    /**
     * The field name and the column name differ here and in the columns that follow; renaming
     * cityCode changes nothing stored, but editing "ci" changes the schema.
     */
    @ColumnInfo(name = "ci")
    private String cityCode;

    /**
     * A boxed Boolean keeps the column nullable, so getShowBothCompositeNames can return null and
     * unboxing it directly into a boolean would throw.
     */
    @ColumnInfo(name = "sbcn")
    private Boolean showBothCompositeNames;

    @ColumnInfo(name = "dcn")
    private String displayCompositeName;

    @ColumnInfo(name = "gcn")
    private String geographicCompositeName;

    @ColumnInfo(name = "sn")
    private String stationName;

    @ColumnInfo(name = "cn")
    private String cityName;

    @ColumnInfo(name = "tn")
    private String territoryName;

    @ColumnInfo(name = "ta")
    private String territoryAbbreviation;

    @ColumnInfo(name = "ctrysn")
    private String ctrysn;

    @ColumnInfo(name = "ctryi2")
    private String country;

    @ColumnInfo(name = "ctryi3")
    private String ctryi3;

    /**
     * Boxed Double lets la and lo stay null rather than defaulting to 0.0.
     */
    @ColumnInfo(name = "la")
    private Double la;

    @ColumnInfo(name = "lo")
    private Double lo;

    @ColumnInfo(name = "d")
    private String dma;

    @ColumnInfo(name = "pc")
    private String postalCode;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public Boolean getShowBothCompositeNames() {
        return showBothCompositeNames;
    }

    public void setShowBothCompositeNames(Boolean showBothCompositeNames) {
        this.showBothCompositeNames = showBothCompositeNames;
    }

    public String getDisplayCompositeName() {
        return displayCompositeName;
    }

    public void setDisplayCompositeName(String displayCompositeName) {
        this.displayCompositeName = displayCompositeName;
    }

    public String getGeographicCompositeName() {
        return geographicCompositeName;
    }

    public void setGeographicCompositeName(String geographicCompositeName) {
        this.geographicCompositeName = geographicCompositeName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTerritoryName() {
        return territoryName;
    }

    public void setTerritoryName(String territoryName) {
        this.territoryName = territoryName;
    }

    public String getTerritoryAbbreviation() {
        return territoryAbbreviation;
    }

    public void setTerritoryAbbreviation(String territoryAbbreviation) {
        this.territoryAbbreviation = territoryAbbreviation;
    }

    public String getCtrysn() {
        return ctrysn;
    }

    public void setCtrysn(String ctrysn) {
        this.ctrysn = ctrysn;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCtryi3() {
        return ctryi3;
    }

    public void setCtryi3(String ctryi3) {
        this.ctryi3 = ctryi3;
    }

    public Double getLa() {
        return la;
    }

    public void setLa(Double la) {
        this.la = la;
    }

    public Double getLo() {
        return lo;
    }

    public void setLo(Double lo) {
        this.lo = lo;
    }

    public String getDma() {
        return dma;
    }

    public void setDma(String dma) {
        this.dma = dma;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * equalsIgnoreCase returns false for a null argument, so a Location with no locationId yields
     * false rather than throwing.
     */
    public boolean isFML() {
        return FML_LOCATION_ID.equalsIgnoreCase(this.locationId);
    }

    /**
     * The only identifier isFML accepts; Widget stores its own isFML column, which nothing in this
     * class updates.
     */
    private static final String FML_LOCATION_ID = "00000000-1111-0000-1111-000000000000";
}
