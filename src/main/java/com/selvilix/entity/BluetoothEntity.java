/*
 * Holds one Bluetooth device name behind a plain getter and setter, with no validation.
 */
package com.selvilix.entity;

public class BluetoothEntity {
	private String bluetoothName;

	public String getBluetoothName() {
		return bluetoothName;
	}

	public void setBluetoothName(String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}
	
}
