/*
 * Keeps one temperature in both Celsius and Fahrenheit, with each setter recomputing the other
 * scale so the pair stays matched.
 */
package com.selteno.launcher.model;

public class Temperature {

	private float celsius;
	private float fahrenheit;
		
	public Temperature() {
		super();
	}

	public Temperature(float c) {
		this.celsius = c;
		computeFahrenheit();
	}
	
	public void computeFahrenheit() {
		// Float math: 100 °C gives 100 * 9 / 5 + 32 = 212 °F.
		this.fahrenheit = this.celsius * 9 / 5 + 32;
	}
	
	public void computeCelsius() {
		this.celsius = (this.fahrenheit - 32) * 5 / 9;
	}
	
	public float getCelsius() {
		return celsius;
	}

	public void setCelsius(float celsius) {
		this.celsius = celsius;
		computeFahrenheit();
	}

	public float getFahrenheit() {
		return fahrenheit;
	}

	public void setFahrenheit(float fahrenheit) {
		this.fahrenheit = fahrenheit;
		computeCelsius();
	}
}
