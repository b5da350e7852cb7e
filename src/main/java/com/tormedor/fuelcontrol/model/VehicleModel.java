/*
 * Holds one vehicle's code, license plates, model and make names, id and fuel type id, all as
 * strings with a getter and setter each. None are validated, and all start as null.
 */
package com.tormedor.fuelcontrol.model;

public class VehicleModel {
    String VehicleCode;
    String LicensePlates;
    String VehicleModelName;
    String VehicleMakeName;
    String vehicleId;
    /**
     * Kept as a String here, while FuelContainerModel stores its fuel type id as an int, so
     * matching the two needs a conversion.
     */
    String FuelTypeId;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleCode() {
        return VehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        VehicleCode = vehicleCode;
    }

    public String getLicensePlates() {
        return LicensePlates;
    }

    public void setLicensePlates(String licensePlates) {
        LicensePlates = licensePlates;
    }

    public String getVehicleModelName() {
        return VehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        VehicleModelName = vehicleModelName;
    }

    public String getVehicleMakeName() {
        return VehicleMakeName;
    }

    public void setVehicleMakeName(String vehicleMakeName) {
        VehicleMakeName = vehicleMakeName;
    }

    public String getFuelTypeId() {
        return FuelTypeId;
    }

    public void setFuelTypeId(String fuelTypeId) {
        FuelTypeId = fuelTypeId;
    }
}
