/*
 * Describes one fuel container at a station: its fuel type, unit of measure, id, names, capacities
 * and active flag, each read and written through a getter and setter. It implements Serializable,
 * so an instance can be written to a stream or put in a Bundle. toString returns the container
 * name, so widgets that label items with toString show that name.
 */
package com.tormedor.fuelcontrol.model;

import java.io.Serializable;

public class FuelContainerModel implements Serializable {
    int FuelTypeId;
    private String UOMId;
    String container_id;
    private String fuelStationName;
    private String containerName;
    /**
     * Boxed Double, so both capacities are null until set, and unboxing one before then throws
     * NullPointerException.
     */
    private Double totalCapacity;
    private Double currentCapacity;
    private boolean active;

    public int getFuelTypeId() {
        return FuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        FuelTypeId = fuelTypeId;
    }

    public String getUOMId() {
        return UOMId;
    }

    public void setUOMId(String UOMId) {
        this.UOMId = UOMId;
    }

    public String getContainer_id() {
        return container_id;
    }

    public void setContainer_id(String container_id) {
        this.container_id = container_id;
    }
    public String getFuelStationName() {
        return fuelStationName;
    }

    public void setFuelStationName(String fuelStationName) {
        this.fuelStationName = fuelStationName;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public Double getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(Double totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public Double getCurrentCapacity() {
        return currentCapacity;
    }

    public void setCurrentCapacity(Double currentCapacity) {
        this.currentCapacity = currentCapacity;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
     @Override
    public String toString(){
       // Returns null when no container name has been set.
       return getContainerName();
     }


}
