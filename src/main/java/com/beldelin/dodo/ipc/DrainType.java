/*
 * Power drain kinds; BatterySipper maps them to ints 0 to 6.
 */
package com.beldelin.dodo.ipc;

public enum DrainType { 

	IDLE, 
	CELL, 
	PHONE, WIFI, BLUETOOTH,
	SCREEN, 
	APP
	
	};
