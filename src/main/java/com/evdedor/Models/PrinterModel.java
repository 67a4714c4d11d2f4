/*
 * Public-field record of a printer's name, port, IP and device address. The fields can be set
 * directly or through the four-argument constructor.
 */
package com.evdedor.Models;

public class PrinterModel {
    public String name, port, ip, deviceAddress;

    public PrinterModel() {
    }

    public PrinterModel(String name, String port, String ip, String deviceAddress) {
        this.name = name;
        this.port = port;
        this.ip = ip;
        this.deviceAddress = deviceAddress;
    }
}
