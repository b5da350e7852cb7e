package com.tormedor.fuelcontrol.model;

/**
 * One fuel type; toString gives its name so an adapter can list it directly.
 */
public class FuelTypeModel {
    String FuelTypeId;
    String FuelTypeName;

    public String getFuelTypeId() {
        return FuelTypeId;
    }

    public void setFuelTypeId(String fuelTypeId) {
        FuelTypeId = fuelTypeId;
    }

    public void setFuelTypeName(String fuelTypeName) {
        FuelTypeName = fuelTypeName;
    }

    @Override
    public String toString() {
        // Returns null until setFuelTypeName has been called, and the id is not part of this text,
        // so pick entries by getFuelTypeId.
        return FuelTypeName;
    }
}
