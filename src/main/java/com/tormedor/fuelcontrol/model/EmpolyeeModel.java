/*
 * Holds one customer record tied to an employee as plain string fields, each with a getter and
 * setter and no validation. Every field starts as null until its setter is called, and callers
 * must convert any field they need as a number.
 */
package com.tormedor.fuelcontrol.model;

public class EmpolyeeModel {

    String EmployeeId;
    String CustomerCode;
    String CustomerName;
    /**
     * Stored as a String, not a number, in whatever format the setter receives, so arithmetic on
     * it needs parsing first.
     */
    String Balance;
    String VehicleCode;
    String CustomerImage;

    public String getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        EmployeeId = employeeId;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        CustomerCode = customerCode;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getVehicleCode() {
        return VehicleCode;
    }

    public void setVehicleCode(String vehicleCode) {
        VehicleCode = vehicleCode;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getCustomerImage() {
        return CustomerImage;
    }

    public void setCustomerImage(String customerImage) {
        CustomerImage = customerImage;
    }
}
