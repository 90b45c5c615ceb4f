/*
 * Holds cars in insertion order; getCars returns the same list instance that addCar appends to.
 */
package com.example.crazycar;

import java.util.ArrayList;

public class CarList {
	private ArrayList<Car> cars;
	
	public CarList()
	{
		cars = new ArrayList<Car>();
	}
	
	public ArrayList<Car> getCars()
	{
		return cars;
	}
	
	public void addCar(Car c)
	{
		cars.add(c);
	}
}
